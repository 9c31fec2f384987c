/*
 * Shows one directory at a time in a list so the user can pick a file, and reports the choice or a
 * cancel to a BrowserListener. loadDirectory saves the scroll place of the directory being left,
 * lists the new one on a background thread, then posts to the main thread to set the title, hand
 * the files to the adapter and restore any saved scroll place. Tapping a directory or the ".." row
 * navigates; tapping a file once highlights it and enables the select button, and tapping the same
 * file again confirms it. currentDir, selectedFile and scrollPositions are shared by these steps.
 */
package com.jrummyapps.android.files.picker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.icons.IconProvider;
import com.jrummyapps.android.files.icons.IconProviders;
import com.jrummyapps.android.files.sort.FileComparator;
import com.jrummyapps.android.permissions.PermissionManager;
import com.jrummyapps.android.res.R;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.ColorUtils;
import com.jrummyapps.android.viewholder.CachedViewHolder;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A view for browsing through files.
 */
@SuppressLint("ViewConstructor")
public class FileBrowserView extends FrameLayout {

  /**
   * onFileSelected comes from the select button or a second tap on the selected file; onCancel
   * comes only from the cancel button.
   */
  public interface BrowserListener {

    void onFileSelected(LocalFile file);

    void onCancel();
  }

  final TextView titleView;
  final JazzyListView listView;

  final FileListAdapter adapter;
  final BrowserListener listener;
  /**
   * Keyed by absolute path; each value holds the first visible row index and that row's top offset
   * in pixels. Entries are never removed, so returning to a directory restores its place.
   */
  final HashMap<String, Integer[]> scrollPositions = new HashMap<String, Integer[]>();

  /**
   * Set on the main thread in loadDirectory and read by the loader thread and the posted runnables
   * when they run, not when the load began.
   */
  LocalFile currentDir;
  /**
   * Null whenever no file is highlighted; it is cleared on every directory change.
   */
  LocalFile selectedFile;

  /**
   * Initialize the view.
   *
   * @param context the context
   * @param listener callback for when a file is selected or canceled
   * @param startingDirectory the initial directory to display
   */
  public FileBrowserView(Context context, BrowserListener listener, LocalFile startingDirectory) {
    super(context);
    this.listener = listener;

    // The layout is attached to this view, so the findViewById calls below must come after it.
    inflate(context, R.layout.dp_sheet, this);

    listView    = (JazzyListView) findViewById(android.R.id.list);
    titleView   = (TextView) findViewById(R.id.title);
    ImageButton addFolderButton  = (ImageButton) findViewById(R.id.add_folder);

    final Button cancelButton = (Button) findViewById(R.id.button_cancel);
    final Button selectButton = (Button) findViewById(R.id.button_select);
    adapter = new FileListAdapter(getContext());

    addFolderButton.setVisibility(INVISIBLE);
    // Stays disabled until a file is highlighted, which keeps selectedFile non-null whenever the
    // button can be pressed.
    selectButton.setEnabled(false);

    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCancel();
      }
    });

    selectButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onFileSelected(selectedFile);
      }
    });

    // currentDir is still null here, so the first load saves no scroll place.
    loadDirectory(startingDirectory);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalFile file = adapter.getFile(position);

        // The ".." row is built as a child of the listed directory, so its parent is that
        // directory and the parent of that is the one to open: from /sdcard/Music, ".." leads to
        // /sdcard. A null result falls back to the root.
        if (file.getName().equals("..")) {
          //noinspection ConstantConditions
          file = file.getParentLocalFile().getParentLocalFile();
          if (file == null) {
            file = new LocalFile("/");
          }
        }

        if (file.isDirectory()) {
          // The old highlight index would point at the wrong row in the new listing; setFiles
          // redraws the list later.
          adapter.setSelectedPosition(-1);
          selectButton.setEnabled(false);
          selectedFile = null;
          loadDirectory(file);
        } else {
          // A second tap on the highlighted file confirms it without needing the select button.
          if (selectedFile != null && selectedFile.equals(file)) {
            listener.onFileSelected(selectedFile);
          } else {
            selectedFile = file;
            adapter.setSelectedPosition(position);
            // Redraws the rows so the highlight moves to the tapped one.
            adapter.notifyDataSetChanged();
            selectButton.setEnabled(true);
          }
        }
      }
    });
  }

  /**
   * Replace the displayed files with the contents of the new directory.
   *
   * @param newDirectory the new directory to load
   */
  private void loadDirectory(LocalFile newDirectory) {
    if (currentDir != null) {
      int firstVisibleIndex = listView.getFirstVisiblePosition();
      Integer[] scrollPos = new Integer[2]; // 0 - visible index, 1 - scroll position
      scrollPos[0] = firstVisibleIndex;
      // The offset of the first row laid out, 0 when none is.
      scrollPos[1] = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
      scrollPositions.put(currentDir.absolutePath, scrollPos);
      // Hidden until the new contents are in and the scroll place is restored, so the old rows are
      // not seen jumping.
      listView.setVisibility(INVISIBLE);
    }

    currentDir = newDirectory;
    // Listing the disk runs on a new thread per load, keeping the main thread free.
    new Thread(new Runnable() {
      @Override
      public void run() {
        LocalFile sourceDirectory = new LocalFile(currentDir);
        final List<LocalFile> files = new ArrayList<LocalFile>();
        if (ExternalStorage.isPrimaryVolume(sourceDirectory) || ExternalStorage.isOnPrimaryStorage(sourceDirectory)) {
          PermissionManager.getInstance().requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        LocalFile[] children = sourceDirectory.listLocalFiles();
        if (children != null) {
          Collections.addAll(files, children);
        }
        // Sorting happens before ".." is inserted, so ".." always stays the first row.
        FileComparator.sort(files, 0, true);
        // The root has no parent, so it gets no ".." row.
        if (sourceDirectory.getParent() != null) {
          files.add(0, new LocalFile(sourceDirectory, ".."));
        }

        // View changes must run on the main thread.
        AppContextHolder.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            titleView.setText(getDisplayPath());
            adapter.setFiles(files);
            // Queued to run after this runnable, so the scroll is set once the adapter holds the
            // new files.
            listView.post(new Runnable() {
              @Override
              public void run() {
                Integer[] scrollPos = scrollPositions.get(currentDir.absolutePath);
                if (scrollPos != null) {
                  // A saved pair of 12 and -40 puts row 12 at the top, scrolled 40 pixels above
                  // the list's edge.
                  listView.setSelectionFromTop(scrollPos[0], scrollPos[1]);
                } else {
                  listView.setSelection(0);
                }
                listView.setVisibility(VISIBLE);
              }
            });
          }

          // A volume root shows only its storage label. A path inside a volume walks up its
          // parents to that volume's root and swaps the root's path for the label: a primary
          // volume at /storage/emulated/0 labelled L turns /storage/emulated/0/Music into L/Music.
          // Any other path is shown whole.
          private String getDisplayPath() {
            String actualPath = currentDir.getAbsolutePath();

            if (ExternalStorage.isPrimaryVolume(currentDir) || ExternalStorage.isRemovableVolume(currentDir)
                || ExternalStorage.isUsbVolume(currentDir)) {
              return ExternalStorage.getStorageLabel(currentDir);
            }

            if (ExternalStorage.isOnPrimaryStorage(currentDir)) {
              File parentFile = currentDir.getParentLocalFile();
              while (parentFile != null) {
                if (ExternalStorage.isPrimaryVolume(parentFile)) {
                  String prefix = ExternalStorage.getStorageLabel(parentFile);
                  return actualPath.replace(parentFile.getAbsolutePath(), prefix);
                }
                parentFile = parentFile.getParentFile();
              }
              return actualPath;
            }

            if (ExternalStorage.isOnSecondaryStorage(currentDir)) {
              File parentFile = currentDir.getParentLocalFile();
              while (parentFile != null) {
                if (ExternalStorage.isRemovableVolume(parentFile)) {
                  String prefix = ExternalStorage.getStorageLabel(parentFile);
                  return actualPath.replace(parentFile.getAbsolutePath(), prefix);
                }
                parentFile = parentFile.getParentFile();
              }
              return actualPath;
            }

            if (ExternalStorage.isMountedUsb(currentDir)) {
              File parentFile = currentDir.getParentLocalFile();
              while (parentFile != null) {
                if (ExternalStorage.isUsbVolume(parentFile)) {
                  String prefix = ExternalStorage.getStorageLabel(parentFile);
                  return actualPath.replace(parentFile.getAbsolutePath(), prefix);
                }
                parentFile = parentFile.getParentFile();
              }
              return actualPath;
            }

            return actualPath;
          }
        });
      }
    }).start();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The adapter is attached only once the view is in a window; files handed to it before then
    // are still kept and shown.
    listView.setAdapter(adapter);
  }

  private static final class FileListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Shared with every other caller, so rows with the same icon resource may receive the same
     * cached drawable.
     */
    private final IconProvider iconProvider = IconProviders.getInstance().getProvider();
    private final List<LocalFile> files = new ArrayList<>();

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    FileListAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies into its own list, so later changes to the caller's list do not reach the adapter.
     */
    public void setFiles(List<LocalFile> files) {
      this.files.clear();
      this.files.addAll(files);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return files.size();
    }

    @Override
    public Object getItem(int position) {
      return getFile(position);
    }

    public LocalFile getFile(int position) {
      return files.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CachedViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dp_list_item_iconic, parent, false);
        holder = new CachedViewHolder(convertView);
      } else {
        // Relies on the holder that a recycled row carries in its tag.
        holder = (CachedViewHolder) convertView.getTag();
      }

      // Recycled rows may carry an old highlight, so every non-selected row is reset to a
      // transparent background.
      if (position == selectedPosition) {
        float alpha = 0.85F;
        int accentColor = ThemeManager.getInstance(parent.getContext()).getAccentColor();
        int color = ColorUtils.adjustAlpha(accentColor, alpha);
        convertView.setBackgroundColor(color);
      } else {
        convertView.setBackgroundColor(0);
      }

      LocalFile file = files.get(position);

      holder.setText(R.id.title, file.getName());
      holder.findImageView(R.id.image).setImageDrawable(iconProvider.getIcon(file));

      return convertView;
    }

    /**
     * Does not redraw by itself; callers call notifyDataSetChanged or setFiles afterwards.
     */
    public void setSelectedPosition(int position) {
      this.selectedPosition = position;
    }
  }
}
