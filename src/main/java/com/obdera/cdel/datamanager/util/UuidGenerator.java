/*
 * Returns a new random version 4 UUID on each call, in its 36-character hyphenated form.
 */
package com.obdera.cdel.datamanager.util;

import java.util.UUID;

public class UuidGenerator {
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
