/*
 * Builds the settings screen from an XML resource and shows each panel's stored home directory as
 * the summary of its entry. The two directory entries share one click listener, and the archives
 * entry has its own. While the activity exists, it listens to the default shared preferences. Any
 * change raises prefsChanged, and a change to any of five listing-related keys also raises
 * listPrefsChanged; RootBrowser clears both in onRestart.
 */
package com.valdaza.file.manager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.valdaza.apps.Xmls;
import com.valdaza.file.manager.util.PrefsHelper;

/**
 * Preference class handles all of the settings for the application.
 * 
 */
public class RootBrowserPrefs extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	// Preference Screens
	PreferenceScreen firstPanelScreen;
	private PreferenceScreen secondPanelScreen, archivesScreen;

	String firstPanelDir, secondPanelDir;

	PrefsHelper prefsHelper;

	boolean pendingChange, pendingUpdate, pendingRefresh;

	/**
	 * Static, so the flags outlive this activity and can be read and reset by RootBrowser.
	 */
	public static boolean prefsChanged, listPrefsChanged;

	/**
	 * One instance serves both directory entries; telling them apart is left to the listener.
	 */
	private Preference.OnPreferenceClickListener directoryClickListener = new HomeDirectoryClickListener(this);

	private Preference.OnPreferenceClickListener archivesClickListener = new ExploreArchivesClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Xmls.root_browser_prefs);

		prefsHelper = new PrefsHelper(this);

		firstPanelDir = prefsHelper.getString("fb_home_directory_p1",
				"/");
		secondPanelDir = prefsHelper.getString(
				"fb_home_directory_p2", Constants.SECOND_PANEL_HOME);

		PreferenceScreen root = getPreferenceScreen();
		// These keys must exist in the XML resource; otherwise the lookups return null and
		// registering the listeners below fails.
		firstPanelScreen = (PreferenceScreen) root.findPreference("first_panel_dir");
		secondPanelScreen = (PreferenceScreen) root
				.findPreference("second_panel_dir");
		archivesScreen = (PreferenceScreen) root
				.findPreference("fb_explore_archives");

		archivesScreen.setOnPreferenceClickListener(archivesClickListener);
		firstPanelScreen.setOnPreferenceClickListener(directoryClickListener);
		secondPanelScreen.setOnPreferenceClickListener(directoryClickListener);

		firstPanelScreen.setSummary(firstPanelDir);
		secondPanelScreen.setSummary(secondPanelDir);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Registered here and unregistered in onDestroy, so changes are tracked only while this
		// screen exists.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Set for every key, including the listing keys checked below.
		prefsChanged = true;

		if (key.equals("fb_date_format") || key.equals("fb_time_format")
				|| key.equals("fb_show_hidden_files")
				|| key.equals("fb_add_parent_folder")
				|| key.equals("fb_show_navigation_bar"))
			listPrefsChanged = true;
	}

}
