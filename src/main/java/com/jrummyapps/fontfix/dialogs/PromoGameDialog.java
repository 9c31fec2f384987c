/*
 * Shows a promotional dialog whose title, description, play-button label and play-button link are
 * read from Firebase Remote Config each time the dialog is built. showPromoDialog shows the
 * fragment when the host is not a BaseFontListActivity, or when that activity reports it is
 * resumed; a paused list screen gets no dialog. onCreateDialog inflates and fills the layout and
 * keeps the link in a field for onClick to use. Either button ends in dismiss. Only the play
 * button, with a non-null link, schedules a follow-up alarm, logs an Answers event and opens the
 * link.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valdaza.font.installer.R;
import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;
import com.jrummyapps.fontfix.receivers.SnowAspenEventReceiver;
import com.jrummyapps.fontfix.utils.ViewUtils;
import com.jrummyapps.fontfix.utils.billing.DialogStyler;

public class PromoGameDialog extends DialogFragment implements View.OnClickListener {

    private String playButtonLink;

    /**
     * Both branches use the same tag. When the host is a BaseFontListActivity that is not resumed,
     * the call quietly does nothing.
     */
    public static void showPromoDialog(Activity activity) {
        if (activity instanceof BaseFontListActivity) {
            if (((BaseFontListActivity) activity).isResumed()) {
                new PromoGameDialog().show(activity.getFragmentManager(), "DialogPromoGameFragment");
            }
        } else {
            new PromoGameDialog().show(activity.getFragmentManager(), "DialogPromoGameFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Kept in a field rather than a local because onClick reads it after this method has
        // returned.
        playButtonLink = mFirebaseRemoteConfig.getString("snow_aspen_play_button_link");

        final String title = mFirebaseRemoteConfig.getString("snow_aspen_title");
        final String description = mFirebaseRemoteConfig.getString("snow_aspen_description");
        final String playButtonTitle = mFirebaseRemoteConfig.getString("snow_aspen_play_button_title");
        // Inflated with a null parent because the Dialog attaches the view itself through
        // setContentView.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_snowboard_party_aspen, null, false);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show in place of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DialogStyler.hideDefaultDialogTitle(dialog);

        TextView playButton = (TextView) dialogView.findViewById(R.id.tv_action);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        playButton.setOnClickListener(this);
        ViewUtils.setDrawableBackground(playButton, R.drawable.play_button_background, true);
        TextView closeButton = (TextView) dialogView.findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);

        //noinspection deprecation
        playButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_button_background));

        // The font is loaded from assets on every creation and then applied to all four text
        // views.
        Typeface nunitoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_bold.ttf");

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView descriptionTextView = (TextView) dialogView.findViewById(R.id.tv_body);


        titleTextView.setTypeface(nunitoBold);
        descriptionTextView.setTypeface(nunitoBold);
        playButton.setTypeface(nunitoBold);
        closeButton.setTypeface(nunitoBold);
        // These strings come from the remote config values read at the top of this method.
        titleTextView.setText(title);
        descriptionTextView.setText(description);
        playButton.setText(playButtonTitle);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the play button has a case. A tap on the close button goes straight to dismiss
        // below.
        switch (v.getId()) {
            case R.id.tv_action:
                if (playButtonLink != null) {
                    // schedule a follow-up event ten minutes after the click
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    long now = System.currentTimeMillis();
                    // RTC_WAKEUP measures its trigger in wall-clock time, which matches
                    // currentTimeMillis. 10 * 60 * 1000 = 600000 ms, and the alarm can wake the
                    // device to deliver it.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, now + 10 * 60 * 1000, SnowAspenEventReceiver.buildPendingIntent(getActivity()));

                    final String packageName = "com.maplemedia.snowboardpartyaspen";
                    Answers.getInstance().logCustom(new CustomEvent("snow_aspen")
                            .putCustomAttribute("Snowboard Party: Aspen (" + packageName + ")", "click"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(playButtonLink));
                    // Skipping startActivity when no app can handle the URI avoids an
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
        }
        // Runs after either button, including when the link is null or no app handles it.
        dismiss();
    }
}
