/*
 * Shows a warning dialog with one positive button whose only effect is to close it. The body
 * depends on a manufacturer check. Samsung devices get an HTML-formatted message. Other devices
 * get a custom layout that puts the device name into formatted text and offers an install button
 * that opens a store page. The device name travels in the fragment arguments. showRootCheckDialog
 * skips showing when the host BaseFontListActivity is not resumed.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.util.IntentFactory;
import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;
import com.jrummyapps.fontfix.utils.DeviceInfo;

public class RootCheckDialog extends DialogFragment {

    private String deviceName;

    public static void showRootCheckDialog(Activity activity, String deviceName) {

        RootCheckDialog fragment = new RootCheckDialog();
        Bundle args = new Bundle();
        // Passing the name in arguments rather than a field lets the system restore it when it
        // recreates the fragment.
        args.putString("extraDeviceName", deviceName);
        fragment.setArguments(args);

        if (activity instanceof BaseFontListActivity) {
            if (((BaseFontListActivity) activity).isResumed()) {
                fragment.show(activity.getFragmentManager(), "RootCheckDialog");
            }
        } else {
            fragment.show(activity.getFragmentManager(), "RootCheckDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // When the key is absent, deviceName stays null and goes into the formatted string as it
        // is.
        if (getArguments().containsKey("extraDeviceName")) {
            deviceName = getArguments().getString("extraDeviceName");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_warning_text)
                .setPositiveButton(R.string.continue_text, null);

        if (DeviceInfo.isSamsung()) {
            builder.setMessage(Html.fromHtml(getString(R.string.dialog_samsung_text)));

        } else {
            View dialogView = getActivity().getLayoutInflater()
                    .inflate(R.layout.dialog_root_check, null);

            ((TextView) dialogView.findViewById(R.id.device_name))
                    .setText(Html.fromHtml(getString(R.string.this_device_is_not, deviceName)));

            ((TextView) dialogView.findViewById(R.id.install_button)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventLogger.newEvent("Root Check Install").send();
                    // The event is logged before the view intent starts. The dialog itself stays
                    // open.
                    startActivity(IntentFactory.createViewIntent("https://play.google.com/store/apps/details?id=com.jrummyapps.rootchecker"));
                }
            });

            builder.setView(dialogView);
        }

        return builder.create();
    }
}
