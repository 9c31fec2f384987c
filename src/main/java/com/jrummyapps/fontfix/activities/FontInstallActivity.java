/*
 * Dialog-styled confirmation screen for installing a font file passed in the launching intent. It
 * resolves a display name from the "font_name" extra, or else from the parsed font, or else from
 * the file name. It then previews the text in the font's own typeface. Confirming records the
 * install and returns the file and name with RESULT_OK. Back or dismiss returns RESULT_CANCELED,
 * and both close through the exit transition. On Samsung devices a root check dialog is shown on
 * open.
 */
package com.jrummyapps.fontfix.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.LocalFileIntents;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.activities.BaseDialogActivity;
import com.jrummyapps.android.transitions.InsetsHelper;
import com.jrummyapps.android.transitions.TransitionHelper;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.dialogs.RootCheckDialog;
import com.jrummyapps.fontfix.utils.DeviceInfo;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FontInstallActivity extends BaseDialogActivity {

    /**
     * These fields are set in onCreate and read later by the confirm click listener.
     */
    LocalFile fontFile;
    String fontName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontinstaller);

        fontFile = LocalFileIntents.getFileFromIntent(getIntent());
        // Null extras throw here and the exception is swallowed, leaving fontName null so the
        // fallback runs.
        try {
            if (getIntent().getExtras().containsKey("font_name")) {
                fontName = getIntent().getExtras().getString("font_name");
            }
        } catch (Exception ignored) {
        }

        // Without a name in the intent, read it from the font, else use the file name
        if (fontName == null) {
            try {
                fontName = com.jaredrummler.fonts.FontParser.parse(fontFile).getFontName();
            } catch (IOException e) {
                // Only IOException falls back to the file name. Other parser exceptions propagate
                // out of onCreate.
                fontName = fontFile.name;
            }
        }

        Typeface typeface = TypefaceCache.loadFileTypeface(fontFile);
        TextView fontPreview = findView(R.id.font_preview);
        fontPreview.setTypeface(typeface);

        TextView dialogTitle = findView(R.id.dialog_title);
        dialogTitle.setTypeface(typeface);
        dialogTitle.setText(fontName);

        InsetsHelper.applyTo(this, findViewById(R.id.container), DisplayUtils.dpToPx(2.0F));

        // The listener is attached only when the activity was launched with a shared-element
        // transition.
        if (getWindow().getSharedElementEnterTransition() != null) {
            getWindow().getSharedElementEnterTransition().addListener(new TransitionHelper.SharedElementListener());
        }

        findView(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemFontUtils.recordInstall(fontName);

                Intent intent = new Intent();
                // The cast selects the Parcelable overload of putExtra.
                intent.putExtra("com.jrummyapps.FILE", (Parcelable) fontFile);
                intent.putExtra("font_name", fontName);
                setResult(RESULT_OK, intent);
                finishAfterTransition();
            }
        });

        if (DeviceInfo.isSamsung()) {
            RootCheckDialog.showRootCheckDialog(this, DeviceInfo.getInstance().getDeviceName());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through dismiss so that a canceled result is set before closing.
        dismiss(null);
    }

    @Override
    public int getDialogTheme() {
        // Only DARK maps to the dark dialog style. Every other theme gets the light one.
        return getThemeManager().getTheme() == ThemeManager.Theme.DARK ?
                R.style.Radiant_Dark_NoActionBar_MaterialDialog :
                R.style.Radiant_Light_NoActionBar_MaterialDialog;
    }

    /**
     * The View parameter is unused, so onBackPressed can pass null. The signature also fits an XML
     * onClick handler.
     */
    public void dismiss(View view) {
        setResult(RESULT_CANCELED);
        finishAfterTransition();
    }
}
