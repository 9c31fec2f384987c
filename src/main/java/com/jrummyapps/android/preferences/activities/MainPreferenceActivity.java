/*
 * Builds a three-tab settings screen on top of TabbedPagerActivity, which takes the title and icon
 * arrays and then asks createPage, getPageColor and getStripColor for each tab position. Pages are
 * picked by title resource id, but colors are picked by raw position. Both arrays and both color
 * switches must therefore keep the same order: settings, about, help.
 */
package com.jrummyapps.android.preferences.activities;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.resources.R;
import com.jrummyapps.android.preferences.fragments.HelpPreferenceFragment;
import com.jrummyapps.android.preferences.fragments.ThemePreferenceFragment;
import com.jrummyapps.android.tabs.TabbedPagerActivity;
import com.jrummyapps.fontfix.fontlist.AboutFragment;

public class MainPreferenceActivity extends TabbedPagerActivity {

    /**
     * Defines the tab order. Entry i is the title of tab i, and createPage maps each title back to
     * its fragment.
     */
    private static final int[] titleIds = new int[]{
            R.string.settings,
            R.string.about,
            R.string.help
    };

    /**
     * Parallel to titleIds, so entry i is the icon shown on tab i; both arrays need the same
     * length and order.
     */
    private static final int[] iconIds = new int[] {
            R.drawable.ic_settings_white_24dp,
            R.drawable.ic_information_white_24dp,
            R.drawable.ic_help_circle_white_24dp
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the event is logged once per open and not again
        // when the activity is recreated after rotation.
        if (savedInstanceState == null) {
            EventLogger.logSimpleEvent("opened_main_preferences");
        }

    }

    @Override
    protected Fragment createPage(int position) {
        // Resolves the page through its title id rather than the index, so reordering titleIds
        // moves the fragments with it. The color methods still switch on the index.
        int id = getTitleResId(position);
        PreferenceFragment fragment;
        if (id == R.string.settings) {
            fragment = new ThemePreferenceFragment();
        } else if (id == R.string.about) {
            fragment = new AboutFragment();
        } else if (id == R.string.help) {
            fragment = new HelpPreferenceFragment();
        } else {
            throw new RuntimeException("Unknown id");
        }
        return fragment;
    }

    @Override
    protected int getPageColor(int position) {
        int color;
        switch (position) {
            case 0:
                color = getThemeManager().getPrimaryColor();
                break;

            case 1:
                color = ContextCompat.getColor(this, R.color.about_primary_color);
                break;

            case 2:
                color = ContextCompat.getColor(this, R.color.help_primary_color);
                break;

            default:
                // Only positions 0 to 2 have colors; any other position throws.
                throw new ArrayIndexOutOfBoundsException();
        }
        return color;
    }

    @Override
    protected int getStripColor(int position) {
        int color;
        switch (position) {
            case 0:
                ThemeManager themeManager = getThemeManager();
                // When the theme's accent equals its primary color, the strip would vanish against
                // the page, so white is used instead. For example, a theme with both colors blue
                // gets a white strip.
                color = themeManager.getPrimaryColor() == themeManager.getAccentColor() ? Color.WHITE : themeManager.getAccentColor();
                break;

            case 1:
                color = ContextCompat.getColor(this, R.color.about_accent_color);
                break;

            case 2:
                color = ContextCompat.getColor(this, R.color.help_accent_color);
                break;

            default:
                throw new ArrayIndexOutOfBoundsException();
        }
        return color;
    }


    @Override
    protected int[] getTitleResIds() {
        return titleIds;
    }

    @Override
    protected int[] getIconResIds() {
        return iconIds;
    }

}
