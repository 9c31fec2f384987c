/*
 * Shows the available color themes in a grid and scrolls to the one currently selected. If no
 * theme reports itself as selected, the current theme is inserted at the front so the grid always
 * has a checked entry. Tapping an entry logs an analytics event and applies the theme. It then
 * refreshes the grid, posts a ThemeChangedEvent on the default EventBus and recreates the activity
 * so the new theme takes effect.
 */
package com.jrummyapps.android.preferences.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.crashlytics.android.answers.CustomEvent;
import com.jrummyapps.android.R;
import com.jrummyapps.android.preferences.adapters.ColorPaletteAdapter;
import com.jrummyapps.android.theme.ColorTheme;
import com.jrummyapps.android.theme.ThemeChangedEvent;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;

import java.util.ArrayList;

/**
 * A color palette chooser for setting the app theme.
 */
public class ColorPaletteChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * onCreate may insert an extra entry at index 0 into this list.
     */
    private final ArrayList<ColorTheme> themes = ColorTheme.getAll();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_palette_chooser);

        // -1 means no entry has been found selected yet.
        int indexOfChecked = -1;

        for (int i = 0, s = themes.size(); i < s; i++) {
            ColorTheme t = themes.get(i);
            if (t.isSelected()) {
                indexOfChecked = i;
                break;
            }
        }

        // For example, if none of four listed themes is selected, the current theme becomes a
        // fifth entry at index 0 and the grid starts there.
        if (indexOfChecked == -1) {
            themes.add(0, ColorTheme.getCurrent());
            indexOfChecked = 0;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        JazzyGridView gridView = (JazzyGridView) findViewById(android.R.id.list);
        gridView.setTransitionEffect(14);
        gridView.setAdapter(new ColorPaletteAdapter(ColorPaletteChooserActivity.this, themes));
        // Scrolls the grid so the checked theme is in view when the screen opens.
        gridView.setSelection(indexOfChecked);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The theme is read from the adapter, so the position maps correctly even when the current
        // theme was inserted at index 0.
        ColorPaletteAdapter adapter = (ColorPaletteAdapter) parent.getAdapter();
        ColorTheme t = (ColorTheme) adapter.getItem(position);
        // Records the theme name along with device, model, app version and Android release before
        // the theme is applied.
        com.crashlytics.android.answers.Answers
                .getInstance()
                .logCustom(new CustomEvent("Theme change")
                        .putCustomAttribute("theme", t.name)
                        .putCustomAttribute("device", Build.DEVICE)
                        .putCustomAttribute("model", Build.MODEL)
                        .putCustomAttribute("app_version", com.jrummyapps.android.app.AppContextHolder.getPackageInfo().versionName)
                        .putCustomAttribute("android_version", Build.VERSION.RELEASE)
                );
        // Order matters here: apply the theme, redraw the grid, notify subscribers, and then
        // recreate. The recreated instance builds a new themes list and asks getThemeResId again.
        t.apply();
        adapter.notifyDataSetChanged();
        org.greenrobot.eventbus.EventBus.getDefault().post(new ThemeChangedEvent(t));
        recreate();
    }

    @Override
    public int getThemeResId() {
        // This is read each time the activity is created, including after the recreate() call in
        // onItemClick.
        return ThemeManager.getThemeResId();
    }
}
