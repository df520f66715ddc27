/*
 * Reads typed values from a Gson JsonObject without throwing. Any failure, such as a missing
 * member, a JSON null or a value that cannot be converted, is logged and replaced by a default: an
 * empty string, zero or false.
 */
package com.app.aknekutan.utils;

import com.google.gson.JsonObject;

import timber.log.Timber;

public class JsonUtil {


  public static String getString(JsonObject jsonObject, String memberName) {
    try {
      // A missing member makes get return null, so the call throws and lands in the catch. As a
      // result, a genuine "" or 0 cannot be told apart from a failed read.
      return jsonObject.get(memberName).getAsString();
    } catch (Exception e) {
      Timber.e(e);
      return "";
    }
  }

  public static int getInt(JsonObject jsonObject, String memberName) {
    try {
      return jsonObject.get(memberName).getAsInt();
    } catch (Exception e) {
      Timber.e(e);
      return 0;
    }
  }

  public static long getLong(JsonObject jsonObject, String memberName) {
    try {
      return jsonObject.get(memberName).getAsLong();
    } catch (Exception e) {
      Timber.e(e);
      return 0;
    }
  }

  public static float getFloat(JsonObject jsonObject, String memberName) {
    try {
      return jsonObject.get(memberName).getAsFloat();
    } catch (Exception e) {
      Timber.e(e);
      return 0;
    }
  }

  public static double getDouble(JsonObject jsonObject, String memberName) {
    try {
      return jsonObject.get(memberName).getAsDouble();
    } catch (Exception e) {
      Timber.e(e);
      return 0;
    }
  }

  public static boolean getBoolean(JsonObject jsonObject, String memberName) {
    try {
      return jsonObject.get(memberName).getAsBoolean();
    } catch (Exception e) {
      Timber.e(e);
      return false;
    }
  }

  private JsonUtil() {
  }

}
