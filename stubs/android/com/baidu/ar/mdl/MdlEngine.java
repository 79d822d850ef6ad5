/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.mdl;

import android.os.Bundle;

/**
 * No MDL engine here: every init fails (-1).
 */
public class MdlEngine {

    private static final MdlEngine INSTANCE = new MdlEngine();

    public static MdlEngine getInstance() {
        return INSTANCE;
    }

    public int initMdl(int type, Bundle params) {
        return -1;
    }

    public void releaseMdl(int type) {
    }
}
