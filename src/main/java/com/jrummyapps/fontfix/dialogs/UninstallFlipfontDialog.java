/*
 * Asks the user to uninstall a font package through the system uninstall screen. A checkbox from
 * the bottom-checkbox layout sits below the message, and the dialog can close only through its
 * buttons. onStart runs after the AlertDialog has built its buttons and content. That is where the
 * negative button is tinted with the theme accent and the checkbox listener is attached, which
 * stores the inverse of the checkbox state as a preference.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.theme.ThemeManager;

public class UninstallFlipfontDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Needed alongside the builder's flag, because DialogFragment applies its own cancelable
        // setting to the dialog it shows.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(R.layout.alertdialog_bottom_checkbox)
                .setTitle(R.string.flipfont)
                .setMessage(R.string.dialog_message_uninstall_flipfont)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The package: URI names the package that the system should offer to
                        // remove.
                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:com.monotype.android.font.foundation"));
                        startActivity(uninstallIntent);
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ThemeManager themeManager = ThemeManager.getInstance(getActivity());

        // getButton returns the button only once the dialog is shown, which is why this lookup
        // sits in onStart rather than onCreateDialog.
        Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        CheckBox checkBox = (CheckBox) getDialog().findViewById(R.id.checkbox);

        negativeButton.setTextColor(themeManager.getAccentColor());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored inverted: checking the box saves false under this prompt
                // key, and unchecking saves true.
                PrefsManager.getInstance().putBoolean("prompt_uninstall_flipfont_apk", !isChecked);
            }
        });
    }
}
