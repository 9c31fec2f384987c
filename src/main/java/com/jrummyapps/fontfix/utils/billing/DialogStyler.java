/*
 * Hides framework dialog views found by their android id name, so the stock title and divider can
 * be removed on older releases.
 */
package com.jrummyapps.fontfix.utils.billing;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

public class DialogStyler {

  // Pre-Lollipop dialogs show a framework title and divider that are hidden here
  public static void hideDefaultDialogTitle(Dialog dialog) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      hideViewById(dialog, "titleDivider");
      hideViewById(dialog, "title");
    }
  }

  public static void hideViewById(Dialog dialog, String viewId) {
    // getIdentifier gives 0 for a name not found in the android package, and the null check below
    // covers a lookup that finds no view.
    int resId = dialog.getContext().getResources().getIdentifier(viewId, "id", "android");
    View v = dialog.findViewById(resId);
    if (v != null) {
      v.setVisibility(View.GONE);
    }
  }
}
