package com.baidu.eduai.faststore.album;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.ui.MatisseActivity;

/**
 * Opens the album picker; the chosen paths come back to the activity's onActivityResult with this
 * request code and are read with Matisse.obtainPathResult.
 */
public class AlbumCtr {

    public void enterAlbum(Activity activity, int requestCode, int maxSelectable) {
        Intent intent = new Intent(activity, MatisseActivity.class);
        intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        activity.startActivityForResult(intent, requestCode);
    }
}
