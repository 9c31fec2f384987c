package com.jrummyapps.fontfix.activities;

import android.app.Activity;
import android.content.Intent;

import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.fontfix.models.FontInfo;

/**
 * Shows one variant of a font: its file's info, preview and glyph pages.
 */
public class FontPreviewActivity extends BaseActivity {

  public static void start(Activity activity, FontInfo fontInfo, String variant) {
    Intent intent = new Intent(activity, FontPreviewActivity.class);
    intent.putExtra("font_info", fontInfo);
    intent.putExtra("font_variant", variant);
    activity.startActivity(intent);
  }
}
