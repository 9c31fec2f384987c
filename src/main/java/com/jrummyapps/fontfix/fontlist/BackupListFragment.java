/*
 * Lists saved font backups in the shared font grid, lets the user create a new backup of the
 * current default font, and opens a restore dialog for a tapped entry. Plain loads come back
 * through the event bus as FontBackupsResult, while the FAB path updates the grid directly from
 * its loader callback. The base class registers the fragment on the bus and owns the grid, logo
 * and progress views, so onViewCreated must call super before touching them. Deletions made
 * elsewhere arrive as FontBackupResult events and are removed from the adapter in place.
 */
package com.jrummyapps.fontfix.fontlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.fontfix.adapters.BackupAdapter;
import com.jrummyapps.fontfix.dialogs.FontRestoreDialog;
import com.jrummyapps.fontfix.events.FontBackupsResult;
import com.jrummyapps.fontfix.events.FontBackupResult;
import com.jrummyapps.fontfix.tasks.AsyncLoader;
import com.jrummyapps.fontfix.tasks.LoaderCallback;
import com.jrummyapps.fontfix.models.FontBackup;
import com.jrummyapps.fontfix.utils.FontBackupHelper;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupListFragment extends FontListFragment implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * True once a load has delivered a list through the event bus. It is saved with the instance
   * state so that a restore only reuses backups that had actually finished loading.
   */
  private boolean finishedLoading;
  private final BackupAdapter adapter = new BackupAdapter();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView,
                              View view,
                              int i,
                              long l) {
        // the first row of the grid is the packages header
        int position = i - gridView.getNumColumns();
        // Grid indices count the header's cells first. With two columns, a tap at index 5 maps to
        // backup 3, and taps on header cells give a negative position and are ignored.
        if (position >= 0) {
          FontRestoreDialog.show(getActivity(), adapter.getBackup(position));
        }
      }
    });

    // Only the package cards are hidden; the header view itself stays in the grid, which is why
    // the click offset above still applies.
    hidePackages();

    //noinspection ConstantConditions
    swipeRefresh.setOnRefreshListener(this);
    swipeRefresh.setColorSchemeColors(getColorScheme().getAccentColor());

    restoreState(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.add(0, R.id.action_settings, 0, R.string.settings)
        .setIcon(R.drawable.ic_settings_white_24dp)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_settings) {
      startActivity(new Intent(getActivity(), MainPreferenceActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keys are prefixed with the class name to keep them apart from other entries in the shared
    // bundle.
    outState.putParcelable("BackupListFragment#gridView", gridView.onSaveInstanceState());
    outState.putParcelableArrayList("BackupListFragment#backups", adapter.getBackups());
    outState.putBoolean("BackupListFragment#finishedLoading", finishedLoading);
  }

  /**
   * A fresh start triggers a load. On recreation, the saved list and scroll position are reused
   * only when all three saved values are present and loading had finished; otherwise nothing is
   * shown or loaded from here.
   */
  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      loadBackups();
    } else {
      ArrayList<FontBackup> backups = savedInstanceState.getParcelableArrayList("BackupListFragment#backups");
      finishedLoading = savedInstanceState.getBoolean("BackupListFragment#finishedLoading");
      Parcelable listViewState = savedInstanceState.getParcelable("BackupListFragment#gridView");
      if (finishedLoading && listViewState != null && backups != null) {
        showBackups(backups);
        gridView.onRestoreInstanceState(listViewState);
      }
    }
  }

  @Override
  public void onRefresh() {
    loadBackups();
  }

  @Override
  public void onFabClick() {
    progressBar.setVisibility(View.VISIBLE);
    // Shows the spinner, then through the loader backs up the default system font's file name with
    // the current millisecond timestamp and reads back the full list. The callback hides the
    // spinner and replaces the grid contents when a list came back, and leaves the grid untouched
    // when the result is null.
    new AsyncLoader() {
      @Override
      public Object load() {
        return backupAndList();
      }

      public ArrayList<FontBackup> backupAndList() {
        long timestamp = new Date().getTime();
        FontBackupHelper.backupFont(SystemFontUtils.defaultFont().getFontFile().getName(), timestamp);
        return FontBackupHelper.getBackups();
      }
    }
      .setCallback(new LoaderCallback<ArrayList<FontBackup>>() {
        @Override
        public void onResult(ArrayList<FontBackup> result, Exception error) {
          progressBar.setVisibility(View.GONE);
          if (result != null) {
            showBackups(result);
          }
        }
      })
      .execute();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FontBackupsResult result) {
    // A result counts as success only with no error and a non-null list. An empty list still
    // succeeds and ends up on the logo through showBackups.
    if (result.error == null && result.backups != null) {
      finishedLoading = true;
      showBackups(result.backups);
    } else {
      // On failure the refresh spinner is stopped, the error is reported to Crashlytics and the
      // empty-state logo is shown.
      swipeRefresh.setRefreshing(false);
      com.crashlytics.android.Crashlytics.logException(result.error);
      showLogoAnimation();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FontBackupResult result) {
    // Only deleted backups that are still in the list are removed. When the list becomes empty,
    // it switches to the logo state.
    if (result.wasDeleted && adapter.getBackups().contains(result.backup)) {
      // contains and remove match entries with the backup's equals, so the event's instance need
      // not be the same object the adapter holds.
      adapter.getBackups().remove(result.backup);
      adapter.notifyDataSetChanged();

      if (adapter.getCount() == 0) {
        showLogoAnimation();
      }
    }
  }

  /**
   * The result is not applied here but posted to the event bus, so it reaches
   * onEvent(FontBackupsResult) on the main thread for as long as the fragment is registered.
   */
  private void loadBackups() {
    new AsyncLoader() {
      @Override
      public Object load() {
        return listBackups();
      }

      public ArrayList<FontBackup> listBackups() {
        return FontBackupHelper.getBackups();
      }
    }.setCallback(new LoaderCallback<ArrayList<FontBackup>>() {
      @Override
      public void onResult(ArrayList<FontBackup> result, Exception error) {
        EventBus.getDefault().post(new FontBackupsResult(result, error));
      }
    }).execute();
  }

  /**
   * Resets the refresh and progress indicators and swaps in the new list. An empty list switches
   * to the logo; otherwise both logo views are hidden and the grid is shown.
   */
  private void showBackups(ArrayList<FontBackup> backups) {
    swipeRefresh.setRefreshing(false);
    adapter.setBackups(backups);
    adapter.notifyDataSetChanged();
    progressBar.setVisibility(View.GONE);

    if (backups.isEmpty()) {
      showLogoAnimation();
    } else {
      logo.setVisibility(View.GONE);
      logoBackground.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
    }
  }
}
