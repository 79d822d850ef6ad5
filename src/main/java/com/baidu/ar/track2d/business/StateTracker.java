/*
 * Follows tracking state from frame to frame. The state is -1 until the first tracked frame, then
 * 0 while tracking and 1 while lost. update shifts the current state into the previous one, and
 * the query methods compare the two.
 */
package com.baidu.ar.track2d.business;

public class StateTracker {

    private int prevState = -1;

    private int currState = -1;

    public boolean isTrackingStable() {
        // True on the first tracked frame after a loss, or on the first tracked frame ever.
        return (prevState == 1 || prevState == -1) && currState == 0;
    }

    public boolean update(boolean tracking) {
        // Until some frame tracks, untracked frames leave both states at -1.
        if (currState == -1) {
            if (tracking) {
                prevState = currState;
                currState = 0;
            }
        } else {
            prevState = currState;
            currState = tracking ? 0 : 1;
        }
        // Returns false until a frame has tracked, then true on every later call.
        return currState == -1 ? false : true;
    }

    public boolean isJustAcquired() {
        // True when the previous frame tracked and this one did not.
        return prevState == 0 && currState == 1;
    }

}
