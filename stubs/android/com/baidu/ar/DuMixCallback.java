// Stand-in for the Baidu AR SDK's DuMixCallback (outside SDK, not on Maven Central).
package com.baidu.ar;

import com.baidu.ar.bean.ARResource;

import java.util.HashMap;

public interface DuMixCallback {
    void onSetup(boolean result);

    void onCaseCreated(ARResource arResource);

    void onCaseChange(boolean result);

    void onPause(boolean result);

    void onResume(boolean result);

    void onReset(boolean result);

    void onRelease(boolean result);

    void onStateChange(int state, Object msg);

    void onStateError(int error, String msg);

    void onLuaMessage(HashMap<String, Object> message);
}
