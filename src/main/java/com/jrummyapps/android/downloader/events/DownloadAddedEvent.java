package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Carries a newly added download together with the request it belongs to, posted for EventBus
 * subscribers.
 */
public class DownloadAddedEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadAddedEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }
}
