/*
 * The menu arrives empty apart from the row's view type, and only the items added here become
 * buttons.
 */
package com.torsalix.school.custom.swipelistview;

/**
 * Builds the menu of one row (called for every row the list shows).
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
