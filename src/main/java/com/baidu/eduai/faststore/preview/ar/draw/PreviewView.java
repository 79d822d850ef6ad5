package com.baidu.eduai.faststore.preview.ar.draw;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera screen's GL surface; ArCameraCtrWrapper gives it an ARRenderer.
 */
public class PreviewView extends GLSurfaceView {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
