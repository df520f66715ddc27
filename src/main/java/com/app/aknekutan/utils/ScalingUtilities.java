package com.app.aknekutan.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes pictures near a wanted size and turns them upright. Orientations are in degrees.
 */
public class ScalingUtilities {

    /**
     * CROP fills the wanted size and cuts off what is left over; FIT keeps the whole picture
     * inside it.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        Bitmap unscaled = BitmapFactory.decodeFile(path, options);
        int srcWidth = unscaled.getWidth();
        int srcHeight = unscaled.getHeight();
        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        Rect dst;
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        if (scalingLogic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int width = (int) (srcHeight * dstAspect);
                src.left = (srcWidth - width) / 2;
                src.right = src.left + width;
            } else {
                int height = (int) (srcWidth / dstAspect);
                src.top = (srcHeight - height) / 2;
                src.bottom = src.top + height;
            }
            dst = new Rect(0, 0, dstWidth, dstHeight);
        } else if (srcAspect > dstAspect) {
            dst = new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
        } else {
            dst = new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
        }
        Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(unscaled, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        unscaled.recycle();
        return scaled;
    }

    /**
     * The largest power of two that keeps both sides at least as large as the wanted ones.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap createRotatedBitmap(Bitmap bitmap, int orientation) {
        if (orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The rotation that the file's EXIF data asks for, 0 when it has none.
     */
    public static int getFileOrientation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The rotation that the media store records for a picked picture, 0 when it has none.
     */
    public static int getGalleryOrientation(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // a provider without the orientation column
        }
        return 0;
    }
}
