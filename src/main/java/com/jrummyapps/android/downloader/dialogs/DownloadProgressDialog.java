/*
 * Shows a progress dialog for one download that the user cannot dismiss, and keeps it current from
 * EventBus events. The fragment subscribes in onCreate and unsubscribes in onDestroy, and
 * onCreateDialog reads the download from the "download" argument. Each event handler ignores other
 * download ids, replaces the stored snapshot and refreshes the views. Completion, cancellation or
 * removal dismisses the dialog, and the outcome is reported to the host activity when it
 * implements DownloadDialogListener.
 */
package com.jrummyapps.android.downloader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.R;
import com.jrummyapps.android.downloader.events.DownloadCancelledEvent;
import com.jrummyapps.android.downloader.events.DownloadCompletedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadRemovedEvent;
import com.jrummyapps.android.widget.numberprogressbar.NumberProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadProgressDialog extends DialogFragment {

    /**
     * Static and shared by all instances; it formats hour and minute with an English AM/PM marker,
     * so 15:07 becomes "3:07 PM".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    private TextView fileNameView;
    private NumberProgressBar progressBar;
    private TextView timeView;
    private TextView remainingView;
    /**
     * Latest snapshot of the download; it stays null until onCreateDialog reads the arguments, and
     * every event handler checks it before matching ids.
     */
    private Download download;
    // set when neither a name nor a destination file was known at creation
    private boolean fileNameMissing;

    /**
     * Puts the download in the fragment arguments, which the framework keeps across re-creation,
     * then shows the dialog under a fixed tag.
     */
    public static void show(Activity activity, Download download) {
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("download", download);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "DownloadProgressDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onCreateDialog builds the views; events arriving in between
        // are skipped by the handlers' null check on download.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        download = getArguments().getParcelable("download");

        View view = getActivity().getLayoutInflater().inflate(R.layout.downloader_progress_dialog, null);
        TextView statusView = (TextView) view.findViewById(R.id.status);
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        progressBar = (NumberProgressBar) view.findViewById(R.id.progress);
        timeView = (TextView) view.findViewById(R.id.time);
        remainingView = (TextView) view.findViewById(R.id.time_remaining);

        // With a maximum of 100, the progress value is read on a 0 to 100 scale.
        progressBar.setMax(100);
        progressBar.setProgress(download.getProgress());

        // The display name comes first, then the destination file's name; if neither is known, the
        // field stays blank and fileNameMissing lets a later progress event fill it.
        if (!TextUtils.isEmpty(download.getName())) {
            fileNameView.setText(download.getName());
        } else if (download.getDestinationFile() != null) {
            fileNameView.setText(download.getDestinationFile().getName());
        } else {
            fileNameMissing = true;
        }

        // At creation the clock shows the current time; progress events later replace it with the
        // download's start time.
        timeView.setText(timeFormat.format(new Date()));
        statusView.setText(download.getHost());

        String downloadedText = download.getDurationText();
        String remaining = download.getStatusText(getActivity());
        // The two texts are joined only when neither equals the "not available" string, so an
        // unknown value leaves the line blank rather than half filled.
        if (!downloadedText.equals(getString(R.string.na)) && !remaining.equals(getString(R.string.na))) {
            remainingView.setText(downloadedText + " " + remaining);
        }

        // Back presses and outside touches are ignored; the dialog closes only through its button
        // or the terminal events.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.in_progress)
                .setCancelable(false)
                .setView(view)
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only marks the download cancelled; AlertDialog itself closes the dialog
                        // on the button press.
                        download.markCancelled();
                    }
                })
                .create();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {
        // Events for other downloads are ignored by comparing ids.
        if (download != null && download.getId() == event.download.getId()) {
            download = event.download;
            // Fills the name once, on the first event that brings a destination file, and still
            // prefers the display name as at creation.
            if (fileNameMissing && download.getDestinationFile() != null) {
                if (!TextUtils.isEmpty(download.getName())) {
                    fileNameView.setText(download.getName());
                } else {
                    fileNameView.setText(download.getDestinationFile().getName());
                }
                fileNameMissing = false;
            }

            progressBar.setProgress(event.download.getProgress());
            timeView.setText(timeFormat.format(event.download.getStartTime()));
            String downloadedText = event.download.getDurationText();
            String remaining = event.download.getStatusText(getActivity());
            if (!downloadedText.equals("N/A") && !remaining.equals("N/A")) {
                remainingView.setText(downloadedText + " " + remaining);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCompletedEvent event) {
        // Reports complete=true, cancelled=false to the host before dismissing.
        if (download != null && download.getId() == event.download.getId()) {
            download = event.download;
            if (getActivity() instanceof DownloadDialogListener) {
                ((DownloadDialogListener) getActivity()).onDownloadChanged(download, true, false);
            }
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCancelledEvent event) {
        if (download != null && download.getId() == event.download.getId()) {
            download = event.download;
            if (getActivity() instanceof DownloadDialogListener) {
                ((DownloadDialogListener) getActivity()).onDownloadChanged(download, false, true);
            }
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadRemovedEvent event) {
        if (download != null && download.getId() == event.download.getId()) {
            download = event.download;
            if (getActivity() instanceof DownloadDialogListener) {
                ((DownloadDialogListener) getActivity()).onDownloadChanged(download, false, false);
            }
            dismiss();
        }
    }

    /**
     * Implemented by the host activity to learn how the dialog ended: completion passes (true,
     * false), cancellation (false, true) and removal (false, false).
     */
    public interface DownloadDialogListener {

        void onDownloadChanged(Download download, boolean complete, boolean cancelled);
    }
}
