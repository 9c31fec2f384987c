/*
 * Sorts the files from a directory scan into fixed categories, sums the size and count of each,
 * and draws one card per category with its share of the total size. newInstance puts the root
 * LocalFile in the arguments, and onCreate reads it and registers on the EventBus. onEvent accepts
 * only scan results for that root: it adds each file to a group by file type, sorts the groups by
 * size and sets loadResults. It then draws the cards with updateGroups if a view exists.
 * onSaveInstanceState stores the groups, total and flag, and restoreState redraws from them.
 * Registration lasts from onCreate to onDestroy, so results that arrive while the view is gone are
 * still counted.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.cardview.widget.CardView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.tasks.FileScanTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.icons.FileSystems;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.fragment.ThemedFragment;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.util.StringUtils;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class FileGroupFragment extends ThemedFragment {

  /**
   * Holds the display order; it starts in the order the constructor adds the groups, and onEvent
   * re-sorts it.
   */
  private final ArrayList<FileGroup> groups = new ArrayList<>();
  /**
   * Each group pairs a title string with an extension that only names its placeholder icon file;
   * which files a group counts is decided by file type in onEvent.
   */
  private final FileGroup apkGroup =      new FileGroup(R.string.apps,         "apk");
  private final FileGroup archiveGroup =  new FileGroup(R.string.archive,      "rpm");
  private final FileGroup sourceGroup =   new FileGroup(R.string.source_file,  "java");
  private final FileGroup databaseGroup = new FileGroup(R.string.database,     "db");
  private final FileGroup documentGroup = new FileGroup(R.string.documents,    "odf");
  private final FileGroup fontGroup =     new FileGroup(R.string.fonts,        "ttf");
  private final FileGroup imageGroup =    new FileGroup(R.string.images,       "jpg");
  private final FileGroup musicGroup =    new FileGroup(R.string.music,        "wav");
  private final FileGroup pdfGroup =      new FileGroup(R.string.pdf,          "pdf");
  private final FileGroup spreadsheetGroup = new FileGroup(R.string.spreadsheets, "csv");
  private final FileGroup unknownGroup =  new FileGroup(R.string.unknown,      "unknown");
  private final FileGroup videoGroup =    new FileGroup(R.string.videos,       "mp4");

  /**
   * True once a scan result for this fragment's root has been counted, and saved so it is kept
   * across re-creation.
   */
  private boolean loadResults;
  /**
   * The scan's total size, the denominator for every group's percentage.
   */
  private long directorySize;
  private LocalFile file;

  /**
   * Collections.sort is stable, so groups of equal size, such as all the empty ones, keep this
   * order after sorting.
   */
  public FileGroupFragment() {
    groups.add(apkGroup);
    groups.add(musicGroup);
    groups.add(imageGroup);
    groups.add(archiveGroup);
    groups.add(databaseGroup);
    groups.add(documentGroup);
    groups.add(pdfGroup);
    groups.add(spreadsheetGroup);
    groups.add(videoGroup);
    groups.add(sourceGroup);
    groups.add(fontGroup);
    groups.add(unknownGroup);
  }

  public static FileGroupFragment newInstance(LocalFile localFile) {
    FileGroupFragment fragment = new FileGroupFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", localFile);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here rather than with the view, so a result arriving while the page has no view
    // is still counted.
    EventBus.getDefault().register(this);
    this.file = getArguments().getParcelable("file");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__filetypes, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // restoreState draws the groups itself when the bundle holds results, and the next check
    // covers the case with no bundle.
    restoreState(savedInstanceState);
    // A view made again without saved state (a pager bringing the page back) shows the groups
    // already counted.
    if (savedInstanceState == null && loadResults) {
      updateGroups();
    }
    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Each FileGroup writes only its extension, title, size and count; its placeholder file is
    // rebuilt on reading.
    outState.putParcelableArrayList("groups", groups);
    outState.putLong("directory-size", directorySize);
    outState.putBoolean("load-results", loadResults);
  }

  /**
   * Does nothing for a null bundle. Groups and total are read only when the saved flag is true,
   * and a missing group list leaves the current groups and the view as they are.
   */
  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {

      loadResults = savedInstanceState.getBoolean("load-results");

      if (loadResults) {
        directorySize = savedInstanceState.getLong("directory-size");
        ArrayList<FileGroup> groups = savedInstanceState.getParcelableArrayList("groups");
        if (groups != null) {
          // The list now holds new objects read from the bundle, not the instances held in the
          // named group fields.
          this.groups.clear();
          this.groups.addAll(groups);
          updateGroups();
        }
      }

    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileScanTask.FileScanResult result) {
    // The bus is shared, so results for other scanned roots are dropped by LocalFile equality.
    if (!file.equals(result.root)) return;

    // Several file types feed one group (for example JAR, TAR and ZIP all go to archives); any
    // type not listed goes to the unknown group.
    for (LocalFile file : result.files) {
      switch (file.getFileType()) {
        case APK:         apkGroup      .addFile(file); break;
        case AUDIO:       musicGroup    .addFile(file); break;
        case BITMAP:
        case CAMERA:      imageGroup    .addFile(file); break;
        case SHELL:
        case SOURCE:
        case WEB:         sourceGroup   .addFile(file); break;
        case ARCHIVE:
        case JAR:
        case TAR:
        case ZIP:
        case RAR:         archiveGroup  .addFile(file); break;
        case DATABASE:    databaseGroup .addFile(file); break;
        case MSEXCEL:
        case SPREADSHEET: spreadsheetGroup.addFile(file); break;
        case DOCUMENT:
        case MSWORD:      documentGroup .addFile(file); break;
        case FONT:        fontGroup     .addFile(file); break;
        case PDF:         pdfGroup      .addFile(file); break;
        case VIDEO:       videoGroup    .addFile(file); break;
        default:          unknownGroup  .addFile(file); break;
      }
    }

    // compareBySize orders largest first, so the biggest category is drawn at the top.
    Collections.sort(groups);
    directorySize = result.totalSize;
    loadResults = true;
    // Without a view (the page is off screen) the groups are shown when the view is made again.
    if (getView() != null) {
      updateGroups();
    }
  }

  private void updateGroups() {
    // Callers draw only when a view exists, because the progress view is hidden without a null
    // check.
    getView().findViewById(R.id.progress).setVisibility(View.GONE);

    NumberFormat numberFormat = NumberFormat.getInstance();
    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

    String filesLabel = getString(R.string.files).toLowerCase();
    int cardColor = ThemeManager.getInstance(getActivity()).getCardBackgroundColor();

    // Appends a card and an 8 dp Space per group to the layout and removes none of its existing
    // children.
    for (FileGroup group : groups) {

      CardView cardView = new CardView(getActivity());
      Space space = new Space(getActivity());
      View view = layoutInflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);
      ImageView icon = (ImageView) view.findViewById(R.id.icon);
      TextView title = (TextView) view.findViewById(R.id.file_name);
      TextView subtitle = (TextView) view.findViewById(R.id.file_info);
      TextView percentText = (TextView) view.findViewById(R.id.file_date);
      RelativeLayout iconLayout = (RelativeLayout) view.findViewById(R.id.icon_layout);

      String sizeLabel = Formatter.formatFileSize(getActivity(), group.size);
      // The count is grouped by the default locale, giving for example "1,234 files, " followed by
      // the formatted size in an English locale.
      String subtitleText = numberFormat.format(group.count) + " " + filesLabel + ", " + sizeLabel;

      view.setClickable(false);
      view.findViewById(R.id.item_divider).setVisibility(View.GONE);
      space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8.0F)));
      cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(66.0F)));
      cardView.setCardElevation(5);
      cardView.setCardBackgroundColor(cardColor);
      iconLayout.setClickable(false);

      icon.setImageDrawable(group.getIcon());
      title.setText(group.title);
      subtitle.setText(subtitleText);
      // The view that the item layout names for a date shows the percentage here.
      percentText.setText(formatPercent(group.size, directorySize));

      cardView.addView(view);
      layout.addView(cardView);
      layout.addView(space);
    }
  }

  /**
   * For example, 333 of 1000 gives 0.333, then 33.3, truncated to "33%"; 5 of 1000 gives "< 1%";
   * and a total of 0 gives "0%" without dividing.
   */
  private String formatPercent(long size, long total) {
    if (total == 0) {
      return "0%";
    } else {
      float percent = 1f * size / total;
      // The size check keeps an empty group at "0%" rather than "< 1%".
      if (size != 0 && percent < 0.01f) {
        return "< 1%";
      } else {
        // The cast truncates, so 0.999 shows as "99%"; Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale.
        int percentInt = (int) (percent * 100);
        return String.format(Locale.ENGLISH, "%d%%", percentInt);
      }
    }
  }

  /**
   * Raw Comparable: compareTo casts its argument, so it can only be compared with other
   * FileGroups; it is Parcelable so the groups can be saved in the instance state bundle.
   */
  static class FileGroup implements Parcelable, Comparable {

    final String title;
    final String extension;
    final LocalFile file;

    /**
     * The sum of file lengths and the number of files added through addFile; both start at zero.
     */
    long size;
    int count;

    @Override public int compareTo(Object another) {
      return compareBySize((FileGroup) another);
    }

    FileGroup(int title, String extension) {
      // The title is resolved and capitalized once through the application context, so it can be
      // parceled as plain text.
      this.title = StringUtils.capitalizeWords(App.getContext().getString(title));
      this.extension = extension;
      // a placeholder file with the group's extension, used to look up the group icon
      this.file = new LocalFile(App.getContext().getCacheDir(), "temp." + extension);
      try {
        // An IOException is ignored, so the group is still built if the placeholder cannot be
        // created; if the file already exists the call just returns false.
        file.createNewFile();
      } catch (IOException ignored) {
      }
    }

    /**
     * Prints the placeholder name, its icon resource entry name and its file type to standard
     * output, then returns the icon the provider gives for the placeholder file.
     */
    Drawable getIcon() {
      System.out.println("----------");
      System.out.println(file.getName());
      System.out.println(App.getContext().getResources()
          .getResourceEntryName(FileSystems.getInstance().getIconProvider().getIconResource(file)));
      System.out.println(file.getFileType().name());
      System.out.println("---------");
      return FileSystems.getInstance().getIconProvider().getIcon(file);
    }

    void addFile(LocalFile file) {
      this.size += file.length();
      this.count++;
    }

    /**
     * Inverted order: a larger size returns -1 and so sorts first; sizes 10 and 20 give 1, putting
     * 20 ahead. Comparing avoids the overflow of casting a long difference to int.
     */
    public int compareBySize(FileGroup another) {
      if (size < another.size) {
        return 1;
      } else if (size > another.size) {
        return -1;
      } else {
        return 0;
      }
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      // The write order here must match the read order in the Parcel constructor.
      dest.writeString(this.extension);
      dest.writeString(this.title);
      dest.writeLong(this.size);
      dest.writeInt(this.count);
    }

    protected FileGroup(Parcel in) {
      this.extension = in.readString();
      this.title = in.readString();
      this.size = in.readLong();
      this.count = in.readInt();
      // Rebuilds the placeholder path from the extension without creating the file again.
      this.file = new LocalFile(App.getContext().getCacheDir(), "temp." + extension);
    }

    /**
     * Parcel uses this creator to rebuild the list that restoreState reads with
     * getParcelableArrayList.
     */
    public static final Parcelable.Creator<FileGroup> CREATOR = new Parcelable.Creator<FileGroup>() {
      @Override public FileGroup createFromParcel(Parcel source) {
        return new FileGroup(source);
      }

      @Override public FileGroup[] newArray(int size) {
        return new FileGroup[size];
      }
    };
  }

}
