package br.com.dr.assistenciatecnica.framework.utils;

import android.hardware.Camera;

public class CameraUtil {

    /**
     * The caller owns the returned camera and must release it. Like Camera.open(), it returns
     * null when there is no back-facing camera.
     */
    public static Camera get() {
        Camera mCamera = Camera.open();
        if (mCamera == null)
            return null;
        Camera.Parameters mCameraParameters = mCamera.getParameters();
        // Set only where the device supports 640x480; otherwise setParameters throws.
        if (mCameraParameters.getSupportedPictureSizes().contains(mCamera.new Size(640, 480)))
            mCameraParameters.setPictureSize(640, 480);

        mCamera.setParameters(mCameraParameters);

        return mCamera;
    }

}
