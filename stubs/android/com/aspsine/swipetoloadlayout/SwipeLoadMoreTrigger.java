/*
 * Stand-in for the SwipeToLoadLayout library's SwipeLoadMoreTrigger.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
