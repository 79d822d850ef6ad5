/*
 * Stand-in for the SwipeToLoadLayout library's SwipeTrigger: what a header or footer is told.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
