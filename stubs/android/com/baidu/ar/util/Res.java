// Stand-in for the Baidu AR SDK's Res (outside SDK): finds the app's resources by name.
package com.baidu.ar.util;

import android.content.Context;

public class Res {
    private static Context sContext;

    public static void addResource(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Id of the app's drawable with this name, 0 when there is none or addResource was not called.
     */
    public static int drawableId(String name) {
        if (sContext == null || name == null) {
            return 0;
        }
        return sContext.getResources().getIdentifier(name, "drawable", sContext.getPackageName());
    }
}
