package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Posted when a download is requested, before any download object exists.
 */
public class DownloadRequestedEvent {

    public final DownloadRequest request;

    public DownloadRequestedEvent(DownloadRequest request) {
        this.request = request;
    }
}
