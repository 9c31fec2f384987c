/*
 * Offers a short list of file types so that a file can be opened as if it had that MIME type. A
 * static block creates one empty file per type in the app's cache directory, and each row uses its
 * file to get an icon from FileIconManager. The dialog reads its target file from its arguments,
 * so it is meant to be created with newInstance. A tapped row is sent to the host activity when
 * that activity implements OnTypeChosen; otherwise it goes to OpenWithDialog with the chosen MIME
 * type.
 */
package com.jrummyapps.android.files.chooser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.icons.FileIconManager;
import com.jrummyapps.android.res.R;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.view.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpenAsDialog extends DialogFragment {

  private static final List<FileTypeEntry> handlers = new ArrayList<>();

  static {
    File cacheDir = App.getContext().getCacheDir();
    LocalFile image = new LocalFile(cacheDir, "temp.jpg");
    LocalFile music = new LocalFile(cacheDir, "temp.mp3");
    LocalFile video = new LocalFile(cacheDir, "temp.mp4");
    LocalFile text = new LocalFile(cacheDir, "temp.odf");
    LocalFile archive = new LocalFile(cacheDir, "temp.zip");
    LocalFile raw = new LocalFile(cacheDir, "temp.unknown");

    handlers.add(new FileTypeEntry("image/*", R.string.image, image));
    handlers.add(new FileTypeEntry("audio/*", R.string.music, music));
    handlers.add(new FileTypeEntry("video/*", R.string.video, video));
    handlers.add(new FileTypeEntry("text/*", R.string.text, text));
    handlers.add(new FileTypeEntry("application/zip", R.string.archive, archive));
    handlers.add(new FileTypeEntry("*/*", R.string.any, raw));

    // createNewFile returns false for a file that already exists. An IOException is swallowed, so
    // a file that cannot be created does not stop the class from loading.
    for (FileTypeEntry handler : handlers) {
      try {
        //noinspection ResultOfMethodCallIgnored
        handler.file.createNewFile();
      } catch (IOException ignored) {
      }
    }
  }public interface OnTypeChosen {

    /**
     * Called with the original file and the chosen MIME type; the dialog dismisses itself right
     * after.
     */
    void onChosen(File file, String mimeType);
  }

  public static OpenAsDialog newInstance(LocalFile file) {
    OpenAsDialog dialog = new OpenAsDialog();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // This value is stored under the key file by newInstance.
    final LocalFile file = getArguments().getParcelable("file");

    ListView listView = new ListView(getActivity());
    listView.setPadding(0, DisplayUtils.dpToPx(16), 0, 0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileTypeEntry entry = (FileTypeEntry) parent.getAdapter().getItem(position);
        if (getActivity() instanceof OnTypeChosen) {
          ((OnTypeChosen) getActivity()).onChosen(file, entry.mimeType);
        } else {
          OpenWithDialog.builder(file).setMimeType(entry.mimeType).show(getActivity());
        }
        // The dialog is dismissed in both cases, after the choice has been passed on.
        dismiss();
      }
    });
    listView.setAdapter(new TypeAdapter());

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.open_as_type)
        .setView(listView)
        .setNeutralButton(android.R.string.cancel, null)
        .create();
  }

  /**
   * Links a MIME type to its label resource and to an empty sample file whose extension decides
   * the row icon.
   */
  public static class FileTypeEntry {

    public final String mimeType;
    public final int titleRes;
    public final LocalFile file;

    public FileTypeEntry(String mimeType, int titleRes, LocalFile file) {
      this.mimeType = mimeType;
      this.titleRes = titleRes;
      this.file = file;
    }
  }

  private final class TypeAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
      return getEntry(position);
    }

    @Override
    public int getCount() {
      // Rows come straight from the static handlers list, so every dialog shows the same six
      // types.
      return handlers.size();
    }

    public FileTypeEntry getEntry(int position) {
      return handlers.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder tag;
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dp_list_item_iconic, parent, false);
        tag = new ViewHolder(convertView);
      } else {
        tag = (ViewHolder) convertView.getTag();
      }

      FileTypeEntry entry = getEntry(position);
      tag.setTextResource(R.id.title, entry.titleRes);
      tag.setImage(R.id.image, FileIconManager.getInstance().getIconProvider().getIcon(entry.file));

      return convertView;
    }
  }
}
