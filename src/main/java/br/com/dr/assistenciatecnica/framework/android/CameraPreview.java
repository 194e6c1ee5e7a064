/*
 * Binds a camera the caller already holds to this view's surface. The preview starts when the
 * surface appears and restarts on each size or format change. Failures are only logged, so the
 * screen stays up without a picture.
 */
package br.com.dr.assistenciatecnica.framework.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview. The caller opens, configures and releases the camera and takes the
 * picture by a click on the frame that holds this view.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached before startPreview, so the preview has a surface to draw
            // on.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d("CameraPreview", "Erro ao iniciar a visualização: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can arrive with no surface, and then there is nothing to attach.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // Stop, re-attach and restart, so the preview follows the surface's new size or
            // format.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d("CameraPreview", "Erro ao reiniciar a visualização: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The caller has already released the camera.
    }
}
