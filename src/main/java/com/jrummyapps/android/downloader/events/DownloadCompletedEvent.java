package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Posted when a download finishes; alreadyDownloaded shows that the file was already there and was
 * not downloaded again.
 */
public class DownloadCompletedEvent {

    public final DownloadRequest request;
    public final Download download;
    public final boolean alreadyDownloaded;

    /**
     * For a file that was downloaded.
     */
    public DownloadCompletedEvent(DownloadRequest request, Download download) {
        this(request, download, false);
    }

    public DownloadCompletedEvent(DownloadRequest request, Download download, boolean alreadyDownloaded) {
        this.request = request;
        this.download = download;
        this.alreadyDownloaded = alreadyDownloaded;
    }
}
