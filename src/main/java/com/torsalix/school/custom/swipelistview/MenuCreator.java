package com.torsalix.school.custom.swipelistview;

/**
 * The same creator under the name some screens use.
 */
public interface MenuCreator extends SwipeMenuCreator {
}
