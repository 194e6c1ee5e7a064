/*
 * Turns a bitmap into Base64 text of its PNG bytes and reads a whole file into a byte array; both
 * are static helpers with no shared state.
 */
package br.com.dr.assistenciatecnica.framework.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MFileUtils {

    /**
     * PNG keeps the signature's transparency; readers decode it with BitmapFactory.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // DEFAULT inserts line breaks into the output, so readers must decode with a Base64
        // decoder that accepts them.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static byte[] fileToBytea(File file) throws IOException {
        // The array is sized once from file.length(). The loop repeats because read may return
        // fewer bytes than asked, and if the stream ends early the unread tail stays zero; an
        // empty file gives an empty array.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
