package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Carries a removed download and its request; DownloadProgressDialog closes on a matching id and
 * reports neither completion nor cancellation.
 */
public class DownloadRemovedEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadRemovedEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }
}
