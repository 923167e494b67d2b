/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview, not served by any registry): fills the
 * menu that a swiped row shows.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
