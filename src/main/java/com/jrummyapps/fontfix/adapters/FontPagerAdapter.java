/*
 * Supplies the pages of a font pager. Each entry in pageTypes is a string resource id that both
 * picks the page's fragment and gives its title, and every page is built for the same LocalFile.
 * Both setters return the adapter so they can be chained, and both must run before the pager asks
 * for pages or a count.
 */
package com.jrummyapps.fontfix.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.fileproperties.fragments.PropertiesFragment;
import com.jrummyapps.fontfix.fontlist.GlyphsFragment;
import com.jrummyapps.fontfix.fontlist.FontPreviewFragment;

public class FontPagerAdapter extends FragmentPagerAdapter {

    private int[] pageTypes;
    private LocalFile file;

    public FontPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // For {R.string.info, R.string.glyphs}, position 0 gives the properties fragment and
        // position 1 the glyphs fragment; any other id throws.
        switch (pageTypes[position]) {
            case R.string.info:
                return PropertiesFragment.newInstance(file, null);
            case R.string.preview:
                return FontPreviewFragment.newInstance(file);
            case R.string.glyphs:
                return GlyphsFragment.newInstance(file);
            default:
                throw new RuntimeException("Unknown page title");
        }
    }

    @Override
    public int getCount() {
        return pageTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is read through the application context rather than a fragment's.
        return AppContextHolder.getContext().getString(pageTypes[position]);
    }

    public FontPagerAdapter setPageTypes(int[] pageTypes) {
        this.pageTypes = pageTypes;
        return this;
    }

    public FontPagerAdapter setFile(LocalFile file) {
        this.file = file;
        return this;
    }
}
