package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Posted when a download finishes; notifyUser shows whether the user should be alerted.
 */
public class DownloadCompletedEvent {

    public final DownloadRequest request;
    public final Download download;
    public final boolean notifyUser;

    /**
     * Defaults to not notifying the user.
     */
    public DownloadCompletedEvent(DownloadRequest request, Download download) {
        this(request, download, false);
    }

    public DownloadCompletedEvent(DownloadRequest request, Download download, boolean notifyUser) {
        this.request = request;
        this.download = download;
        this.notifyUser = notifyUser;
    }
}
