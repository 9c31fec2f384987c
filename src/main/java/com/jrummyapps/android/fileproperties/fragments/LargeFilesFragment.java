/*
 * Shows the biggest files found by a directory scan as a list of cards, each with its size and its
 * share of the scanned total. The root comes from the fragment arguments, and the fragment stays
 * registered on the default EventBus from onCreate to onDestroy. A FileScanTask.FileScanResult for
 * that root is trimmed into largeFiles, and its total is kept in directorySize. The cards are
 * built straight away if a view exists, or later in onViewCreated. Both fields go into the saved
 * state, so a recreated fragment rebuilds the list without waiting for another scan.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.tasks.FileScanTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.chooser.OpenWithDialog;
import com.jrummyapps.android.files.icons.FileIcons;
import com.jrummyapps.android.files.sort.FileComparator;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.ui.fragments.ThemedFragment;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LargeFilesFragment extends ThemedFragment {

  /**
   * Root whose scan results are shown; read from the arguments in onCreate and compared with each
   * result's root.
   */
  private LocalFile file;
  /**
   * Stays null until a matching scan result arrives or a saved list is restored; showFiles is only
   * called once it is non-null.
   */
  private ArrayList<LocalFile> largeFiles;
  /**
   * Total size reported by the scan, used as the denominator for every card's percentage.
   */
  private long directorySize;

  /**
   * The root is stored under the "file" key, which onCreate reads back.
   */
  public static LargeFilesFragment newInstance(LocalFile file) {
    LargeFilesFragment fragment = new LargeFilesFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering in onCreate rather than with the view lets results be recorded while the page
    // has no view.
    EventBus.getDefault().register(this);
    file = getArguments().getParcelable("file");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fileproperties__filetypes, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // restoreState builds the cards itself when a saved list exists, so the check below only
    // covers the case with no saved state.
    restoreState(savedInstanceState);
    // A view made again without saved state (a pager bringing the page back) shows the files
    // already received.
    if (savedInstanceState == null && largeFiles != null) {
      showFiles();
    }

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This can be null if no result had arrived yet; the restored fragment then keeps its progress
    // view until a matching scan result comes in.
    outState.putParcelableArrayList("large-files", largeFiles);
    outState.putLong("directory-size", directorySize);
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      largeFiles = savedInstanceState.getParcelableArrayList("large-files");
      directorySize = savedInstanceState.getLong("directory-size");
      if (largeFiles != null) {
        showFiles();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileScanTask.FileScanResult event) {
    // Results for any other root are ignored.
    if (!file.equals(event.root)) {
      return;
    }
    largeFiles = new ArrayList<>();
    // Sorts event.files in place, so the list inside the event is reordered; the meaning of 5 and
    // true is defined by FileComparator.
    FileComparator.sort(event.files, 5, true);
    // Keeps at most 20 files, and the first 10 unconditionally. From the eleventh on, the loop
    // stops at the first file under 1 MiB (1,048,576 bytes). For example, with 30 sorted files
    // whose eleventh is 900 KB, only 10 are kept.
    int max = Math.min(event.files.size(), 20);
    for (int i = 0; i < max; i++) {
      // This local hides the file field for the rest of the loop.
      LocalFile file = event.files.get(i);
      if (i >= 10 && file.length() < 1024 * 1024) {
        break;
      }
      largeFiles.add(file);
    }
    directorySize = event.totalSize;

    // Without a view (the page is off screen) the files are shown when the view is made again.
    if (getView() != null) {
      showFiles();
    }
  }

  private void showFiles() {
    // Hides the progress view, which stays visible until results can be shown.
    findView(R.id.progress).setVisibility(View.GONE);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final int color = getAppTheme().getBackgroundColor();
    LinearLayout container = (LinearLayout) findView(R.id.layout);
    final int iconSize = DisplayUtils.dpToPx(48);
    // Each file adds a card and then an 8 dp Space to the container, after any children it already
    // holds.
    for (final LocalFile file : largeFiles) {
      CardView card = new CardView(getActivity());
      Space space = new Space(getActivity());
      // Inflated with no parent; the card that receives it has its own layout parameters set
      // below.
      View item = inflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);
      ImageView icon = (ImageView) item.findViewById(R.id.icon);
      TextView nameText = (TextView) item.findViewById(R.id.file_name);
      TextView sizeText = (TextView) item.findViewById(R.id.file_info);
      TextView dateText = (TextView) item.findViewById(R.id.file_date);
      RelativeLayout iconLayout = (RelativeLayout) item.findViewById(R.id.icon_layout);
      View divider = item.findViewById(R.id.item_divider);
      long length = file.length();
      space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8)));
      card.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(66)));
      card.setCardElevation(5);
      card.setCardBackgroundColor(color);
      divider.setVisibility(View.GONE);
      iconLayout.setClickable(false);
      // The provider's icon for the file is passed to the Picasso request as the drawable for b,
      // and the request loads the file itself at iconSize square.
      Drawable placeholder = FileIcons.getInstance().getIconProvider().getIcon(file);
      Picasso.with(getActivity())
          .load(file)
          .resize(iconSize, iconSize)
          .e()
          .b(placeholder)
          .into(icon);
      nameText.setText(file.name);
      sizeText.setText(Formatter.formatFileSize(getActivity(), length));
      // The date field shows the file's share of directorySize instead of a date.
      dateText.setText(formatPercent(length, directorySize));
      card.addView(item);
      container.addView(card);
      container.addView(space);
      // Tapping a card opens OpenWithDialog for the file captured from this loop iteration.
      item.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          OpenWithDialog.newInstance(file).show(getActivity());
        }
      });
    }
  }

  /**
   * Truncates to a whole percent. For example, 5 MB of 40 MB gives 0.125, shown as "12%". Nonzero
   * shares below 1% show "< 1%", and a zero total shows "0%" so nothing is divided by zero.
   * Locale.ENGLISH keeps the digits ASCII.
   */
  private String formatPercent(long length, long totalSize) {
    if (totalSize == 0) {
      return "0%";
    }
    float percent = 1f * length / totalSize;
    String text;
    // A zero-length file with a nonzero total skips the "< 1%" case and prints "0%".
    if (length != 0 && percent < 0.01f) {
      text = "< 1%";
    } else {
      text = String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
    }
    return text;
  }
}
