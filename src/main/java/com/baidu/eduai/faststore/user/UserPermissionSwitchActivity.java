/*
 * Shows three check boxes that mirror stored on/off switches for storage read/write, recording and
 * camera permissions. The states are read from FastStorePrefUtils when the screen is built and
 * written back on every toggle. startSelf launches the screen, onCreate inflates the layout, and
 * init binds the views, wires the back button, restores the stored states and only then attaches
 * the change listeners.
 */
package com.baidu.eduai.faststore.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.view.CommonNaviBar;
import com.baidu.eduai.logger.Logger;

public class UserPermissionSwitchActivity extends BizActivity {
    private CommonNaviBar mNaviBar;
    private CheckBox mWRCheckBox;
    private CheckBox mRecordCheckBox;
    private CheckBox mCameraCheckBox;

    /**
     * Takes nothing beyond the context, because every piece of state this screen shows comes from
     * stored preferences rather than intent extras.
     */
    public static void startSelf(Context context){
        context.startActivity(new Intent(context,UserPermissionSwitchActivity.class));
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_faststore_user_permission_switch_layout);
        // init must run after setContentView, because its findViewById lookups search the inflated
        // layout and would return null before it.
        init();
    }

    private void init() {
        mNaviBar = (CommonNaviBar) findViewById(R.id.ea_ft_save_info_navi_bar);
        mWRCheckBox = (CheckBox) findViewById(R.id.ea_ft_wr_sd_switch);
        mRecordCheckBox = (CheckBox) findViewById(R.id.ea_ft_record_switch);
        mCameraCheckBox = (CheckBox) findViewById(R.id.ea_ft_camera_switch);

        mNaviBar.setNaviTitle(getString(R.string.ea_ft_permission_manager));
        mNaviBar.setOnLeftClickListener(new CommonNaviBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View leftButton) {
                // Closing needs no save step, since each toggle has already been written to
                // preferences at the moment it changed.
                finish();
            }
        });

        // Stored states are restored before any listener is attached, so these setChecked calls
        // fire no callbacks and neither log nor write the same values back to preferences.
        mWRCheckBox.setChecked(FastStorePrefUtils.getUserSDPermSwitchState());
        mRecordCheckBox.setChecked(FastStorePrefUtils.getUserRecordPermSwitchState());
        mCameraCheckBox.setChecked(FastStorePrefUtils.getUserCameraPermSwitchState());

        // Each listener persists its own switch at once; there is no confirm button, so leaving
        // the screen by any route keeps the latest states.
        mWRCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.i("WRRadio isChecked:"+isChecked);
                FastStorePrefUtils.saveUserSDPermSwitch(isChecked);
            }
        });

        mRecordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.i("RecordRadio isChecked:"+isChecked);
                FastStorePrefUtils.saveUserRecordPermSwitch(isChecked);
            }
        });
        mCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.i("RecordRadio isChecked:"+isChecked);
                FastStorePrefUtils.saveUserCameraPermSwitch(isChecked);
            }
        });
    }
}
