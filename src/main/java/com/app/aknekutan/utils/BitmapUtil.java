/*
 * Static helpers that read a whole stream into a byte array and write a bitmap to a file as JPEG.
 */
package com.app.aknekutan.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public final class BitmapUtil {

  /**
   * Reads 1024-byte chunks until read returns -1 and returns everything collected. An empty stream
   * gives an empty array, and the stream is left open for the caller to close.
   */
  public static byte[] getBytes(InputStream inputStream) throws IOException {

    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    int len = 0;

    while ((len = inputStream.read(buffer)) != -1) {
      byteBuffer.write(buffer, 0, len);
    }

    return byteBuffer.toByteArray();
  }

  /**
   * Writes at JPEG quality 100, replacing any file at imagePath. Failures are only logged, so the
   * caller cannot tell whether the file was written.
   */
  public static void saveBitmap(Bitmap bitmap, String imagePath) {
    FileOutputStream fos = null;
    String fileName = imagePath;
    try {
      fos = new FileOutputStream(fileName);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    } catch (Exception e) {
      Timber.e(e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          Timber.e(e);
        }
      }
    }
  }

  private BitmapUtil() {
  }


}
