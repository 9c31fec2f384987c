/*
 * Variant of the exclusive fonts prompt with a sale layout: besides title, subtitle, button label
 * and price, it shows an offer line, all read from Firebase Remote Config keys. The price may be
 * replaced through getPriceOrDefault when the host is a BaseFontListActivity, using the same fixed
 * product id as the other exclusive fonts dialogs. The grid starts from
 * MainFontListFragment.allFonts or a resource fallback and is upgraded by onEvent while the
 * fragment stays registered on EventBus, from onCreateDialog to onDestroyView. The buy button
 * posts no EmptyResult; it only requests the exclusive pack purchase, and then the dialog is
 * dismissed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valdaza.font.installer.R;
import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;
import com.jrummyapps.fontfix.adapters.ExclusiveFontAdapter;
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
public class ExclusiveFontsSaleDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateDialog; onEvent reads it to check and replace the adapter.
     */
    private ExpandableHeightGridView fontGrid;

    /**
     * Uses the tag ExclusiveFontsDialog, the same string ExclusiveFontsDialog uses, so a lookup by
     * tag does not tell the two apart. A BaseFontListActivity host gets the dialog only while
     * isResumed() is true.
     */
    public static void showDialog(Activity activity) {
        if (activity instanceof BaseFontListActivity) {
            if (((BaseFontListActivity) activity).isResumed()) {
                new ExclusiveFontsSaleDialog().show(activity.getFragmentManager(), "ExclusiveFontsDialog");
            }
        } else {
            new ExclusiveFontsSaleDialog().show(activity.getFragmentManager(), "ExclusiveFontsDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Skipped when already registered, since EventBus throws on a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String actionText = firebaseRemoteConfig.getString("exclusive_fonts_sale_buy_button_title");
        String title = firebaseRemoteConfig.getString("exclusive_fonts_sale_title");
        String subtitle = firebaseRemoteConfig.getString("exclusive_fonts_sale_subtitle");
        // Each value is set on its view exactly as read; only the price may be replaced below.
        String price = firebaseRemoteConfig.getString("exclusive_fonts_sale_price");
        String offer = firebaseRemoteConfig.getString("exclusive_fonts_sale_offer");

        if (getActivity() instanceof BaseFontListActivity) {
            BillingProcessor billingProcessor = ((BaseFontListActivity) getActivity()).getBillingClient();
            price = FontBaseActivity.getPriceOrDefault(billingProcessor, "creativefabrica", price);
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exclusive_fonts_sale, null, false);

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        DialogStyler.hideDefaultDialogTitle(dialog);

        // Here the price background goes on the container that holds both price and offer, not on
        // the price text alone as in the other exclusive fonts dialogs.
        LinearLayout priceContainer = (LinearLayout) view.findViewById(R.id.price_container);
        ViewUtils.setDrawableBackground(priceContainer, R.drawable.price_view_bg, true);

        TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(this);
        ViewUtils.setDrawableBackground(tvAction, R.drawable.play_button_background, true);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_close);
        tvCancel.setOnClickListener(this);
        // Sets the action button background again, with the same drawable resource, after the
        // ViewUtils call.
        tvAction.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_button_background));

        Typeface customTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_bold.ttf");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvBody = (TextView) view.findViewById(R.id.tv_body);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvOffer = (TextView) view.findViewById(R.id.tv_offer);

        fontGrid = (ExpandableHeightGridView) view.findViewById(R.id.exclusive_fonts_grid);
        fontGrid.setExpanded(true);

        tvTitle.setTypeface(customTypeface);
        tvBody.setTypeface(customTypeface);
        tvAction.setTypeface(customTypeface);
        tvCancel.setTypeface(customTypeface);
        tvPrice.setTypeface(customTypeface);
        tvOffer.setTypeface(customTypeface);

        tvTitle.setText(title);
        tvBody.setText(subtitle);
        tvAction.setText(actionText);
        tvPrice.setText(price);
        tvOffer.setText(offer);

        // Grid of resource names used while the static font list is empty; onEvent replaces it
        // once.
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

                // A host that is not a BaseFontListActivity gets no purchase request, yet the
                // dialog is still dismissed below.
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
        // Replaces the adapter only while it is still the fallback ArrayAdapter, so a grid already
        // showing ExclusiveFontAdapter is left as it is.
        if (!(fontGrid.getAdapter() instanceof ExclusiveFontAdapter)) {
            fontGrid.setAdapter(new ExclusiveFontAdapter(listFonts.fontInfos));
        }
    }

}
