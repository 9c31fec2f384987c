/*
 * Confirms a font installation. showInstallDialog packs the font info, details, file, name and
 * variant into fragment arguments, and onCreateDialog reads them back to build an alert with a
 * preview in that typeface. Pressing install records the name through SystemFontUtils and starts a
 * FontInstallTask built from the same arguments. onStart colors the buttons from the theme and
 * opens the root check dialog when DeviceInfo.isSamsung() reports true.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.models.FontDetails;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.events.FontItemBuilder;
import com.jrummyapps.fontfix.utils.DeviceInfo;
import com.jrummyapps.fontfix.utils.FontInstallTask;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

import java.io.IOException;

/**
 * A dialog shown in order to install the font.
 */
public class FontInstallDialog extends DialogFragment {

    /**
     * Both fields are filled in onCreateDialog and read later by the install button listener.
     */
    private LocalFile fontFile;
    private String fontName;

    public static void showInstallDialog(
            Activity activity,
            FontInfo fontInfo,
            FontDetails fontDetails,
            LocalFile fontFile,
            String fontName,
            String description) {
        Bundle args = new Bundle();
        args.putParcelable("font_info", fontInfo);
        args.putParcelable("font_details", fontDetails);
        args.putParcelable("font_file", fontFile);
        args.putString("font_name", fontName);
        args.putString("font_variant", description);
        FontInstallDialog fragment = new FontInstallDialog();
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "FontInstallDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fontFile = getArguments().getParcelable("font_file");

        // showInstallDialog always stores this key, so a null name given there stays null here.
        // Only arguments without the key make the name come from parsing the font file, and the
        // file's name is used if parsing throws an IOException.
        if (getArguments().containsKey("font_name")) {
            fontName = getArguments().getString("font_name");
        } else {
            try {
                fontName = com.jaredrummler.fonts.FontParser.parse(fontFile).getFontName();
            } catch (IOException e) {
                fontName = fontFile.name;
            }
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fontinstaller, null);
        // The same typeface styles both the preview text and the title span.
        Typeface typeface = TypefaceCache.loadFileTypeface(fontFile);
        ((TextView) view.findViewById(R.id.font_preview)).setTypeface(typeface);
        return new AlertDialog.Builder(getActivity())
                .setTitle(SystemFontUtils.createTypefaceSpan(typeface, fontName)).setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // The alert closes itself after a button click; the install task is
                        // started here from the argument values and the fields.
                        SystemFontUtils.recordInstall(fontName);
                        FontDetails fontDetails = getArguments().getParcelable("font_details");
                        FontInfo fontInfo = getArguments().getParcelable("font_info");
                        String description = getArguments().getString("font_variant");
                        FontItemBuilder builder = new FontItemBuilder()
                                .setFontInfo(fontInfo)
                                .setFontDetails(fontDetails)
                                .setName(fontName)
                                .setLocalFile(fontFile)
                                .setDescription(description);
                        new FontInstallTask(builder).execute();
                    }
                }).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ThemeManager themeManager = ThemeManager.getInstance(getActivity());
        // getButton returns the buttons only once the dialog is shown, which super.onStart does,
        // so these lines must stay after that call.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        (alertDialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(themeManager.getTextColor());
        (alertDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(themeManager.getAccentColor());

        // onStart runs each time the fragment starts again, so this check and the root check
        // dialog can repeat during one dialog's life.
        if (DeviceInfo.isSamsung()) {
            RootCheckDialog.showRootCheckDialog(getActivity(), DeviceInfo.getInstance().getDeviceName());
        }
    }

}
