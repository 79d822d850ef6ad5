/*
 * Stand-in for the passport SDK's sign-in web view: a type only (the app keeps an unused field).
 */
package com.baidu.sapi2;

public class SapiWebView {
}
