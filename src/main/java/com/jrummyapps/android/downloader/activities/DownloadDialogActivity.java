/*
 * Opens the manage-download dialog for a download named in the launching intent, either as a
 * parcelled "download" extra or as a "download_request_id" looked up through Downloader. If
 * neither yields a download, the activity finishes at once.
 */
package com.jrummyapps.android.downloader.activities;

import android.app.Activity;
import android.os.Bundle;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.Downloader;
import com.jrummyapps.android.downloader.dialogs.ManageDownloadDialog;
import com.jrummyapps.android.util.ActivityUtils;

public class DownloadDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.onActivityCreated(this);

        Bundle extras = getIntent().getExtras();
        Download download = null;

        // When both extras are present, the parcelled download wins.
        if (extras.containsKey("download")) {
            download = extras.getParcelable("download");
        } else if (extras.containsKey("download_request_id")) {
            download = Downloader.findDownload(extras.getInt("download_request_id", 0));
        }

        // A failed id lookup also ends here, so the activity never stays open without a dialog.
        if (download == null) {
            finish();
        } else {
            ManageDownloadDialog dialog = ManageDownloadDialog.newInstance(download);
            dialog.show(getFragmentManager(), "ManageDownloadDialog");
        }
    }
}
