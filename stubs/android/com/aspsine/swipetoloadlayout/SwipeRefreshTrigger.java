/*
 * Stand-in for the SwipeToLoadLayout library's SwipeRefreshTrigger.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
