package br.com.dr.assistenciatecnica.framework.utils;

import android.hardware.Camera;

public class CameraUtil {

    /**
     * The caller owns the returned camera and must release it. Camera.open() returns null when
     * there is no back-facing camera.
     */
    public static Camera get() {
        Camera mCamera = Camera.open();
        Camera.Parameters mCameraParameters = mCamera.getParameters();
        // The device must support 640x480; otherwise setParameters throws.
        mCameraParameters.setPictureSize(640, 480);

        mCamera.setParameters(mCameraParameters);

        return mCamera;
    }

}
