/*
 * Declares an empty interface with no methods in the request package.
 */
package com.torsalix.school.request;

public interface SchoolMarker {
}
