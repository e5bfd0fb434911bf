/*
 * Loads an image from a URI as a bitmap downsampled against a 1024 by 1024 target and turned
 * upright by its EXIF orientation. loadBitmap reads the stream twice: once for bounds only, to
 * pick a sample size, then again to decode. fixOrientation then rotates the result when the
 * orientation tag asks for it.
 */
package com.fenvara.iparkpro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;
        // Example: a 4000x3000 image gives height ratio round(2.93)=3 and width ratio
        // round(3.91)=4. The smaller, 3, is kept, and 12,000,000/9 is about 1.33 million pixels,
        // below the 2,097,152 cap, so the loop leaves it at 3.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            final int heightRatio = Math.round((float) actualHeight / (float) maxHeight);
            final int widthRatio = Math.round((float) actualWidth / (float) maxWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = actualWidth * actualHeight;
            final float totalReqPixelsCap = maxWidth * maxHeight * 2;

            // Raises the sample size until the decoded pixel count is at most twice the target
            // area.
            while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the stream
        // is spent, so it is reopened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        options.inSampleSize = calculateSampleSize(options, 1024, 1024);
        options.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        b = fixOrientation(b, uri);
        return b;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap destBitmap =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must use only the returned one.
        bitmap.recycle();
        return destBitmap;
    }

    private static Bitmap fixOrientation(Bitmap bitmap, Uri uri) throws IOException {
        ExifInterface ei = new ExifInterface(uri.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }
    }
}
