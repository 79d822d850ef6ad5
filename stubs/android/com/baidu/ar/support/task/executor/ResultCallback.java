/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.support.task.executor;

import android.os.Bundle;

public interface ResultCallback {

    void dispatchResult(Bundle data);
}
