/*
 * Shows the same exclusive fonts layout as ExclusiveFontsDialog but reads no remote-config text,
 * so title, body and button labels stay as the layout defines them. Only the price is set in code:
 * it starts from a string resource and goes through getPriceOrDefault when the host is a
 * BaseFontListActivity. EventBus registration in onCreateDialog, unregistration in onDestroyView
 * and the adapter swap in onEvent follow the same path as that dialog. The buy button posts an
 * EmptyResult and requests the exclusive pack purchase before dismissing.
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
public class ExclusiveFontsPackDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateDialog and used by onEvent to replace the adapter.
     */
    private ExpandableHeightGridView fontGrid;

    /**
     * Shown under the tag ExclusiveFontsPackDialog; a BaseFontListActivity host gets it only while
     * isResumed() is true.
     */
    public static void showDialog(Activity activity) {
        if (activity instanceof BaseFontListActivity) {
            if (((BaseFontListActivity) activity).isResumed()) {
                new ExclusiveFontsPackDialog().show(activity.getFragmentManager(), "ExclusiveFontsPackDialog");
            }
        } else {
            new ExclusiveFontsPackDialog().show(activity.getFragmentManager(), "ExclusiveFontsPackDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Skips the second registration that EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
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
        // The background is set twice: by this ViewUtils call first, then by setBackgroundDrawable
        // a few lines below with the same drawable resource.
        ViewUtils.setDrawableBackground(tvAction, R.drawable.play_button_background, true);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_close);
        tvCancel.setOnClickListener(this);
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

        // The resource string is the starting price. With a BaseFontListActivity host it is
        // passed, together with the billing client and a fixed product id, to getPriceOrDefault,
        // and the returned text is shown.
        String defaultPrice = getActivity().getString(R.string.exclusive_fonts_price);
        if (getActivity() instanceof BaseFontListActivity) {
            BaseFontListActivity mActivity = (BaseFontListActivity) this.getActivity();
            BillingProcessor billingProcessor = mActivity.getBillingClient();
            defaultPrice = FontBaseActivity.getPriceOrDefault(billingProcessor, "creativefabrica", defaultPrice);
        }
        tvPrice.setText(defaultPrice);

        // With allFonts empty, the grid lists names from the exclusive_fonts array until a
        // FontInfosResult arrives. With fonts already loaded, it uses ExclusiveFontAdapter from
        // the start, and onEvent never replaces it.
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
        // Reached for both buttons, so each tap closes the dialog.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateDialog so the event bus holds no reference to
        // this fragment once its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FontInfosResult listFonts) {
        if (!(fontGrid.getAdapter() instanceof ExclusiveFontAdapter)) {
            fontGrid.setAdapter(new ExclusiveFontAdapter(listFonts.fontInfos));
        }
    }

}
