/*
 * Stand-in for the SwipeToLoadLayout library's OnLoadMoreListener.
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
