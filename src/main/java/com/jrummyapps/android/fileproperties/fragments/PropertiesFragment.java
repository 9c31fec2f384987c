/*
 * Shows a file's properties page: a pie chart splitting the volume into this file's size, free
 * space and other used space, plus two tables of label/value rows. onViewCreated starts DiskUsage
 * and FileInformation and, for a directory, a FileScanTask; their results and scan progress arrive
 * as EventBus events, are matched by file, and are stored in diskUsage, fileInformation and the
 * scanned fields before the matching views are redrawn. Events can come in any order, so each
 * handler folds in what earlier ones left behind: the scanned size overrides DiskUsage.fileSize,
 * and size and count rows are put into the basic info whenever the table has no views for them.
 * diskUsage and fileInformation are saved as Parcelables and restored before the view is filled.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jrummyapps.android.charts.ChartSlice;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.drawables.CircleIconDrawable;
import com.jrummyapps.android.drawables.TextDrawable;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.DiskUsage;
import com.jrummyapps.android.fileproperties.tasks.FileInformation;
import com.jrummyapps.android.fileproperties.tasks.FileScanTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.fragments.ThemedFragment;
import com.jrummyapps.android.util.ColorUtils;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PropertiesFragment extends ThemedFragment {

    private LocalFile file;
    private PieChart pieChart;
    /**
     * Kept so that later updates change the slice values in place instead of adding more slices to
     * the chart.
     */
    private ChartSlice itemSlice;
    private ChartSlice freeSlice;
    private ChartSlice usedSlice;
    private TextView itemText;
    private TextView freeText;
    private TextView usedText;

    /**
     * Value views of the table rows whose labels are the size, folders and files strings;
     * populateTable captures them, and they stay null until such rows are shown.
     */
    @Nullable
    private TextView sizeText;
    @Nullable
    private TextView folderCountText;
    @Nullable
    private TextView fileCountText;

    private String description;
    private TableLayout propertiesTable;
    private TableLayout fileInfoTable;
    private SimpleDivider divider;

    /**
     * Set only when a directory scan is started on a fresh create, and cleared when its final
     * result arrives.
     */
    @Nullable
    private FileScanTask sizeTask;

    @Nullable
    private DiskUsage diskUsage;

    @Nullable
    private FileInformation fileInformation;

    /** The size scan's latest total and counts; the size is -1 until the scan reports. */
    private long scannedSize = -1;
    private int scannedFiles;
    private int scannedFolders;

    /**
     * The description is optional; when it is not empty it becomes the first row of the detailed
     * table.
     */
    public static PropertiesFragment newInstance(LocalFile file, String description) {
        PropertiesFragment fragment = new PropertiesFragment();
        Bundle args = new Bundle();
        args.putParcelable("file", file);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling only when the Activity is finishing lets the scan keep running through a
        // configuration change; its events are matched by file equality, so the recreated fragment
        // can still receive them.
        if (getActivity() != null
                && getActivity().isFinishing()
                && sizeTask != null) {
            // if the Activity is finishing and the size task is still set, cancel it now
            sizeTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fileproperties__fragment_properties, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs first so that diskUsage and fileInformation are already set by the checks further
        // down, which draw them straight away.
        restoreState(savedInstanceState);

        description = getArguments().getString("description", null);
        file = getArguments().getParcelable("file");

        ObservableScrollView rootLayout = (ObservableScrollView) view.findViewById(R.id.layout_fileproperties);
        pieChart = (PieChart) view.findViewById(R.id.piechart);
        itemText = (TextView) view.findViewById(R.id.text_item);
        freeText = (TextView) view.findViewById(R.id.text_free);
        usedText = (TextView) view.findViewById(R.id.text_used);
        propertiesTable = (TableLayout) view.findViewById(R.id.table_properties);
        fileInfoTable = (TableLayout) view.findViewById(R.id.table_file_information);
        divider = (SimpleDivider) view.findViewById(R.id.divider_file_information);

        MaterialViewPagerHelper.registerScrollView(getActivity(), rootLayout, null);

        // A view made again (the pager bringing this page back) has a new, empty chart, so the
        // slices are made again for it.
        itemSlice = freeSlice = usedSlice = null;

        // Tasks start only on a fresh create; after a recreation the restored Parcelables stand in
        // for their results, and no new scan is started.
        if (savedInstanceState == null) {
            new DiskUsage(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (file.isDirectory()) {
                sizeTask = new FileScanTask(file);
                sizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if (diskUsage != null) {
            updateDiskUsageChart();
        }

        if (fileInformation != null) {
            populateTable(propertiesTable, fileInformation.basicInfo);
            populateTable(fileInfoTable, fileInformation.detailedInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("disk-usage", diskUsage);
        outState.putParcelable("file-information", fileInformation);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            diskUsage = savedInstanceState.getParcelable("disk-usage");
            fileInformation = savedInstanceState.getParcelable("file-information");
        }
    }

    /**
     * If the scan has already reported, for example 5 MB, that total replaces the fileSize carried
     * by this result before the chart is drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiskUsage diskUsage) {
        if (file.equals(diskUsage.file)) {
            if (scannedSize != -1) {
                // The size scan reported first; its total is the folder's size.
                diskUsage.fileSize = scannedSize;
            }
            this.diskUsage = diskUsage;
            updateDiskUsageChart();
        }
    }

    @MainThread
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileInformation fileInformation) {
        if (file.equals(fileInformation.file)) {
            if (!TextUtils.isEmpty(description)) {
                // Added at index 0, so the description always heads the detailed table.
                fileInformation.detailedInfo.add(0, new FileMeta(R.string.description, description));
            }
            this.fileInformation = fileInformation;
            populateTable(propertiesTable, fileInformation.basicInfo);
            populateTable(fileInfoTable, fileInformation.detailedInfo);
            if (scannedSize != -1) {
                // New information (a reload, or one that came after the scan reported) has no
                // size and count rows: they are added to it, and the replaced table's views let go.
                sizeText = folderCountText = fileCountText = null;
                updateSizeCounts(scannedSize, scannedFiles, scannedFolders);
            }
        }
    }

    @MainThread
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileScanTask.FileScanProgress pulse) {
        if (file.equals(pulse.file)) {
            // The disk-usage result may come after the first scan progress event; diskUsage is
            // null until then, and takes the scanned size when it comes.
            if (diskUsage != null) {
                diskUsage.fileSize = pulse.totalSize;
            }
            // The counts are stored and shown first, then the chart is redrawn with the new item
            // size.
            updateSizeCounts(pulse.totalSize, pulse.files, pulse.directories);
            updateDiskUsageChart();
        }
    }

    @MainThread
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileScanTask.FileScanResult result) {
        if (file.equals(result.root)) {
            // Cleared so that onDestroy does not try to cancel a scan that has already finished.
            sizeTask = null;
            if (diskUsage != null) {
                diskUsage.fileSize = result.totalSize;
            }
            updateSizeCounts(result.totalSize, result.fileCount, result.directoryCount);
            updateDiskUsageChart();
        }
    }

    /**
     * Clears the file's cached metadata and starts a new FileInformation; its result comes back
     * through onEvent(FileInformation), which rebuilds both tables and puts the scanned size rows
     * back.
     */
    public void reloadFileInformation() {
        file.getMetadata().clear();
        new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Populate the given table from a list of label/value entries.
     *
     * @param tableLayout The <code>TableLayout</code> to populate.
     * @param metas       The <code>List</code> of label/value entries.
     */
    @MainThread
    private boolean populateTable(TableLayout tableLayout, List<FileMeta> metas) {
        // Entries with empty values are removed from the passed list itself, so the caller's list,
        // such as fileInformation.basicInfo, shrinks too; a null list, or one left empty, returns
        // false and leaves the table untouched.
        if (metas == null) {
            return false;
        }

        Iterator<FileMeta> iterator = metas.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(iterator.next().value)) {
                iterator.remove();
            }
        }
        if (metas.isEmpty()) {
            return false;
        }

        // The table is rebuilt from scratch on every call, which is why the captured size and
        // count views must be taken again below.
        tableLayout.removeAllViews();

        // The label column has a fixed width of 120dp and single-line text; the values get left
        // padding to separate them from it.
        final int labelWidth = DisplayUtils.dpToPx(120);
        final int labelPaddingLeft = 0;
        final int labelPaddingTop = DisplayUtils.dpToPx(6);

        final int valuePaddingLeft = DisplayUtils.dpToPx(16);
        final int valuePaddingTop = DisplayUtils.dpToPx(6);

        for (FileMeta fileMeta : metas) {
            // table row
            TableRow row = new TableRow(getActivity());

            // table label (key)
            TextView label = new TextView(getActivity());
            label.setLayoutParams(new TableRow.LayoutParams(labelWidth, TableRow.LayoutParams.WRAP_CONTENT));
            label.setSingleLine(true);
            label.setText(fileMeta.originalLabel);
            label.setPadding(labelPaddingLeft, labelPaddingTop, 0, labelPaddingTop);
            row.addView(label);

            // table value
            TextView value = new TextView(getActivity());
            value.setPadding(valuePaddingLeft, valuePaddingTop, 0, valuePaddingTop);
            value.setText(Html.fromHtml(fileMeta.value));
            row.addView(value);

            tableLayout.addView(row);

            // Rows are recognised by comparing their label with the string resources; if two rows
            // share a label, the later row's view is the one kept.
            if (fileMeta.originalLabel.equals(getString(R.string.size))) {
                sizeText = value;
            } else if (fileMeta.originalLabel.equals(getString(R.string.folders))) {
                folderCountText = value;
            } else if (fileMeta.originalLabel.equals(getString(R.string.files))) {
                fileCountText = value;
            }
        }

        // Tables stay hidden until their first successful fill, and the divider appears only
        // together with the file information table.
        if (tableLayout.getVisibility() != View.VISIBLE) {
            tableLayout.setVisibility(View.VISIBLE);
            if (tableLayout == fileInfoTable) {
                divider.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    @MainThread
    private void updateSizeCounts(long size, int files, int folders) {
        // Stored before anything is shown, so that a FileInformation arriving later can still add
        // these rows.
        scannedSize = size;
        scannedFiles = files;
        scannedFolders = folders;
        // With all three views present the texts are updated in place; otherwise, once information
        // exists, three rows are inserted into basicInfo and the table is rebuilt, which captures
        // the new views for the next update.
        if (sizeText != null && fileCountText != null && folderCountText != null) {
            sizeText.setText(Formatter.formatFileSize(getActivity(), size));
            fileCountText.setText(NumberFormat.getInstance().format(files));
            folderCountText.setText(NumberFormat.getInstance().format(folders));
        } else if (fileInformation != null) {

            int index = 0;
            // Finds where the inode row is; for [name, path, inode] the index is 2, so size, files
            // and folders land at 2, 3 and 4 and inode moves to 5. With no inode row the index
            // equals the list size and the rows are appended.
            for (FileMeta fileMeta : fileInformation.basicInfo) {
                if (fileMeta.originalLabel.equals(getString(R.string.inode))) {
                    break;
                }
                index++;
            }

            fileInformation.basicInfo.add(index, new FileMeta(R.string.size, Formatter.formatFileSize(getActivity(), size)));
            fileInformation.basicInfo.add(index + 1, new FileMeta(R.string.files, NumberFormat.getInstance().format(files)));
            fileInformation.basicInfo.add(index + 2, new FileMeta(R.string.folders, NumberFormat.getInstance().format(folders)));
            populateTable(propertiesTable, fileInformation.basicInfo);
        }
    }

    @MainThread
    private void updateDiskUsageChart() {
        // A progress event can arrive before disk usage does, so drawing waits until a DiskUsage
        // result is present.
        if (diskUsage == null) {
            Log.d("FilePropertiesFragment", "updateDiskUsagePieChart() called when disk usage isn't ready");
            return;
        }

        ThemeManager themeManager = getThemeManager();

        int primaryColor = themeManager.getPrimaryColor();
        int freeSpaceColor = themeManager.getAccentColor();
        int usedSpaceColor = themeManager.getSecondaryColor();

        // When the primary and accent colors are the same, the primary is shifted so that the item
        // and free slices can be told apart.
        if (primaryColor == freeSpaceColor) {
            primaryColor = ColorUtils.shiftColor(primaryColor);
        }

        // Existing slices are changed in place and the chart refreshed; after the view is rebuilt
        // the slices were nulled, so new ones are added to the new chart.
        if (itemSlice != null && freeSlice != null && usedSlice != null) {
            itemSlice.setValue(diskUsage.fileSize);
            freeSlice.setValue(diskUsage.freeBytes);
            // The other slice is used space minus this file, for example 10 GB used with a 2 GB
            // file gives 8 GB.
            usedSlice.setValue(diskUsage.usedBytes - diskUsage.fileSize);
            pieChart.refresh();
        } else {
            itemSlice = new ChartSlice(diskUsage.fileSize, primaryColor);
            freeSlice = new ChartSlice(diskUsage.freeBytes, freeSpaceColor);
            usedSlice = new ChartSlice(diskUsage.usedBytes - diskUsage.fileSize, usedSpaceColor);
            pieChart.addSlice(itemSlice);
            pieChart.addSlice(freeSlice);
            pieChart.addSlice(usedSlice);
        }

        itemText.setText(Html.fromHtml("<strong>" + getString(R.string.file_size) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.fileSize) + "</small>"));
        freeText.setText(Html.fromHtml("<strong>" + getString(R.string.free) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.freeBytes) + "</small>"));
        usedText.setText(Html.fromHtml("<strong>" + getString(R.string.other) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.usedBytes - diskUsage.fileSize) + "</small>"));

        Drawable itemDrawable = new CircleIconDrawable(new TextDrawable(getActivity(),
                formatPercent(diskUsage.fileSize, diskUsage.totalBytes)).setBackgroundColor(Color.TRANSPARENT), primaryColor);
        Drawable freeDrawable = new CircleIconDrawable(new TextDrawable(getActivity(),
                formatPercent(diskUsage.freeBytes, diskUsage.totalBytes)).setBackgroundColor(Color.TRANSPARENT), freeSpaceColor);
        // The other percentage is total minus free minus the file; for 32 GB total, 12 GB free and
        // a 2 GB file that is 18 GB, shown as 56%.
        Drawable usedDrawable = new CircleIconDrawable(new TextDrawable(getActivity(),
                formatPercent(diskUsage.totalBytes - diskUsage.freeBytes - diskUsage.fileSize,
                        diskUsage.totalBytes)).setBackgroundColor(Color.TRANSPARENT), usedSpaceColor);

        int iconSize = DisplayUtils.dpToPx(32);
        itemDrawable.setBounds(0, 0, iconSize, iconSize);
        freeDrawable.setBounds(0, 0, iconSize, iconSize);
        usedDrawable.setBounds(0, 0, iconSize, iconSize);

        itemText.setCompoundDrawables(itemDrawable, null, null, null);
        freeText.setCompoundDrawables(freeDrawable, null, null, null);
        usedText.setCompoundDrawables(usedDrawable, null, null, null);
    }

    /**
     * A zero total gives "0%". A non-zero share below one percent gives "< 1%". Any other share is
     * truncated toward zero, so 1 of 3 gives 33%. Locale.ENGLISH keeps the digits the same on
     * every device.
     */
    private String formatPercent(long num, long total) {
        if (total == 0) {
            return "0%";
        }
        float percentage = 1.0f * num / total;
        if (num != 0 && percentage < 0.01f) {
            return "< 1%";
        }

        return String.format(Locale.ENGLISH, "%d%%", (int) (percentage * 100f));
    }

}
