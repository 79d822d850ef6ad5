/*
 * Reads and writes app-wide settings through the PreferencesImpl singleton, one fixed key per
 * value, and keeps no state of its own. Many entries are one-time guide flags: the save method
 * only ever writes true and the paired getter defaults to false, so a guide counts as unseen until
 * it is saved. Login data (the UserInfo object, token, refresh token, expiry and BDUSS),
 * permission switches, AR beauty values, the last filter id and a few note and comment settings
 * live alongside them. A setter and its getter are linked only by the same key literal, so both
 * must change together.
 */
package com.baidu.eduai.faststore.utils;

import com.baidu.eduai.faststore.user.UserInfo;

/**
 * pref cache
 */
public class FastStorePrefUtils {
    /**
     * Login values use these short constant keys, while the other entries use inline literals;
     * renaming a key strands any value already stored under the old one.
     */
    private static final String EXPIRE_TIME = "e_t";
    private static final String TOKEN = "t_n";
    private static final String REFRESH_TOKEN = "r_t_n";
    private static final String BDUSS = "b_s";
    // 语音输入引导
    public static void saveVoiceInputGuideShown() {
        // Nothing in this class writes false for this key, so once saved the flag stays set.
        PreferencesImpl.getInstance().putBoolean("eduai_voice_input_guide_show", true);
    }
    public static boolean getVoiceInputGuideShown() {
        return PreferencesImpl.getInstance().getBoolean("eduai_voice_input_guide_show", false);
    }

    // 首次引导播放
    public static void saveFirstGuideVideoPlay() {
        PreferencesImpl.getInstance().putBoolean("eduai_first_guide_video_play", true);
    }
    public static boolean firstGuideVideoPlayFinish() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_guide_video_play", false);
    }

    // 拍照引导
    public static void saveTakePicGuideFinish() {
        PreferencesImpl.getInstance().putBoolean("eduai_first_guide_take_pic", true);
    }
    public static boolean takePicGuideFinish() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_guide_take_pic", false);
    }

    /**
     * 批注引导提示
     */
    public static boolean firstMarkPreviewScrollGuide() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_markpreview_guide_line", false);
    }

    public static void saveFirstMarkPreviewScrollGuideFinish() {
        PreferencesImpl.getInstance().putBoolean("eduai_first_markpreview_guide_line", true);
    }
    /**
     * 批注引导画线
     */
    public static void saveFirstPanelGuideLineFinish() {
        PreferencesImpl.getInstance().putBoolean("eduai_first_panel_guide_line", true);
    }
    public static boolean firstPanelGuideLineFinish() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_panel_guide_line", false);
    }

    /**
     * 批注引导点击
     */
    public static void saveFirstPanelGuidePointFinish() {
        // Read back by firstPanelGuidePointFinish further down, not by the zoom getter that
        // follows.
        PreferencesImpl.getInstance().putBoolean("eduai_first_panel_guide_point", true);
    }
    /**
     * Pairs with saveFirstPanelGuideZoomFinish; its key differs from the point flag's key only by
     * the added zoom part, so the two flags are independent.
     */
    public static boolean firstPanelGuideZoomFinish() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_panel_guide_zoom_point", false);
    }
    public static void saveFirstPanelGuideZoomFinish() {
        PreferencesImpl.getInstance().putBoolean("eduai_first_panel_guide_zoom_point", true);
    }
    /**
     * A save-space guide flag, separate from the save-space success flag stored further down.
     */
    public static boolean firstPanelGuideSaveSpaceFinish() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_panel_guide_save_space_point", false);
    }
    public static void saveFirstPanelGuideSaveSpaceFinish() {
        PreferencesImpl.getInstance().putBoolean("eduai_first_panel_guide_save_space_point", true);
    }
    public static boolean firstPanelGuidePointFinish() {
        return PreferencesImpl.getInstance().getBoolean("eduai_first_panel_guide_point", false);
    }

    // 用户权限开关状态
    public static void saveUserSDPermSwitch(boolean switchState) {
        // Permission switches store whatever value they are given, unlike the guide flags, and
        // their getters default to true, so a switch reads as on until it is turned off.
        PreferencesImpl.getInstance().putBoolean("eduai_user_sd_perm_state", switchState);
    }
    public static boolean getUserSDPermSwitchState() {
        return PreferencesImpl.getInstance().getBoolean("eduai_user_sd_perm_state", true);
    }
    public static void saveUserRecordPermSwitch(boolean switchState) {
        PreferencesImpl.getInstance().putBoolean("eduai_user_record_perm_state", switchState);
    }
    public static boolean getUserRecordPermSwitchState() {
        return PreferencesImpl.getInstance().getBoolean("eduai_user_record_perm_state", true);
    }
    public static void saveUserCameraPermSwitch(boolean switchState) {
        // Despite the shared sd part in its key, the camera switch has its own key, so it never
        // overwrites the SD switch.
        PreferencesImpl.getInstance().putBoolean("eduai_user_sd_camera_state", switchState);
    }
    public static boolean getUserCameraPermSwitchState() {
        return PreferencesImpl.getInstance().getBoolean("eduai_user_sd_camera_state", true);
    }


    // 用户登录信息
    public static void setUserLoginInfo(UserInfo userLoginInfo) {
        // Stores the whole UserInfo through putObject; getUserLoginInfo reads it back as
        // UserInfo.class, so both sides must keep the same type.
        PreferencesImpl.getInstance().putObject("eduai_user_login_info", userLoginInfo);
    }
    public static UserInfo getUserLoginInfo() {
        return PreferencesImpl.getInstance().getObject("eduai_user_login_info", UserInfo.class);
    }

    public static void setUserToken(String userToken) {
        PreferencesImpl.getInstance().putString(TOKEN, userToken);
    }
    public static String getUserToken() {
        // Uses getString without a default, unlike the other getters here.
        return PreferencesImpl.getInstance().getString(TOKEN);
    }

    public static void setRefreshToken(String refreshToken) { PreferencesImpl.getInstance().putString(REFRESH_TOKEN, refreshToken); }
    public static String getRefreshToken() { return PreferencesImpl.getInstance().getString(REFRESH_TOKEN); }

    public static void setTokenExpireTime(long tokenExpireTime) { PreferencesImpl.getInstance().putLong(FastStorePrefUtils.EXPIRE_TIME, tokenExpireTime); }
    /**
     * Returns 0 when no expiry has been saved.
     */
    public static long getTokenExpireTime() { return PreferencesImpl.getInstance().getLong(FastStorePrefUtils.EXPIRE_TIME, 0l); }

    /**
     * BDUSS is kept under its own short key, apart from the token pair.
     */
    public static void setBDUSS(String bduss) {PreferencesImpl.getInstance().putString(BDUSS, bduss);}
    public static String getBDUSS() {return PreferencesImpl.getInstance().getString(BDUSS);}

    public static void setSaveSpaceSuccessGuideShown() {
        PreferencesImpl.getInstance().putBoolean("eduai_save_space_success_guide_show", true);
    }
    public static boolean getSaveSpaceSuccessGuideShown() {
        // Pairs with setSaveSpaceSuccessGuideShown, which writes true despite its set prefix.
        return PreferencesImpl.getInstance().getBoolean("eduai_save_space_success_guide_show", false);
    }

    public static void saveNoteGuideTipsShown() {
        PreferencesImpl.getInstance().putBoolean("eduai_save_note_guide_tips_show", true);
    }

    public static boolean isNoteGuideTipsShown() {
        return PreferencesImpl.getInstance().getBoolean("eduai_save_note_guide_tips_show", false);
    }

    public static void saveHomePermissionCheckFinish() {
        PreferencesImpl.getInstance().putBoolean("eduai_home_permission_check_finish", true);
    }
    public static boolean isHomePermissionCheckFinish() {
        // Stays false until saveHomePermissionCheckFinish runs, so with no stored value the check
        // counts as pending.
        return PreferencesImpl.getInstance().getBoolean("eduai_home_permission_check_finish", false);
    }

    public static void saveLastCommentVoiceInput(boolean isVoiceInput) {
        PreferencesImpl.getInstance().putBoolean("eduai_is_last_comment_voice_input", isVoiceInput);
    }
    public static boolean isLastCommentVoiceInput() {
        // Defaults to true, so before any save the last comment is reported as voice input.
        return PreferencesImpl.getInstance().getBoolean("eduai_is_last_comment_voice_input", true);
    }

    public static void saveNoteGuideCreateTime(long createTime) {
        // Stores any long the caller passes; getNoteGuideCreateTime returns 0 until one is saved.
        PreferencesImpl.getInstance().putLong("eduai_note_guide_create_time", createTime);
    }

    public static long getNoteGuideCreateTime() {
        return PreferencesImpl.getInstance().getLong("eduai_note_guide_create_time", 0);
    }

    public static void saveNoteGuideUpload() {
        PreferencesImpl.getInstance().putBoolean("eduai_note_guide_upload", true);
    }
    public static boolean isNoteGuideUpload() {
        return PreferencesImpl.getInstance().getBoolean("eduai_note_guide_upload", false);
    }

    public static void saveNoteGuideDelete() {
        PreferencesImpl.getInstance().putBoolean("eduai_note_guide_delete", true);
    }
    public static boolean isNoteGuideDelete() {
        return PreferencesImpl.getInstance().getBoolean("eduai_note_guide_delete", false);
    }

    // 记录美颜设置值
    public static void saveArBeautyMeifuValue(float value) {
        // Each of the four beauty values defaults to 0.5 until saved; no range is checked on
        // write.
        PreferencesImpl.getInstance().putFloat("eduai_ar_beaytu_meifu_value", value);
    }
    public static float getArBeautyMeifuValue() {
        return PreferencesImpl.getInstance().getFloat("eduai_ar_beaytu_meifu_value", 0.5f);
    }

    public static void saveArBeautyMopiValue(float value) {
        PreferencesImpl.getInstance().putFloat("eduai_ar_beaytu_mopi_value", value);
    }
    public static float getArBeautyMopiValue() {
        return PreferencesImpl.getInstance().getFloat("eduai_ar_beaytu_mopi_value", 0.5f);
    }

    public static void saveArBeautyBigeyeValue(float value) {
        PreferencesImpl.getInstance().putFloat("eduai_ar_beaytu_bigeye_value", value);
    }
    public static float getArBeautyBigeyeValue() {
        return PreferencesImpl.getInstance().getFloat("eduai_ar_beaytu_bigeye_value", 0.5f);
    }

    public static void saveArBeautyShoulianValue(float value) {
        PreferencesImpl.getInstance().putFloat("eduai_ar_beaytu_shoulian_value", value);
    }
    public static float getArBeautyShoulianValue() {
        return PreferencesImpl.getInstance().getFloat("eduai_ar_beaytu_shoulian_value", 0.5f);
    }


    // 新功能引导
    public static void saveNewGuideClose() {
        // Write-once like the guide flags: only true is ever stored under this key.
        PreferencesImpl.getInstance().putBoolean("eduai_new_guide_close", true);
    }
    public static boolean isNewGuideClose() {
        return PreferencesImpl.getInstance().getBoolean("eduai_new_guide_close", false);
    }

    public static void saveArLastFilterIdValue(int filterId) {
        PreferencesImpl.getInstance().putInt("eduai_ar_last_selected_filter", filterId);
    }

    public static int getArLastFilterIdValue() {
        // Returns 0 until a filter id has been saved.
        return PreferencesImpl.getInstance().getInt("eduai_ar_last_selected_filter", 0);
    }

    public static void saveArResourceReadyState(boolean state) {
        // Unlike the guide flags, this state can be written back to false; it reads false until it
        // is first saved.
        PreferencesImpl.getInstance().putBoolean("eduai_ar_resource_ready", state);
    }

    public static boolean getArResourceReadyState() {
        return PreferencesImpl.getInstance().getBoolean("eduai_ar_resource_ready", false);
    }
}
