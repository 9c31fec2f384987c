/*
 * Tells the user a font install failed, with an OK button that only dismisses and an info button
 * that opens a web page built by IntentFactory.createWebIntent.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.util.IntentFactory;

/**
 * A dialog shown when a font could not be installed.
 */
public class FontInstallErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(R.string.dialog_message_font_install_error)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the fragment's startActivity, so the fragment must still be
                        // attached to its activity when the button is tapped.
                        startActivity(IntentFactory.createWebIntent("http://app.example/#faq"));
                    }
                })
                .create();
    }

}
