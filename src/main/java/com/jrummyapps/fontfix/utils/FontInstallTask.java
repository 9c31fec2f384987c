/*
 * Installs a font in one of two ways: the user installs a FlipFont APK, or root copies the font
 * file over a file in /system/fonts. install registers the task on the EventBus, chooses a path
 * from the install mode, and turns any InstallException into an error dialog before it
 * unregisters. While a download or the warning dialog is open, the worker thread blocks on lock.
 * The main-thread subscribers call release to wake it, and they can also change the target font or
 * cancel. The install mode is resolved once per task; the FlipFont mode is resolved once per
 * process.
 */
package com.jrummyapps.fontfix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.crash.reporting.CrashReporter;
import com.jaredrummler.truetype.TrueTypeFont;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.app.ActivityMonitor;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;
import com.jrummyapps.android.downloader.events.DownloadCompletedEvent;
import com.jrummyapps.android.downloader.events.DownloadRemovedEvent;
import com.jrummyapps.android.downloader.dialogs.DownloadProgressDialog;
import com.jrummyapps.android.exceptions.ApkParseException;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.util.ApkUtils;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.fontfix.events.FontItemBuilder;
import com.jrummyapps.fontfix.dialogs.FontWarningDialog;
import com.jrummyapps.fontfix.dialogs.RebootDialog;
import com.jrummyapps.fontfix.dialogs.RootCheckDialog;
import com.jrummyapps.fontfix.dialogs.SystemFontsDialog;
import com.jrummyapps.fontfix.dialogs.UninstallFlipfontDialog;
import com.jrummyapps.fontfix.tasks.AsyncLoader;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.models.SystemFontFile;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FontInstallTask extends AsyncLoader {

  /**
   * The font info
   */
  private final FontInfo fontInfo;

  /**
   * The details of the font that we are installing
   */
  private final FontDetails fontDetails;

  /**
   * The file to install
   */
  private final LocalFile localFontFile;
  private final String downloadTitle;
  /**
   * Seeded from the builder's description. When that is null, getVariant works the variant out on
   * first use and keeps it here.
   */
  private String variant;
  private String installMode;
  /**
   * The lock/released pair is the handshake between the waiting worker and the main-thread
   * handlers. released is only written inside synchronized(lock), so a release that comes before
   * the wait starts is not lost.
   */
  private final Object lock = new Object();
  private boolean released;
  /**
   * Compared with incoming download events so that events for other downloads are ignored.
   */
  private long downloadId;

  /**
   * The selected font file that we would like to replace.
   */
  private SystemFontFile selectedFont;

  @Override
  public Object doInBackground() {
    return install();
  }

  /**
   * Chooses between FLIPFONT and LEGACY_FLIPFONT by loading the Settings app's own FontPreview
   * class and asking its checkFont about the font-foundation package; false means FLIPFONT. A
   * missing class or method means LEGACY_FLIPFONT. A true answer or any other failure falls
   * through to a manufacturer and SDK check. The answer is stored in flipFontMode, and later calls
   * return it directly.
   */
  @SuppressLint("PrivateApi")
  private static String detectFlipFontMode() {

    if (flipFontMode != null) {
      return flipFontMode;
    }

    try {
      // use FontPreview class in stock Settings.apk to determine which version of FlipFont is installed.
      ApplicationInfo applicationInfo = AppContextHolder.getContext().getPackageManager().getApplicationInfo("com.android.settings", 0);
      DexClassLoader dexClassLoader = new DexClassLoader(
          applicationInfo.sourceDir, AppContextHolder.getContext().getCacheDir().getAbsolutePath(), null, ClassLoader.getSystemClassLoader());

      Class<?> fontPreviewClass = dexClassLoader.loadClass("com.android.settings.FontPreview");
      Object previewInstance = fontPreviewClass.newInstance();

      // An instance made with newInstance has no context. The Settings package context is
      // therefore attached through ContextThemeWrapper.attachBaseContext and also written into
      // mContext before checkFont runs.
      Method attachBaseContextMethod = ContextThemeWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
      Context settingsContext = AppContextHolder.getContext().createPackageContext(applicationInfo.packageName, 0);
      if (!attachBaseContextMethod.isAccessible())
        attachBaseContextMethod.setAccessible(true);
      attachBaseContextMethod.invoke(previewInstance, settingsContext);

      Field mContextField = fontPreviewClass.getDeclaredField("mContext");
      if (!mContextField.isAccessible())
        mContextField.setAccessible(true);
      mContextField.set(previewInstance, settingsContext);

      Method checkFontMethod = fontPreviewClass.getDeclaredMethod("checkFont", String.class);
      if (!checkFontMethod.isAccessible())
        checkFontMethod.setAccessible(true);
      boolean res = (Boolean) checkFontMethod.invoke(previewInstance, "com.monotype.android.font.foundation");
      if (!res) {
        flipFontMode = "FLIPFONT";
      }
    } catch (ClassNotFoundException | NoSuchMethodException ignored) {
      flipFontMode = "LEGACY_FLIPFONT";
    } catch (Exception e) {
      CrashReporter.logException(e);
    }

    if (flipFontMode == null) {
      // Fallback example: a device whose manufacturer string matches and that runs SDK 23 gets
      // FLIPFONT. The same device on SDK 22, or any other manufacturer, gets LEGACY_FLIPFONT.
      flipFontMode = Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          ? "FLIPFONT" : "LEGACY_FLIPFONT";
    }

    Log.i("FontInstaller", "FlipFont install mode: " + flipFontMode);
    return flipFontMode;
  }

  public FontInstallTask(FontItemBuilder builder) {
    this.fontInfo = builder.fontInfo;
    this.fontDetails = builder.fontDetails;
    this.localFontFile = builder.localFile;
    this.downloadTitle = builder.name;
    this.variant = builder.description;
  }

  private static String flipFontMode;

  public static class InstallException extends Exception {

    public InstallException(String message) {
      super(message);
    }

    public InstallException(String message, Throwable throwable) {
      super(message, throwable);
    }
  }

  /**
   * The subscribers below stay registered only while installFont runs, and the finally block
   * unregisters even if an unchecked exception escapes. The waits inside installFont are ended by
   * subscribers that run on the main thread, so calling this method on the main thread would block
   * them. It always returns null.
   */
  public Void install() {

    EventBus.getDefault().register(this);

    try {
      installFont();
    } catch (InstallException e) {
      showErrorDialog(e);
    } finally {
      EventBus.getDefault().unregister(this);
    }

    return null;
  }

  /**
   * released is never cleared in this class, so a second wait in the same task returns at once.
   */
  private void release() {
    synchronized (lock) {
      released = true;
      lock.notify();
    }
  }

  /**
   * When this task's APK finishes downloading, wakes the worker and then checks the file on the
   * main thread. If the check throws, the installer is opened anyway instead of showing the error
   * dialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadCompletedEvent event) {
    if (event.download.getId() == downloadId) {
      release();
      try {
        checkInstalledApk(event.download.getDestinationFile());
      } catch (InstallException e) {
        openApkInstaller(event.download.getDestinationFile());
      }
    }
  }

  /**
   * Answer from the warning dialog. Declining calls cancel(false) before release, so the worker
   * sees isCancelled after it wakes and stops before it touches /system.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FontWarningDialog.InstallWarningEvent event) {
    if (!event.install) {
      cancel(false);
    }
    release();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadRemovedEvent event) {
    // download error
    if (event.download.getId() == downloadId) {
      // Releasing here stops the worker from waiting forever. installFlipFontApk then returns
      // normally, so a failed download shows only the toast and no error dialog.
      release();
      String url = event.download.getUrl().toString();
      EventLogger.newEvent("DownloadError")
          .put("url", url)
          .put("error_code", event.download.getErrorCode())
          .log();
      Log.i("FontInstaller", "Error downloading " + url);
      ToastUtils.showResToast(R.string.download_unsuccessful);
    }
  }

  /**
   * Lets the user pick a different target while the worker waits on the warning dialog.
   * installSystemFont reads selectedFont again after it wakes, so the new choice is the file that
   * gets replaced. A null fontFile keeps the earlier target.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SystemFontsDialog.FontSelectedEvent event) {
    if (event.fontFile != null) {
      EventLogger.newEvent("Selected System Font")
          .put("filename", event.fontFile.filename)
          .put("fontname", event.fontFile.fontName)
          .log();
      selectedFont = event.fontFile;
    }
  }

  /**
   * Before the installer starts, every activity that resolves the ACTION_VIEW intent is granted
   * read and write access to the file Uri, so whichever one opens can read the APK. Nothing
   * happens if no activity is showing or it is finishing.
   */
  private void openApkInstaller(final File file) {
    AppContextHolder.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
          try {
            Uri fileUri = new LocalFile(file).toUri();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
              String packageName = resolveInfo.activityInfo.packageName;
              activity.grantUriPermission(packageName, fileUri,
                  Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Tries to install the font file using one of the following methods:
   *
   * * FlipFont APK
   * * Replace system font
   *
   * @throws InstallException if there is an error installing the font
   */
  private void installFont() throws InstallException {
    if (hasFontInfo()) {
      // Any mode other than the two FlipFont ones, ROOT included, uses the root copy. Without
      // fontInfo there is no URL or package name for an APK, so the root copy is the only path.
      switch (getInstallMode()) {
        case "LEGACY_FLIPFONT":
        case "FLIPFONT":
          installFlipFontApk();
          break;
        case "ROOT":
        default:
          installSystemFont();
          break;
      }
    } else {
      installSystemFont();
    }
  }

  private void installFlipFontApk()
      throws InstallException {

    Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
    if (activity == null) {
      throw new InstallException("activity is null or is finishing.");
    }

    final String fontVariant = getVariant();

    // In legacy mode, an installed legacy package is reused if the SHA digest of its first
    // signature, Base64-encoded, equals the fixed value. The font settings screen then opens and
    // nothing is downloaded. Any lookup or digest failure, including a package that is not
    // installed, falls through to the APK path.
    if (getInstallMode().equals("LEGACY_FLIPFONT")) {
      String packageName = fontInfo.getLegacyPackageName(fontVariant);
      try {
        PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;
        MessageDigest messageDigest = MessageDigest.getInstance("SHA");
        messageDigest.update(signatures[0].toByteArray());
        String signatureHash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim();
        if ("YoMoKZ6pG7uZGQHbFt83jxRfWmI=".equals(signatureHash)) {
          activity.startActivity(FontSettingsHelper.getFontSettingsIntent(activity));
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The name is the variants map's value for this variant plus .apk, with a legacyflipfont.apk_
    // prefix in legacy mode. For a value v this gives legacyflipfont.apk_v.apk or v.apk.
    File apkFile = new File(AppContextHolder.getContext().getExternalCacheDir(), (installMode.equals("LEGACY_FLIPFONT") ?
        "legacyflipfont.apk_" : "") + fontInfo.variants.get(fontVariant) + ".apk");

    if (!apkFile.exists()) {
      String apkName = installMode.equals("LEGACY_FLIPFONT") ? "legacyflipfont.apk" : "flipfont.apk";
      String fontFileUrl = FontUrls.getFontFileUrl(fontInfo, fontVariant, apkName);
      Download download = new Download.DownloadBuilder(fontFileUrl)
          .setName(downloadTitle == null ? fontInfo.name : downloadTitle)
          .setDestination(apkFile)
          .setFileName(apkFile.getName())
          .setRedownload(true)
          .build();

      DownloadRequest downloadRequest = download.toBuilder().setVisibility(DownloadManager.Request.VISIBILITY_HIDDEN).build();
      // Set before the download starts, so a completion or removal event can never carry an id
      // this task does not know yet.
      downloadId = download.getId();

      try {
        DownloadProgressDialog.show(activity, download);
      } catch (Exception e) {
        CrashReporter.logException(e);
      }

      downloadRequest.start(activity);

      // Blocks until a download event calls release. An interrupt ends the wait and the method
      // simply returns.
      synchronized (lock) {
        try {
          while (!released) lock.wait();
        } catch (InterruptedException e) {
          // ignore
        }
      }
    } else {
      // A cached APK skips the download. The check then runs on the worker thread, so its
      // InstallException reaches install's error dialog, unlike on the download path.
      checkInstalledApk(apkFile);
    }
  }

  /**
   * Compares the APK with any installed package of the same name. Not installed: the installer
   * opens. Installed as a system app: it throws. First signature differs, or the installed
   * versionCode is higher: the uninstall path. Otherwise the installer opens as an update.
   * Example: installed versionCode 5, APK versionCode 4, same signature gives the uninstall path.
   */
  private void checkInstalledApk(final File apkFile) throws InstallException {
    PackageInfo newPackageInfo;
    PackageManager pm = AppContextHolder.getContext().getPackageManager();
    try {
      newPackageInfo = ApkUtils.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
      try {
        PackageInfo oldPackageInfo = pm.getPackageInfo(newPackageInfo.packageName, PackageManager.GET_SIGNATURES);

        // The old package is a system app. Don't try to update or uninstall it.
        if ((oldPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
          EventLogger.newEvent("FlipFont is a system app")
              .put("sdk", Build.VERSION.SDK_INT)
              .put("device", Build.DEVICE)
              .log();
          throw new InstallException("FlipFont is a system app that we cannot overwrite.");
        }

        boolean uninstall = false;

        // try to determine if the signature has changed
        try {
          // If either signature array is null or empty, the exception is swallowed and the
          // signatures count as matching.
          String oldSignature = oldPackageInfo.signatures[0].toCharsString();
          String newSignature = newPackageInfo.signatures[0].toCharsString();
          if (!oldSignature.equals(newSignature)) {
            uninstall = true;
            Log.d("FontInstaller", "Signature mismatch for " + oldPackageInfo.packageName);
          }
        } catch (Exception ignored) {
        }

        if (oldPackageInfo.versionCode > newPackageInfo.versionCode) {
          uninstall = true;
          Log.d("FontInstaller", "New APK versionCode is greater than installed versionCode.");
        }

        if (!uninstall) {
          openApkInstaller(apkFile);
        } else {
          // The uninstall path shows UninstallFlipfontDialog, or starts the system uninstall
          // screen for the font-foundation package directly when prompt_uninstall_flipfont_apk is
          // off. The new APK is not opened on this path.
          AppContextHolder.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
              Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
              if (activity != null && !activity.isFinishing()) {
                if (PrefsManager.getInstance().getBoolean("prompt_uninstall_flipfont_apk", true)) {
                  new UninstallFlipfontDialog()
                      .show(activity.getFragmentManager(), "UninstallFlipFontDialog");
                } else {
                  Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:com.monotype.android.font.foundation"));
                  activity.startActivity(uninstall);
                }
              }
            }
          });
        }
      } catch (PackageManager.NameNotFoundException e) {
        // FlipFont is not installed. Open the APK installer
        openApkInstaller(apkFile);
      }
    } catch (ApkParseException e) {
      // invalid apk file
      throw new InstallException("Invalid APK file", e);
    }
  }

  private void installSystemFont() throws InstallException {
    if (!BinaryFinder.isRootAvailable()) {
      throw new InstallException("Root access is required to install system fonts on this device");
    }

    selectedFont = findSystemFontFile();

    // When the warning is enabled, the worker waits for the dialog's InstallWarningEvent. If the
    // dialog cannot be shown, release is still called so the worker does not wait for an answer
    // that cannot come.
    if (PrefsManager.getInstance().getBoolean("show_font_install_warning_dialog", true)) {

      // show warning dialog
      AppContextHolder.getMainHandler().post(new Runnable() {
        @Override public void run() {
          Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
          if (activity != null && !activity.isFinishing()) {
            try {
              FontWarningDialog.show(activity, selectedFont);
            } catch (Exception e) {
              CrashReporter.logException(e);
              // The 250 ms delay is harmless because the wait loop tests released, so the worker
              // wakes whether release runs before or after it starts waiting.
              AppContextHolder.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  release();
                }
              }, 250);
            }
          } else {
            release();
          }
        }
      });
      synchronized (lock) {
        try {
          while (!released) lock.wait();
        } catch (InterruptedException e) {
          // ignored;
        }
      }

      if (isCancelled()) {
        EventLogger.newEvent("Cancelled Font Install").log();
        return;
      }
    }

    // A backup is taken only when FontBackupHelper reports none for this filename, stamped with
    // the current time in milliseconds. A failed backup does not stop the copy.
    if (!FontBackupHelper.hasBackupFile(selectedFont.filename)) {
      boolean createdBackup = FontBackupHelper.backupFont(selectedFont.filename, new Date().getTime());
      if (createdBackup) {
        Log.i("FontInstaller", "Created backup for " + selectedFont.filename);
      }
    }

    LocalFile destination = new LocalFile("/system/fonts", selectedFont.filename);

    if (!destination.exists()) {
      Log.w("FontInstaller", destination + " does not exist!");
    }

    // Read before the copy so the same mode and owner can be put back afterwards. If none could be
    // read, 0644 and root:root are applied.
    FilePermission filePermission = destination.getPermission();

    if (!FileCommands.copy(localFontFile, destination)) {
      throw new InstallException(String.format("Could not copy %s to %s", localFontFile.path, destination.path));
    }

    Log.i("FontInstaller", "Copied " + localFontFile + " to " + destination);

    if (filePermission != null) {
      FileCommands.chmod(filePermission.octalMode, destination);
      FileCommands.chown(filePermission.uid, filePermission.gid, destination);
    } else {
      FileCommands.chmod("0644", destination);
      FileCommands.chown("root", "root", destination);
    }

    AppContextHolder.getMainHandler().post(new Runnable() {
      @Override public void run() {
        Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
          try {
            new RebootDialog().show(activity.getFragmentManager(), "RebootPromptDialog");
          } catch (Exception e) {
            CrashReporter.logException(e);
          }
        }
      }
    });
  }

  private void showErrorDialog(final Exception e) {
    Log.d("FontInstaller", "Error installing font", e);
    EventLogger.newEvent("Font Install Error")
        .put("error_message", e.getMessage())
        .log();
    AppContextHolder.getMainHandler().post(new Runnable() {
      @Override public void run() {
        Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
        if (activity != null) {
          try {
            RootCheckDialog.showRootCheckDialog(activity, DeviceInfo.getInstance().getDeviceName());
          } catch (Exception ex) {
            ToastUtils.showResToast(R.string.dialog_message_font_install_error);
            CrashReporter.logException(ex);
          }
        } else {
          ToastUtils.showResToast(R.string.dialog_message_font_install_error);
        }
      }
    });
  }

  /**
   * Find the system font file to replace
   *
   * @return the system font file if one was found, otherwise Roboto Regular.
   */
  private SystemFontFile findSystemFontFile() {
    String variant = getVariant();
    // Example: variant 700italic matches Roboto-BoldItalic.ttf. A variant missing from
    // SYSTEM_FONTS, such as 600, falls back to Roboto-Regular.ttf.
    for (SystemFontFile systemFont : SystemFontUtils.SYSTEM_FONTS) {
      if (systemFont.variant.equals(variant)) {
        return systemFont;
      }
    }
    // return the default Roboto-Regular.ttf font if none other is found
    return new SystemFontFile("Roboto-Regular.ttf", "Roboto Regular", "regular");
  }

  /**
   * Get the font variant for install
   *
   * @return the selected font variant or "regular" if none could be determined.
   */
  private String getVariant() {
    // Sources are tried in order: fontDetails, then weight and italic style read from the local
    // file, then fontInfo's preferred variant. The result is kept in variant, so
    // findSystemFontFile and installFlipFontApk see the same answer.
    if (variant == null) {
      if (fontDetails != null) {
        variant = fontDetails.variant;
      } else if (localFontFile != null) {
        try {
          Typeface typeface = Typeface.createFromFile(localFontFile);
          int weight = TrueTypeFont.read(localFontFile).getWeight();
          boolean italic = typeface.isItalic();
          // Weight 400 becomes regular or italic; any other weight becomes its number with an
          // optional italic suffix. For example, 300 italic gives 300italic and 400 upright gives
          // regular. An IOException leaves variant null, so it becomes regular below.
          variant = weight == 400 ? (italic ? "italic" : "regular") : String.valueOf(weight) + (italic ? "italic" : "");
        } catch (IOException ignored) {

        }
      } else if (hasFontInfo()) {
        variant = fontInfo.getPreferredVariant();
      }
      if (variant == null) {
        variant = "regular";
      }
    }
    return variant;
  }

  /**
   * Get the install mode to use for the font install process
   *
   * @return the install mode to use as stored by shared preferences
   */
  private String getInstallMode() {
    // The stored preference is used unless it is AUTOMATIC, which is also the default when the
    // preference is unset. AUTOMATIC becomes a FlipFont mode when FontSettingsHelper reports
    // support, and ROOT otherwise. The result is cached for this task, so changing the preference
    // does not affect an install already running.
    if (installMode == null) {
      installMode = PrefsManager.getInstance().getString("font_install_mode", "AUTOMATIC");
      if (installMode.equals("AUTOMATIC")) {
        if (FontSettingsHelper.isFlipFontSupported()) {
          installMode = detectFlipFontMode();
        } else {
          installMode = "ROOT";
        }
      }
    }
    return installMode;
  }

  /**
   * Does the font to install have font info
   *
   * @return {@code true} if font info is available
   */
  private boolean hasFontInfo() {
    return fontInfo != null;
  }
}
