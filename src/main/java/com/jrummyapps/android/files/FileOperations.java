/*
 * Copies, moves, creates and deletes files, each operation trying the plain java.io call first and
 * then falling back step by step: on removable storage to the Storage Access Framework helper
 * (Lollipop and up) or the media store (KitKat), and last to root shell commands when su is
 * available. Deletion is recursive, with deleteFileOrDirectory sending directories to
 * deleteDirectoryContents, which walks children depth first and removes each through deleteFile
 * before the directory itself. When a rename fails, moveFile falls back to copyFile followed by
 * deleteFileOrDirectory.
 */
package com.jrummyapps.android.files;

import android.os.Build;
import android.text.TextUtils;

import com.jrummyapps.android.files.media.MediaFiles;
import com.jrummyapps.android.files.media.StorageAccessHelper;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileOperations {

  public static boolean copyFile(File src, File dest) {
    return FileUtils.copyFile(src, dest);
  }

  public static boolean moveFile(File src, File dest) {
    // A rename is the cheapest move, and when it succeeds nothing else is tried.
    if (src.renameTo(dest)) {
      return true;
    }
    boolean moved;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ExternalStorage.isMountedRemovable(dest)) {
      // With the same parent the move is only a rename inside one folder, which a document rename
      // by name can do; a different parent needs copy-then-delete.
      if (TextUtils.equals(src.getParent(), dest.getParent())) {
        androidx.documentfile.provider.DocumentFile documentFile = StorageAccessHelper.getInstance().findExistingDocument(src);
        if (documentFile != null && documentFile.renameTo(dest.getName())) {
          return true;
        }
      } else {
        // The source is deleted only if the copy returned true, so a failed copy leaves the source
        // in place.
        moved = copyFile(src, dest) && deleteFileOrDirectory(src);
        if (moved) return true;
      }
    } else {
      // Off removable storage the copy is tried only when the source exists, while the removable
      // branch above copies without that check.
      if (src.exists()) {
        moved = copyFile(src, dest) && deleteFileOrDirectory(src);
        if (moved) return true;
      }
    }
    // Root is the last resort, and its result is returned as is.
    if (BinaryFinder.isSuAvailable()) {
      return FileCommands.move(src, dest);
    }
    return false;
  }

  public static boolean makeDirectories(File directory) {
    if (directory.exists()) {
      // An existing path counts as success only if it is a directory; a regular file of that name
      // gives false without trying anything else.
      return directory.isDirectory();
    }
    if (directory.mkdirs())
      return true;

    if (ExternalStorage.isMountedRemovable(directory)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        androidx.documentfile.provider.DocumentFile documentFile = StorageAccessHelper.getInstance().findDocumentByPath(directory);
        if (documentFile != null && documentFile.exists()) {
          return true;
        }
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        try {
          MediaFiles.createMediaDirectory(directory);
          // An IOException from the media store is swallowed; success is judged only by the
          // directory check that follows.
          if (directory.isDirectory()) {
            return true;
          }
        } catch (IOException ignored) {
        }
      }
    }
    if (BinaryFinder.isSuAvailable() && FileCommands.mkdir(directory)) {
      // After a root mkdir, mode 0755 is set only on local storage.
      if (ExternalStorage.isLocalStorage(directory)) {
        FileCommands.chmod("0755", new File[]{directory});
      }
      return true;
    } else {
      return false;
    }
  }

  public static boolean delete(File file) {
    return deleteFileOrDirectory(file);
  }

  public static boolean deleteFileOrDirectory(File file) {
    if (file.isDirectory()) {
      // A plain File is wrapped in LocalFile so that its listFiles goes through listLocalFiles,
      // which can list with root where needed.
      return deleteDirectoryContents(file instanceof LocalFile ? (LocalFile) file : new LocalFile(file));
    }
    return deleteFile(file);
  }

  public static boolean deleteDirectoryContents(File file) {
    File[] children = file.listFiles();
    // A null listing, for an unreadable path or one that is not a directory, falls through to
    // deleting the path itself.
    if (children == null) {
      return deleteFile(file);
    }
    for (File child : children) {
      // Child results are ignored; if any child remains, the final delete of the directory fails
      // and that false is returned.
      if (child.isDirectory()) {
        deleteDirectoryContents(child);
      } else {
        deleteFile(child);
      }
    }
    return deleteFile(file);
  }

  public static boolean deleteFile(File file) {
    if (file.delete())
      return true;

    if (ExternalStorage.isMountedRemovable(file)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        androidx.documentfile.provider.DocumentFile documentFile = StorageAccessHelper.getInstance().findExistingDocument(file);
        if (documentFile != null && documentFile.delete()) {
          return true;
        }
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        if (MediaFiles.deleteFromMediaStore(file)) {
          return true;
        }
      }
    }
    // The root delete's own result is ignored; the outcome is decided by the existence check
    // below.
    if (BinaryFinder.isSuAvailable()) {
      FileCommands.delete(file);
    }
    // Gives true if the file is gone, otherwise makes one more plain delete and returns its
    // result.
    return !file.exists() || file.delete();
  }
}
