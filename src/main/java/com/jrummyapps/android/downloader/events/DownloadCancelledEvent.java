package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Carries a cancelled download and its request; DownloadProgressDialog dismisses itself when the
 * download id matches its own.
 */
public class DownloadCancelledEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadCancelledEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }
}
