/*
 * Shrinks a picture file by power-of-two sampling and then encodes it as a JPEG at quality 80.
 */
package com.torsalix.school.ui.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Writes the image at path as a JPEG of at most 1280 px on its longer side to target; false if
     * it cannot be read or written.
     */
    public static boolean compressImage(String path, File target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample until the longer side fits: 4000×3000 tries 1, 2 and then 4, which
        // decodes about 1000×750. An unreadable file reports sizes of -1, so the loop stops at
        // once and the second decode gives null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                // Closed in finally so the stream is released even when compress fails.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
