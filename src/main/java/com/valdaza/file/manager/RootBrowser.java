/*
 * Hosts a pager of file browser panels and keeps one running instance plus a static map of panels,
 * so that other code can add or remove list entries in every panel at once. onCreate reads two
 * home directories from preferences, wires the pager, the page indicator and the confirm/cancel
 * bar, and launches the tutorial. showActionBar records the chosen item and the current panel,
 * labels the two buttons, and stores the ActionCallback as the confirm button's tag for the shared
 * click listener. Back presses go to the current panel, and a restart refreshes every panel and
 * clears the change flags that RootBrowserPrefs raises.
 */
package com.valdaza.file.manager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valdaza.apps.Anims;
import com.valdaza.apps.Ids;
import com.valdaza.apps.Layouts;
import com.valdaza.apps.Styles;
import com.valdaza.apps.root.RootShell;
import com.valdaza.file.manager.action.ActionCallback;
import com.valdaza.file.manager.browser.FileItem;
import com.valdaza.file.manager.ui.ActionBarHelper;
import com.valdaza.file.manager.ui.PageChangeListener;
import com.valdaza.file.manager.util.PrefsHelper;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RootBrowser extends SherlockFragmentActivity {

    /**
     * Static, so it is shared by every instance; it is set true by showActionBar and false by
     * hideActionBar.
     */
    public static boolean actionBarShown = false;

    public static com.valdaza.file.manager.browser.FileItem selectedFile;
    public static List<com.valdaza.file.manager.browser.FileItem> selectedFiles;

    /**
     * Keyed by page index. The loops below visit keys 0 to size-1, so they reach every panel only
     * when the keys run from zero without gaps.
     */
    public static HashMap<Integer, com.valdaza.file.manager.browser.FileBrowser> panels;

    /**
     * Null until the first onCreate runs; each onCreate replaces it with the newest activity.
     */
    private static RootBrowser instance;

    public static RootBrowser getInstance() {
        return instance;
    }

    protected CustomViewPager viewPager;
    protected UnderlinePageIndicator pageIndicator;
    protected BrowserPagerAdapter mPagerAdapter;

    /**
     * Handed to the pager in onCreate; the order of this array is the order of the pages.
     */
    final int[] pageTitleIds = { Ids.browser_local,
            Ids.browser_ftp, Ids.browser_bookmarks };

    /**
     * Captured when the action bar is shown, so it names the panel that was visible when the
     * action started, even if the user swipes away later.
     */
    com.valdaza.file.manager.browser.FileBrowser currentPanel;

    public static com.valdaza.file.manager.browser.FileBrowser getPanel(int key) {
        // Returns null when no panel has registered under the key, since it is a plain HashMap
        // lookup.
        return panels.get(key);
    }

    /**
     * Index 0 is the first panel's home and index 1 the second's.
     */
    String[] homeDirectories;

    /**
     * Adds a new path only to panels whose current directory is its parent. For example
     * "/sdcard/a.txt" has the parent "/sdcard", so it is added only where currentPath is
     * "/sdcard", and a panel showing "/" is left unchanged.
     */
    public static void addFile(String itemPath) {
        for (int p = 0; p < panels.size(); p++) {
            com.valdaza.file.manager.browser.FileBrowser panel = panels.get(p);
            if (panel != null) {
                com.valdaza.file.manager.browser.FileItem fileItem = panel.fileLister.getFileItem(itemPath);
                if (fileItem != null) {
                    String parPath = fileItem.getFile().getParent();
                    // A null parent means the item sits at the root, so it is compared against
                    // "/".
                    String adapterPath = parPath == null ? "/" : parPath;
                    if (adapterPath.equals(panel.currentPath)) {
                        boolean addToAdapter = true;
                        // Linear scan so that a path already listed is not shown twice.
                        for (com.valdaza.file.manager.browser.FileItem item : panel.listAdapter.getItems()) {
                            if (item.getPath().equals(itemPath)) {
                                addToAdapter = false;
                                break;
                            }
                        }
                        if (addToAdapter) {
                            panel.listAdapter.getItems().add(fileItem);
                            // Re-sorting after the append moves the new item into its sorted place
                            // before the view redraws.
                            panel.sorter.sort(panel.listAdapter.getItems());
                            panel.listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first entry matching the path from each panel and redraws only those panels
     * where something was removed.
     */
    public static void removeFile(String itemPath) {
        for (int p = 0; p < panels.size(); p++) {
            com.valdaza.file.manager.browser.FileBrowser panel = panels.get(p);

            if (panel != null) {
                for (Iterator<FileItem> iter = panel.listAdapter
                        .getItems().iterator(); iter.hasNext();) {
                    if (iter.next().getPath().equals(itemPath)) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from the list directly during iteration would raise.
                        iter.remove();
                        panel.listAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    LinearLayout actionBarLayout;
    Button confirmButton, cancelButton;

    private View.OnClickListener buttonClickListener = new ActionButtonClickListener(this);

    /**
     * actions needs at least two entries: [0] becomes the confirm label and [1] the cancel label.
     * A call made while the bar is already visible only relabels the buttons and does not replay
     * the slide-up.
     */
    public final void showActionBar(String[] actions, FileItem item,
            ActionCallback callback) {
        actionBarShown = true;
        selectedFile = item;
        currentPanel = getPanel(viewPager.getCurrentItem());

        confirmButton.setText(actions[0]);
        cancelButton.setText(actions[1]);
        confirmButton.setTag(callback);

        if (actionBarLayout.getVisibility() != View.VISIBLE) {
            actionBarLayout.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(getBaseContext(),
                    Anims.slide_up);
            actionBarLayout.startAnimation(slideUp);
        }
    }

    public final int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * This method sets no visibility itself; it starts the slide-down with its own listener and
     * blanks the labels at once.
     */
    public final void hideActionBar() {
        actionBarShown = false;
        Animation slideDown = AnimationUtils.loadAnimation(getBaseContext(),
                Anims.slide_down);
        slideDown.setAnimationListener(new HideActionBarAnimationListener(this));
        actionBarLayout.startAnimation(slideDown);
        confirmButton.setText("");
        cancelButton.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super here, so the activity does not close from this handler. If no
        // panel is registered for the current page, back does nothing.
        com.valdaza.file.manager.browser.FileBrowser panel = panels.get(viewPager.getCurrentItem());
        if (panel != null)
            panel.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(Styles.browser_theme);

        PrefsHelper prefs = new PrefsHelper(this);
        // When the keys are unset, the defaults are "/" for the first panel and SECOND_PANEL_HOME
        // for the second.
        homeDirectories = new String[2];
        homeDirectories[0] = prefs.getString("fb_home_directory_p1",
                "/");
        homeDirectories[1] = prefs
                .getString("fb_home_directory_p2", Constants.SECOND_PANEL_HOME);

        super.onCreate(savedInstanceState);
        setContentView(Layouts.root_browser);

        instance = this;

        // A fresh, empty map on every creation; panels from an earlier activity are dropped.
        panels = new HashMap<Integer, com.valdaza.file.manager.browser.FileBrowser>();

        viewPager = (CustomViewPager) findViewById(Ids.view_pager);
        pageIndicator = (UnderlinePageIndicator) findViewById(Ids.page_indicator);
        mPagerAdapter = new BrowserPagerAdapter(this, getSupportFragmentManager());

        actionBarLayout = (LinearLayout) findViewById(Ids.action_bar_layout);
        confirmButton = (Button) findViewById(Ids.confirm_button);
        cancelButton = (Button) findViewById(Ids.cancel_button);


        Intent intent = getIntent();
        String action = intent == null ? null : intent.getAction();

        // A browse-to intent overrides only the first panel's home for this session; the stored
        // preference is left unchanged.
        if (action != null
                && action
                .equals("com.sampledev.root.browser.action.BROWSE_TO")) {

            String dest = intent.getExtras().getString("browse_to_path");

            homeDirectories[0] = dest;
        }

        viewPager.setPageIds(pageTitleIds);
        viewPager.setAdapter(mPagerAdapter);
        // The indicator reads the pager's adapter, so the adapter is attached first.
        pageIndicator.setViewPager(viewPager);

        pageIndicator.setFades(false);

        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        new TutorialLauncher(this).launch();

        ViewGroup root = (ViewGroup) findViewById(android.R.id.content)
                .getRootView();
        ActionBarHelper actionBarHelper = new ActionBarHelper(this, root);
        actionBarHelper.setOptions(Constants.ACTION_BAR_OPTIONS);
        actionBarHelper.setListener(new PageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("FileLists", "onDestory()");

        // Cleanup work runs off the UI thread, and then the shared root shell is closed.
        new CleanupThread().start();

        RootShell.close();
        for (int i = 0; i < panels.size(); i++) {
            com.valdaza.file.manager.browser.FileBrowser panel = panels.get(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Devices before Android 2.0 do not call onBackPressed() themselves
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("FileLists", "onRestart()");

        // Every registered panel reloads its listing after the activity returns to the foreground.
        for (int i = 0; i < panels.size(); i++) {
            com.valdaza.file.manager.browser.FileBrowser panel = panels.get(i);
            if (panel != null)
                panel.refresh();
        }

            // Both flags are cleared here so that preference changes count as handled once the
            // panels have refreshed.
            RootBrowserPrefs.prefsChanged = false;
            RootBrowserPrefs.listPrefsChanged = false;
    }
}
