/*
 * Lets a caller check preview readiness and obtain the GL surface.
 */
package com.baidu.eduai.faststore.preview.ar;

import android.opengl.GLSurfaceView;

public interface ExportPreviewCameraProxyInterface {
    boolean permissionPassedAndResReady();

    GLSurfaceView getGLSurfaceView();
}
