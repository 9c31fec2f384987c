/*
 * Lists every file in /system/fonts as single-choice items and pre-checks the one whose name
 * matches the font passed in the arguments. Each tap parses the chosen file and posts a
 * FontSelectedEvent on the default EventBus, so subscribers react at once, before OK is pressed.
 * OK and Cancel both just close the dialog. A file that fails to parse shows a toast instead of
 * posting an event.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.fontfix.models.SystemFontFile;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

public class SystemFontsDialog extends DialogFragment {

    public static void showSystemFontsDialog(Activity activity, SystemFontFile currentFont) {
        SystemFontsDialog dialog = new SystemFontsDialog();
        Bundle args = new Bundle();
        args.putParcelable("system_font_file", currentFont);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "SystemFontsDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SystemFontFile selectedFile = getArguments().getParcelable("system_font_file");
        // The order of listFiles is unspecified. Item positions therefore map only to this array,
        // which the click listener indexes by position.
        final File[] systemFiles = new File("/system/fonts").listFiles();
        String[] fileNames = new String[systemFiles.length];

        // A value of -1 leaves no item checked. It is used when no file name matches the selected
        // font.
        int checkedItem = -1;
        for (int i = 0; i < systemFiles.length; i++) {
            fileNames[i] = systemFiles[i].getName();
            if (fileNames[i].equals(selectedFile.name)) {
                checkedItem = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.system_fonts)
                .setSingleChoiceItems(fileNames, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // which is the tapped position in fileNames, and fileNames matches
                            // systemFiles one to one.
                            SystemFontFile fontFile = SystemFontUtils.fromFile(systemFiles[which]);
                            EventBus.getDefault().post(new FontSelectedEvent(fontFile));
                        } catch (IOException e) {
                            ToastUtils.showResToast(R.string.message_invalid_font);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Carries the parsed font. One is posted on every tap, so a single dialog can produce several.
     */
    public static final class FontSelectedEvent {

        public final SystemFontFile fontFile;

        public FontSelectedEvent(SystemFontFile fontFile) {
            this.fontFile = fontFile;
        }
    }
}
