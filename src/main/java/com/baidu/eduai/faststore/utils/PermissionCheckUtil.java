/*
 * True only if all three stored switch states in FastStorePrefUtils are on; evaluation stops at
 * the first one that is off.
 */
package com.baidu.eduai.faststore.utils;

/**
 * <p>权限校验工具
 */

public class PermissionCheckUtil {

    /*
        检测用户是否打开了必要的基本状态
     */
    public static boolean checkUserPermSwitchState() {
        return  FastStorePrefUtils.getUserRecordPermSwitchState()  //麦克风
                && FastStorePrefUtils.getUserSDPermSwitchState()   //SD卡
                && FastStorePrefUtils.getUserCameraPermSwitchState(); //相机
    }
}
