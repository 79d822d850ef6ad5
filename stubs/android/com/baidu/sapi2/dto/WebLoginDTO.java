/*
 * Stand-in for the passport SDK's sign-in request.
 */
package com.baidu.sapi2.dto;

public class WebLoginDTO {
    public String loginType;
    /** When false the sign-in page stays open until WebAuthResult.finishActivity(). */
    public boolean finishActivityAfterSuc = true;
}
