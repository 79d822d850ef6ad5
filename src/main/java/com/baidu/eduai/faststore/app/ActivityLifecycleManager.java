/*
 * Tracks how many activities sit between start and stop, and turns the count's moves across zero
 * into notices for the registered listeners. The shared instance is hooked into the application by
 * register, and listeners are added and removed on their own. A stop caused by a configuration
 * change is remembered, so the recreated activity's start is not reported as a return.
 */
package com.baidu.eduai.faststore.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the started activities and tells listeners when the app goes to the background (0) and
 * when it comes back to the foreground (1). One activity handing over to another is neither.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    public static final int STATE_BACKGROUND = 0;
    public static final int STATE_FOREGROUND = 1;

    private static final ActivityLifecycleManager sInstance = new ActivityLifecycleManager();

    private final List<AppStateListener> mListeners = new ArrayList<>();
    private int mStartedCount;
    /**
     * Set on each stop and cleared on the next start. It spans the gap between an activity
     * stopping for a rotation and its new instance starting.
     */
    private boolean mChangingConfigurations;

    public interface AppStateListener {
        void onStateChanged(int state);
    }

    public static ActivityLifecycleManager getInstance() {
        return sInstance;
    }

    /**
     * Called once by the process's application, when no activity has started or listens yet.
     */
    public void register(Application application) {
        mStartedCount = 0;
        mListeners.clear();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addAppStateListener(AppStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAppStateListener(AppStateListener listener) {
        mListeners.remove(listener);
    }

    private void notifyState(int state) {
        // Iterates over a copy, so a listener may add or remove listeners from inside
        // onStateChanged.
        for (AppStateListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the check sees the count before this start, so only the move from 0 to 1
        // can notify.
        if (mStartedCount++ == 0 && !mChangingConfigurations) {
            notifyState(STATE_FOREGROUND);
        }
        mChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement. When the last activity stops for a rotation, the count
        // reaches 0 with no background notice, and the following start then skips the foreground
        // notice too.
        mChangingConfigurations = activity.isChangingConfigurations();
        if (--mStartedCount == 0 && !mChangingConfigurations) {
            notifyState(STATE_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
