/*
 * Shows the user agreement as a web page hosted in a fragment, with a close action that finishes
 * the activity.
 */
package com.baidu.eduai.faststore.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.sdk.bdweb.ui.BDWebFragment;

public class UserProtocolActivity extends FragmentActivity {
    private BDWebFragment mWebInstance;

    /**
     * No extras are passed, because the page address and title are fixed inside initWebFragment.
     */
    public static void startSelf(Context context){
        context.startActivity(new Intent(context,UserProtocolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_faststore_user_protocol_layout);
        initWebFragment();
    }

    private void initWebFragment() {
        // The fragment gets a fixed page address, a flag, a title and a click listener that
        // finishes this activity, which gives the web view's navigation a way to close the screen.
        mWebInstance = BDWebFragment.getWebFragment(
                "https://eduai.baidu.com/wap/ProtocolPage", true, "用户协议",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // replace rather than add leaves at most one fragment in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.ea_ft_userweb_container, mWebInstance).commit();
    }
}
