/*
 * Hosts the backup list fragment full-screen and titles the action bar "Backups" in a bundled
 * asset typeface. Permission results go first to the shared PermissionManager. Back presses go
 * first to the current fragment when it is a MainFontListFragment. Default handling runs only when
 * these decline.
 */
package com.jrummyapps.fontfix.activities;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;

import com.jrummyapps.android.permissions.PermissionManager;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.util.ErrorLogger;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.fontlist.BackupListFragment;
import com.jrummyapps.fontfix.fontlist.MainFontListFragment;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

public class FontBackupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After recreation the framework restores
        // it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new BackupListFragment())
                    .commit();
        }

        // A failure loading the font or setting the title, including a null action bar, is logged
        // and the default title stays.
        try {
            Typeface titleTypeface = TypefaceCache.loadAssetTypeface("fonts/fff-tusj-subset.ttf");
            SpannableString spannable = SystemFontUtils.createTypefaceSpan(titleTypeface, "Backups");
            getSupportActionBar().setTitle(spannable);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs only when the manager reports that it did not handle this request code.
        if (!PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // Back is consumed only when the content fragment is a MainFontListFragment whose own
        // handler returns true.
        if (fragment instanceof MainFontListFragment && ((MainFontListFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public int getThemeResId() {
        return getThemeManager().getThemeResId();
    }
}
