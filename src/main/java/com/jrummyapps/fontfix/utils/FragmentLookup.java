package com.jrummyapps.fontfix.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Locale;

public class FragmentLookup {

    /**
     * Look up a fragment in a view pager.
     *
     * @param fm   the FragmentManager
     * @param pager the view pager
     * @param position the position of the Fragment in the ViewPager
     * @param <T>      the Fragment type
     * @return the Fragment if found
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager fm, ViewPager pager, int position) {
        return (T) fm.findFragmentByTag(String.format(Locale.US, "android:switcher:%d:%d", pager.getId(), position));
    }
}
