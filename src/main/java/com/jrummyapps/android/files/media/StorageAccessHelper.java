/*
 * Maps ordinary file paths on mounted storage to Storage Access Framework documents so that
 * streams can be opened on them. Each lookup finds the mount point of the path and gets a tree
 * document for that mount root. It then walks or creates child documents one path segment at a
 * time. The root document comes from a per-mount cache, else from a persisted write grant that
 * matchUri ties to the mount, else from asking the user. To ask, a background thread posts a
 * dialog task to the main thread and blocks on pendingUriHolder until setPendingUri delivers a
 * chosen tree uri or null. The helper is one shared instance, so all callers share the cache and
 * the pending holder.
 */
package com.jrummyapps.android.files.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.documentfile.provider.DocumentFile;

import com.jrummyapps.android.app.ActivityMonitor;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.res.R;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.util.Logger;
import com.jrummyapps.android.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Tree document access needs API 21, so each public lookup also returns null on older releases.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StorageAccessHelper {

  private static final StorageAccessHelper instance = new StorageAccessHelper();

  public static StorageAccessHelper getInstance() {
    return instance;
  }

  /**
   * Maps a mount root path to its tree document; written only in takeAndCacheDocument, so once a
   * root is granted it is not asked for again.
   */
  private final HashMap<String, DocumentFile> documentCache = new HashMap<>();
  /**
   * Serves both as the monitor the requesting thread waits on and as the slot that setPendingUri
   * fills with the picked uri.
   */
  private final PendingUriHolder pendingUriHolder = new PendingUriHolder();

  /**
   * Returns the document only if every path segment already exists; nothing is created.
   */
  public DocumentFile findExistingDocument(File file) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return null;
    }
    DocumentFile root = null;
    final String filePath = file.getAbsolutePath();
    // Files outside any known mount, or on a mount with no granted root, give null.
    MountPoint mountPoint = MountPoint.findMountPointOrNull(filePath);
    if (mountPoint != null) {
      DocumentFile mountPointDocument = findMountDocument(mountPoint);
      if (mountPointDocument != null) {
        if (filePath.equals(mountPoint.getPath())) {
          return mountPointDocument;
        } else {

          String[] filenames;
          try {
            // Skips the mount path and the separator after it, e.g. mount /storage/X and file
            // /storage/X/Music/a.mp3 give Music/a.mp3, split into Music and a.mp3.
            String pathAfterMountPoint = filePath.substring(mountPoint.getPath().length() + 1);
            filenames = pathAfterMountPoint.split(File.separator);
          } catch (IndexOutOfBoundsException e) {
            return null;
          }

          root = mountPointDocument;
          for (String filename : filenames) {
            // Walks down one child per segment; the first missing segment ends the lookup with
            // null.
            if ((root = root.findFile(filename)) == null) {
              return null;
            }
          }

          return root;
        }
      }
    }
    return root;
  }

  /**
   * Like findExistingDocument, but missing segments are created: intermediate ones as directories
   * and the last one as a file typed by its MIME type.
   */
  public DocumentFile findOrCreateDocument(File file) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return null;
    }
    DocumentFile root = null;
    final String filePath = file.getAbsolutePath();
    MountPoint mountPoint = MountPoint.findMountPointOrNull(filePath);
    if (mountPoint != null) {
      DocumentFile mountPointDocument = findMountDocument(mountPoint);
      if (mountPointDocument != null) {
        if (filePath.equals(mountPoint.getPath())) {
          return mountPointDocument;
        } else {

          String[] filenames;
          try {
            String pathAfterMountPoint = filePath.substring(mountPoint.getPath().length() + 1);
            filenames = pathAfterMountPoint.split(File.separator);
          } catch (IndexOutOfBoundsException e) {
            return null;
          }

          root = mountPointDocument;
          for (int i = 0, filenamesLength = filenames.length; i < filenamesLength; i++) {
            String filename = filenames[i];
            DocumentFile document = root.findFile(filename);
            if (document == null) {
              // Only the final segment becomes a file, e.g. for Music/new/a.mp3 a missing new
              // becomes a directory and a missing a.mp3 a file.
              if (i == filenamesLength - 1) {
                document = root.createFile(MimeTypes.getInstance().getMimeTypeOfFile(file), filename);
              } else {
                document = root.createDirectory(filename);
              }
            }
            root = document;
          }
          return root;
        }
      }
    }
    return root;
  }

  /**
   * Resolves a path to a document, creating every missing segment as a directory, the last one
   * included.
   */
  public DocumentFile findDocumentByPath(File file) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return null;
    }
    DocumentFile root = null;
    final String filePath = file.getAbsolutePath();
    MountPoint mountPoint = MountPoint.findMountPointOrNull(filePath);
    if (mountPoint != null) {
      DocumentFile mountPointDocument = findMountDocument(mountPoint);
      if (mountPointDocument != null) {
        if (filePath.equals(mountPoint.getPath())) {
          return mountPointDocument;
        } else {

          String[] filenames;
          try {
            String pathAfterMountPoint = filePath.substring(mountPoint.getPath().length() + 1);
            filenames = pathAfterMountPoint.split(File.separator);
          } catch (Exception e) {
            Logger.warn("Failed to get filenames array from " + filePath, e);
            return null;
          }

          root = mountPointDocument;
          for (String filename : filenames) {
            DocumentFile document = root.findFile(filename);
            if (document == null) {
              // Create the missing entry as a directory
              document = root.createDirectory(filename);
            }
            root = document;
          }
          return root;
        }
      }
    }
    return root;
  }

  public OutputStream openOutputStream(File file, boolean append) throws IOException {
    DocumentFile document;
    // Existing files are only looked up; a missing file is first created through the document
    // tree.
    if (file.exists()) {
      document = findExistingDocument(file);
    } else {
      document = findOrCreateDocument(file);
    }
    if (document == null) {
      throw new IOException("Error creating or finding document for " + file);
    }

    ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
    // Mode wa appends at the end; the one-argument form opens in the resolver's default write
    // mode, w.
    return append ?
        contentResolver.openOutputStream(document.getUri(), "wa") :
        contentResolver.openOutputStream(document.getUri());
  }

  public InputStream openInputStream(File file) throws IOException {
    DocumentFile document;
    // A missing file is created even for reading, so the stream opens on a newly created document.
    if (file.exists()) {
      document = findExistingDocument(file);
    } else {
      document = findOrCreateDocument(file);
    }
    if (document == null) {
      throw new IOException("Error creating or finding document for " + file);
    }

    ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
    return contentResolver.openInputStream(document.getUri());
  }

  /**
   * A mutable slot guarded by its own monitor; a null uri means the request was cancelled or could
   * not be shown.
   */
  final class PendingUriHolder {
    Uri uri;
  }

  /**
   * Wakes the thread waiting in findMountDocument; the cancel and failure paths of the request
   * call this with null.
   */
  void setPendingUri(Uri uri) {
    synchronized (pendingUriHolder) {
      pendingUriHolder.uri = uri;
      pendingUriHolder.notify();
    }
  }

  private DocumentFile findMountDocument(MountPoint mountPoint) {
    DocumentFile mountPointDocument = null;
    final String mountRoot = mountPoint.getPath();
    // A cached root is reused without checking the grant again.
    if (documentCache.containsKey(mountRoot)) {
      mountPointDocument = documentCache.get(mountRoot);
    } else {
      // A previously persisted write grant whose tree matches this mount avoids any prompt.
      Uri persistedRootUri = findPersistedUri(mountPoint);
      if (persistedRootUri != null) {

        mountPointDocument = takeAndCacheDocument(persistedRootUri, mountRoot);

      } else if (Looper.getMainLooper() != Looper.myLooper()) {

        // The storage label appears in the dialog message. Blocking and prompting happen only off
        // the main thread, because waiting there would stall the thread that must show the dialog.
        final String label = ExternalStorage.getStorageLabel(new LocalFile(mountRoot));
        int titleResId = R.string.storage_manager_permission_message;
        // Loops until a matching tree is picked, the request is cancelled, or the thread is
        // interrupted; each retry after a wrong pick shows the error message instead.
        while (true) {
          try {
            try {
              synchronized (pendingUriHolder) {
                // The task is posted under the lock, which wait() gives up, so its answer cannot
                // come before the wait starts.
                AppContextHolder.getMainHandler().post(new PermissionRequestTask(label, titleResId));
                pendingUriHolder.wait();

                // A null from any cancel or failure path goes down the interrupt path, so the
                // method returns null.
                if (pendingUriHolder.uri == null) {
                  // The dialog must've been canceled
                  throw new InterruptedException();
                }

                // The picked tree must be the mount root itself, which matchUri checks by name and
                // modification time.
                persistedRootUri = matchUri(pendingUriHolder.uri, mountRoot);

                if (persistedRootUri != null) {
                  mountPointDocument = takeAndCacheDocument(persistedRootUri, mountRoot);
                  break;
                }
              }
              // The user chose the wrong folder. Show the dialog again.
              titleResId = R.string.storage_manager_permission_error;
              continue;

            } catch (InterruptedException e) {
              // Returns without caching, so a later call for this mount asks again.
              Logger.error("Requesting the storage permission was interrupted.", e);
              return null;
            }
          } catch (IllegalStateException e) {
            // Not from showing the dialog, which the task answers with null; request again
            Logger.warn("Error showing dialog. Did the Activity get destroyed?", e);
          }
        }

      } else {

        // On the main thread, with no cached or persisted grant, the result is null and the user
        // is not asked.
        Logger.info("Cannot request the storage permission from the UI thread.");

      }
    }
    return mountPointDocument;
  }

  /**
   * Scans persisted grants in order and returns the first write grant whose tree matches the mount
   * root, or null.
   */
  private Uri findPersistedUri(MountPoint mountPoint) {
    List<UriPermission> persistedUriPermissions = AppContextHolder.getContext()
        .getContentResolver()
        .getPersistedUriPermissions();
    String mountRoot = mountPoint.getPath();
    Uri persistedUri = null;
    for (UriPermission uriPermission : persistedUriPermissions) {
      persistedUri = matchPermissionUri(uriPermission, mountRoot);
      if (persistedUri != null) {
        break;
      }
    }
    return persistedUri;
  }

  private Uri matchPermissionUri(UriPermission uriPermission, String mountRoot) {
    // Read-only grants are ignored, since documents are created and written through this tree.
    if (!uriPermission.isWritePermission()) {
      return null;
    }
    return matchUri(uriPermission.getUri(), mountRoot);
  }

  private Uri matchUri(Uri uri, String mountRoot) {
    // A null document means the uri cannot match.
    DocumentFile documentFile = DocumentFile.fromTreeUri(AppContextHolder.getContext(), uri);
    if (documentFile == null) {
      return null;
    }
    File file = new File(mountRoot);
    // A tree matches when its folder name and last-modified time equal those of the mount root
    // directory, e.g. a tree named X for mount /storage/X with the same timestamp.
    if (!file.getName().equals(documentFile.getName())) {
      return null;
    }
    if (file.lastModified() != documentFile.lastModified()) {
      return null;
    }
    return uri;
  }

  private DocumentFile takeAndCacheDocument(Uri uri, String mountRoot) {
    // Persisting both read and write keeps the grant across restarts, where findPersistedUri can
    // find it.
    AppContextHolder.getContext().getContentResolver()
        .takePersistableUriPermission(uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );
    DocumentFile documentFile = DocumentFile.fromTreeUri(AppContextHolder.getContext(), uri);
    documentCache.put(mountRoot, documentFile);
    return documentFile;
  }

  /**
   * Runs on the main thread and either shows the dialog or releases the waiting thread with null,
   * so when no dialog can be shown the waiter still gets an answer.
   */
  private final class PermissionRequestTask implements Runnable {

    private final String storageLabel;
    private final int titleResId;

    PermissionRequestTask(String storageLabel, int titleResId) {
      this.storageLabel = storageLabel;
      this.titleResId = titleResId;
    }

    @Override
    public void run() {
      Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
      // With no current activity there is nothing to host the dialog.
      if (activity == null) {
        StorageAccessHelper.this.setPendingUri(null);
        return;
      }

      // Showing fails once the activity has saved its state; the waiting thread is released too.
      try {
        PermissionDialogFragment
            .newInstance(storageLabel, titleResId)
            .show(activity.getFragmentManager(), "RequestStoragePermissionDialog");
      } catch (IllegalStateException e) {
        StorageAccessHelper.this.setPendingUri(null);
      }
    }
  }

  /**
   * A non-cancellable dialog whose buttons are its only exits: cancel sends null, and OK opens the
   * system folder picker.
   */
  public static class PermissionDialogFragment extends DialogFragment {

    /**
     * Arguments go in a bundle so they survive the fragment being recreated.
     */
    public static PermissionDialogFragment newInstance(String storageLabel, int titleResId) {
      PermissionDialogFragment fragment = new PermissionDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("title_res_id", titleResId);
      bundle.putString("storage_label", storageLabel);
      fragment.setArguments(bundle);
      return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final String storageLabel = getArguments().getString("storage_label");
      // Falls back to the plain request message when no title id was stored.
      final int titleResId = getArguments().getInt("title_res_id", R.string.storage_manager_permission_message);
      // Back presses and outside touches cannot dismiss it, because that would leave the waiting
      // thread without an answer.
      setCancelable(false);
      return new AlertDialog.Builder(getActivity())
          .setCancelable(false)
          .setTitle(R.string.storage_manager_permission_title)
          .setMessage(getString(titleResId, storageLabel, AppContextHolder.getAppName()))
          .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              StorageAccessHelper.getInstance().setPendingUri(null);
            }
          })
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                // Asks the system picker for a folder tree on local storage with persistable read
                // and write grants.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The hosting activity receives the picker result under request code 69.
                getActivity().startActivityForResult(intent, 69);
              } catch (ActivityNotFoundException e) {
                // With no picker app no answer can come, so the waiter is released with null.
                StorageAccessHelper.getInstance().setPendingUri(null);
              }
            }
          })
          .create();
    }
  }
}
