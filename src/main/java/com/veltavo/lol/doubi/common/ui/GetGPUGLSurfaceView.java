/*
 * GLSurfaceView subclass built only through a protected constructor that passes a null Context.
 */
package com.veltavo.lol.doubi.common.ui;

import android.opengl.GLSurfaceView;

public class GetGPUGLSurfaceView extends GLSurfaceView {

    protected GetGPUGLSurfaceView() {
        super(null);
    }

}
