/*
 * Reads a list view's fast scroller state through reflection on private fields. The field that
 * holds the scroller is picked by API level.
 */
package com.jrummyapps.fontfix.utils;

import android.os.Build;
import android.widget.AbsListView;

import com.jrummyapps.android.util.Reflection;

public class FastScrollHelper {

    public static int getFastScrollState(AbsListView listView) {
        // returned when the fast scroller state cannot be read
        int state = 3;
        try {
            Object fastScroller;
            // From Lollipop the scroller sits in mFastScroll; earlier releases name it
            // mFastScroller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fastScroller = Reflection.getFieldValue(listView, "mFastScroll");
            } else {
                fastScroller = Reflection.getFieldValue(listView, "mFastScroller");
            }
            // A missing field, a null scroller or a non-int value all end in the catch, leaving
            // the default 3.
            state = (int) Reflection.getFieldValue(fastScroller, "mState");
        } catch (Exception ignored) {
        }
        return state;
    }

}
