// Stand-in for the Baidu AR SDK's ARSDKInfo (outside SDK): the version the stand-in reports.
package com.baidu.ar.util;

public class ARSDKInfo {

    public static int getVersionCode() {
        return 1;
    }
}
