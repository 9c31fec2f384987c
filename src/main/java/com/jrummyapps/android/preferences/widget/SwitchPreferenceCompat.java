/*
 * Extends the framework SwitchPreference so its state, on/off text and change handling also reach
 * a SwitchCompat toggle, as well as a framework Switch. onBindView first detaches any listener
 * from the toggle, then sets the checked state, then attaches checkedListener. This order keeps
 * the binding step from being reported as a user change. checkedListener lets callChangeListener
 * veto a toggle before the preference's state is updated. updateSummary then picks which summary
 * text to show.
 */
package com.jrummyapps.android.preferences.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A {@link SwitchPreference} that also binds to the support V7 SwitchCompat.
 */
public class SwitchPreferenceCompat extends SwitchPreference {

    public SwitchPreferenceCompat(Context context) {
        super(context);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The toggle is looked up by the framework id android.R.id.toggle; a view that is missing
        // or not Checkable gets no state, but its summary is still updated.
        View switchView = view.findViewById(android.R.id.toggle);
        if (switchView != null && switchView instanceof Checkable) {
            // The listener is cleared before setChecked. Otherwise a listener left from an earlier
            // bind would treat the programmatic change as a user toggle and call
            // callChangeListener.
            if (switchView instanceof Switch) {
                ((Switch) switchView).setOnCheckedChangeListener(null);
            } else if (switchView instanceof SwitchCompat) {
                ((SwitchCompat) switchView).setOnCheckedChangeListener(null);
            }
            ((Checkable) switchView).setChecked(isChecked());
            // SwitchCompat is not a subclass of the framework Switch, so each type needs its own
            // branch. Any other Checkable gets only the checked state, with no text or listener.
            if (switchView instanceof Switch) {
                final Switch frameworkSwitch = (Switch) switchView;
                frameworkSwitch.setTextOn(getSwitchTextOn());
                frameworkSwitch.setTextOff(getSwitchTextOff());
                frameworkSwitch.setOnCheckedChangeListener(checkedListener);
            } else if (switchView instanceof SwitchCompat) {
                final SwitchCompat switchCompat = (SwitchCompat) switchView;
                switchCompat.setTextOn(getSwitchTextOn());
                switchCompat.setTextOff(getSwitchTextOff());
                switchCompat.setOnCheckedChangeListener(checkedListener);
            }
        }
        updateSummary(view);
    }

    /**
     * One listener is shared by every view this preference binds.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                // CompoundButton will make sure we don't recurse.
                buttonView.setChecked(!isChecked);
                return;
            }
            // Reached only when callChangeListener accepted the new value; this updates the
            // preference's own checked state.
            SwitchPreferenceCompat.this.setChecked(isChecked);
        }
    };

    /**
     * Summary choice: when checked with a non-empty summaryOn, summaryOn is shown. When unchecked
     * with a non-empty summaryOff, summaryOff is shown. Otherwise the general summary is used if
     * it is not null. For example, checked with an empty summaryOn and a summary of "Sync" shows
     * "Sync". If nothing is written, the view is set to GONE and its old text stays in place.
     */
    protected void updateSummary(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            boolean useDefaultSummary = true;
            if (isChecked() && !TextUtils.isEmpty(getSummaryOn())) {
                summaryView.setText(getSummaryOn());
                useDefaultSummary = false;
            } else if (!isChecked() && !TextUtils.isEmpty(getSummaryOff())) {
                summaryView.setText(getSummaryOff());
                useDefaultSummary = false;
            }
            if (useDefaultSummary && getSummary() != null) {
                summaryView.setText(getSummary());
                useDefaultSummary = false;
            }
            int newVisibility = View.GONE;
            if (!useDefaultSummary) {
                // Someone has written to it
                newVisibility = View.VISIBLE;
            }
            // Visibility is changed only when it differs from the current value.
            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }
}
