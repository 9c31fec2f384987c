package com.jrummyapps.android.roottools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;
import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.roottools.checks.SuCheck;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.StorageManager;
import com.jrummyapps.android.storage.StorageVolume;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides an abstraction between the utility producers (busybox, toolbox, toybox, etc) and provides methods for getting a
 * reliable version of a binary.
 */
public class BinaryFinder {

  private static String cachedStoragePath;

  /**
   * @return {@code true} if {@code su} is usable.
   */
  public static boolean isSuAvailable() {
    return SuCheck.getInstance().usable;
  }

  /**
   * @return {@code true} if running with root permissions.
   */
  public static boolean isRootAvailable() {
    return RootCheck.getInstance().uidZero;
  }

  /**
   * Gets a writable directory on the primary storage.
   *
   * @return The path to a reliable directory that can be written to.
   */
  @SuppressLint("SdCardPath")
  public static synchronized String getWritableStoragePath() {
    // The result is computed once per process and cached, and the method is synchronized so that
    // only one probe runs at a time.
    if (cachedStoragePath == null) {
      // try to write to each primary storage volume to see which one works
      for (StorageVolume volume : StorageManager.getInstance().getVolumes()) {
        if (volume.getType() != StorageVolume.VolumeType.PRIMARY) continue;
        // A random hex name keeps the probe from overwriting an existing file.
        String name = Long.toHexString(Double.doubleToLongBits(Math.random()));
        File file = new File(volume.getPath(), name + ".tmp");
        // The write is made through the app's shell, so success means that shell can write there,
        // which can differ from what the app process can write.
        CommandResult result = ShellHolder.shell.run(new String[]{"echo 'test' > \"" + file.getAbsolutePath() + "\""});
        // delete the temp file
        if (file.exists() && !file.delete()) ShellHolder.shell.run(new String[]{"rm \"" + file.getAbsolutePath() + "\""});
        // The probe file is removed before the result is checked, so it is never left behind on
        // the path that is chosen.
        if (result.isSuccessful()) {
          cachedStoragePath = volume.getPath();
          break;
        }
      }
      // This path is reached when no primary volume accepted the write or none exists.
      if (cachedStoragePath == null) {
        // try a fallback method
        File file = ExternalStorage.findWritableDirectory();
        if (file != null) {
          cachedStoragePath = file.getAbsolutePath();
        } else {
          // give up and return /sdcard as an absolutely last resort
          cachedStoragePath = "/sdcard";
        }
      }
    }
    return cachedStoragePath;
  }

  /**
   * Remaps the file path so that it is located on a writable directory.
   *
   * @param file The file to remap.
   * @return The mapped file path or the original path if it did not need to be remapped.
   */
  public static File mapToPrimaryStorage(File file) {
    String path = file.getAbsolutePath();
    for (StorageVolume volume : StorageManager.getInstance().getVolumes()) {
      // The separator is appended so that a sibling path such as /storage/emulated0 is not matched
      // as if it were inside /storage/emulated.
      if (volume.getType() == StorageVolume.VolumeType.PRIMARY && path.startsWith(volume.getPath() + File.separator)) {
        // String.replace replaces every occurrence, not only the prefix, so a volume path that
        // appears again deeper in the path is rewritten there too.
        return new File(path.replace(volume.getPath(), BinaryFinder.getWritableStoragePath()));
      }
    }
    return file;
  }

  /**
   * Gets the path for the file, relocates if necessary
   *
   * @param file The file.
   * @return The path to the file.
   */
  public static String getMappedPath(File file) {
    return mapToPrimaryStorage(file).getAbsolutePath();
  }

  /**
   * Gets the preferred utility box that is installed on this device and ready to be used.
   * <p>
   * 1. Tries to find {@link BusyBox}.<br>
   * 2. Tries to find {@link ToyBox}.<br>
   * 3. Defaults to {@link ToolBox}.
   *
   * @return {@link BusyBox} if exists,
   * {@link ToyBox} if exists,
   * {@link ToolBox} otherwise.
   */
  public static UtilityBox getPreferredUtilityBox() {
    BusyBox busyBox = BusyBox.getInstance();
    if (busyBox.exists()) {
      return busyBox;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ToyBox toyBox = ToyBox.getInstance();
      if (toyBox.exists()) {
        return toyBox;
      }
    }

    // ToolBox is returned without checking that it exists.
    return ToolBox.getInstance();
  }

  /**
   * Searches for a binary. It will first look in the system `/bin` folder and then look
   * for the binary in an external search location. If a binary cannot be found, {@code null}
   * is returned.
   *
   * @param binaryName The name of the binary to search for.
   * @return The path to binary or null if not found.
   */
  public static String findBinary(String binaryName) {
    // check the /system/bin directory
    File systemBinFile = new File("/system/bin", binaryName);
    // The /system/bin file wins only if it is executable. findAllBinaries checks existence alone,
    // so the two methods can disagree.
    if (systemBinFile.exists() && systemBinFile.canExecute()) {
      return systemBinFile.getAbsolutePath();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // check toybox
      ToyBox toyBox = ToyBox.getInstance();
      if (toyBox.exists() && toyBox.hasApplet(binaryName)) {
        // The result here is a formatted command, not a file path.
        return toyBox.formatCommand(binaryName);
      }
    }

    // check busybox
    BusyBox busyBox = BusyBox.getInstance();
    if (busyBox.exists() && busyBox.hasApplet(binaryName)) {
      return busyBox.formatCommand(binaryName);
    }

    // check toolbox
    ToolBox toolBox = ToolBox.getInstance();
    if (toolBox.exists() && toolBox.hasApplet(binaryName)) {
      return toolBox.formatCommand(binaryName);
    }

    // check all the search paths
    for (String search : ExternalStorage.pathDirs) {
      File file = new File(search, binaryName);
      // These paths are checked for existence only, not for execute permission.
      if (file.exists()) {
        return file.getAbsolutePath();
      }
    }

    Context context = AppContextHolder.getContext();
    if (context != null) {
      // check the data/data/<application-id>/files directory
      File file = new File(context.getFilesDir(), binaryName);
      if (file.exists()) {
        return file.getAbsolutePath();
      }
    }

    return null;
  }

  /**
   * Searches for each binary in a given collection of binaries.
   *
   * @param binaries The list of binaries to check.
   * @return The path to the first binary found or {@code null} if no binary was found.
   */
  public static String findFirstBinary(String... binaries) {
    for (String binary : binaries) {
      String path = findBinary(binary);
      if (path != null) return path;
    }
    return null;
  }

  /**
   * Searches for the binary in the `/system/bin` path, `ToyBox`, `BusyBox`, `ToolBox`, and all
   * custom paths.
   *
   * @param binaryName The binary's name.
   * @return The paths to the binary.
   */
  public static Set<String> findAllBinaries(String binaryName) {
    // Insertion order keeps the same search priority as findBinary, and the set drops duplicates.
    Set<String> binaries = new LinkedHashSet<>();

    // check the /system/bin directory
    File systemBinFile = new File("/system/bin", binaryName);
    if (systemBinFile.exists()) {
      binaries.add(systemBinFile.getAbsolutePath());
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // check toybox
      ToyBox toyBox = ToyBox.getInstance();
      if (toyBox.exists() && toyBox.hasApplet(binaryName)) {
        binaries.add(toyBox.formatCommand(binaryName));
      }
    }

    // check busybox
    BusyBox busyBox = BusyBox.getInstance();
    if (busyBox.exists() && busyBox.hasApplet(binaryName)) {
      binaries.add(busyBox.formatCommand(binaryName));
    }

    // check toolbox
    ToolBox toolBox = ToolBox.getInstance();
    if (toolBox.exists() && toolBox.hasApplet(binaryName)) {
      binaries.add(toolBox.formatCommand(binaryName));
    }

    // check all the search paths
    for (String search : ExternalStorage.pathDirs) {
      File file = new File(search, binaryName);
      if (file.exists()) {
        binaries.add(file.getAbsolutePath());
      }
    }

    Context context = AppContextHolder.getContext();
    if (context != null) {
      // check the data/data/<application-id>/files directory
      File file = new File(context.getFilesDir(), binaryName);
      if (file.exists()) {
        binaries.add(file.getAbsolutePath());
      }
    }

    return binaries;
  }

  /**
   * Checks all of the search paths for the binary.
   *
   * @param binary The binaries absolute or relative path.
   * @return The path to the binary, or {@code binary} if it was not found.
   */
  public static String resolveBinary(String binary) {
    // check all the search paths
    for (String search : ExternalStorage.pathDirs) {
      File file = new File(search, binary);
      if (file.exists()) {
        return file.getAbsolutePath();
      }
    }

    // check the app's files directory
    Context context = AppContextHolder.getContext();
    if (context != null) {
      File file = new File(context.getFilesDir(), binary);
      if (file.exists()) {
        return file.getAbsolutePath();
      }
    }

    // The input is returned unchanged, so callers cannot tell a miss from a hit without comparing
    // the two.
    return binary;
  }

  /**
   * Remounts a mount point with read/write privileges and runs the commands and then re-mounts the mount points to
   * their previous states.
   *
   * @param file A file on the mount point you wish to remount.
   * @param commands To be run after remounting the partition.
   * @return The result of {@code commands}.
   */
  public static CommandResult runWithRemount(File file, String... commands) {
    boolean wasRemounted = false;
    MountPoint mountPoint = null;
    try {
      mountPoint = MountPoint.findMountPoint(file.getAbsolutePath());
      // A read-only mount point is remounted read/write, and wasRemounted records whether it worked.
      if (mountPoint.isReadOnly()) wasRemounted = mountPoint.remount("rw");
    } catch (MountPoint.MountPointException e) {
    }

    CommandResult result = ShellHolder.shell.run(commands);

    // The mount point is only restored if the earlier remount succeeded. Because the shell run
    // sits outside any try, an exception there skips this restore.
    if (wasRemounted) mountPoint.remount("ro");
    return result;
  }

  /**
   * Remounts all the given files' paths with read/write privileges and runs the commands and then re-mounts the mount
   * points to their previous states.
   *
   * @param files The files on the mount points you wish to remount.
   * @param commands To be run after re-mounting the partition.
   * @return The result of {@code commands}.
   */
  public static CommandResult runWithRemountAll(File[] files, String... commands) {
    // collect the mount point of each file
    Set<MountPoint> allMountPoints = new LinkedHashSet<>();
    // Files that resolve to the same mount point collapse to one entry, so each partition is
    // remounted once.
    for (File file : files) {
      try {
        allMountPoints.add(MountPoint.findMountPoint(file.getAbsolutePath()));
      } catch (MountPoint.MountPointException e) {
      }
    }

    // remount as read/write and keep track of which mount points were remounted
    Map<MountPoint, Boolean> writeablePartitions = new LinkedHashMap<>();
    for (MountPoint mountPoint : allMountPoints) {
      if (mountPoint.isReadOnly()) {
        // Each entry stores whether its remount succeeded, and only successful ones are set back
        // to ro below.
        writeablePartitions.put(mountPoint, mountPoint.remount("rw"));
      }
    }

    CommandResult result = ShellHolder.shell.run(commands);

    // remount the partitions back
    for (Map.Entry<MountPoint, Boolean> entry : writeablePartitions.entrySet()) {
      if (entry.getValue()) entry.getKey().remount("ro");
    }

    return result;
  }

}
