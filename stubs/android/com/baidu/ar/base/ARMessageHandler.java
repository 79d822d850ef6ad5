/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.base;

import com.baidu.ar.bean.ResourceConfig;

public class ARMessageHandler {

    public void setResConfigs(ResourceConfig resConfigs) {
    }
}
