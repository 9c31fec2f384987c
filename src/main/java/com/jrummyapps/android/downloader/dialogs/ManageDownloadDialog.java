/*
 * Shows the details of one download in a two-column table with a progress bar, and lets the user
 * stop a running download or open the finished file. newInstance stores the download in the
 * arguments, and onCreateDialog reads it and builds the rows through addRow. addRow gives the
 * changing value cells view ids, which the EventBus handlers later look up to refresh progress,
 * the remaining and downloaded text and a destination that was not known at first. The fragment
 * registers in onStart, unregisters in onDestroy and then finishes its host activity.
 */
package com.jrummyapps.android.downloader.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.R;
import com.jrummyapps.android.downloader.events.DownloadCompletedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.util.MimeTypes;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.android.widget.numberprogressbar.NumberProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageDownloadDialog extends DialogFragment {

    private NumberProgressBar progressBar;
    private TableLayout propertiesTable;
    /**
     * Latest snapshot, replaced by each matching event, so the button handler sees the current
     * running state and destination file.
     */
    private Download download;
    // set while the destination row still shows the "unknown" placeholder
    private boolean destinationPending;

    /**
     * Unlike DownloadProgressDialog.show, this only builds the fragment; the caller shows it, as
     * DownloadDialogActivity does.
     */
    public static ManageDownloadDialog newInstance(Download download) {
        ManageDownloadDialog dialog = new ManageDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("download", download);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        download = getArguments().getParcelable("download");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.downloader_dialog_notification_clicked, null);
        progressBar = (NumberProgressBar) view.findViewById(R.id.progress);
        propertiesTable = (TableLayout) view.findViewById(R.id.properties);

        progressBar.setProgress(download.getProgress());

        String destination;
        // Without a destination file yet, the row shows the "unknown" string, and
        // destinationPending lets the first progress event replace it.
        if (download.getDestinationFile() != null) {
            destination = download.getDestinationFile().getAbsolutePath();
        } else {
            destination = getString(R.string.unknown);
            destinationPending = true;
        }

        // A name row is added only when it differs from the file name: "Backup" with "backup.zip"
        // gives both rows, while equal values give only the file row, and TextUtils.equals counts
        // two nulls as equal.
        if (!TextUtils.equals(download.getName(), download.getFileName())) {
            addRow(R.id.name, R.string.name, download.getName());
        }

        // Rows appear in call order, and the ids on the value cells are what the event handlers
        // look up.
        addRow(R.id.file, R.string.file, download.getFileName());
        addRow(R.id.url, R.string.url, download.getUrl().toString());
        addRow(R.id.source, R.string.source, download.getHost());
        addRow(R.id.destination, R.string.destination, destination);
        addRow(R.id.remaining, R.string.remaining, download.getStatusText(getActivity()));
        addRow(R.id.downloaded, R.string.downloaded, download.getDurationText());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.download_manager)
                .setView(view)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A running download is only marked cancelled, since this dialog has no
                        // cancellation handler of its own.
                        if (download.isRunning()) {
                            download.markCancelled();
                        } else {
                            try {
                                LocalFile file = download.getDestinationFile();
                                // The file is offered to any app that views its MIME type; with no
                                // such app, a toast is shown instead.
                                Uri uri = Uri.fromFile(file);
                                String mime = MimeTypes.getInstance().getMimeTypeOfFile(file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, mime);
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.showResToast(R.string.cound_not_find_an_app_to_open_this_file);
                            }
                        }
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment returns to the foreground, and EventBus throws on a
        // second registration, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closing the dialog also closes the activity hosting it, so a host like
        // DownloadDialogActivity does not linger without content.
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCompletedEvent event) {
        // On completion the bar is hidden, the status rows get their final text and the positive
        // button is relabelled for opening the file.
        if (event.download.getId() == download.getId()) {
            download = event.download;
            progressBar.setVisibility(View.INVISIBLE);
            TextView remaining = (TextView) propertiesTable.findViewById(R.id.remaining);
            TextView downloaded = (TextView) propertiesTable.findViewById(R.id.downloaded);
            remaining.setText(event.download.getStatusText(getActivity()));
            downloaded.setText(event.download.getDurationText());

            // getDialog returns the AlertDialog built in onCreateDialog, so the cast holds.
            AlertDialog dialog = (AlertDialog) getDialog();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setText(R.string.open);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {
        if (event.download.getId() == download.getId()) {
            download = event.download;
            progressBar.setProgress(event.download.getProgress());
            TextView remaining = (TextView) propertiesTable.findViewById(R.id.remaining);
            TextView downloaded = (TextView) propertiesTable.findViewById(R.id.downloaded);
            remaining.setText(event.download.getStatusText(getActivity()));
            downloaded.setText(event.download.getDurationText());
            // Filled once, from the first matching progress event, if the destination was unknown
            // at creation.
            if (destinationPending) {
                TextView destination = (TextView) propertiesTable.findViewById(R.id.destination);
                destination.setText(event.download.getDestinationFile().getAbsolutePath());
                destinationPending = false;
            }
        }
    }

    /**
     * Appends a row of a single-line label with a fixed width of 100 dp and a value cell carrying
     * the given id, each with 6 dp of top and bottom padding.
     */
    private void addRow(int id, int key, String value) {
        int highPadding = DisplayUtils.dpToPx(6f);
        int lowPadding = DisplayUtils.dpToPx(6f);
        int keyWidth = DisplayUtils.dpToPx(100f);

        TableRow row = new TableRow(getActivity());
        TextView keyView = new TextView(getActivity());
        keyView.setLayoutParams(new TableRow.LayoutParams(keyWidth, TableRow.LayoutParams.WRAP_CONTENT));
        keyView.setSingleLine(true);
        keyView.setText(key);
        keyView.setPadding(0, highPadding, 0, lowPadding);

        TextView valueView = new TextView(getActivity());
        valueView.setPadding(0, highPadding, 0, lowPadding);
        valueView.setText(value);
        valueView.setId(id);
        row.addView(keyView);
        row.addView(valueView);

        propertiesTable.addView(row);
    }
}
