/*
 * Base for a unit of work, run through its single execute method.
 */
package com.obdera.web.bridge;

public abstract class WebTask {

    public abstract void execute();
}
