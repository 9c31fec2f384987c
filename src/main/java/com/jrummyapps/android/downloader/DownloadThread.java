package com.jrummyapps.android.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jrummyapps.android.downloader.events.DownloadAddedEvent;
import com.jrummyapps.android.downloader.events.DownloadCancelledEvent;
import com.jrummyapps.android.downloader.events.DownloadCompletedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadRemovedEvent;
import com.jrummyapps.android.downloader.events.DownloadRequestFinishedEvent;
import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.permissions.PermissionManager;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.IoUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/** Downloads each file of a {@link DownloadRequest} in turn. */
final class DownloadThread extends Thread {

  final DownloadRequest request;
  final DownloadNotifier eventReceiver;
  final DownloadTable downloadTable;

  /**
   * The thread is named after the request id, e.g. "DownloadThread::7". The table is looked up
   * only when the request has active downloads, and insert and persistDownload touch it only for
   * active downloads.
   */
  DownloadThread(DownloadRequest request, Context context) {
    super(String.format(Locale.ENGLISH, "DownloadThread::%d", request.requestId));
    this.setPriority(Thread.MAX_PRIORITY);
    this.request = request;
    this.eventReceiver = new DownloadNotifier(context.getApplicationContext(), request.requestId);
    this.downloadTable = request.hasActive() ? DownloadDatabase.INSTANCE.getTable("downloads") : null;
  }

  @Override
  public void run() {
    // Register the notifier unless the request's visibility is 2.
    if (request.visibility != DownloadManager.Request.VISIBILITY_HIDDEN) {
      // The notifier leaves the bus itself on this request's last event, once it has shown those
      // queued before it on the main thread.
      EventBus.getDefault().register(eventReceiver);
    }
    // Fetch each requested Download and start downloading.
    for (int i = 0; i < request.downloadCount; i++) {
      // Set the current index we are downloading.
      request.currentIndex = i;
      // Get the current download
      Download d = request.downloads.get(i);
      // Change the Status
      d.status = DownloadManager.STATUS_RUNNING;
      // Set the download's start time.
      d.startTime = System.currentTimeMillis();
      // Persist changes into database if we need to.
      if (d.active) {
        // Inserted before any work, so later persistDownload calls update this row, matched by
        // URL.
        downloadTable.insert(d);
      }
      // Send DOWNLOAD_ADDED event.
      EventBus.getDefault().post(new DownloadAddedEvent(request, d));
      // Check if Downloader should skip the download because the file is already downloaded.
      if (isAlreadyDownloaded(d)) {
        Log.d("DownloadThread", "Skipped downloading " + d.getUrl().toString() + " (already downloaded)");
        d.endTime = System.currentTimeMillis();
        d.status = DownloadManager.STATUS_SUCCESSFUL;
        persistDownload(d);
        EventBus.getDefault().post(new DownloadCompletedEvent(request, d, true));
        continue;
      }
      // Declare variables used when downloading.
      boolean useIdentityEncoding = false;
      // Continue to re-attempt the download until we hit max retries, or are successful, or are cancelled.
      while (d.retryCount <= d.maxRetries && !d.cancelled) {
        // Check for errors and handle them accordingly
        if (d.errorCode != 0) {
          // errorCode holds the failure of the previous attempt. It is acted on here, then cleared
          // before the next connection.
          switch (d.errorCode) {
            case 1:
            case 3:
              // Wait for the connection timeout before reconnecting.
              try {
                // Status 4 is set only while waiting. An interrupt cuts the wait short and the
                // retry goes ahead.
                d.status = DownloadManager.STATUS_PAUSED;
                Thread.sleep(d.connectionTimeout);
                d.status = DownloadManager.STATUS_RUNNING;
              } catch (InterruptedException e) {
                // ignored
              }
              break;
            case 7:
              // Remove the temp file so the next attempt starts over.
              if (ExternalStorage.isOnSecondaryStorage(d.tempFile)) {
                FileOperations.delete(d.tempFile);
              } else {
                d.tempFile.delete();
              }
              break;
          }
          // Reset error state.
          d.errorCode = 0;
        }

        // retryCount keeps counting across attempts, so with maxRetries 3 at most four attempts
        // run.
        long resumeIndex = 0;
        HttpURLConnection connection = null;
        try {
          // Set the connection.
          connection = (HttpURLConnection) d.url.openConnection();
          // Set the content encoding to identity if we are re-attempting the download
          if (useIdentityEncoding) {
            connection.setRequestProperty("Accept-Encoding", "identity");
          }
          // Try to resume the download if possible.
          if (d.tempFile != null && d.tempFile.exists()) {
            // Resume download by finding the length of the file and adding to Range header.
            resumeIndex = d.tempFile.length();
            // Asks the server for the bytes from the current temp length on. For example, a 1500
            // byte temp file gives "bytes=1500-".
            connection.setRequestProperty("Range", "bytes=" + resumeIndex + "-");
            connection.setDoInput(true);
          }
          // Set connect and read timeouts
          connection.setConnectTimeout(d.connectionTimeout);
          connection.setReadTimeout(d.readTimeout);
          // Set the request method
          connection.setRequestMethod("GET");

          // If the destination file is null then we are downloading from a Uri, need to set this all up here.
          if (d.destinationFile == null) {
            // resolve the filename from headers.
            String contentDisposition = connection.getHeaderField("Content-Disposition");
            // Reading a header field sends the request, so every request property must be set
            // before this point.
            d.destinationFile = resolveDestination(d.url, contentDisposition);
            // Create the temp file.
            d.tempFile = new LocalFile(d.destinationFile.getAbsolutePath() + d.tempSuffix);
            // Regenerate the filename
            d.fileName = d.destinationFile.getName();
            // Set the name if it is null.
            if (d.name == null) {
              d.name = d.fileName;
            }
          }
          // Check storage permissions before checking dirs.
          if (ExternalStorage.isOnPrimaryStorage(d.destinationFile)) {
            PermissionManager.getInstance().requestPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
          }
        } catch (ProtocolException e) {
          // ignored
        } catch (IOException e) {
          // The next iteration handles errorCode 3 by waiting the connection timeout before
          // reconnecting.
          d.errorCode = 3;
          d.retryCount++;
          continue;
        }

        try {
          // Create the destination directories if necessary.
          createDestinationDirs(d);
        } catch (IOException e) {
          // Directory failures are not retried. The download is ended and reported as removed.
          d.errorCode = 6;
          d.status = DownloadManager.STATUS_FAILED;
          d.endTime = System.currentTimeMillis();
          persistDownload(d);
          EventBus.getDefault().post(new DownloadRemovedEvent(request, d));
          break;
        }

        try {
          // Check the HTTP response code.
          int responseCode = connection.getResponseCode();
          if (responseCode != 200 && responseCode != 206) {
            // 416 means the Range start lies past the end of the resource, so the partial temp
            // file is discarded before the retry.
            if (responseCode == 416) {
              // Will retry this with a new connection.
              FileOperations.delete(d.tempFile);
            }
            d.errorCode = 7;
            d.retryCount++;
            continue;
          }
          // A 200 answer carries the whole file, even to a range request, so the temp file is
          // written from its start.
          if (responseCode == 200) {
            resumeIndex = 0;
          }
          try {
            // Get the total byte size of the download: the bytes kept in the temp file and those to
            // come.
            d.totalBytes = resumeIndex + Long.parseLong(connection.getHeaderField("Content-Length"));
          } catch (NumberFormatException ignored) {
            // Failed to get the total bytes on NumberFormatException
            d.totalBytes = -1;
          }
          // Check that we have total bytes.
          if (d.totalBytes == -1) {
            // A missing Content-Length gets one retry with identity encoding. A second miss ends
            // the download.
            if (!useIdentityEncoding) {
              useIdentityEncoding = true;
              // Caught by the IOException handler below, which counts a retry and starts the next
              // attempt.
              throw new IOException(); // Retry the request with identity content encoding.
            } else {
              d.errorCode = 3;
              d.status = DownloadManager.STATUS_FAILED;
              d.endTime = System.currentTimeMillis();
              persistDownload(d);
              EventBus.getDefault().post(new DownloadRemovedEvent(request, d));
              break;
            }
          }
        } catch (SocketTimeoutException e) {
          d.errorCode = 1;
          d.retryCount++;
          continue;
        } catch (IOException e) {
          d.errorCode = 3;
          d.retryCount++;
          continue;
        }

        // Check if the destination file exists.
        if (d.destinationFile.exists()) {
          // Compare content length of web file and destination file.
          if (d.redownload || d.destinationFile.length() != d.totalBytes) {
            // Different content length. Different files. Delete the destination file.
            FileOperations.delete(d.destinationFile);
          } else {
            // Same content length means we already downloaded the file.
            d.endTime = System.currentTimeMillis();
            d.status = DownloadManager.STATUS_SUCCESSFUL;
            persistDownload(d);
            EventBus.getDefault().post(new DownloadCompletedEvent(request, d, true));
            break;
          }
        }

        // Check if there is enough room on the device.
        if (ExternalStorage.isOnPrimaryStorage(d.tempFile) || ExternalStorage.isOnSecondaryStorage(d.tempFile)) {
          try {
            long size = FileUtils.getFreeSpace(d.tempFile.getAbsolutePath());
            // A free space of 0 or less is treated as unknown and does not block the download.
            // Errors from the check are ignored the same way.
            if (size > 0 && d.totalBytes > size) {
              connection.disconnect();
              d.errorCode = 4;
              d.status = DownloadManager.STATUS_FAILED;
              d.endTime = System.currentTimeMillis();
              persistDownload(d);
              EventBus.getDefault().post(new DownloadRemovedEvent(request, d));
              break;
            }
          } catch (Exception ignored) {
          }
        }

        BufferedInputStream inputStream;
        try {
          // Open the input stream.
          inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
          // Failed to get the inputStream, mark this as a connection error.
          d.errorCode = 3;
          d.retryCount++;
          continue;
        }

        BufferedOutputStream outputStream;
        try {
          // Open an output stream to the temp file. The bytes it keeps count as downloaded.
          d.bytesDownloaded = resumeIndex;
          if (resumeIndex > 0) {
            // Append only when resuming. Otherwise the temp file is truncated.
            outputStream = new BufferedOutputStream(new FileOutputStream(d.tempFile, true));
          } else {
            outputStream = new BufferedOutputStream(new FileOutputStream(d.tempFile));
          }
        } catch (IOException e) {
          Log.e("DownloadThread", "Do we have permission to download to this location?", e);
          d.errorCode = 6;
          d.endTime = System.currentTimeMillis();
          d.status = DownloadManager.STATUS_FAILED;
          persistDownload(d);
          IoUtils.closeQuietly(inputStream);
          EventBus.getDefault().post(new DownloadRemovedEvent(request, d));
          break;
        }

        try {
          // Create the buffer.
          int read;
          // bufferSize must be positive.
          byte[] buffer = new byte[d.bufferSize];
          // Read the inputStream to the end.
          while ((read = inputStream.read(buffer)) > -1) {
            // Check if the download has been cancelled.
            if (d.cancelled) {
              d.endTime = System.currentTimeMillis();
              d.status = DownloadManager.STATUS_FAILED;
              persistDownload(d);
              EventBus.getDefault().post(new DownloadCancelledEvent(request, d));
              break;
            }
            // Write to the output stream.
            outputStream.write(buffer, 0, read);
            // Add to our bytes downloaded for this download.
            d.bytesDownloaded += read;
            // Calculate the current progress.
            int progress = (int) ((d.bytesDownloaded * 100) / d.totalBytes);
            // Events fire only when the whole percentage changes, so about 101 at most per
            // download. For example, 5000000 of 10000000 bytes gives 50.
            if (d.progress != progress) {
              // Update progress.
              d.progress = progress;
              // Fire progress
              EventBus.getDefault().post(new DownloadProgressEvent(request, d));
            }
          }
          // Reached when the stream ends or the download is cancelled. Both leave the retry loop.
          break;
        } catch (IOException ignored) {
          // Reading failed, retry the download.
          d.errorCode = 1;
          // The finally closes both streams, and the loop then re-tests retryCount.
          d.retryCount++;
        } finally {
          IoUtils.closeQuietly(outputStream);
          IoUtils.closeQuietly(inputStream);
        }
      }

      // Set the download's end time.
      d.endTime = System.currentTimeMillis();

      // A download cancelled before its data came, or out of retries, ends here with its event;
      // one that has had its event (ended or found complete in the loop) goes no further.
      if (d.status != DownloadManager.STATUS_FAILED && d.status != DownloadManager.STATUS_SUCCESSFUL && (d.cancelled || d.retryCount > d.maxRetries)) {
        d.status = DownloadManager.STATUS_FAILED;
        persistDownload(d);
        EventBus.getDefault().post(d.cancelled ? new DownloadCancelledEvent(request, d) : new DownloadRemovedEvent(request, d));
      }
      if (d.status == DownloadManager.STATUS_FAILED || d.status == DownloadManager.STATUS_SUCCESSFUL) {
        continue;
      }

      // The checksum is taken on the temp file before the rename, so a mismatch never replaces the
      // destination. An empty computed md5 is not counted as a mismatch.
      if (!TextUtils.isEmpty(d.md5Sum)) {
        // Check the md5 sum of the file.
        String md5 = FileUtils.getMd5(d.tempFile);
        Log.d("DownloadThread", "expected md5: '" + d.md5Sum + "'");
        Log.d("DownloadThread", "actual md5: '" + md5 + "'");
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(d.md5Sum)) {
          // md5sum did not match.
          Log.i("DownloadThread", md5 + " does not match " + d.md5Sum);
          d.errorCode = 2;
          d.status = DownloadManager.STATUS_FAILED;
          persistDownload(d);
          EventBus.getDefault().post(new DownloadRemovedEvent(request, d));
          FileOperations.delete(d.tempFile);
          continue;
        }
      }

      // Only a successful rename marks the download complete. A failure leaves errorCode 8.
      if (!FileOperations.moveFile(d.tempFile, d.destinationFile)) {
        // Rename failed.
        Log.d("DownloadThread", "Error renaming temp file to " + d.destinationFile.getAbsolutePath());
        Log.d("DownloadThread", "Temp file exists? " + String.valueOf(d.tempFile.exists()));
        d.errorCode = 8;
        d.status = DownloadManager.STATUS_FAILED;
        persistDownload(d);
        EventBus.getDefault().post(new DownloadRemovedEvent(request, d));
        continue;
      }

      // Finished the download. Update the status.
      d.status = DownloadManager.STATUS_SUCCESSFUL;
      persistDownload(d);
      EventBus.getDefault().post(new DownloadCompletedEvent(request, d));
    }
    // Mark every download of the request as handled.
    request.currentIndex = request.downloadCount;
    // Send the REQUEST_COMPLETED event.
    EventBus.getDefault().post(new DownloadRequestFinishedEvent(request));
  }

  /**
   * Checks if the Download needs to be downloaded.
   *
   * @param d The Download to check against.
   * @return true if the Download is already downloaded and on the user's system.
   */
  private boolean isAlreadyDownloaded(Download d) {
    // No destination location or md5 sum specified, always download.
    if (d.destinationFile == null || TextUtils.isEmpty(d.md5Sum)) {
      // Without both a destination and an md5 sum there is nothing to verify against, so the file
      // is downloaded.
      return false;
    }
    // Check if the destination file exists and compare the md5 sum.
    return d.destinationFile.exists() && TextUtils.equals(d.md5Sum, FileUtils.getMd5(d.destinationFile));
  }

  /**
   * Creates all the destination directories for the destinationFile and destinationTemp Files.
   *
   * @param d The Download to create the destination directories for.
   * @throws IOException If a parent is not a directory or is not writable.
   */
  private void createDestinationDirs(Download d) throws IOException {
    // Check both the destination and temp file.
    for (LocalFile file : new LocalFile[]{d.destinationFile, d.tempFile}) {
      LocalFile parent = file.getParentLocalFile();
      // Check the parent unless it was just created.
      if (parent != null && (parent.exists() || !parent.mkdirs())) {
        if (!parent.isDirectory()) {
          throw new IOException("Error creating destination directory.");
        }
        if (!parent.canWrite()) {
          throw new IOException("No write permission on destination directory.");
        }
      }
    }
  }

  /**
   * Updates the Download in the {@link DownloadTable}.
   *
   * @param d The Download to update.
   */
  private void persistDownload(Download d) {
    if (d.active) {
      downloadTable.update(d);
    }
  }

  /**
   * Resolves the destination file from the content disposition tag of an HTTP response or if that fails generates the filename from url.
   *
   * @param url                The Download url.
   * @param contentDisposition The content disposition tag from the HTTP response header.
   * @return The destination File that will be downloaded to.
   */
  private LocalFile resolveDestination(URL url, String contentDisposition) {
    LocalFile destination;
    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // Without a "name=value" pair, the file name is the text after the last slash of the URL, e.g.
    // ".../files/app.apk" gives "app.apk".
    if (contentDisposition == null || !contentDisposition.contains("=")) {
      // generate file name from the url
      String fileName = url.toString().substring(url.toString().lastIndexOf("/") + 1);
      destination = new LocalFile(downloadDir, fileName);
    } else {
      String[] split = contentDisposition.split("=");
      // Only the text after the first "=" is used, up to any ";" that starts a further parameter.
      // Quotes are stripped by dropping the first and last character, e.g. attachment;
      // filename="a.zip"; size=10 gives a.zip.
      String fileName = split[1].split(";")[0].trim();
      if (fileName.startsWith("\"")) {
        fileName = fileName.substring(1, fileName.length() - 1);
      }
      // Any path in the name is cut to its last segment, so the file is created directly in the
      // downloads directory.
      int start = fileName.lastIndexOf('/') + 1;
      if (start > 0) {
        fileName = fileName.substring(start);
      }
      // generate destination file
      destination = new LocalFile(downloadDir, fileName);
    }
    return destination;
  }
}
