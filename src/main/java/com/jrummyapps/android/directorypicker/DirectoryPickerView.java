/*
 * Lists the subdirectories of one folder and lets the user move up and down the tree, create a
 * folder and pick the current one. Every move goes through loadDirectory, which lists and sorts
 * child directories on a thread pool. Back on the main thread, it sets currentDirectory, fills the
 * title and adapter, and restores the scroll offset remembered for that path. The buttons only
 * forward to the PickerCallback held in listener. New folder names arrive as NewFolderEvent on the
 * event bus; each folder is created off the main thread and then opened.
 */
package com.jrummyapps.android.directorypicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import androidx.core.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jrummyapps.android.files.FileUtils;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.sort.FileComparator;
import com.jrummyapps.android.permissions.PermissionManager;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.viewholder.ViewHolder;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class DirectoryPickerView extends FrameLayout {

    final PickerCallback listener;
    final TextView titleView;
    final ThemeManager settings;
    final JazzyListView listView;
    final FileListAdapter adapter;
    /**
     * Maps a directory path to its first visible row and that row's top offset. The entry is saved
     * when the directory is left, so returning to it lands at the same place.
     */
    final HashMap<String, Integer[]> scrollPositions = new HashMap<>();

    /**
     * Null until the first loadDirectory finishes on the main thread; it always names the
     * directory whose contents are shown.
     */
    LocalFile currentDirectory;

    public DirectoryPickerView(Context context, PickerCallback listener, LocalFile directory) {
        super(context);
        this.listener = listener;
        // Inflates dp_sheet into this view, so the lookups below search that layout.
        inflate(context, R.layout.dp_sheet, this);

        listView = (JazzyListView) findViewById(android.R.id.list);
        titleView = (TextView) findViewById(R.id.title);
        ImageButton addFolderButton = (ImageButton) findViewById(R.id.add_folder);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        Button selectButton = (Button) findViewById(R.id.button_select);

        settings = ThemeManager.getInstance(context);
        adapter = new FileListAdapter(settings);

        addFolderButton.setColorFilter(settings.getButtonIconColor());
        addFolderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectoryPickerView.this.listener.onAddFolder(currentDirectory);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectoryPickerView.this.listener.onCancel();
            }
        });
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectoryPickerView.this.listener.onSelect(currentDirectory);
            }
        });
        // Long press shows the button's label as a toast next to it
        addFolderButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int[] loc = new int[2];
                Rect rect = new Rect();
                v.getLocationOnScreen(loc);
                v.getWindowVisibleDisplayFrame(rect);
                Context context = getContext();
                int w = v.getWidth();
                int h = v.getHeight();
                int midy = loc[1] + h / 2;
                // For a left-to-right layout the center x is turned into a distance from the right
                // edge, because the Gravity.END offset counts from the end. Example: on a 1080 px
                // wide screen, a button centered at 1000 gives an offset of 80.
                int midx = loc[0] + w / 2;
                if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_LTR) {
                    midx = context.getResources().getDisplayMetrics().widthPixels - midx;
                }
                Toast t = Toast.makeText(context,
                                        getContext().getString(R.string.new_folder),
                                        Toast.LENGTH_SHORT);
                // When the button's center lies within the visible frame's height, the toast goes
                // just below the button, offset by the button's bottom minus the frame top.
                // Otherwise it is centered at the bottom and raised by the button's height.
                if (midy < rect.height()) {
                    t.setGravity(Gravity.TOP | Gravity.END, midx,
                                 loc[1] + h - rect.top);
                } else {
                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, h);
                }
                t.show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // The list view only gets its adapter in onAttachedToWindow; the loaded rows appear once
        // the view is attached.
        loadDirectory(directory);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalFile f = adapter.getFile(position);
                // The ".." row is LocalFile(dir, ".."), whose parent is dir itself, so two parent
                // steps reach dir's parent. Example: /sdcard/Music/.. goes to /sdcard/Music and
                // then to /sdcard. A null result falls back to "/".
                if (f.getName().equals("..")) {
                    f = f.getParentLocalFile().getParentLocalFile();
                    if (f == null) {
                        f = new LocalFile("/");
                    }
                }
                loadDirectory(f);
            }
        });
    }

    /**
     * Each call starts its own task on the parallel thread pool. When calls overlap, their tasks
     * can finish in any order, and the last to finish decides what is shown.
     */
    void loadDirectory(final LocalFile directory) {
        new AsyncTask<LocalFile, Void, List<LocalFile>>() {
            @Override
            protected List<LocalFile> doInBackground(LocalFile... params) {
                // currentDirectory stays the shown directory until onPostExecute, on the main
                // thread, shows this one.
                LocalFile dir = new LocalFile(params[0]);

                // Write permission is requested when the directory is the primary storage root or
                // lies on it.
                if (ExternalStorage.isPrimaryStorage(dir) || ExternalStorage.isOnPrimaryStorage(dir)) {
                    PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                List<LocalFile> items = new ArrayList<>();
                LocalFile[] children = dir.listLocalFiles();
                // An unreadable directory yields no children, leaving only the ".." row, or an
                // empty list at the root.
                if (children != null) {
                    for (LocalFile file : children) {
                        if (file.isDirectory()) {
                            items.add(file);
                        }
                    }
                }
                // Sorting happens before ".." is inserted, so that row always stays first.
                FileComparator.sort(items, 0, true);
                // The root "/" has no parent and so gets no ".." row.
                if (dir.getParent() != null) {
                    items.add(0, new LocalFile(dir, ".."));
                }
                return items;
            }

            @Override
            protected void onPreExecute() {
                // Saves the scroll position of the directory being left; the first load has
                // nothing to save. The list stays hidden until showFiles has restored the new
                // position, so the jump is never seen.
                if (currentDirectory != null) {
                    Integer[] pos = {listView.getFirstVisiblePosition(),
                                     listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0};
                    scrollPositions.put(currentDirectory.path, pos);
                    listView.setVisibility(INVISIBLE);
                }
            }

            @Override
            protected void onPostExecute(List<LocalFile> localFiles) {
                currentDirectory = directory;
                showFiles(localFiles);
            }

            protected void showFiles(List<LocalFile> files) {
                titleView.setText(getTitle());
                adapter.replaceItems(files);
                // Posted so that it runs after the adapter change is laid out; a path seen for the
                // first time starts at the top.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        Integer[] pos = scrollPositions.get(currentDirectory.path);
                        if (pos != null) {
                            listView.setSelectionFromTop(pos[0], pos[1]);
                        } else {
                            listView.setSelection(0);
                        }
                        listView.setVisibility(VISIBLE);
                    }
                });
            }

            // Shows the storage root of the path by its display name
            String getTitle() {
                String title = currentDirectory.getAbsolutePath();
                if (ExternalStorage.isPrimaryStorage(currentDirectory) ||
                        ExternalStorage.isSecondaryStorage(currentDirectory) ||
                        ExternalStorage.isTertiaryStorage(currentDirectory)) {
                    title = ExternalStorage.getDisplayName(currentDirectory);
                } else {
                    // Walks up from the parent to the storage root and swaps that root's path
                    // prefix for its display name. Example: /storage/emulated/0/Download under
                    // root /storage/emulated/0 becomes the display name followed by /Download.
                    // Primary, secondary and tertiary are tried in that order, and the first match
                    // returns.
                    if (ExternalStorage.isOnPrimaryStorage(currentDirectory)) {
                        File file = currentDirectory.getParentLocalFile();
                        for (; file != null; file = file.getParentFile()) {
                            if (ExternalStorage.isPrimaryStorage(file)) {
                                String replacement = ExternalStorage.getDisplayName(file);
                                return title.replace(file.getAbsolutePath(), replacement);
                            }
                        }
                    }
                    if (ExternalStorage.isOnSecondaryStorage(currentDirectory)) {
                        File file = currentDirectory.getParentLocalFile();
                        for (; file != null; file = file.getParentFile()) {
                            if (ExternalStorage.isSecondaryStorage(file)) {
                                String replacement = ExternalStorage.getDisplayName(file);
                                return title.replace(file.getAbsolutePath(), replacement);
                            }
                        }
                    }
                    if (ExternalStorage.isOnTertiaryStorage(currentDirectory)) {
                        File file = currentDirectory.getParentLocalFile();
                        for (; file != null; file = file.getParentFile()) {
                            if (ExternalStorage.isTertiaryStorage(file)) {
                                String replacement = ExternalStorage.getDisplayName(file);
                                return title.replace(file.getAbsolutePath(), replacement);
                            }
                        }
                    }
                }
                return title;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, directory);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter is attached here rather than in the constructor.
        listView.setAdapter(adapter);
    }

    /**
     * Runs on the main thread, and the name is resolved against the directory shown when the event
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewFolderDialog.NewFolderEvent event) {
        final LocalFile target = new LocalFile(currentDirectory, event.name);
        new AsyncTask<LocalFile, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(LocalFile... params) {
                return perform(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onResult(result);
            }

            protected Boolean perform(LocalFile... params) {
                return FileUtils.createDirectory(params[0]);
            }

            protected void onResult(Boolean success) {
                // On success the new folder is opened. On failure the listing stays as it was and
                // no message is shown.
                if (success) {
                    loadDirectory(target);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target);
    }


    public interface PickerCallback {
        void onAddFolder(LocalFile currentDirectory);

        void onSelect(LocalFile file);

        void onCancel();
    }


    /**
     * Holds the directories from the latest finished load, with ".." first when the directory has
     * a parent.
     */
    private static final class FileListAdapter extends BaseAdapter {

        private final List<LocalFile> items = new ArrayList<>();
        private final ThemeManager settings;

        @Override
        public Object getItem(int position){
            return getFile(position);
        }

        FileListAdapter(ThemeManager settings) {
            this.settings = settings;
        }

        /**
         * Copies into its own list so that later changes to the passed list do not reach the
         * adapter, then refreshes the list view.
         */
        private void replaceItems(List<LocalFile> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public LocalFile getFile(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Every row is a folder, so the icon and tint are set once per inflated row. Recycled
            // rows, read back from the tag, only get a new title.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dp_list_item_iconic, parent, false);
                holder = new ViewHolder(convertView);
                ImageView imageView = holder.getImageView(R.id.image);
                imageView.setImageResource(R.drawable.ic_folder_white_24dp);
                imageView.setColorFilter(settings.getListIconColor());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File file = items.get(position);
            holder.setText(R.id.title, file.getName());
            return convertView;
        }
    }
}
