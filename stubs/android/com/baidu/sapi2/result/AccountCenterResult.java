/*
 * Stand-in for the passport SDK's account centre result.
 */
package com.baidu.sapi2.result;

public class AccountCenterResult {
}
