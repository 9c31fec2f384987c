package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Carries the latest snapshot of a running download with its request; both dialogs refresh their
 * views from it.
 */
public class DownloadProgressEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadProgressEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }
}
