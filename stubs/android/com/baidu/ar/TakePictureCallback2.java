// Stand-in for the Baidu AR SDK's TakePictureCallback2 (outside SDK, not on Maven Central).
package com.baidu.ar;

import android.graphics.Bitmap;

public interface TakePictureCallback2 {
    void onPictureTake(boolean result, Bitmap bitmap);
}
