/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package com.app.aknekutan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtil {

  public static void hide(Context context, IBinder windowToken) {
    InputMethodManager iim = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    iim.hideSoftInputFromWindow(windowToken, 0);
  }

  /**
   * Uses the decor view's window token; an activity without a window is left as it is.
   */
  public static void hide(Activity activity) {
    Window window = activity.getWindow();
    if (window != null) {
      hide(activity, window.getDecorView().getWindowToken());
    }
  }

  /**
   * Flag 0 requests the keyboard without forcing it open.
   */
  public static void show(Context context, View view) {
    InputMethodManager iim = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    iim.showSoftInput(view, 0);
  }

  private KeyboardUtil() {
  }

}
