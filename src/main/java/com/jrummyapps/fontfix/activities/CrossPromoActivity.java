/*
 * Shows a grid of promoted apps that it reads as a JSON array from a Firebase Remote Config
 * string. When the user acts on an app, it sets a wake-up alarm that fires ten minutes later and
 * opens the app's link. The activity passes itself to the adapter and implements the adapter's
 * action listener. onCreate must fetch the Remote Config instance before setupGrid runs, because
 * loadRootApps reads from it.
 */
package com.jrummyapps.fontfix.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.util.IntentFactory;
import com.jrummyapps.android.widget.observablescrollview.ObservableGridView;
import com.jrummyapps.fontfix.adapters.AppListAdapter;
import com.jrummyapps.fontfix.models.RootAppInfo;
import com.jrummyapps.fontfix.receivers.InstalledEventReceiver;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CrossPromoActivity extends BaseActivity implements
        AppListAdapter.AppActionListener {

    /**
     * Remote Config key that holds the JSON array of promoted apps. loadRootApps reads it.
     */
    private final String cacheKey = "rootapps";

    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promo);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayUseLogoEnabled(false);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setIcon(R.drawable.fontfix_logo_words);
            // A null title leaves the logo icon as the only branding in the bar.
            supportActionBar.setTitle(null);
        }

        // This assignment must come before setupGrid, or loadRootApps would dereference a null
        // field.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        setupGrid();
    }

    @Override
    public int getThemeResId() {
        return getThemeManager().getThemeResId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than navigating to a parent, and the event still goes on
        // to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupGrid() {
        AppListAdapter adapter = new AppListAdapter(this);

        ArrayList<RootAppInfo> apps;
        // Malformed JSON is reported to Crashlytics, and the grid falls back to empty instead of
        // crashing the activity.
        try {
            apps = loadRootApps();
        } catch (JsonSyntaxException e) {
            com.crashlytics.android.Crashlytics.logException(e);
            apps = null;
        }
        // A null result from Gson becomes an empty list, so the adapter always receives a list.
        adapter.setApps(apps == null ? new ArrayList<RootAppInfo>() : apps);

        ObservableGridView listView = (ObservableGridView) findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    private ArrayList<RootAppInfo> loadRootApps() {
        // The anonymous subclass keeps the generic type at runtime, so Gson builds RootAppInfo
        // elements instead of generic maps.
        TypeToken<ArrayList<RootAppInfo>> typeToken = new TypeToken<ArrayList<RootAppInfo>>() {
        };
        final Gson gson = new Gson();
        return gson.fromJson(remoteConfig.getString(cacheKey), typeToken.getType());
    }

    @Override
    public void onAppAction(RootAppInfo app) {
        // Check back in ten minutes whether the promoted app was installed
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = InstalledEventReceiver.createPendingIntent(this,
                app.getPackageName(),
                app.getTitle());
        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep. The alarm
        // is set even when the app has no link.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10),
                pendingIntent);

        // If the app has no link, only the alarm is scheduled and no screen is opened.
        if (app.getLink() != null) {
            Intent intent = IntentFactory.createViewIntent(app.getLink());
            startActivity(intent);
        }
    }
}
