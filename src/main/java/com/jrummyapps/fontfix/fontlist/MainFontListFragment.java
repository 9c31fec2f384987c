/*
 * Shows the main grid of downloadable fonts and lets the user search, filter, sort and unlock font
 * packs. Background `FontListLoader`s fetch the main list and the exclusive list. Their callbacks
 * post results on the `EventBus`, and the main-thread handlers here receive them. The full main
 * list lives in `fonts`. Searches, filters and tags build subsets from it that go only to
 * `fontAdapter`, while `showFonts` with `fromScan` false replaces the full list. Filter, sort and
 * tag choices sit in fields that are copied into a retained `FontListStateFragment` on save and
 * read back in `restoreState`. For non-premium users the font adapter is wrapped in an ad adapter,
 * so grid positions must be mapped back before indexing fonts.
 */
package com.jrummyapps.fontfix.fontlist;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.picker.FilePickerDialog;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.util.StringUtils;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.fontfix.activities.CrossPromoActivity;
import com.jrummyapps.fontfix.activities.FontBackupActivity;
import com.jrummyapps.fontfix.activities.FontPreviewActivity;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.fontfix.adapters.FontListAdapter;
import com.jrummyapps.fontfix.events.FontDetailsPair;
import com.jrummyapps.fontfix.events.FontInfosResult;
import com.jrummyapps.fontfix.events.FontListsPair;
import com.jrummyapps.fontfix.events.FontScanResult;
import com.jrummyapps.fontfix.events.MarkerResult;
import com.jrummyapps.fontfix.events.PlaceholderResult;
import com.jrummyapps.fontfix.events.RewardedVideoShownEvent;
import com.jrummyapps.fontfix.dialogs.ExclusiveFontsPackDialog;
import com.jrummyapps.fontfix.dialogs.FontInstallDialog;
import com.jrummyapps.fontfix.dialogs.FontItemLongClickDialog;
import com.jrummyapps.fontfix.dialogs.PackageFontsDialog;
import com.jrummyapps.fontfix.fragments.FontListStateFragment;
import com.jrummyapps.fontfix.tasks.LoaderCallback;
import com.jrummyapps.fontfix.models.FilterMode;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.BillingClientProvider;
import com.jrummyapps.fontfix.utils.FontBaseActivity;
import com.jrummyapps.fontfix.utils.FontFavorites;
import com.jrummyapps.fontfix.utils.FontListLoader;
import com.jrummyapps.fontfix.utils.FontPack;
import com.jrummyapps.fontfix.utils.FontSettingsHelper;
import com.jrummyapps.fontfix.utils.FontUrls;
import com.jrummyapps.fontfix.utils.TypefaceLoader;
import com.jrummyapps.fontfix.utils.billing.PurchaseHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.crash.reporting.CrashReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFontListFragment extends FontListFragment
        implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    /**
     * Static list shared by every instance. It is filled wholesale from the exclusive-fonts load
     * and read only for `FontPack.EXCLUSIVE_PACK`, both when unlocking a pack and when checking
     * whether it is installed.
     */
    public static final ArrayList<FontInfo> allFonts = new ArrayList<>();

    /**
     * Full, unfiltered result of the last main load. Search, filter and tag views are all derived
     * from it. Only `showFonts(..., false)` replaces its contents.
     */
    private final ArrayList<FontInfo> fonts = new ArrayList<>();

    /**
     * Holds whatever is currently displayed, either the full list or a subset. `sortFonts`
     * reorders the adapter's own list in place.
     */
    private final FontListAdapter fontAdapter = new FontListAdapter();

    /**
     * Set true only after a successful scan. `restoreState` reuses saved fonts only when this is
     * true.
     */
    private boolean loaded;

    /**
     * 0 means no filter, 1 downloaded fonts, 2 favorites. The value is also used as an index into
     * `FilterMode.values()` by `getFilterTitle`.
     */
    private int filterMode;

    /**
     * 0 sorts by rank, 1 alphabetically, 2 shuffles. It is reapplied on every `showFonts`.
     */
    private int sortMode;

    /**
     * Sorted, distinct tags from the last successful scan. Tag submenu item ids are indexes into
     * this list. `loadFonts` sets it to null until the next result arrives.
     */
    private ArrayList<String> tags;

    /**
     * Tag currently filtered on, or null. `filterByTag` sets `filterMode` to 0, but `applyFilter`
     * leaves this field as it is; `getFilterTitle` then prefers the mode.
     */
    private String filterTag;

    /**
     * Label drawn above the grid. Its top margin is moved so it lines up with the placeholder in
     * the grid's header row while the list is at the top.
     */
    private TextView filterLabel;

    /**
     * Looked up lazily from grid child 0 and cached after the first successful lookup.
     */
    private TextView filterPlaceholder;

    /**
     * Fallback top margin of 164dp converted to pixels in `onViewCreated`. It is used when there
     * are no fonts to align against.
     */
    private int filterTopMargin = 0;

    /**
     * Created only for non-premium users, so it stays null for premium users, and `onDestroy`
     * checks for that.
     */
    private MoPubAdAdapter adAdapter;

    /**
     * Both renderers use the same `li_native_ad` layout and view ids, so ads from either network
     * look alike in the grid. Ad positions come from server-side positioning, and the resulting
     * adapter wraps `fontAdapter`.
     */
    private void setupAds() {
        // Static native ad renderer using a custom layout.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.li_native_ad)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_ad_choices_relative_layout)
                .build();

        // Binder for the Facebook network. It maps the same ids as above, with a media view in
        // place of the main image and an ad-choices layout.
        FacebookAdRenderer.FacebookViewBinder facebookViewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.li_native_ad)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_main_image)
                .adIconViewId(R.id.native_icon_image)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .callToActionId(R.id.native_cta)
                .build();

        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(facebookViewBinder);

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        MoPubNativeAdPositioning.MoPubServerPositioning positioning = MoPubNativeAdPositioning.serverPositioning();

        adAdapter = new MoPubAdAdapter(getActivity(), fontAdapter, positioning);
        // Register an ad renderer so that each ad may be rendered.
        adAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        adAdapter.registerAdRenderer(facebookAdRenderer);

        // Only title, text, icon and call-to-action assets are requested.
        RequestParameters mRequestParameters = new RequestParameters.Builder()
                .desiredAssets(EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))
                .build();

        adAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID", mRequestParameters);
    }

    /**
     * Order matters here. `filterLabel` must be found before `restoreState` runs, because
     * `showFonts` ends in `refreshFilterLabel`. `restoreState` comes last because it either starts
     * a load or redisplays the saved fonts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!FontBaseActivity.isPremium()) {

            setupAds();


            // The grid now indexes the wrapped adapter, so positions count ad cells as well as
            // fonts.
            gridView.setAdapter(adAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first grid row is a header (child 0 holds the filter placeholder), so
                    // one row's worth of positions is subtracted. For example, with 3 columns a
                    // tap at position 5 becomes 2, while taps in the header give a negative value
                    // and are ignored.
                    int pos = position - gridView.getNumColumns();
                    if (pos >= 0) {

                        // Ad cells are skipped. `getOriginalPosition` turns the wrapped position
                        // into an index in `fontAdapter`; for example, with one ad at wrapped
                        // position 1, wrapped position 2 maps to font 1.
                        if (!adAdapter.isAd(pos)) {
                            int realPos = adAdapter.getOriginalPosition(pos);
                            FontInfo fontInfo = fontAdapter.getFont(realPos);
                            FontPreviewActivity.start(getActivity(), fontInfo, fontInfo.getPreferredVariant());
                        }
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position - gridView.getNumColumns();
                    if (pos >= 0) {
                        if (!adAdapter.isAd(pos)) {
                            int realPos = adAdapter.getOriginalPosition(pos);
                            FontInfo fontInfo = fontAdapter.getFont(realPos);
                            FontItemLongClickDialog.show(getActivity(), fontInfo);
                        }
                    }
                    // Returning true consumes the long press even on header or ad cells, so no
                    // click follows it.
                    return true;
                }
            });
        } else {
            // Premium users get no ad wrapper, so after the header offset the position indexes
            // `fontAdapter` directly.
            gridView.setAdapter(fontAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position - gridView.getNumColumns();
                    if (pos >= 0) {
                        FontInfo fontInfo = fontAdapter.getFont(pos);
                        FontPreviewActivity.start(getActivity(), fontInfo, fontInfo.getPreferredVariant());
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    int pos = position - gridView.getNumColumns();
                    if (pos >= 0) {
                        FontInfo fontInfo = fontAdapter.getFont(pos);
                        FontItemLongClickDialog.show(getActivity(), fontInfo);
                    }
                    return true;
                }
            });
        }

        filterLabel = findView(R.id.filter_name_fixed);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getThemeColors().getAccentColor());
        setupBundleTypefaces();
        // Converts 164dp to pixels; for example, 164dp at a density of 2.0 gives 328px.
        filterTopMargin = (int) dpToPx(getActivity(), 164);
        disablePermanentMenuKey();
        // The exclusive list loads separately and fills only `allFonts`, so it never changes the
        // grid, the filter or the tags.
        loadDefaultFonts();
        restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll listener is added here and removed in `onPause`. On each scroll the label is
        // aligned with the header only while row 0 is the first visible row; otherwise its margin
        // drops to 0.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean positionTop = firstVisibleItem == 0;
                updateFilterMargin(positionTop);
            }
        });
        // Starting guess for the label position. If the first font cell after the header row shows
        // the same name as adapter font 0, the list is treated as scrolled to the top.
        boolean firstItemVisible = true;
        if (gridView != null && gridView.getNumColumns() > 0
                && gridView.getChildCount() > gridView.getNumColumns()) {
            View firstVisibleItem = gridView.getChildAt(gridView.getNumColumns());
            TextView fontNameTv = (TextView) firstVisibleItem.findViewById(R.id.font_name);
            if (fontNameTv != null) {
                firstItemVisible = fontNameTv.getText().equals(fontAdapter.getFont(0).name);
            }
        }
        updateFilterMargin(firstItemVisible);
    }

    /**
     * Aligns the label only once the grid has children beyond the header row. With an empty
     * adapter the margin falls back to `filterTopMargin`. While cells are not yet laid out, the
     * margin is left unchanged.
     */
    private void updateFilterMargin(boolean positionTop) {
        if (gridView != null && gridView.getNumColumns() > 0
                && gridView.getChildCount() > gridView.getNumColumns()) {
            positionFilterLabel(positionTop);
        } else if (fontAdapter.getCount() == 0) {
            ((ViewGroup.MarginLayoutParams) filterLabel.getLayoutParams()).topMargin = filterTopMargin;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        gridView.setOnScrollListener(null);
    }

    /**
     * State goes into the retained fragment rather than the bundle. The bundle's presence only
     * tells `restoreState` that this is a recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FontListStateFragment data = getStateFragment(getActivity().getFragmentManager());
        data.setFonts(fonts);
        data.setListState(gridView.onSaveInstanceState());
        data.setLoaded(loaded);
        data.setFilterMode(filterMode);
        data.setSortMode(sortMode);
        data.setTags(tags);
        data.setFilterTag(filterTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
        super.onDestroy();
    }

    /**
     * A null bundle means a first creation, so fonts are loaded without the refresh flag.
     * Otherwise the saved fields come back and the saved filter is reapplied, with a filter mode
     * taking precedence over a tag.
     */
    public void restoreState(Bundle savedInstanceState) {
        final FontListStateFragment data = getStateFragment(getActivity().getFragmentManager());
        if (savedInstanceState == null) {
            loadFonts(false);
        } else {
            Parcelable listState = data.getListState();
            ArrayList<FontInfo> fonts = data.getFonts();
            loaded = data.isLoaded();
            filterMode = data.getFilterMode();
            sortMode = data.getSortMode();
            tags = data.getTags();
            filterTag = data.getFilterTag();
            // Restores the list only when a finished load was saved; otherwise (a state fragment
            // made anew after the process was killed holds none) the fonts are loaded again.
            if (loaded && listState != null && fonts != null) {
                showFonts(fonts, false);
                // Restored after `showFonts` so the adapter already holds the items the saved
                // scroll position refers to.
                gridView.onRestoreInstanceState(listState);
                if (filterMode != 0) {
                    applyFilter(filterMode);
                } else if (filterTag != null) {
                    filterByTag(filterTag);
                }
            } else {
                loadFonts(false);
            }
        }
    }

    /**
     * Save and restore both go through this lookup under one fixed tag, so both reach the same
     * retained fragment. If no fragment is found, a new empty one is added.
     */
    private FontListStateFragment getStateFragment(FragmentManager fm) {
        String tag = "FontListFragmentData";
        FontListStateFragment data = (FontListStateFragment) fm.findFragmentByTag(tag);
        if (data == null) {
            data = new FontListStateFragment();
            fm.beginTransaction().add(data, tag).commit();
        }
        return data;
    }

    /**
     * Uses reflection to set `ViewConfiguration`'s private `sHasPermanentMenuKey` to false, so the
     * action bar shows an overflow menu even on devices with a hardware menu key. Any failure,
     * such as the field not existing, is printed and ignored.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration mconfig = ViewConfiguration.get(getActivity());
            Field sHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (sHasPermanentMenuKey != null) {
                sHasPermanentMenuKey.setAccessible(true);
                sHasPermanentMenuKey.setBoolean(mconfig, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.font_main_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // Collapses the search view as soon as it loses focus.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                }
            }
        });
        // Backups are offered only when `su` is available, and the font-size item only when a
        // preview intent exists.
        menu.findItem(R.id.action_backups).setVisible(BinaryFinder.isSuAvailable());
        menu.findItem(R.id.action_font_size).setVisible(FontSettingsHelper.getFontPreviewIntent() != null);

        MenuItem tagsItem = menu.findItem(R.id.action_filter_tags);
        if (tags != null && !tags.isEmpty()) {
            tagsItem.setVisible(true);

            SubMenu tagsMenu = tagsItem.getSubMenu();
            // Each tag item's id is its index in `tags`, which lets `onOptionsItemSelected` find
            // it again with `tags.get(id)`. The item matching `filterTag` starts checked, and the
            // group allows only one checked item.
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);
                tagsMenu.add(R.id.group_tags, i, 0, tag)
                        .setChecked(TextUtils.equals(tag, filterTag))
                        .setIcon(R.drawable.ic_tag_white_24dp)
                        .setCheckable(true);
            }
            tagsMenu.setGroupCheckable(R.id.group_tags, true, true);
        } else {
            tagsItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_promo).setIcon(R.drawable.ic_shop_two_white_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int id = item.getItemId();
        // Tag items are recognised by their group, because their ids are list indexes rather than
        // resource ids.
        if (groupId == R.id.group_tags) {
            // `tags.get(id)` throws if `loadFonts` has reset `tags` to null while the old menu is
            // still on screen. The exception is logged instead of crashing.
            try {
                filterByTag(tags.get(id));
                item.setChecked(true);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(getActivity(), MainPreferenceActivity.class));
        } else if (id == R.id.action_backups) {
            startActivity(new Intent(getActivity(), FontBackupActivity.class));
        } else if (id == R.id.action_filter_downloaded) {
            // The numbers are the filter modes handled in `applyFilter`: 1 for downloaded, 2 for
            // favorites.
            applyFilter(1);
        } else if (id == R.id.action_filter_favorites) {
            applyFilter(2);
        } else if (id == R.id.action_sort_rank) {
            // The numbers are the sort modes handled in `sortFonts`: 0 for rank, 1 for
            // alphabetical, 2 for shuffle.
            sortFonts(0);
        } else if (id == R.id.action_sort_alpha) {
            sortFonts(1);
        } else if (id == R.id.action_sort_shuffle) {
            sortFonts(2);
        } else if (id == R.id.action_font_size) {
            startActivity(FontSettingsHelper.getFontPreviewIntent());
        } else if (id == R.id.action_promo) {
            startActivity(new Intent(getActivity(), CrossPromoActivity.class));
        } else if (id == R.id.action_feedback) {
            // The selection is consumed even when the message center cannot be shown.
            if (Apptentive.canShowMessageCenter()) {
                Apptentive.showMessageCenter(getActivity());
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to `SearchView`, because the filtering already happens
        // on every text change.
        return false;
    }


    /**
     * Any active filter or tag is dropped first, so the search always runs over the full list. The
     * match is a case-insensitive substring check on the name; for example, "rob" matches
     * "Roboto". An empty query shows the full list again. `fromScan` is true, so `fonts` itself is
     * left unchanged.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (getFilterTitle() != null) {
            this.filterMode = 0;
            this.filterTag = null;
            refreshFilterLabel();
        }
        if (!TextUtils.isEmpty(query)) {
            ArrayList<FontInfo> searchResults = new ArrayList<>();
            for (FontInfo info : fonts) {
                if (StringUtils.containsIgnoreCase(info.name, query)) {
                    searchResults.add(info);
                }
            }
            showFonts(searchResults, true);
        } else {
            showFonts(fonts, true);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the list with the loader's refresh flag set.
        loadFonts(true);
    }

    @Override
    public boolean shouldShowFab() {
        return true;
    }

    /**
     * Reopens the file picker in the last directory stored in preferences, but only if that path
     * still is a directory. Otherwise the picker opens at its default location.
     */
    @Override
    public void onFabClick() {
        String lastDirPath = PrefsManager.getInstance().getString("font_picker_last_directory");
        if (lastDirPath != null) {
            LocalFile lastDir = new LocalFile(lastDirPath);
            if (lastDir.isDirectory()) {
                FilePickerDialog.show(getActivity(), lastDir);
                return;
            }
        }
        FilePickerDialog.show(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FontScanResult result) {
        if (result.error == null && result.fontInfos != null) {
            Set<String> uniqueTags = new TreeSet<>();
            for (FontInfo info : result.fontInfos) {
                if (info.classifications != null) {
                    for (String cls : info.classifications) {
                        if (!TextUtils.isEmpty(cls)) {
                            uniqueTags.add(cls);
                        }
                    }
                }
                if (info.categories != null) {
                    for (String cls : info.categories) {
                        if (!TextUtils.isEmpty(cls)) {
                            uniqueTags.add(cls);
                        }
                    }
                }
            }
            this.tags = new ArrayList<>(uniqueTags);
            getActivity().invalidateOptionsMenu();
            this.loaded = true;
            showFonts(result.fontInfos, false);
        } else {
            ToastUtils.showResToast(R.string.font_loading_error_message);
            CrashReporter.logException(result.error);
            showLogoAnimation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FontInfosResult result) {
        if (result.error == null && result.fontInfos != null) {
            allFonts.clear();
            allFonts.addAll(result.fontInfos);
        } else {
            CrashReporter.logException(result.error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MarkerResult marker) {
        loadFonts(true);
    }

    /**
     * Every load resets filter, tags and filter tag, so a refreshed list always opens unfiltered;
     * the parameter only reaches the loader's refresh flag.
     */
    private void loadFonts(boolean refresh) {
        filterMode = 0;
        tags = null;
        filterTag = null;
        // The URL depends on the activity's current font list type. The result comes back as a
        // `FontScanResult` event rather than directly.
        final FontListLoader fontListLoader = new FontListLoader(FontUrls.getFontsJsonUrl(FontBaseActivity.getFontListType()));
        fontListLoader.setRefresh(refresh);
        fontListLoader.setCallback(new LoaderCallback<ArrayList<FontInfo>>() {
            @Override
            public void onResult(ArrayList<FontInfo> result, Exception error) {
                EventBus.getDefault().post(new FontScanResult(result, error));
            }
        });
        fontListLoader.execute();
    }

    /**
     * Loads the exclusive list without the refresh flag. Its result arrives as a
     * `FontInfosResult`, which fills only `allFonts`.
     */
    private void loadDefaultFonts() {
        final FontListLoader fontListLoader = new FontListLoader(FontUrls.getExclusiveFontsUrl());
        fontListLoader.setRefresh(false);
        fontListLoader.setCallback(new LoaderCallback<ArrayList<FontInfo>>() {
            @Override
            public void onResult(ArrayList<FontInfo> result, Exception error) {
                EventBus.getDefault().post(new FontInfosResult(result, error));
            }
        });
        fontListLoader.execute();
    }


    // Clears the active filter or tag; returns false if none was set
    public boolean onBackPressed() {
        // A filter mode is cleared before a tag, so each back press removes one layer.
        boolean handled = true;
        if (filterMode != 0) {
            applyFilter(0);
        } else if (filterTag != null) {
            filterByTag(null);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * When `fromScan` is true, the argument is a subset built from `fonts` (a search, filter or
     * tag), so the full list is kept. When it is false, the argument becomes the new full list.
     * The adapter receives the list and is then re-sorted with the current sort mode. An empty
     * list shows the logo animation instead of the grid.
     */
    private void showFonts(ArrayList<FontInfo> fonts, boolean fromScan) {
        swipeRefresh.setRefreshing(false);
        if (!fromScan) {
            this.fonts.clear();
            this.fonts.addAll(fonts);
        }
        updatePackageVisibility();
        // The second argument is true only while the downloaded filter is active.
        fontAdapter.setFonts(fonts, filterMode == 1);
        sortFonts(sortMode);
        progressBar.setVisibility(View.GONE);
        if (fonts.isEmpty()) {
            showLogoAnimation();
        } else {
            logo.setVisibility(View.GONE);
            logoBackground.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        refreshFilterLabel();
    }

    /**
     * Applies fonts bundled in the app's assets to the pack cards set up by the superclass. Each
     * call creates a fresh `Typeface` from the asset.
     */
    private void setupBundleTypefaces() {
        TextView modernTv = (TextView) modernPackCard.findViewById(R.id.modern_tv);
        TextView playfulTv = (TextView) playfulPackCard.findViewById(R.id.playful_tv);
        TextView exclusiveTv = (TextView) exclusivePackCard.findViewById(R.id.exclusive_bundle);
        TextView modernByTv = (TextView) modernPackCard.findViewById(R.id.modern_bundle_tv);
        TextView playfulByTv = (TextView) playfulPackCard.findViewById(R.id.playful_bundle_tv);
        TextView adsByTv = (TextView) adsPackCard.findViewById(R.id.ads_bundle_tv);

        TextView modernBtn = (TextView) exclusivePackCard.findViewById(R.id.exclusive_package_btn);
        TextView adsFontsBtn = (TextView) adsPackCard.findViewById(R.id.ads_package_btn);
        modernTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.ttf"));
        playfulTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/pacifico_regular.ttf"));
        exclusiveTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins-Regular.ttf"));
        modernBtn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins-SemiBold.ttf"));
        adsFontsBtn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins-SemiBold.ttf"));
        adsByTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/lato_light.ttf"));
        modernByTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/lato_light.ttf"));
        playfulByTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/lato_light.ttf"));

    }

    /**
     * A null tag clears the tag filter and rebuilds the menu so no tag stays checked. A non-null
     * tag keeps fonts whose categories or classifications contain exactly that string, compared
     * case-sensitively. In that case the menu item is checked by the caller.
     */
    private void filterByTag(String tag) {
        this.filterTag = tag;
        this.filterMode = 0;
        if (tag == null) {
            getActivity().invalidateOptionsMenu();
            showFonts(fonts, true);
        } else {
            ArrayList<FontInfo> tagged = new ArrayList<>();
            for (FontInfo font : fonts) {
                if ((font.categories != null && font.categories.contains(tag)) ||
                        (font.classifications != null && font.classifications.contains(tag))) {
                    tagged.add(font);
                }
            }
            showFonts(tagged, true);
        }
    }

    /**
     * Mode 1 keeps fonts whose font file exists on disk, and mode 2 keeps fonts marked as
     * favorites. Any other value is stored without changing the displayed list. `filterTag` is not
     * cleared here.
     */
    private void applyFilter(int mode) {
        this.filterMode = mode;
        switch (mode) {
            case 0: // all fonts
                showFonts(fonts, true);
                break;
            case 1: // downloaded fonts
                ArrayList<FontInfo> downloaded = new ArrayList<>();
                for (FontInfo info : fonts) {
                    if (info.getFontFile().exists()) {
                        downloaded.add(info);
                    }
                }
                showFonts(downloaded, true);
                break;
            case 2: // favorite fonts
                ArrayList<FontInfo> favorites = new ArrayList<>();
                FontFavorites fontFavorites = FontFavorites.getInstance();
                for (FontInfo info : fonts) {
                    if (fontFavorites.isFavorite(info)) {
                        favorites.add(info);
                    }
                }
                showFonts(favorites, true);
                break;
        }
    }

    /**
     * Sorts the adapter's own list in place and then notifies the grid.
     */
    private void sortFonts(int mode) {
        this.sortMode = mode;
        switch (mode) {
            case 0: // by rank, then by name
                Collections.sort(fontAdapter.getFonts(), new Comparator<FontInfo>() {
                    @Override
                    public int compare(FontInfo lhs, FontInfo rhs) {
                        // A missing rank counts as -1, so unranked fonts come before ranked ones,
                        // and order is ascending. For example, ranks 3, null, 1 sort to null, 1,
                        // 3. Equal ranks fall back to the name, ignoring case.
                        int leftRank = lhs.rank == null ? -1 : lhs.rank;
                        int rightRank = rhs.rank == null ? -1 : rhs.rank;
                        if (leftRank > rightRank) {
                            return 1;
                        } else if (leftRank < rightRank) {
                            return -1;
                        } else {
                            return lhs.name.compareToIgnoreCase(rhs.name);
                        }
                    }
                });
                fontAdapter.notifyDataSetChanged();
                break;
            case 1: // alphabetical
                Collections.sort(fontAdapter.getFonts(), new Comparator<FontInfo>() {
                    @Override
                    public int compare(FontInfo lhs, FontInfo rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                fontAdapter.notifyDataSetChanged();
                break;
            case 2: // shuffled
                // Every call reshuffles, so each reload or filter change while in shuffle mode
                // produces a new order.
                Collections.shuffle(fontAdapter.getFonts());
                fontAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onAdFreeSelected() {
        if (!FontBaseActivity.isPremium()) {
            // Assumes the host activity implements `BillingClientProvider`; the cast throws
            // otherwise.
            FontBaseActivity.purchasePremium(getActivity(), ((BillingClientProvider) getActivity()).getBillingClient());
        }
    }

    @Override
    protected void onPackSelected(FontPack clickedPack) {
        // Pack font names come from a string-array resource and are matched against the full main
        // list.
        ArrayList<FontInfo> packFonts = findFontsByName(getActivity().getResources().getStringArray(clickedPack.getFontsRes()), fonts);

        boolean fontsEnabled = PrefsManager.getInstance().getBoolean(clickedPack.getPurchaseKey(), false);


        // A pack counts as unlocked when the boolean under its purchase key is true. For an
        // unlocked pack, a loading view is shown and the typefaces are loaded: all of `allFonts`
        // for the exclusive pack, or the matched fonts otherwise. For a locked pack, the matching
        // unlock dialog is shown instead.
        if (fontsEnabled) {
            showLoading();
            TypefaceLoader typefaceLoader = new TypefaceLoader(clickedPack == FontPack.EXCLUSIVE_PACK ? allFonts : packFonts);
            typefaceLoader.execute();
        } else {
            if (clickedPack == FontPack.EXCLUSIVE_PACK) {
                ExclusiveFontsPackDialog.showDialog(getActivity());
            } else {
                PackageFontsDialog.show(getActivity(), clickedPack, packFonts);
            }
        }
    }

    /**
     * Exact, case-sensitive name match. Results follow the order of `names`, and names that match
     * nothing are skipped. A name that appears in several list entries adds each of them.
     */
    private ArrayList<FontInfo> findFontsByName(String[] names, List<FontInfo> fonts) {
        ArrayList<FontInfo> foundFonts = new ArrayList<FontInfo>();
        for (String name : names) {
            for (FontInfo info : fonts) {
                if (name.equals(info.name)) {
                    foundFonts.add(info);
                }
            }
        }
        return foundFonts;
    }

    /**
     * The text is set even when the label is hidden. The margin is then recomputed as if the list
     * were at the top.
     */
    private void refreshFilterLabel() {
        filterLabel.setVisibility(getFilterTitle() != null ? View.VISIBLE : View.GONE);
        filterLabel.setText(getString(R.string.filter_text, getFilterTitle()));
        filterLabel.setBackgroundColor(getThemeColors().getPrimaryColor());
        updateFilterMargin(true);
    }


    /**
     * At the top of the list, the margin becomes the first font cell's top minus the placeholder
     * height minus 4px. For example, a top of 400 with a placeholder height of 60 gives 336.
     * Values of 0 or below are clamped to 0. When not at the top, the margin is 0, which pins the
     * label to the top edge.
     */
    private void positionFilterLabel(boolean topOfList) {
        if (topOfList) {
            if (filterPlaceholder == null) {
                filterPlaceholder = (TextView) gridView.getChildAt(0).findViewById(R.id.filter_name_placeholder);
            }
            final View firstFont = gridView.getChildAt(gridView.getNumColumns());
            int newMargin = filterTopMargin;
            if (fontAdapter.getCount() != 0 && filterPlaceholder != null) {
                // `INVISIBLE` keeps the placeholder's space in the header while a filter is shown,
                // so the label can cover it. `GONE` removes that space when no filter is active.
                filterPlaceholder.setVisibility(getFilterTitle() != null ? View.INVISIBLE : View.GONE);
                newMargin = firstFont.getTop() - filterPlaceholder.getHeight() - 4;
            }
            int currentMargin = ((ViewGroup.MarginLayoutParams) filterLabel.getLayoutParams()).topMargin;
            if (currentMargin != newMargin) {
                ((ViewGroup.MarginLayoutParams) filterLabel.getLayoutParams()).topMargin = newMargin <= 0 ? 0 : newMargin;
                // Requests a layout pass so that the changed margin takes effect.
                firstFont.requestLayout();
            }
        } else {
            ((ViewGroup.MarginLayoutParams) filterLabel.getLayoutParams()).topMargin = 0;
        }
    }

    /**
     * Because `filterMode` indexes `FilterMode.values()`, the enum's declaration order must match
     * the numbers used by `applyFilter`. A tag is used as the title only when no mode is set.
     */
    private String getFilterTitle() {
        if (this.filterMode != 0) {
            return getString(FilterMode.values()[filterMode].getTitleRes());
        } else if (this.filterTag != null) {
            return filterTag;
        } else {
            return null;
        }
    }


    /**
     * Multiplies dp by the display density; for example, 164dp at a density of 3.0 gives 492.0.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FontListsPair pair) {
        // Shows the content and switches the grid to the downloaded filter.
        showContent();
        applyFilter(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFontDetailsDownloaded(FontDetailsPair result) {
        FontInfo fontInfo = result.info;
        // Opens the install dialog using the details that came with the event and the font's file,
        // name and preferred variant.
        FontInstallDialog.showInstallDialog(getActivity(), fontInfo, result.details, fontInfo.getFontFile(), fontInfo.name, fontInfo.getPreferredVariant());
    }

    /**
     * The exclusive pack is checked against `allFonts`, and every other pack against the main
     * list.
     */
    public boolean isPackInstalled(FontPack fontPack) {
        return fontPack == FontPack.EXCLUSIVE_PACK
                ? allPackFontsInstalled(allFonts, fontPack)
                : allPackFontsInstalled(fonts, fontPack);
    }

    private boolean allPackFontsInstalled(List<FontInfo> listFonts, FontPack fontPack) {
        // An empty list returns false. Otherwise every pack font found in the list must have its
        // file on disk; pack names missing from the list are not checked.
        if (!listFonts.isEmpty()) {
            ArrayList<FontInfo> packFonts = findFontsByName(getActivity().getResources().getStringArray(fontPack.getFontsRes()), listFonts);
            for (FontInfo fontInfo : packFonts) {
                if (!fontInfo.getFontFile().exists()) return false;
            }
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShownRewardedVideo(RewardedVideoShownEvent event) {
        // Stores the unlock under the same purchase key that `onPackSelected` reads. `apply()`
        // writes it in the background, but the in-memory preference updates right away.
        PrefsManager.getInstance().edit().putBoolean(event.fontPack.getPurchaseKey(), true).apply();
        updatePackageVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseHelper.PurchaseEvent event) {
        // Only this product id triggers a reload with the refresh flag on.
        if (event.productId.equals("creativefabrica")) {
            loadFonts(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductPurchasedEvent(PlaceholderResult result) {
        // Refreshes which packs are shown, then reloads the list with the refresh flag set.
        updatePackageVisibility();
        loadFonts(true);
    }
}
