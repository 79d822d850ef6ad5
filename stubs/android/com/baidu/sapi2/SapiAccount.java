/*
 * Stand-in for the passport SDK's signed-in account: only the BDUSS the app stores.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String bduss;
}
