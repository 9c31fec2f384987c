/*
 * Sets a view's background to a drawable resource, optionally mutated so its state isn't shared
 * with other uses of that resource.
 */
package com.jrummyapps.fontfix.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {
    public static void setDrawableBackground(View view, int res, boolean mutate) {
        Drawable drawable = view.getResources().getDrawable(res);
        if (mutate) {
            drawable.mutate();
        }
        view.setBackground(drawable);
    }
}
