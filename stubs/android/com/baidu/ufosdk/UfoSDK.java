/*
 * Stand-in for the feedback (UFO) SDK: the FAQ intent opens a plain local feedback page.
 */
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public class UfoSDK {

    public static Intent getStartFaqIntent(Context context) {
        return new Intent(context, UfoFeedbackActivity.class);
    }
}
