package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Posted when every download of a request has been handled, whatever its outcome.
 */
public class DownloadRequestFinishedEvent {

    /**
     * The request whose downloads are all handled, whether or not they succeeded.
     */
    public final DownloadRequest request;

    public DownloadRequestFinishedEvent(DownloadRequest request) {
        this.request = request;
    }
}
