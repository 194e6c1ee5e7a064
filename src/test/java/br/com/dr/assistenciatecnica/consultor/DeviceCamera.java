/*
 * Robolectric shadow for Camera, active in tests that list it in their config. It remembers the
 * camera opened last and makes takePicture hand real JPEG bytes to the JPEG callback.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The device's part: a camera that hands the JPEG callback a real JPEG, as a device does. */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    /** The camera the app opened last. */
    static Camera opened;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        // Delegates to the stock shadow and keeps the result, so each later open replaces it.
        opened = ShadowCamera.open();
        return opened;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // A 64x48 bitmap filled red and compressed at quality 90 gives small but decodable JPEG
        // bytes; only the jpeg callback is called, synchronously, with the real camera.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        jpeg.onPictureTaken(bytes.toByteArray(), camera);
    }
}
