/*
 * Stand-in for the SwipeToLoadLayout library's OnRefreshListener.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
