/*
 * Stand-in for the passport SDK's account centre request: the BDUSS of the account to show.
 */
package com.baidu.sapi2.dto;

public class AccountCenterDTO {
    public String bduss;
}
