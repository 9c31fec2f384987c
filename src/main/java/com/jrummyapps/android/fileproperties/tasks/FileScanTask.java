package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Handler;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.ExternalStorage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AsyncTask that recursively scans {@code root} and provides progress updates. The progress is
 * dispatched by {@code EventBus} as a {@link FileScanProgress} object. The result is dispatched as
 * a {@link FileScanResult} object.
 */
public class FileScanTask extends AsyncTask<Void, FileScanTask.FileScanProgress, FileScanTask.FileScanResult> {

  /**
   * Directories at these exact paths are not descended into at all.
   */
  private static final Set<String> skippedDirs = new HashSet<>();

  static {
    skippedDirs.add("/data/media");
  }

  /**
   * Set for external storage, where the same files can show up under more than one path; only
   * files whose path is already canonical are reported there.
   */
  final boolean checkCanonical;
  /**
   * The root directory to start the scan in
   */
  final LocalFile root;
  /**
   * The delay before a scheduled progress update is sent, in milliseconds
   */
  final long notifyDelayMs;
  /**
   * List of files we find in the root directory
   */
  final List<LocalFile> files = new ArrayList<>();
  /**
   * Handler for delayed progress updates
   */
  final Handler handler = new Handler();
  /**
   * Whether a progress update has been scheduled
   */
  volatile boolean scheduled;
  /**
   * Total size of the files
   */
  volatile long totalSize;
  /**
   * Number of directories in directory
   */
  volatile int directoryCount;
  /**
   * Number of files in directory
   */
  volatile int fileCount;
  /**
   * Runnable that sends a delayed progress updates
   */
  final Runnable progressNotifier = new Runnable() {
    @Override
    public void run() {
      if (!isCancelled()) {
        // Called on the Handler's thread rather than through publishProgress, so it posts
        // directly. The flag is cleared only here, which limits updates to one per notifyDelayMs.
        onProgressUpdate(new FileScanProgress(FileScanTask.this));
        scheduled = false;
      }
    }
  };

  public FileScanTask(LocalFile file) {
    this(file, 400);
  }

  public FileScanTask(LocalFile root, long notifyDelayMs) {
    this.checkCanonical = !ExternalStorage.isLocalStorage(root);
    this.root = root;
    this.notifyDelayMs = notifyDelayMs;
  }

  @Override
  protected FileScanResult doInBackground(Void... params) {
    scanDirectory(root, new FileVisitor() {
      @Override
      public void onFileFound(LocalFile child) {
        totalSize += child.length();
        files.add(child);
        // Throttles updates: at most one notify is pending at any time, however many files are
        // found.
        if (!scheduled) {
          scheduled = true;
          handler.postDelayed(progressNotifier, notifyDelayMs);
        }
      }
    });
    // Drops any pending update so that no progress event arrives after the result.
    handler.removeCallbacks(progressNotifier);
    return new FileScanResult(this);
  }

  @Override
  protected void onProgressUpdate(FileScanProgress... progress) {
    EventBus.getDefault().post(progress[0]);
  }

  @Override
  protected void onPostExecute(FileScanResult result) {
    EventBus.getDefault().post(result);
  }

  /**
   * Scans a directory for files and reports each file that is found via FileVisitor.
   *
   * @param dir     The directory to scan.
   * @param visitor The visitor for each file found.
   */
  private void scanDirectory(LocalFile dir, FileVisitor visitor) {
    // listLocalFiles can return null, for example for an unreadable directory; that is treated as
    // empty.
    LocalFile[] files = dir.listLocalFiles();
    if (!isCancelled() && files != null) {
      for (LocalFile child : files) {
        if (child.isDirectory()) {
          if (!skippedDirs.contains(child.path)) {
            scanDirectory(child, visitor);
            // Counted after the recursion returns, so the root itself is not counted and skipped
            // directories are not counted either.
            directoryCount++;
          }
        } else {
          // fileCount includes files later filtered out by the canonical check, while files and
          // totalSize include only the reported ones.
          fileCount++;
          if (checkCanonical) {
            // only report files whose path is already canonical
            if (child.path.equals(child.getCanonicalPath())) {
              visitor.onFileFound(child);
            }
          } else {
            visitor.onFileFound(child);
          }
        }
      }
    }
  }

  public static final class FileScanProgress {

    public final LocalFile file;
    public final int directories;
    public final long totalSize;
    public final int files;

    private FileScanProgress(FileScanTask task) {
      this.file = task.root;
      this.totalSize = task.totalSize;
      this.directories = task.directoryCount;
      this.files = task.fileCount;
    }
  }

  public static final class FileScanResult {

    public final LocalFile root;
    public final List<LocalFile> files;
    public final long totalSize;
    public final int directoryCount;
    public final int fileCount;

    FileScanResult(FileScanTask task) {
      this.root = task.root;
      // Shares the task's list itself rather than a copy.
      this.files = task.files;
      this.totalSize = task.totalSize;
      this.directoryCount = task.directoryCount;
      this.fileCount = task.fileCount;
    }
  }

  private interface FileVisitor {

    void onFileFound(LocalFile file);
  }
}
