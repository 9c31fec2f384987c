package com.jrummyapps.fontfix.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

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
        // Relies on the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>". Returns null if that page is not added. Locale.US keeps the digits
        // ASCII.
        return (T) fm.findFragmentByTag(String.format(Locale.US, "android:switcher:%d:%d", pager.getId(), position));
    }
}
