/*
 * Shows or hides the soft keyboard for a view.
 */
package com.jrummyapps.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

  public static void setSoftInputVisible(View view, boolean visible) {
    InputMethodManager imm =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (visible) {
      // showSoftInput only acts on a view that has focus.
      view.requestFocus();
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    } else {
      // Hiding works by the window token, so the view need not be focused.
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
