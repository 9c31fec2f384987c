/*
 * Shows a purchase prompt whose icon, title, message, button label and product id all come from
 * Firebase Remote Config when the dialog is created. onCreateDialog builds an untitled dialog with
 * a transparent window from a custom layout, fills it with those values and takes the host's
 * billing client when the host is a BaseFontListActivity. A tap on the action button calls
 * purchase, which uses the product id and billing client stored by onCreateDialog, so purchase
 * relies on onCreateDialog having run first. Every click on either button then dismisses the
 * dialog.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.squareup.picasso.Picasso;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valdaza.font.installer.R;
import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;
import com.jrummyapps.fontfix.utils.billing.DialogStyler;

public class CustomizableUpgradeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Null unless the host activity is a BaseFontListActivity; purchase checks it before use.
     */
    private BillingProcessor billingProcessor;
    private String productId;

    /**
     * Shows the dialog under the tag DialogCustomizableUpgrade. A BaseFontListActivity host gets
     * it only while isResumed() reports true, and otherwise nothing happens; any other activity
     * gets it with no state check.
     */
    public static void showDialog(Activity activity) {
        if (activity instanceof BaseFontListActivity) {
            if (((BaseFontListActivity) activity).isResumed()) {
                new CustomizableUpgradeDialog().show(activity.getFragmentManager(), "DialogCustomizableUpgrade");
            }
        } else {
            new CustomizableUpgradeDialog().show(activity.getFragmentManager(), "DialogCustomizableUpgrade");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String iconUrl = firebaseRemoteConfig.getString("update_dialog_icon");
        String title = firebaseRemoteConfig.getString("update_dialog_title");
        String body = firebaseRemoteConfig.getString("update_dialog_message");
        String buttonText = firebaseRemoteConfig.getString("update_dialog_btn_text");
        productId = firebaseRemoteConfig.getString("update_dialog_product_id");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customizable_upgrade, null, false);
        Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        if (window != null) {
            // Must stay before setContentView below, because a window accepts feature requests
            // only before its content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(view);
        DialogStyler.hideDefaultDialogTitle(dialog);
        ((ImageView) view.findViewById(R.id.iv_close_button)).setOnClickListener(this);
        TextView buttonAction = (TextView) view.findViewById(R.id.tv_action);
        buttonAction.setOnClickListener(this);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvBody = (TextView) view.findViewById(R.id.tv_body);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        tvTitle.setText(title);
        tvBody.setText(body);
        buttonAction.setText(buttonText);
        // Picasso rejects an empty path, so with no icon URL configured the image view keeps what
        // the layout gives it; otherwise the image loads asynchronously into it.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(getActivity()).load(iconUrl).into(ivIcon);
        }
        Typeface customTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_bold.ttf");
        tvTitle.setTypeface(customTypeface);
        tvBody.setTypeface(customTypeface);
        buttonAction.setTypeface(customTypeface);
        if (getActivity() instanceof BaseFontListActivity) {
            billingProcessor = ((BaseFontListActivity) getActivity()).getBillingClient();
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_action:
                purchase();
                break;

            case R.id.iv_close_button:
                break;
        }
        // Runs for every click, so the close button needs no case body of its own, and the action
        // button dismisses right after starting the purchase.
        dismiss();
    }

    /**
     * Does nothing when no billing client was taken, as when the host is not a
     * BaseFontListActivity.
     */
    public void purchase() {
        if (billingProcessor != null) {
            billingProcessor.purchase(getActivity(), productId);
        }
    }

}
