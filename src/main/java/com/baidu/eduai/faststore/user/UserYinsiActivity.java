/*
 * Shows the privacy-protection statement as a web page hosted in a fragment, reusing the agreement
 * screen's layout and container id.
 */
package com.baidu.eduai.faststore.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.sdk.bdweb.ui.BDWebFragment;

public class UserYinsiActivity extends FragmentActivity {
    private BDWebFragment mWebInstance;

    /**
     * No extras are passed; the address and title of the policy page are fixed inside
     * initWebFragment.
     */
    public static void startSelf(Context context){
        context.startActivity(new Intent(context,UserYinsiActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_faststore_user_protocol_layout);
        initWebFragment();
    }

    private void initWebFragment() {
        // Same construction as the agreement screen, differing only in page address and title; the
        // click listener finishes this activity so the web view can close it.
        mWebInstance = BDWebFragment.getWebFragment(
                "https://www.baidu.com/duty/yinsiquan-policy.html", true, "百度隐私权保护说明",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // replace keeps a single web fragment in the shared container id.
        getSupportFragmentManager().beginTransaction().replace(R.id.ea_ft_userweb_container, mWebInstance).commit();
    }
}
