package com.elrinex.Activities.Swipe;

/**
 * Fills the swipe menu of a row. Called once for each row view that is created, so every row gets
 * its own menu items.
 */
public interface SwipeMenuExpandableCreator {

    void createGroup(SwipeMenu menu);

    void createChild(SwipeMenu menu);
}
