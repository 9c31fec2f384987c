/*
 * Presents a grid of exclusive fonts with remote-config text and a price, plus buy and close
 * buttons. onCreateDialog registers the fragment on the default EventBus, builds the dialog and
 * fills the grid from MainFontListFragment.allFonts, or from a string-array resource of font names
 * while that static list is empty. onEvent swaps in an ExclusiveFontAdapter when a FontInfosResult
 * arrives, and onDestroyView unregisters, so events are handled only between creation and view
 * teardown. The buy button posts an EmptyResult and asks FontBaseActivity to start the exclusive
 * pack purchase before dismissing.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valdaza.font.installer.R;
import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;
import com.jrummyapps.fontfix.adapters.ExclusiveFontAdapter;
import com.jrummyapps.fontfix.events.EmptyResult;
import com.jrummyapps.fontfix.events.FontInfosResult;
import com.jrummyapps.fontfix.fontlist.MainFontListFragment;
import com.jrummyapps.fontfix.utils.ExpandableHeightGridView;
import com.jrummyapps.fontfix.utils.FontBaseActivity;
import com.jrummyapps.fontfix.utils.ViewUtils;
import com.jrummyapps.fontfix.utils.billing.DialogStyler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A dialog that shows a grid with exclusive fonts and an invitation to buy them.
 */
public class ExclusiveFontsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Kept so onEvent can replace the adapter after onCreateDialog has set the first one.
     */
    private ExpandableHeightGridView fontGrid;

    /**
     * Shows under the tag ExclusiveFontsDialog; a BaseFontListActivity host gets it only while
     * isResumed() is true, any other activity unconditionally.
     */
    public static void showDialog(Activity activity) {
        if (activity instanceof BaseFontListActivity) {
            if (((BaseFontListActivity) activity).isResumed()) {
                new ExclusiveFontsDialog().show(activity.getFragmentManager(), "ExclusiveFontsDialog");
            }
        } else {
            new ExclusiveFontsDialog().show(activity.getFragmentManager(), "ExclusiveFontsDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // an earlier onCreateDialog call already registered this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String actionText = firebaseRemoteConfig.getString("exclusive_fonts_buy_button_title");
        String title = firebaseRemoteConfig.getString("exclusive_fonts_title");
        String subtitle = firebaseRemoteConfig.getString("exclusive_fonts_subtitle");
        String price = firebaseRemoteConfig.getString("exclusive_fonts_price");

        // The remote-config price is passed to getPriceOrDefault with the billing client and a
        // fixed product id, and the returned text is shown instead; with any other host the
        // remote-config string is shown as read.
        if (getActivity() instanceof BaseFontListActivity) {
            BillingProcessor billingProcessor = ((BaseFontListActivity) getActivity()).getBillingClient();
            price = FontBaseActivity.getPriceOrDefault(billingProcessor, "creativefabrica", price);
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exclusive_fonts, null, false);

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        DialogStyler.hideDefaultDialogTitle(dialog);

        TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(this);
        ViewUtils.setDrawableBackground(tvAction, R.drawable.play_button_background, true);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_close);
        tvCancel.setOnClickListener(this);
        // This later call sets the action button's background directly, after the ViewUtils call
        // above has already applied the same drawable resource.
        tvAction.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_button_background));

        Typeface customTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_bold.ttf");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvBody = (TextView) view.findViewById(R.id.tv_body);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);

        ViewUtils.setDrawableBackground(tvPrice, R.drawable.price_view_bg, true);
        fontGrid = (ExpandableHeightGridView) view.findViewById(R.id.exclusive_fonts_grid);
        fontGrid.setExpanded(true);

        tvTitle.setTypeface(customTypeface);
        tvBody.setTypeface(customTypeface);
        tvAction.setTypeface(customTypeface);
        tvCancel.setTypeface(customTypeface);
        tvPrice.setTypeface(customTypeface);

        tvTitle.setText(title);
        tvBody.setText(subtitle);
        tvAction.setText(actionText);
        tvPrice.setText(price);

        // While the static font list is empty, the grid shows plain names from the exclusive_fonts
        // string array; onEvent can upgrade it later.
        if (MainFontListFragment.allFonts.isEmpty()) {
            String[] exclusiveFonts = getActivity().getResources().getStringArray(R.array.exclusive_fonts);
            fontGrid.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_exclusive_font, exclusiveFonts));

        } else {
            fontGrid.setAdapter(new ExclusiveFontAdapter(MainFontListFragment.allFonts));
        }

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_action:
                // Posted before the purchase request, and posted even when the host is not a
                // BaseFontListActivity.
                EventBus.getDefault().post(new EmptyResult());
                if (getActivity() instanceof BaseFontListActivity) {
                    BaseFontListActivity mActivity = (BaseFontListActivity) this.getActivity();
                    BillingProcessor billingProcessor = mActivity.getBillingClient();
                    FontBaseActivity.requestExclusivePackPurchase(mActivity, billingProcessor);
                }
                break;

            case R.id.tv_close:
                break;
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FontInfosResult listFonts) {
        // Only the fallback ArrayAdapter is replaced. If the dialog opened with an empty allFonts,
        // the first FontInfosResult installs an ExclusiveFontAdapter; a second event finds that
        // adapter and leaves the grid alone.
        if (!(fontGrid.getAdapter() instanceof ExclusiveFontAdapter)) {
            fontGrid.setAdapter(new ExclusiveFontAdapter(listFonts.fontInfos));
        }
    }

}
