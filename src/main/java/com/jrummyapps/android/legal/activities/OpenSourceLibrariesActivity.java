/*
 * Shows a list of open source libraries, loaded from a raw JSON resource or restored from saved
 * instance state. onCreate fills the libraries field before building the list view, and
 * onSaveInstanceState writes it back under the same "libraries" key, so recreation skips parsing
 * the resource. When theme tinting is enabled, views created for this activity are tinted, and the
 * home button closes the screen.
 */
package com.jrummyapps.android.legal.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.jrummyapps.android.R;
import com.jrummyapps.android.base.BaseActivity;
import com.jrummyapps.android.legal.model.OpenSourceLibrary;
import com.jrummyapps.android.theme.ThemeColors;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.tinting.ViewTinter;

import java.util.ArrayList;

/**
 * An activity for showing open source licenses.
 */
public class OpenSourceLibrariesActivity extends BaseActivity
{

    /**
     * Filled once per instance: from the saved bundle on recreation, otherwise from the raw
     * resource, and saved again in onSaveInstanceState.
     */
    final ArrayList<OpenSourceLibrary> libraries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restoring before loading leaves the list non-empty on recreation, so the resource is not
        // parsed again below.
        if (savedInstanceState != null && savedInstanceState.containsKey("libraries"))
        {
            ArrayList<OpenSourceLibrary> savedLibraries = savedInstanceState.getParcelableArrayList("libraries");
            if (savedLibraries != null)
            {
                libraries.addAll(savedLibraries);
            }
        }

        setContentView(R.layout.activity_open_source_libraries);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A caller may pass a different raw resource id under "id"; without that extra the bundled
        // library list is used.
        int libraryId = getIntent().getIntExtra("id", R.raw.open_source_libraries);

        // Loading depends only on emptiness, so a restored but empty list still causes the
        // resource to be read.
        if (libraries.isEmpty())
        {
            libraries.addAll(OpenSourceLibrary.loadLibraries(this, libraryId));
        }

        ListView listView = (ListView) findById(android.R.id.list);
        LibraryAdapter adapter = new LibraryAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View onCreateView(View view, AttributeSet attrs)
    {
        // With tinting off, the view is returned unchanged; a CardView gets the scheme's card
        // background before the general tint.
        if (ThemeManager.isTintingEnabled())
        {
            if (view instanceof CardView)
            {
                ((CardView) view).setCardBackgroundColor(ThemeColors.getCardBackgroundColor(getColorScheme()));
            }
            view = ViewTinter.tint(view, attrs);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            // The up arrow finishes this activity instead of navigating to a parent; every other
            // item goes to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // This key must match the one checked in onCreate, or the restore path is never taken.
        outState.putParcelableArrayList("libraries", libraries);
    }

    @Override
    public int getThemeResId()
    {
        // This is the same ThemeManager source that ColorPaletteChooserActivity uses.
        return ThemeManager.getThemeResId();
    }
}
