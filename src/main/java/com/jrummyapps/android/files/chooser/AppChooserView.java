/*
 * Shows a sheet of activities that can handle either an open intent or a share intent, and lets
 * the user switch between the two lists with an animation. A Builder collects the intents, mode,
 * listener and pinned components, and the view keeps reading and writing that same Builder,
 * including its mode and target lists. Once the view is attached, setSheetView fills the list for
 * the current mode through populateList. populateList queries the package manager, pins some apps
 * above a section header and sorts both groups by label. Clicks are reported through the Listener,
 * and a row must be selected by a first tap before the Always button acts on it.
 */
package com.jrummyapps.android.files.chooser;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jrummyapps.android.animations.AnimationTechnique;
import com.jrummyapps.android.res.R;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.ColorUtils;
import com.jrummyapps.android.util.app.AppLabelLoader;
import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.android.widget.astickyheader.PinnedSectionListView;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The only constructor takes a Builder, so the view cannot be inflated from XML; the
 * ViewConstructor lint warning is suppressed for that reason.
 */
@SuppressLint("ViewConstructor")
public class AppChooserView extends FrameLayout {

  /**
   * This is the caller's own Builder, not a copy: setSheetView writes mode changes back into it,
   * and populateList appends to its openWithList and shareList.
   */
  final Builder builder;
  /**
   * Wraps a ChooserAdapter, which is reached again through getWrappedAdapter, and adds the header
   * row that separates pinned apps from the rest.
   */
  final SimpleSectionedListAdapter adapter;
  private Filter filter;
  /**
   * Set once in setupViews. It decides whether the open-as button does anything in share mode, and
   * whether that button's icon is swapped and zoomed back in.
   */
  boolean nfcSupported;
  /**
   * Orders both the pinned rows and the unpinned rows by app label, ignoring case.
   */
  private Comparator<ResolveInfo> comparator = new LabelComparator();

  /**
   * The layout must be inflated before setupViews runs, because setupViews finds its child views
   * by id. The list stays empty until the view is attached.
   */
  public AppChooserView(Builder builder) {
    super(builder.context);
    this.builder = builder;
    inflate(getContext(), R.layout.fp_intent_picker_sheet_view, this);
    adapter = new SimpleSectionedListAdapter(getContext(), new ChooserAdapter(getContext()), R.layout.fp_list_item_header_small, R.id.text);
    setupViews();
  }

  protected void setupViews() {

    PinnedSectionListView listView = (PinnedSectionListView) findViewById(android.R.id.list);
    final ImageButton openAsButton = (ImageButton) findViewById(R.id.open_as_button);
    final ImageButton propertiesButton = (ImageButton) findViewById(R.id.properties_button);
    final ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);

    // NFC counts as supported only on Jelly Bean or later, and only when the device reports the
    // NFC feature.
    nfcSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

    listView.setAdapter(adapter);

    ThemeManager tm = ThemeManager.getInstance(getContext());
    listView.setPinnedBackgroundColor(tm.getBackgroundColor());
    openAsButton.setColorFilter(tm.getIconColor());
    propertiesButton.setColorFilter(tm.getIconColor());
    shareButton.setColorFilter(tm.getIconColor());

    // One listener serves all three icon buttons and shows a toast that names the button's current
    // action. The open-as and share buttons change meaning with the mode, so their text is chosen
    // on each long press. Returning true consumes the press, so no click follows it.
    final OnLongClickListener longClickListener = new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        String text = null;
        if (v == openAsButton) {
          if (builder.mode == Builder.MODE_OPEN) {
            text = getContext().getString(R.string.open_as_type);
          } else {
            text = getContext().getString(R.string.nfc);
          }
        } else if (v == propertiesButton) {
          text = getContext().getString(R.string.properties);
        } else if (v == shareButton) {
          if (builder.mode == Builder.MODE_OPEN) {
            text = getContext().getString(R.string.share);
          } else {
            text = getContext().getString(R.string.open_with);
          }
        } else {
          return true;
        }
        showToast(v, text);
        return true;
      }
    };
    openAsButton.setOnLongClickListener(longClickListener);
    propertiesButton.setOnLongClickListener(longClickListener);
    shareButton.setOnLongClickListener(longClickListener);

    // In share mode this button stands for NFC and calls onNfc only when NFC is supported. In open
    // mode it calls onOpenAsType, and any other mode value does nothing.
    openAsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (builder.mode == Builder.MODE_SHARE) {
          if (nfcSupported) {
            builder.listener.onNfc();
          }
        } else if (builder.mode == Builder.MODE_OPEN) {
          builder.listener.onOpenAsType();
        }
      }
    });

    propertiesButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        builder.listener.onProperties();
      }
    });

    // Toggles between the two modes. Because the requested mode always differs from the current
    // one, setSheetView runs the animated switch.
    shareButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setSheetView(builder.mode == Builder.MODE_OPEN ? Builder.MODE_SHARE : Builder.MODE_OPEN);
      }
    });

    findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        builder.listener.onCancel();
      }
    });

    findViewById(R.id.button_always).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // "Always" (labelled share in share mode) does nothing until a row has been selected by a
        // first tap.
        ChooserAdapter ca = (ChooserAdapter) adapter.getWrappedAdapter();
        if (ca.selectedItem != null) {
          if (builder.mode == Builder.MODE_SHARE) {
            builder.listener.onShareWith(builder.shareIntent, ca.selectedItem);
          } else {
            // Passing true tells the listener that this choice was confirmed with the Always
            // button.
            builder.listener.onOpenWith(builder.openIntent, ca.selectedItem, true);
          }
        }
      }
    });

    // A first tap on an unpinned row only selects it: the row is highlighted and Always is
    // enabled. A tap on the row already selected, or on any row below the first section's key (the
    // pinned apps), launches at once with always set to false. Example: if that key is 2, taps at
    // positions 0 and 1 launch directly, while a row at position 3 needs two taps.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(position);
        ChooserAdapter ca = (ChooserAdapter) adapter.getWrappedAdapter();
        SparseArray<SimpleSectionedListAdapter.Section> sections = adapter.getSections();
        if (ca.selectedItem != resolveInfo &&
            (sections.size() < 1 || sections.keyAt(0) <= position)) {
          ca.selectedItem = resolveInfo;
          adapter.notifyDataSetChanged();
          findViewById(R.id.button_always).setEnabled(true);
        } else if (builder.mode == Builder.MODE_OPEN) {
          builder.listener.onOpenWith(builder.openIntent, resolveInfo, false);
        } else if (builder.mode == Builder.MODE_SHARE) {
          builder.listener.onShareWith(builder.shareIntent, resolveInfo);
        }
      }
    });
  }

  /**
   * Filling the list waits until attach time. Here mode already equals builder.mode, so
   * setSheetView only populates the list and sets the texts and icons.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setSheetView(builder.mode);
  }

  /**
   * Given a new mode, it records the mode, clears the selection and animates the list, title and
   * buttons out. When the Always button's zoom-out ends, it animates them back in and calls itself
   * again with the mode now current, which takes the populate branch. Given the current mode, it
   * refills the list and sets the title, the Always text and the button icons for that mode. Any
   * other value does nothing.
   */
  protected void setSheetView(int mode) {
    if (mode != builder.mode) {
      builder.mode = mode;
      // A row selected in the other mode's list is not carried over.
      ((ChooserAdapter) adapter.getWrappedAdapter()).selectedItem = null;
      findViewById(R.id.button_always).setEnabled(false);
      AnimationTechnique.Listener zoomOutListener = new AnimationTechnique.Listener() {
        @Override
        public void onAnimationEnd(AnimationTechnique.Animation animator) {
          AnimationTechnique.FADE_IN_UP.builder().setDuration(500).playOn(findViewById(android.R.id.list));
          AnimationTechnique.FADE_IN.builder().setDuration(500).playOn(findViewById(R.id.title));
          AnimationTechnique.ZOOM_IN.builder().setDuration(500).playOn(findViewById(R.id.button_always));
          // Without NFC the button has a use only in open mode, as open-as-type.
          if (nfcSupported || builder.mode == Builder.MODE_OPEN) {
            AnimationTechnique.ZOOM_IN.builder().setDuration(500).playOn(findViewById(R.id.open_as_button));
          }
          AnimationTechnique.ZOOM_IN.builder().setDuration(500).setListener(new AnimationTechnique.Listener() {
            @Override
            public void onAnimationEnd(AnimationTechnique.Animation animator) {
              findViewById(R.id.share_button).setEnabled(true);
            }
          }).playOn(findViewById(R.id.share_button));
          setSheetView(builder.mode);
        }
      };
      AnimationTechnique.FADE_OUT_DOWN.builder().setDuration(500).playOn(findViewById(android.R.id.list));
      AnimationTechnique.FADE_OUT.builder().setDuration(500).playOn(findViewById(R.id.title));
      // Only this animation carries the listener, so the animations back in and the repopulation
      // start once it ends. The other animations run for the same 500 ms.
      AnimationTechnique.ZOOM_OUT.builder().setDuration(500).setListener(zoomOutListener).playOn(findViewById(R.id.button_always));
      AnimationTechnique.ZOOM_OUT.builder().setDuration(500).playOn(findViewById(R.id.share_button));
      AnimationTechnique.ZOOM_OUT.builder().setDuration(500).playOn(findViewById(R.id.open_as_button));
      // The share button starts the toggle, so it stays disabled until its own zoom-in ends; this
      // keeps a second switch from starting during the animation.
      findViewById(R.id.share_button).setEnabled(false);
    } else if (mode == Builder.MODE_OPEN) {
      populateList(builder.openIntent, builder.openWithList);
      ((TextView) findViewById(R.id.title)).setText(R.string.open_with);
      ((Button) findViewById(R.id.button_always)).setText(R.string.always);
      ((ImageButton) findViewById(R.id.share_button)).setImageResource(R.drawable.ic_share_variant_white_24dp);
      // Without NFC the open-as button keeps the icon it already has.
      if (nfcSupported) {
        ((ImageButton) findViewById(R.id.open_as_button)).setImageResource(R.drawable.ic_open_in_new_white_24dp);
      }
    } else if (mode == Builder.MODE_SHARE) {
      populateList(builder.shareIntent, builder.shareList);
      ((TextView) findViewById(R.id.title)).setText(R.string.share_using);
      ((Button) findViewById(R.id.button_always)).setText(R.string.share);
      ((ImageButton) findViewById(R.id.share_button)).setImageResource(R.drawable.ic_open_in_browser_white_24dp);
      if (nfcSupported) {
        ((ImageButton) findViewById(R.id.open_as_button)).setImageResource(R.drawable.ic_nfc_white_24dp);
      }
    }
  }

  /**
   * Returns the package manager's matches for the intent, queried with no flags. When a filter is
   * set, any entry it rejects is removed from that list in place through the iterator.
   */
  protected List<ResolveInfo> queryActivities(Intent intent) {
    final PackageManager pm = getContext().getPackageManager();
    List<ResolveInfo> result = pm.queryIntentActivities(intent, 0);

    if (filter != null) {
      for (Iterator<ResolveInfo> it = result.iterator(); it.hasNext(); ) {
        ResolveInfo info = it.next();
        if (!filter.accept(info)) {
          it.remove();
        }
      }
    }
    return result;
  }

  /**
   * Builds the rows for one mode. An activity is pinned when it belongs to this app's package, or
   * when its package and class name match the mode's default component. targets is the Builder's
   * own list and is appended to, so pinned entries stay across calls; the package-and-class check
   * keeps a repeated call from adding the same activity twice. Example: with apps A, B and C,
   * where B is the default, targets becomes [B] and apps becomes [A, C]. The sheet then shows B, a
   * header, then A and C in label order.
   */
  protected void populateList(Intent baseIntent, List<ResolveInfo> targets) {
    List<ResolveInfo> apps = queryActivities(baseIntent);

    ComponentName lastChosen = null;
    if (builder.mode == Builder.MODE_OPEN) {
      lastChosen = builder.defaultOpenComponent;
    } else if (builder.mode == Builder.MODE_SHARE) {
      lastChosen = builder.defaultShareComponent;
    }

    // Own activities and the default component are pinned above the other apps
    String packageName = getContext().getPackageName();
    for (ResolveInfo info : apps) {
      if (info.activityInfo.packageName.equals(packageName) ||
          lastChosen != null &&
              info.activityInfo.packageName.equals(lastChosen.getPackageName()) &&
              info.activityInfo.name.equals(lastChosen.getClassName())) {

        boolean found = false;
        for (ResolveInfo t : targets) {
          if (t.activityInfo.packageName.equals(info.activityInfo.packageName) &&
              t.activityInfo.name.equals(info.activityInfo.name)) {
            found = true;
            break;
          }
        }

        if (!found) {
          targets.add(info);
        }
      }
    }

    // Pinned activities are not listed again below the section header
    for (Iterator<ResolveInfo> it = apps.iterator(); it.hasNext(); ) {
      ResolveInfo info = it.next();
      boolean found = false;
      for (ResolveInfo t : targets) {
        if (t.activityInfo.packageName.equals(info.activityInfo.packageName) &&
            t.activityInfo.name.equals(info.activityInfo.name)) {
          found = true;
          break;
        }
      }

      if (found) {
        it.remove();
      }
    }

    Collections.sort(targets, comparator);
    Collections.sort(apps, comparator);

    List<ResolveInfo> chooseList = new ArrayList<>(targets.size() + apps.size());

    // The header is placed at index targets.size(), just after the pinned rows. With no pinned
    // rows all sections are cleared, so no header appears.
    if (!targets.isEmpty()) {
      chooseList.addAll(targets);
      adapter.setSections(new SimpleSectionedListAdapter.Section[]{new SimpleSectionedListAdapter.Section(targets.size(), getContext().getString(R.string.use_a_different_app))});
    } else {
      adapter.getSections().clear();
    }

    chooseList.addAll(apps);
    ChooserAdapter chooserAdapter = (ChooserAdapter) adapter.getWrappedAdapter();
    chooserAdapter.setItems(chooseList);

    // The empty text depends only on the unpinned apps, so it shows even when pinned rows are
    // listed.
    findViewById(R.id.empty_text).setVisibility(apps.isEmpty() ? VISIBLE : GONE);
  }

  /**
   * Shows the text as a short toast placed next to a long-pressed view.
   */
  void showToast(View view, String text) {
    final int[] screenPos = new int[2];
    final Rect displayFrame = new Rect();
    view.getLocationOnScreen(screenPos);
    view.getWindowVisibleDisplayFrame(displayFrame);

    final Context context = getContext();
    final int width = view.getWidth();
    final int height = view.getHeight();
    final int midy = screenPos[1] + height / 2;
    int referenceX = screenPos[0] + width / 2;
    // In LTR layout Gravity.END means the right edge, so the x offset is turned into a distance
    // from the right side of the screen. Example: a view 100 px wide at x 900 on a 1080 px screen
    // has its centre at 950, which gives an offset of 130.
    if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_LTR) {
      final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      referenceX = metrics.widthPixels - referenceX;
    }

    // Shown beside the view in the upper part of the window, else at the bottom
    Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    // When the view's vertical centre is below the visible frame's height in value, the toast goes
    // just under the view, measured from the frame's top. Otherwise it sits at the bottom centre,
    // raised by the view's height.
    if (midy < displayFrame.height()) {
      cheatSheet.setGravity(Gravity.TOP | Gravity.END,
          referenceX, screenPos[1] + height - displayFrame.top);
    } else {
      cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
    }
    cheatSheet.show();
  }

  /**
   * Collects the settings that AppChooserView reads. mode stays MODE_OPEN (0) until setMode is
   * called.
   */
  public static class Builder {

    public static final int MODE_OPEN = 0;
    public static final int MODE_SHARE = 1;

    final Context context;
    private Listener listener;
    Intent openIntent;
    Intent shareIntent;
    int mode;
    /**
     * Pinned rows for each mode. Both lists start empty, and populateList adds this app's
     * activities and the matching default component to them.
     */
    final List<ResolveInfo> openWithList = new ArrayList<>();
    final List<ResolveInfo> shareList = new ArrayList<>();
    /**
     * The activity last chosen for opening or sharing is pinned above the header when it resolves
     * for the intent. If this is null, only this app's own activities are pinned.
     */
    ComponentName defaultOpenComponent;
    ComponentName defaultShareComponent;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setOpenIntent(Intent openIntent) {
      this.openIntent = openIntent;
      return this;
    }

    public Builder setShareIntent(Intent shareIntent) {
      this.shareIntent = shareIntent;
      return this;
    }

    public Builder setMode(int mode) {
      this.mode = mode;
      return this;
    }

    public Builder setDefaultOpenComponent(ComponentName defaultOpenComponent) {
      this.defaultOpenComponent = defaultOpenComponent;
      return this;
    }

    public Builder setDefaultShareComponent(ComponentName defaultShareComponent) {
      this.defaultShareComponent = defaultShareComponent;
      return this;
    }

    /**
     * Each call creates a new view bound to this same Builder.
     */
    public AppChooserView build() {
      return new AppChooserView(this);
    }
  }

  /**
   * A plain adapter over a copy of the rows. The sectioned adapter wraps it to add the header.
   */
  private static class ChooserAdapter extends BaseAdapter {

    private final ArrayList<ResolveInfo> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Picasso iconLoader;
    /**
     * The row highlighted by a first tap. It is compared by reference, so it matches only the same
     * ResolveInfo object; setItems does not clear it.
     */
    private ResolveInfo selectedItem;

    ChooserAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      iconLoader = Picasso.with(context);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return getItemAt(position);
    }

    public ResolveInfo getItemAt(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder tag;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dp_list_item_iconic, null, false);
        tag = new ViewHolder(convertView);
      } else {
        tag = (ViewHolder) convertView.getTag();
      }

      ResolveInfo resolveInfo = getItemAt(position);

      if (resolveInfo == selectedItem) {
        ThemeManager tm = ThemeManager.getInstance(parent.getContext());
        convertView.setBackgroundColor(ColorUtils.adjustAlpha(tm.getAccentColor(), 0.6f));
      } else {
        convertView.setBackgroundColor(0);
      }

      String label = AppLabelLoader.getInstance().getLabel(resolveInfo);
      // Picasso loads the icon from a cmp: URI built from the package and activity class names.
      Uri uri = Uri.parse("cmp:" + resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name);
      iconLoader.load(uri).into(tag.getImageView(R.id.image));
      tag.setText(R.id.title, label);

      return convertView;
    }

    /**
     * Replaces the rows with a copy of the given list and tells the wrapping adapter to redraw.
     */
    public void setItems(List<ResolveInfo> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }
  }

  /**
   * Return true to keep an activity in the queried list.
   */
  public interface Filter {

    boolean accept(ResolveInfo resolveInfo);
  }

  /**
   * Receives every user action from the sheet. On onOpenWith, always is true only when the Always
   * button was used.
   */
  public interface Listener {

    void onOpenAsType();

    void onShareWith(Intent intent, ResolveInfo resolveInfo);

    void onOpenWith(Intent intent, ResolveInfo resolveInfo, boolean always);

    void onCancel();

    void onProperties();

    void onNfc();
  }

  /**
   * A raw Comparator that casts both arguments to ResolveInfo and compares their labels from
   * AppLabelLoader, ignoring case.
   */
  private static class LabelComparator implements Comparator {
    private final AppLabelLoader labelProvider = AppLabelLoader.getInstance();

    @Override
    public int compare(Object o1, Object o2) {
      return compareLabels((ResolveInfo) o1, (ResolveInfo) o2);
    }

    public int compareLabels(ResolveInfo resolveInfo1, ResolveInfo resolveInfo2) {
      return labelProvider.getLabel(resolveInfo1).compareToIgnoreCase(labelProvider.getLabel(resolveInfo2));
    }
  }
}
