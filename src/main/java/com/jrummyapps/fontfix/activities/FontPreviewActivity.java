package com.jrummyapps.fontfix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.fontfix.adapters.FontPagerAdapter;
import com.jrummyapps.fontfix.dialogs.FontInstallDialog;
import com.jrummyapps.fontfix.dialogs.PangramDialog;
import com.jrummyapps.fontfix.fontlist.FontPreviewFragment;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.tasks.AsyncLoader;
import com.jrummyapps.fontfix.utils.FontDetailsLoader;
import com.jrummyapps.fontfix.utils.FragmentLookup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Shows one variant of a font: its file's info, preview and glyph pages, downloading the file
 * first when it is not there. From here the font is installed and the sample text edited.
 */
public class FontPreviewActivity extends BaseActivity {

  private static final int[] PAGE_TYPES = {R.string.info, R.string.preview, R.string.glyphs};
  private static final int PREVIEW_PAGE = 1;

  private FontInfo fontInfo;
  private String variant;
  private File fontFile;
  private ViewPager viewPager;
  private AsyncLoader<Boolean> downloader;

  public static void start(Activity activity, FontInfo fontInfo, String variant) {
    Intent intent = new Intent(activity, FontPreviewActivity.class);
    intent.putExtra("font_info", fontInfo);
    intent.putExtra("font_variant", variant);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_font_preview);
    fontInfo = getIntent().getParcelableExtra("font_info");
    variant = getIntent().getStringExtra("font_variant");
    fontFile = fontInfo.getFontFile(variant);
    viewPager = (ViewPager) findViewById(R.id.pager);
    setTitle(fontInfo.name);
    EventBus.getDefault().register(this);
    if (fontFile.exists()) {
      showPages();
    } else {
      downloader = new AsyncLoader<Boolean>() {
        @Override
        public Boolean computeResult() {
          return downloadFontFile();
        }

        @Override
        public void deliverResult(Boolean downloaded) {
          if (downloaded) {
            showPages();
          } else {
            ToastUtils.showResToast(R.string.download_unsuccessful);
            finish();
          }
        }
      };
      downloader.execute();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    if (downloader != null) {
      downloader.cancel(true);
    }
  }

  /** Downloads the variant's file from the font server, as TypefaceLoader does. */
  private boolean downloadFontFile() {
    try {
      File parent = fontFile.getParentFile();
      if (parent != null && !parent.exists() && !parent.mkdirs()) {
        return false;
      }
      CacheControl control = new CacheControl.Builder().noCache().noStore().build();
      Request request = new Request.Builder()
          .url(fontInfo.getFontUrl(variant))
          .cacheControl(control)
          .build();
      Response response = CachedHttpClient.getClient().newCall(request).execute();
      if (!response.isSuccessful()) {
        response.close();
        return false;
      }
      BufferedSink sink = Okio.buffer(Okio.sink(fontFile));
      sink.writeAll(response.body().source());
      sink.close();
      response.close();
      return true;
    } catch (IOException e) {
      // A partly written file would later be taken for a downloaded font.
      fontFile.delete();
      return false;
    }
  }

  private void showPages() {
    viewPager.setAdapter(new FontPagerAdapter(getSupportFragmentManager())
        .setPageTypes(PAGE_TYPES)
        .setFile(new LocalFile(fontFile)));
    invalidateOptionsMenu();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Installing and editing the sample text need the font file, so they show once it is there.
    if (viewPager.getAdapter() == null) {
      return false;
    }
    getMenuInflater().inflate(R.menu.font_preview_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_install) {
      new FontDetailsLoader(fontInfo, variant, FontDetailsLoader.LoadMode.PREVIEW).start();
      return true;
    } else if (id == R.id.action_pangram) {
      new PangramDialog().show(getFragmentManager(), "PangramDialog");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFontDetailsLoaded(FontDetails details) {
    FontInstallDialog.showInstallDialog(this, fontInfo, details, new LocalFile(fontFile), fontInfo.name, variant);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPangramChanged(PangramDialog.PangramEvent event) {
    // The preview page is next to every page, so it is always there with its views.
    FontPreviewFragment fragment = FragmentLookup.findFragment(getSupportFragmentManager(), viewPager, PREVIEW_PAGE);
    fragment.setPangramText(event.text);
  }
}
