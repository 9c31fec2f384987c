/*
 * Shows a promotional dialog with an animated logo, the app name drawn in a bundled font, and a
 * button to remove ads. The logo view is configured from LogoAnimations and started as soon as the
 * view is built. The remove-ads button asks the host activity for a billing client and then closes
 * the dialog.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.logo.LogoAnimations;
import com.jrummyapps.fontfix.utils.BillingClientProvider;
import com.jrummyapps.fontfix.utils.FontBaseActivity;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

public class MonetizeDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = LayoutInflater.from(getActivity())
      .inflate(R.layout.dialog_monetize, null, false);
    AnimatedSvgView logoView = (AnimatedSvgView) view.findViewById(R.id.logo);
    LogoAnimations.LogoAnimation logoAnimation = LogoAnimations.getAnimation();
    // Glyphs, viewport and colors are set before rebuildGlyphData, so the rebuilt glyph data uses
    // these values; start runs only after that.
    logoView.setGlyphStrings(logoAnimation.glyphStrings);
    logoView.setViewportSize(logoAnimation.position.x, logoAnimation.position.y);
    logoView.setFillColors(logoAnimation.colors);
    logoView.setTraceColors(logoAnimation.colors);
    logoView.setTraceResidueColor(Color.WHITE);

    logoView.rebuildGlyphData();
    logoView.setVisibility(View.VISIBLE);
    logoView.start();
    TextView logoText = (TextView) view.findViewById(R.id.logoText);
    // The name is drawn with a font loaded from the app's assets, through the shared typeface
    // cache.
    logoText.setText(SystemFontUtils.createTypefaceSpan(TypefaceCache.loadAssetTypeface("fonts/fff-tusj-subset.ttf"), "FontFix"));
    view.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = getActivity();
        // A billing request is made only when the host activity implements BillingClientProvider;
        // otherwise the tap just closes the dialog.
        if (activity instanceof BillingClientProvider) {
          FontBaseActivity.requestRemoveAds(activity, ((BillingClientProvider) activity).getBillingClient());
        }
        dismiss();
      }
    });
    // Only a cancel button is added; everything else comes from the custom view.
    return new AlertDialog.Builder(getActivity())
      .setNegativeButton(android.R.string.cancel, null)
      .setView(view)
      .create();
  }
}
