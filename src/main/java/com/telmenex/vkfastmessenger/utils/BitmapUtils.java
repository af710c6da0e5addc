/*
 * Static helpers that transform bitmaps. They rotate a bitmap to match its file's EXIF
 * orientation, scale it to a thumbnail or to half size, and, in two deprecated routines, encode it
 * and decode it again. None of them recycles the source, so that is left to the caller.
 */
package com.telmenex.vkfastmessenger.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Reads the orientation tag from the file at fileName. A missing tag reads as 0 and, like
     * normal or mirrored orientations, returns srcBitmap unchanged. An IOException from the
     * ExifInterface constructor reaches the caller.
     */
    public static Bitmap adjustOrientation(final String fileName, Bitmap srcBitmap) throws IOException {
        ExifInterface exif = new ExifInterface(fileName);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        Bitmap result;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = rotateImage(srcBitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                result = rotateImage(srcBitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                result = rotateImage(srcBitmap, 270);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                result = srcBitmap;
        }

        return result;
    }

    /**
     * Builds a rotated copy through a Matrix with filtering on. If memory runs out, the error is
     * reported and the unrotated source is returned.
     */
    private static Bitmap rotateImage(final Bitmap source, final float angle) {
        Bitmap result = source;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            result =  Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            ThrowableManager.process(e);
        }
        return result;
    }

    /**
     * The shorter side becomes 100 and the longer side scales in proportion with integer division:
     * 400x300 gives 133x100, 300x400 gives 100x133 and a square gives 100x100. Both dimensions
     * must be non-zero to avoid division by zero.
     */
    public static Bitmap createThumbNail(final Bitmap srcBitmap) {
        final int MAX_VALUE = 100;
        final int srcW = srcBitmap.getWidth();
        final int srcH = srcBitmap.getHeight();

        int newW, newH;
        if (srcW > srcH) {
            newH = MAX_VALUE;
            newW = MAX_VALUE * srcW / srcH;
        }
        else {
            newW = MAX_VALUE;
            newH = MAX_VALUE * srcH / srcW;
        }

        return Bitmap.createScaledBitmap(srcBitmap, newW, newH, false);
    }

    /**
     * Halves each dimension with integer division, so 1001x600 becomes 500x300. A side of 1 pixel
     * becomes 0, which createScaledBitmap rejects with IllegalArgumentException. Byte counts
     * before and after the scaling go to the log.
     */
    public  static Bitmap createSmall(final Bitmap srcBitmap) {
        final int w = srcBitmap.getWidth() / 2;
        final int h = srcBitmap.getHeight() / 2;

        Logger.write("srcBitmap size " + srcBitmap.getByteCount());

        Bitmap result = Bitmap.createScaledBitmap(srcBitmap, w, h, false);
        Logger.write("result size " + result.getByteCount());
        return Bitmap.createScaledBitmap(srcBitmap, w, h, false);
    }

    @Deprecated
    public static Bitmap compressViaByteArray(final Bitmap srcBitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

        Logger.write("srcBitmap size " + srcBitmap.getByteCount());
        Logger.write("result size " + result.getByteCount());
        return result;
    }

    @Deprecated
    public static Bitmap compressViaFile(final Bitmap srcBitmap) {
        // Copies the source, writes the copy as PNG to a temp file and decodes the file. If an
        // IOException occurs, the copy is returned instead.
        Bitmap result = Bitmap.createBitmap(srcBitmap);
        try {
            File tmpFile = File.createTempFile("tmpImg", "jpeg");
            FileOutputStream fos = new FileOutputStream(tmpFile);
            result.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.close();
            result = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
        } catch (IOException e) { e.printStackTrace(); }

        Logger.write("srcBitmap size2 " + srcBitmap.getByteCount());
        Logger.write("result size2 " + result.getByteCount());
        return result;
    }
}
