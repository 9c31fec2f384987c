/*
 * Shows the details of an app package or APK file: its icon and label, permissions, a launch,
 * install or info button, a property table, running processes and a storage pie chart.
 * onViewCreated starts a PackageInfoTask on a background executor, and its results come back as
 * EventBus events that the onEventMainThread handlers receive on the main thread. Most handlers
 * store their payload in a field and call the matching show method to render it. The
 * PackageInfoEvent handler also starts a ProcessInfoTask and calls fetchPackageStats, which posts
 * PackageStats, DiskUsage or StatsUnavailableEvent. The fields are saved to the bundle, and after
 * recreation restoreState renders them again without restarting any task.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.charts.ChartSlice;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.drawables.CircleIconDrawable;
import com.jrummyapps.android.drawables.TextDrawable;
import com.jrummyapps.android.fileproperties.FilePropertiesResources;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.PackageInfoTask;
import com.jrummyapps.android.fileproperties.tasks.ProcessInfoTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.fragments.ThemedFragment;
import com.jrummyapps.android.util.AppUtils;
import com.jrummyapps.android.util.BackgroundExecutor;
import com.jrummyapps.android.util.ColorUtils;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.util.IntentFactory;
import com.jrummyapps.android.util.Logger;
import com.jrummyapps.android.util.StringUtils;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppDetailsFragment extends ThemedFragment {

  /**
   * The file whose details are shown, read from the arguments in onViewCreated; fetchPackageStats
   * uses its path and length when the package size lookup fails.
   */
  LocalFile file;
  /**
   * Only set when the view is created with no saved state, so after a restore it stays null and
   * onDestroy has nothing to cancel.
   */
  private PackageInfoTask loadTask;

  /**
   * Puts the file in the arguments under "file", which onViewCreated reads back; arguments are
   * kept when the system recreates the fragment.
   */
  public static AppDetailsFragment create(LocalFile file) {
    AppDetailsFragment fragment = new AppDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered in onCreate so events from the task started in onViewCreated reach this instance.
    // Each handler is declared with ThreadMode.MAIN, so handlers may touch views even when events
    // are posted from background threads.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // The load task is cancelled only when the hosting activity is finishing or, on API 17 and up,
    // destroyed; otherwise it is left running. The bus is unregistered first, so nothing posted
    // later reaches this instance.
    boolean destroyed = getActivity().isFinishing() ||
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed();
    if (destroyed && loadTask != null)
      loadTask.cancel();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(FilePropertiesResources.ResourceLayouts.fileproperties__appdetails, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    file = getArguments().getParcelable("file");

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(FilePropertiesResources.ResourceIds.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

    // A fresh view starts the load; a recreated one renders the saved fields instead, so no task
    // runs again.
    if (savedInstanceState == null) {
      loadTask = new PackageInfoTask(file);
      BackgroundExecutor.execute(loadTask);
    } else {
      restoreState(savedInstanceState);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Every key written here must match the key restoreState reads back.
    outState.putParcelable("apk_info", apkInfo);
    outState.putParcelableArrayList("permissions", permissions);
    outState.putParcelable("package_stats", packageStats);
    outState.putParcelable("disk_usage", diskUsage);
    outState.putBoolean("hide_chart", hideChart);
    outState.putParcelable("launcher_intent", launcherIntent);
    outState.putBoolean("is_installed_package", isInstalledPackage);
    outState.putParcelableArrayList("apk_metadata", apkMetadata);
    outState.putParcelableArrayList("process_metadata", processMetadata);
    outState.putStringArrayList("process_names", processNames);
  }

  /**
   * Restore the state of the fragment
   *
   * @param savedInstanceState Bundle containing the fragments saved state
   */
  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null)
      return;
    this.apkInfo = savedInstanceState.getParcelable("apk_info");
    this.permissions = savedInstanceState.getParcelableArrayList("permissions");
    this.packageStats = savedInstanceState.getParcelable("package_stats");
    this.diskUsage = savedInstanceState.getParcelable("disk_usage");
    this.hideChart = savedInstanceState.getBoolean("hide_chart");
    this.launcherIntent = savedInstanceState.getParcelable("launcher_intent");
    this.isInstalledPackage = savedInstanceState.getBoolean("is_installed_package");
    this.apkMetadata = savedInstanceState.getParcelableArrayList("apk_metadata");
    this.processMetadata = savedInstanceState.getParcelableArrayList("process_metadata");
    this.processNames = savedInstanceState.getStringArrayList("process_names");

    // Each show method draws only when its field holds data, except showMainButton, so sections
    // that had not loaded before the save stay hidden.
    showAppHeader();
    showPermissions();
    showMainButton();
    showProperties();
    showProcesses();

    // hideChart is set by the StatsUnavailableEvent handler; when it is set, the chart and its
    // divider are hidden here the same way. Otherwise both storage views are tried, and each draws
    // only if its own field is set.
    if (!hideChart) {
      showStorageActions();
      showDiskUsage();
    } else {
      findView(FilePropertiesResources.ResourceIds.chart).setVisibility(View.GONE);
      findView(FilePropertiesResources.ResourceIds.storage_divider).setVisibility(View.GONE);
    }
  }

  private void showAppHeader() {
    if (apkInfo != null) {
      // The icon is requested from Picasso with an "apk:" URI built from the package's source
      // path.
      Uri iconUri = Uri.parse("apk:" + apkInfo.applicationInfo.sourceDir);
      ImageView iconContainer = (ImageView) findView(FilePropertiesResources.ResourceIds.launcher_icon);
      Picasso.with(getActivity())
          .load(iconUri)
          .into(iconContainer);

      TextView appLabel = (TextView) findView(FilePropertiesResources.ResourceIds.app_name);
      appLabel.setText(AppUtils.AppLabelLoader.getInstance().getLabel(apkInfo.applicationInfo));
    }
  }

  private ArrayList<AppPermission> permissions;

  private void showPermissions() {
    // Nothing is shown for a null or empty list; one row is inflated per permission, and the
    // divider and layout are revealed only after all rows are added.
    if (permissions != null && !permissions.isEmpty()) {
      SimpleDivider permissionDivider = (SimpleDivider) findView(FilePropertiesResources.ResourceIds.permissions_divider);
      LinearLayout permissionsLayout = (LinearLayout) findView(FilePropertiesResources.ResourceIds.permissions_layout);
      LayoutInflater inflater = getActivity().getLayoutInflater();
      for (AppPermission permission : permissions) {
        View permissionView = inflater.inflate(FilePropertiesResources.ResourceLayouts.fileproperties__list_item_app_permissions, permissionsLayout, false);
        View protectionColor = permissionView.findViewById(FilePropertiesResources.ResourceIds.protection_color);
        TextView tv_permission_label = (TextView) permissionView.findViewById(FilePropertiesResources.ResourceIds.permission_label);
        TextView tv_permission_description = (TextView) permissionView.findViewById(FilePropertiesResources.ResourceIds.permission_details);
        // ARGB colors for the protection marker.
        final int BLUE = 0xFF2196F3;
        final int RED = 0xFFFF4444;
        final int GREEN = 0xFF99CC00;
        // The whole protectionLevel is compared, so "dangerous" gives red, "signature" gives blue,
        // and any other value, including a level with extra flag bits set, gives green.
        if (permission.permissionInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS)
          protectionColor.setBackgroundColor(RED);
        else if (permission.permissionInfo.protectionLevel == PermissionInfo.PROTECTION_SIGNATURE)
          protectionColor.setBackgroundColor(BLUE);
        else
          protectionColor.setBackgroundColor(GREEN);

        // Selecting the label lets a marquee-style TextView scroll it; this is done only for
        // labels of 28 characters or more.
        if (permission.label.length() >= 28)
          tv_permission_label.setSelected(true);

        tv_permission_label.setText(StringUtils.capitalizeWords(permission.label));
        tv_permission_description.setText(permission.description);
        permissionsLayout.addView(permissionView);
      }
      permissionDivider.setVisibility(View.VISIBLE);
      permissionsLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Asks the PackageManager for the package's sizes by looking up getPackageSizeInfo through
   * reflection. The result comes back through the observer and is passed on as an event, so the
   * handlers receive it on the main thread. apkInfo must already be set, which holds because the
   * PackageInfoEvent handler assigns it before calling here.
   */
  void fetchPackageStats() {
    try {
      PackageManager pm = getActivity().getPackageManager();
      Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
      getPackageSizeInfo.invoke(pm, apkInfo.packageName, new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
          // On success the raw PackageStats is posted and drawn by showStorageActions.
          if (succeeded) {
            EventBus.getDefault().post(pStats);
          } else {
            // On failure, falls back to usage of the whole volume that holds the file, which is
            // drawn by showDiskUsage.
            try {
              String mountPoint = MountPoint.forPath(file.path).getMountPoint();
              // A file on the root mount is measured on "/system" instead.
              if (mountPoint.equals("/")) {
                mountPoint = "/system";
              }
              StatFs appSdcardStats = new StatFs(mountPoint);
              long appSize = file.length();
              long freeBytes = ExternalStorage.getFreeBytes(appSdcardStats);
              long totalSpace = ExternalStorage.getTotalBytes(appSdcardStats);
              // Example: total 16 GB and free 4 GB give used 12 GB.
              long usedSpace = totalSpace - freeBytes;
              EventBus.getDefault().post(new DiskUsage(appSize, freeBytes, totalSpace, usedSpace));
            } catch (Exception e) {
              // If the fallback throws as well, the chart is hidden.
              EventBus.getDefault().post(new StatsUnavailableEvent());
            }
          }
        }
      });
    } catch (Exception e) {
      // Reached when the method cannot be found or the invoke throws; the chart is hidden and the
      // error is logged.
      EventBus.getDefault().post(new StatsUnavailableEvent());
      Logger.error(e);
    }
  }

  private PackageStats packageStats;

  private DiskUsage diskUsage;

  private void showDiskUsage() {
    if (diskUsage != null) {
      ThemeManager themeManager = ThemeManager.get(getActivity());
      int appColor = themeManager.appColor();
      int freeColor = themeManager.freeColor();
      int usedColor = themeManager.usedColor();
      // If the theme's app and free colors are the same, the app color is darkened so the two
      // slices can be told apart.
      if (appColor == freeColor)
        appColor = ColorUtils.darken(appColor);

      ChartSlice app = new ChartSlice(diskUsage.appSize, appColor);
      ChartSlice free = new ChartSlice(diskUsage.freeSpace, freeColor);
      // The "other" slice is used space minus the app, so the three slices add up to the total.
      // Example: total 16, free 4, app 1 gives other 16 − 1 − 4 = 11.
      ChartSlice used = new ChartSlice(diskUsage.usedSpace - diskUsage.appSize, usedColor);

      showStorageItem(FilePropertiesResources.ResourceIds.text_item, getString(FilePropertiesResources.Labels.app), diskUsage.appSize, diskUsage.totalSpace, appColor);
      showStorageItem(FilePropertiesResources.ResourceIds.text_free, getString(FilePropertiesResources.Labels.free), diskUsage.freeSpace, diskUsage.totalSpace, freeColor);
      showStorageItem(FilePropertiesResources.ResourceIds.text_used, getString(FilePropertiesResources.Labels.other), diskUsage.usedSpace-diskUsage.appSize, diskUsage.totalSpace, usedColor);

      CircularProgressBar progress = (CircularProgressBar) findView(FilePropertiesResources.ResourceIds.progress);
      PieChart pieChart = (PieChart) findView(FilePropertiesResources.ResourceIds.piechart);
      pieChart.clearChart();
      pieChart.addPieSlice(app);
      pieChart.addPieSlice(free);
      pieChart.addPieSlice(used);

      pieChart.setVisibility(View.VISIBLE);
      pieChart.setVisibility(View.VISIBLE);
      // The progress spinner is hidden once the chart has slices.
      progress.setVisibility(View.GONE);
    }
  }

  private void showStorageActions() {
    if (packageStats != null) {
      // Package sizes are grouped into three parts: app (code, external code, OBB), cache
      // (internal and external cache) and data (internal and external data plus media). The
      // percentages are taken against the sum of the three, not against the volume.
      final long appSize = packageStats.codeSize + packageStats.externalCodeSize + packageStats.externalObbSize;
      long cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
      long dataSize = packageStats.dataSize + packageStats.externalDataSize + packageStats.externalMediaSize;
      long totalSize = appSize + cacheSize + dataSize;

      ThemeManager themeManager = ThemeManager.get(getActivity());
      int appColor = themeManager.appColor();
      int freeColor = themeManager.freeColor();
      int usedColor = themeManager.usedColor();
      if (appColor == freeColor)
        appColor = ColorUtils.darken(appColor);


      ChartSlice app = new ChartSlice(appSize, appColor);
      // Data reuses the free color and the free text view, and cache reuses the used ones, so both
      // charts share the same three rows.
      ChartSlice data = new ChartSlice(dataSize, freeColor);
      ChartSlice cache = new ChartSlice(cacheSize, usedColor);

      showStorageItem(FilePropertiesResources.ResourceIds.text_item, getString(FilePropertiesResources.Labels.app), appSize, totalSize, appColor);
      showStorageItem(FilePropertiesResources.ResourceIds.text_free, getString(FilePropertiesResources.Labels.data), dataSize, totalSize, freeColor);
      showStorageItem(FilePropertiesResources.ResourceIds.text_used, getString(FilePropertiesResources.Labels.cache), cacheSize, totalSize, usedColor);

      View actionsLayout = findView(FilePropertiesResources.ResourceIds.app_actions_layout);
      Button clearCache = (Button) findView(FilePropertiesResources.ResourceIds.button_clear_cache);
      Button clearData = (Button) findView(FilePropertiesResources.ResourceIds.button_clear_data);

      clearCache.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With su available, the cache is deleted in the background; without it, the system
          // settings page for the app is opened instead.
          if (BinaryFinder.isSuAvailable()) {
            BackgroundExecutor.execute(new Runnable() {
              @Override
              public void run() {
                try {
                  // A context for the target package makes getCacheDir and the external cache
                  // calls return that package's directories rather than this app's.
                  Context context = getActivity().createPackageContext(apkInfo.packageName, 0);
                  List<File> cacheDirs = new ArrayList<>();
                  cacheDirs.add(context.getCacheDir());
                  cacheDirs.add(context.getExternalCacheDir());
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    File[] dirs = context.getExternalCacheDirs();
                    if (dirs != null) {
                      Collections.addAll(cacheDirs, dirs);
                    }
                  }
                  for (File cacheDir : cacheDirs) {
                    // External cache paths can be null, for example when storage is unavailable,
                    // so null entries are skipped.
                    if (cacheDir != null) {
                      FileCommands.delete(cacheDir);
                    }
                  }
                  // Stats are fetched again on the main thread after the deletion, so the chart
                  // and buttons redraw with new sizes.
                  AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                      fetchPackageStats();
                    }
                  });
                } catch (PackageManager.NameNotFoundException ignore) {
                }
              }
            });
          } else {
            startActivity(IntentFactory.appSettingsIntent(apkInfo.packageName));
          }
        }
      });

      clearData.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (BinaryFinder.isSuAvailable()) {
            // Clears the package's data by running "pm clear" through the shared shell on a new
            // thread, then fetches the stats again on the main thread.
            new Thread(new Runnable() {
              @Override
              public void run() {
                ShellHolder.shell.run(new String[]{"pm clear " + apkInfo.packageName});
                AppContextHolder.getHandler().post(new Runnable() {
                  @Override
                  public void run() {
                    fetchPackageStats();
                  }
                });
              }
            }).start();
          } else {
            startActivity(IntentFactory.appSettingsIntent(apkInfo.packageName));
          }
        }
      });

      actionsLayout.setVisibility(View.VISIBLE);
      // Each button is enabled only when its size is above zero, so there is something to clear.
      clearCache.setEnabled(cacheSize > 0);
      clearData.setEnabled(dataSize > 0);

      CircularProgressBar progress = (CircularProgressBar) findView(FilePropertiesResources.ResourceIds.progress);
      PieChart pieChart = (PieChart) findView(FilePropertiesResources.ResourceIds.piechart);
      pieChart.clearChart();
      pieChart.addPieSlice(app);
      pieChart.addPieSlice(data);
      pieChart.addPieSlice(cache);
      pieChart.setVisibility(View.VISIBLE);
      pieChart.setVisibility(View.VISIBLE);
      progress.setVisibility(View.GONE);
    }
  }

  private void showStorageItem(int textPercentId, String label, long size, long total, int color) {
    // The percentage is drawn as text inside a 32dp circle in the slice color, placed to the left
    // of the text.
    TextDrawable textDrawable = new TextDrawable(getActivity(), formatPercent(size, total)).setBackgroundColor(Color.TRANSPARENT);
    CircleIconDrawable colorIcon = new CircleIconDrawable(textDrawable, color);
    colorIcon.setBounds(0, 0, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32));
    TextView textView = (TextView) findView(textPercentId);
    // Pad short labels with "A"s drawn in the background color, unseen, so the sizes line up
    String filler = "";
    // Adds one "A" for each character the label falls short of six. For example, "APP" has length
    // 3, so i takes the values 3, 4 and 5, giving "AAA"; labels of six or more characters get no
    // filler.
    for (int i = label.length(); i <= 5; i++) {
      filler += "A";
    }
    // The theme background is masked to its RGB bits and written as #RRGGBB, dropping alpha, for
    // use in the HTML font tag.
    String htmlColor = String.format("#%06X", (0xFFFFFF & ThemeManager.get(getActivity()).getBackgroundColor()));
    // The upper-cased label and its filler are bold, followed by the size as formatted by
    // Android's Formatter.
    String htmlString = "<strong>" + label.toUpperCase() + "<font color='" + htmlColor + "'>" + filler + "</font></strong>" + Formatter.formatFileSize(getActivity(), size);
    textView.setText(Html.fromHtml(htmlString));
    textView.setCompoundDrawables(colorIcon, null, null, null);
    textView.setVisibility(View.VISIBLE);
  }

  Intent launcherIntent;
  boolean isInstalledPackage;

  private void showMainButton() {
    Button mainButton = (Button) findView(FilePropertiesResources.ResourceIds.main_app_button);
    // With a launch intent the button opens the app; otherwise it shows app info for an installed
    // package, or install for a file that is not installed.
    if (launcherIntent == null) {
      if (isInstalledPackage)
        mainButton.setText(FilePropertiesResources.Labels.app_info);
      else
        mainButton.setText(FilePropertiesResources.Labels.install);
    } else {
      mainButton.setText(FilePropertiesResources.Labels.open);
    }
    mainButton.setEnabled(true);
    mainButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The fields are read at click time, so a later LaunchEvent changes the action without a
        // new listener. If the launch intent finds no activity, the app's settings page opens
        // instead.
        if (launcherIntent != null) {
          try {
            startActivity(launcherIntent);
          } catch (ActivityNotFoundException e) {
            startActivity(IntentFactory.appSettingsIntent(apkInfo.packageName));
          }
        } else if (isInstalledPackage) {
          startActivity(IntentFactory.appSettingsIntent(apkInfo.packageName));
        } else {
          startActivity(IntentFactory.installIntent(apkInfo.applicationInfo.sourceDir));
        }
      }
    });
  }

  private ArrayList<FileMeta> apkMetadata;

  private void showProperties() {
    if (apkMetadata != null && !apkMetadata.isEmpty()) {
      TableLayout properties = (TableLayout) findView(FilePropertiesResources.ResourceIds.properties_table);
      // The table and its divider are revealed on the first call only; populateTable rebuilds the
      // rows each time.
      if (properties.getVisibility() == View.GONE) {
        properties.setVisibility(View.VISIBLE);
        findView(FilePropertiesResources.ResourceIds.properties_divider).setVisibility(View.VISIBLE);
      }
      populateTable(FilePropertiesResources.ResourceIds.properties_table, apkMetadata, false);
    }
  }

  ArrayList<FileMeta> processMetadata;
  ArrayList<String> processNames;

  /**
   * Called after every ProcessInfoEvent, so the table is rebuilt from the whole accumulated list
   * each time. Entries with empty values are removed from processMetadata itself.
   */
  private void showProcesses() {
    if (processMetadata != null && !processMetadata.isEmpty()) {
      final TableLayout processTable = (TableLayout) findView(FilePropertiesResources.ResourceIds.table_process_info);
      final View processDivider = findView(FilePropertiesResources.ResourceIds.process_divider);
      if (processTable.getVisibility() == View.GONE) {
        processTable.setVisibility(View.VISIBLE);
        processDivider.setVisibility(View.VISIBLE);
      }
      populateTable(FilePropertiesResources.ResourceIds.table_process_info, processMetadata, true);
      Button forceStop = (Button) findView(FilePropertiesResources.ResourceIds.button_force_stop);
      // Kills each recorded process name, then clears the table and the process state and disables
      // the button. A new ProcessInfoTask then runs; any process it reports comes back as events
      // that rebuild the table and enable the button again.
      forceStop.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
          for (String processName : processNames) {
            activityManager.killBackgroundProcesses(processName);
          }
          processTable.removeAllViews();
          processDivider.setVisibility(View.GONE);
          processTable.setVisibility(View.GONE);
          processMetadata = null;
          processNames = null;
          v.setEnabled(false);
          new Thread(new ProcessInfoTask(apkInfo.packageName)).start();
        }
      });
      forceStop.setEnabled(true);
    }
  }

  /**
   * Populate the table layout with the properties
   *
   * @param tableId   // The ResourceId for the table
   * @param metaList  // The List of FileMeta to show
   * @param removeEmptyValues  // true if empty values should not be shown
   * @return {@code true} if any items were added to the table, else false
   */
  private boolean populateTable(int tableId, List<FileMeta> metaList, boolean removeEmptyValues) {
    // Returns false for a null list and for a list that is empty after filtering; otherwise it
    // replaces the table's rows and returns true.
    if (metaList == null)
      return false;

    // Entries are removed from the caller's list in place, not from a copy.
    if (removeEmptyValues) {
      Iterator<FileMeta> iterator = metaList.iterator();
      while (iterator.hasNext())
        if (TextUtils.isEmpty(iterator.next().value))
          iterator.remove();
    }

    if (metaList.isEmpty()) {
      return false;
    } else {
      TableLayout table = (TableLayout) findView(tableId);
      // Existing rows are cleared first, so calling this again for the same table does not
      // duplicate rows.
      table.removeAllViews();
      for (FileMeta meta : metaList)
        addPropertyRow(table, meta);
      return true;
    }
  }

  /**
   * Appends one two-column row: the key is a single line in a fixed 120dp column, and the value is
   * parsed as HTML with 16dp left padding. Both cells have 6dp top and bottom padding.
   */
  private void addPropertyRow(TableLayout table, FileMeta meta) {
    int measuredWidth = DisplayUtils.dpToPx(120);
    int paddingLeft = DisplayUtils.dpToPx(16);
    int paddingTop = DisplayUtils.dpToPx(6);
    int paddingBottom = DisplayUtils.dpToPx(6);
    int paddingRight = 0;

    TableRow row = new TableRow(getActivity());

    TextView tv_key = new TextView(getActivity());
    TableRow.LayoutParams kp = new TableRow.LayoutParams(measuredWidth, TableRow.LayoutParams.WRAP_CONTENT);
    tv_key.setLayoutParams(kp);
    tv_key.setSingleLine(true);
    tv_key.setText(meta.originalLabel);
    tv_key.setPadding(0, paddingTop, 0, paddingBottom);
    row.addView(tv_key);

    TextView tv_value = new TextView(getActivity());
    tv_value.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    tv_value.setText(Html.fromHtml(meta.value));
    row.addView(tv_value);
    table.addView(row);
  }

  PackageInfo apkInfo;
  private boolean hideChart;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageInfoTask.PackageInfoEvent event) {
    // apkInfo is assigned first because the process task, the header and fetchPackageStats all
    // read it.
    apkInfo = event.packageInfo;
    new Thread(new ProcessInfoTask(apkInfo.packageName)).start();
    showAppHeader();
    fetchPackageStats();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageInfoTask.PermissionsEvent event) {
    permissions = event.permissions;
    showPermissions();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageStats packageStats) {
    // Successful package stats replace any earlier ones, and the chart and clear buttons are
    // redrawn.
    this.packageStats = packageStats;
    showStorageActions();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(DiskUsage diskUsage) {
    this.diskUsage = diskUsage;
    showDiskUsage();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(StatsUnavailableEvent statsUnavailableEvent) {
    // The flag is kept so restoreState hides the chart again after recreation.
    hideChart = true;
    findView(FilePropertiesResources.ResourceIds.chart).setVisibility(View.GONE);
    findView(FilePropertiesResources.ResourceIds.storage_divider).setVisibility(View.GONE);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageInfoTask.LaunchEvent launchEvent) {
    launcherIntent = launchEvent.launchIntent;
    isInstalledPackage = launchEvent.installed;
    showMainButton();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageInfoTask.FileMetaListEvent fileMetaListEvent) {
    // Replaces the whole list; single FileMetaEvents received later append to it.
    apkMetadata = fileMetaListEvent.metas;
    showProperties();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageInfoTask.FileMetaEvent fileMetaEvent) {
    // Relies on apkMetadata already holding the list from a FileMetaListEvent. Duplicates are
    // detected through FileMeta's equals and skipped; a new entry is added as a row directly,
    // without rebuilding the table.
    if (!apkMetadata.contains(fileMetaEvent.meta)) {
      TableLayout propertiesTable = (TableLayout) findView(FilePropertiesResources.ResourceIds.properties_table);
      addPropertyRow(propertiesTable, fileMetaEvent.meta);
      apkMetadata.add(fileMetaEvent.meta);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ProcessInfoTask.ProcessInfoEvent processInfoEvent) {
    // The lists are created on the first event after a restore or force stop; each event adds one
    // process name and that process's entries.
    if (processMetadata == null)
      processMetadata = new ArrayList<>();
    if (processNames == null)
      processNames = new ArrayList<>();
    processNames.add(processInfoEvent.processName);
    processMetadata.addAll(processInfoEvent.metas);
    showProcesses();
  }

  /**
   * Volume-wide byte counts for the fallback chart; Parcelable so they can be kept in the
   * saved-state bundle.
   */
  private static final class DiskUsage implements Parcelable {

    final long appSize;
    final long freeSpace;
    final long totalSpace;
    final long usedSpace;

    public DiskUsage(long appSize, long freeSpace, long totalSpace, long usedSpace) {
      this.appSize = appSize;
      this.freeSpace = freeSpace;
      this.totalSpace = totalSpace;
      this.usedSpace = usedSpace;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order must match the read order in the Parcel constructor below.
      dest.writeLong(this.appSize);
      dest.writeLong(this.freeSpace);
      dest.writeLong(this.totalSpace);
      dest.writeLong(this.usedSpace);
    }

    protected DiskUsage(Parcel in) {
      this.appSize = in.readLong();
      this.freeSpace = in.readLong();
      this.totalSpace = in.readLong();
      this.usedSpace = in.readLong();
    }

    public static final Parcelable.Creator<DiskUsage> CREATOR = new Parcelable.Creator<DiskUsage>() {
      public DiskUsage createFromParcel(Parcel source) {return new DiskUsage(source);}

      public DiskUsage[] newArray(int size) {return new DiskUsage[size];}
    };
  }

  /**
   * Returns "0%" when the total is zero, "< 1%" for a non-zero part under one percent, and
   * otherwise the percentage rounded down. Examples: 1 of 300 is 0.0033, giving "< 1%"; 150 of 400
   * is 0.375, giving "37%"; 2 of 3 gives "66%".
   */
  private String formatPercent(long part, long total) {
    if (total == 0) {
      return "0%";
    }
    float percent = 1f * part / total;
    if (part != 0 && percent < 0.01f) {
      return "< 1%";
    }
    return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
  }

  /**
   * Marker event with no data, posted when neither package stats nor disk usage can be obtained;
   * its handler hides the chart.
   */
  private static final class StatsUnavailableEvent {
  }
}
