/*
 * Manages font backups on disk. Each backup is a subdirectory of the backup root, named by its
 * millisecond timestamp, that holds a copy of a file from /system/fonts and a JSON record of its
 * name, permissions, MD5, build and size. backupFont writes these directories, getBackups and
 * hasBackupFile read them back, and the two loader tasks either delete a directory or use root
 * commands to copy its font back into /system/fonts. Every call reads the backup root from the
 * "font_backup_directory" preference, so moveBackupDirectory redirects all later reads and writes.
 */
package com.jrummyapps.fontfix.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaredrummler.fonts.FontParser;
import com.jrummyapps.android.app.ActivityMonitor;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.fontfix.dialogs.FontInstallErrorDialog;
import com.jrummyapps.fontfix.dialogs.RebootDialog;
import com.jrummyapps.fontfix.events.FontBackupResult;
import com.jrummyapps.fontfix.models.FontBackup;
import com.jrummyapps.fontfix.tasks.AsyncLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FontBackupHelper {

  /**
   * The root is resolved on each call as <preference or app files dir>/FontBackups, and creation
   * is tried if it is absent. The File is returned even when creation fails, because exceptions
   * are swallowed.
   */
  public static File getBackupDirectory() {
    String directory = PrefsManager.getInstance().getStringOrNull("font_backup_directory");
    if (directory == null) directory = AppContextHolder.getContext().getFilesDir().getAbsolutePath();
    File fontBackupDirectory = new File(directory, "FontBackups");
    if (!fontBackupDirectory.isDirectory()) {
      try {
        if (!fontBackupDirectory.mkdirs() && !SystemFontUtils.ensureDirectory(
            fontBackupDirectory)) {
          Log.i("FontBackupHelper", "Error creating the backup directory");
        }
      } catch (Exception ignored) {

      }
    }
    return fontBackupDirectory;
  }

  public static void moveBackupDirectory(LocalFile file) {
    final File source = getBackupDirectory();
    final File destination = new File(file.path, "FontBackups");
    // The move runs on a new thread, so this method returns before any file has moved.
    new Thread(new Runnable() {
      @Override
      public void run() {
        moveDirectory(source, destination);
      }
    }).start();
    // The preference is saved at once, without waiting for the thread, so getBackupDirectory
    // already points at the new location while files may still be arriving.
    PrefsManager.getInstance().putString("font_backup_directory", file.path);
  }

  /**
   * Collects every JSON record found one level below the root, newest first. A record that fails
   * to parse is logged and skipped, and the rest of the list is still built.
   */
  public static ArrayList<FontBackup> getBackups() {
    ArrayList<FontBackup> list = new ArrayList<FontBackup>();
    File fontBackupDirectory = getBackupDirectory();
    if (fontBackupDirectory.isDirectory()) {
      File[] directories = fontBackupDirectory.listFiles();
      Gson gson = new Gson();
      // for every directory
      if (directories != null && directories.length > 0) {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, directoriesLength = directories.length; i < directoriesLength; i++) {
          File directory = directories[i];
          if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
              if (file.getAbsolutePath().endsWith(".json")) {
                // if the directory contains a json file parse it.
                try (FileReader reader = new FileReader(file)) {
                  FontBackup fb = gson.fromJson(reader, FontBackup.class);
                  // The font file is expected beside its record, under the file name the record
                  // stores.
                  fb.setTtf(new File(directory, fb.filename));
                  list.add(fb);
                } catch (Exception e) {
                  Log.e("FontBackupHelper", "getBackups: error reading font backup from " + file, e);
                }
              }
            }
          }
        }
      }
    }

    Collections.sort(list, new Comparator<FontBackup>() {
      public int compare(FontBackup font1, FontBackup font2) {
        // A missing timestamp counts as 0, so such backups sort after every timestamped one.
        final long l1 = font1.timestamp == null ? 0 : font1.timestamp;
        final long l2 = font2.timestamp == null ? 0 : font2.timestamp;
        // Larger timestamps come first. For example, 200 against 100 returns -1, which puts the
        // 200 backup ahead. Equal timestamps fall back to a case-insensitive order by font name.
        if (l1 > l2) return -1;
        else if (l1 < l2) return 1;
        else return font1.fontname.compareToIgnoreCase(font2.fontname);
      }
    });
    return list;
  }

  /**
   * Reports whether any backup subdirectory holds a file with exactly this name, so a backup under
   * any timestamp matches. Plain files directly in the root are ignored.
   */
  public static boolean hasBackupFile(String filename) {
    File[] files = getBackupDirectory().listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          File[] backups = file.listFiles();
          if (backups != null) {
            for (File backup : backups) {
              if (backup.getName().equals(filename)) return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Builds the record from the live file in /system/fonts, then writes <root>/<millis>/<base
   * name>.json and copies the font beside it. It returns false if the directory can't be made, the
   * JSON write throws, or the copy fails. The millis value is also the directory name, which
   * DeleteBackupTask rebuilds from the record's timestamp.
   */
  public static boolean backupFont(String filename, long millis) {
    LocalFile file = new LocalFile("/system/fonts", filename);
    FontBackup backup = new FontBackup();
    backup.filename = filename;
    try {
      backup.fontname = FontParser.parse(file).getFontName();
    } catch (IOException e) {
      // A font that can't be parsed is still backed up, with its file name recorded as the display
      // name.
      backup.fontname = filename;
    }
    FilePermission perms = file.getPermission();
    if (perms != null) {
      backup.mode = perms.octalMode;
      backup.uid = perms.uid;
      backup.gid = perms.gid;
    } else {
      // When permissions can't be read, the record assumes mode 0644 owned by uid and gid 0.
      backup.mode = "0644";
      backup.uid = 0;
      backup.gid = 0;
    }
    // Upper-casing with a fixed locale keeps the hex letters the same whatever the device
    // language. The checksum stays null if the hash can't be computed.
    String checksum = FileUtils.getMd5(file);
    if (checksum != null) {
      checksum = checksum.toUpperCase(Locale.ENGLISH);
    }
    backup.path = file.getAbsolutePath();
    backup.md5 = checksum;
    backup.rom = Build.DISPLAY;
    backup.sdk = Build.VERSION.SDK_INT;
    backup.size = file.length();
    backup.timestamp = millis;
    // copy the file do backup location
    File directory = new File(getBackupDirectory(), Long.toString(millis));
    if (directory.isDirectory() || SystemFontUtils.ensureDirectory(directory)) {
      // write the backup info as json
      Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
      // With HTML escaping disabled, characters such as < or & in names are written literally
      // rather than as unicode escapes.
      String json = gson.toJson(backup);
      String basename = FileUtils.getBaseName(file);
      try {
        // The record is written before the font is copied. If the copy then fails, the method
        // returns false but the JSON file remains in the directory.
        FileUtils.writeString(
            new File(directory, basename + ".json"),
            json
        );
      } catch (IOException e) {
        return false;
      }
      return FileUtils.copyFile(file, new File(directory, filename));
    }
    return false;
  }

  /**
   * Moves a directory and all files to another location.
   *
   * @param source
   *     The {@link File} to move.
   * @param destination
   *     The location to move the file to.
   */
  private static void moveDirectory(File source, File destination) {
    if (source.isDirectory()) {
      File[] files = source.listFiles();
      // create the directory
      if (!destination.exists()) {
        SystemFontUtils.ensureDirectory(destination);
      }
      // loop through the files and move them
      //noinspection ForLoopReplaceableByForEach
      for (int i = 0, filesLength = files.length; i < filesLength; i++) {
        File file = files[i];
        File destinationFile = new File(destination, file.getName());
        if (file.isDirectory()) {
          moveDirectory(file, destinationFile);
        } else {
          // If moveFile reports failure, the bytes are copied through a channel transfer instead,
          // and the source file stays where it was on that path.
          boolean success = FileOperations.moveFile(file, destinationFile);
          if (!success) {
            FileChannel sourceChannel = null;
            FileChannel destinationChannel = null;
            try {
              sourceChannel = new FileInputStream(file).getChannel();
              destinationChannel = new FileOutputStream(destinationFile).getChannel();
              // noinspection ResultOfMethodCallIgnored
              sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
              success = true;
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              IoUtils.closeQuietly(sourceChannel);
              IoUtils.closeQuietly(destinationChannel);
            }
          }
          // A failed file is only logged. The loop goes on with the next file and nothing reaches
          // the caller.
          if (!success) {
            Log.d("FontBackupHelper", "moveDirectory: error moving " + file + " to " + destinationFile);
          }
        }
      }
    }
  }

  /**
   * Deletes one backup's directory on the loader's background thread and posts the outcome as a
   * FontBackupResult on the default EventBus.
   */
  public static class DeleteBackupTask extends AsyncLoader {

    private final FontBackup backup;

    public DeleteBackupTask(FontBackup backup) {
      this.backup = backup;
    }

    public Boolean deleteFiles() {
      File directory = new File(getBackupDirectory(), Long.toString(backup.timestamp));
      boolean success;
      // On removable storage, the font and its JSON are deleted one by one and then the directory.
      // Success needs both file deletes to succeed, and the JSON isn't tried if the font delete
      // fails. The directory delete result isn't counted. Elsewhere the whole directory is removed
      // in one call.
      if (ExternalStorage.isMountedRemovable(directory)) {
        File backupTtf = new File(directory, backup.filename);
        File backupJson = new File(directory, FileUtils.getBaseName(backupTtf) + ".json");
        success = FileOperations.delete(backupTtf) && FileOperations.delete(backupJson);
        FileOperations.delete(directory);
      } else {
        success = FileUtils.deleteDirectory(directory);
      }
      return success;
    }

    @Override
    public Object loadInBackground() {
      return deleteFiles();
    }

    @Override
    public void deliverResult(Object data) {
      postDeleteResult((Boolean) data);
    }

    public void postDeleteResult(Boolean result) {
      // Subscribers learn which backup was affected and whether the deletion worked.
      EventBus.getDefault().post(new FontBackupResult(backup, result));
    }
  }

  /**
   * Copies a backup's font over the file of the same name in /system/fonts using root commands,
   * then shows a reboot or error dialog.
   */
  public static class RootRestoreTask extends AsyncLoader {

    private final FontBackup backup;

    public RootRestoreTask(FontBackup backup) {
      this.backup = backup;
    }

    public Boolean restoreFontFile() {
      LocalFile font = new LocalFile("/system/fonts", backup.filename);
      // Permissions are read before the copy so the restored file can get the replaced file's mode
      // and owner.
      FilePermission attr = font.getPermission();
      boolean success = FileCommands.copy(backup.getTtf(), font);
      // Only the copy decides the result. Once it succeeds, the method returns true whatever chmod
      // and chown return.
      if (!success) return false;
      if (attr != null) {
        FileCommands.chmod(attr.octalMode, new File[]{font});
        FileCommands.chown(attr.uid, attr.gid, new File[]{font});
      } else {
        // Without readable attributes, the font gets mode 0644 owned by root:root.
        FileCommands.chmod("0644", new File[]{font});
        FileCommands.chown("root", "root", new File[]{font});
      }
      return true;
    }

    @Override
    public Object loadInBackground() {
      return restoreFontFile();
    }

    @Override
    public void deliverResult(Object data) {
      showRestoreDialog((Boolean) data);
    }

    public void showRestoreDialog(Boolean result) {
      DialogFragment dialog =
          result ? new RebootDialog() : new FontInstallErrorDialog();
      Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
      // The dialog is skipped when no activity is tracked or that activity is finishing. Any
      // exception thrown by show is swallowed.
      if (activity != null && !activity.isFinishing()) {
        try {
          dialog.show(activity.getFragmentManager(), "restored-backup-dialog");
        } catch (Exception e) {
          /* ignored */
        }
      }
    }

  }

}
