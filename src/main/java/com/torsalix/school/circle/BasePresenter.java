/*
 * Empty marker type shared by presenters; it declares no methods.
 */
package com.torsalix.school.circle;

public interface BasePresenter {
}
