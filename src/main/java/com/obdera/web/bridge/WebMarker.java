/*
 * Empty marker interface; it declares nothing for implementers to provide.
 */
package com.obdera.web.bridge;

public interface WebMarker {
}
