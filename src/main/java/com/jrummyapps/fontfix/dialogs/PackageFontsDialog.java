/*
 * Shows the fonts of one font pack in a grid, with a download button. The pack and font list do
 * not go into the fragment arguments; they live in a headless PackageDataFragment found by a fixed
 * tag in the activity's fragment manager. show and onSaveInstanceState write to it, and
 * onCreateDialog reads from it. Download posts a FontFileEvent and closes the dialog; any
 * FontListsPair posted on the bus also closes it. The dialog is registered on the bus from
 * onCreateDialog until onDestroyView.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;
import com.jrummyapps.fontfix.adapters.PackageFontAdapter;
import com.jrummyapps.fontfix.events.FontFileEvent;
import com.jrummyapps.fontfix.events.FontListsPair;
import com.jrummyapps.fontfix.fragments.PackageDataFragment;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.ExpandableHeightGridView;
import com.jrummyapps.fontfix.utils.FontPack;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PackageFontsDialog extends DialogFragment {

    /**
     * Fragment tag used for each show call in this class.
     */
    public static String TAG = "FontPackagesDialog";
    private FontPack fontPack;
    private ArrayList<FontInfo> fonts;

    /**
     * View references are kept only after a successful load; the download listener reads fontPack
     * when it is clicked.
     */
    private CircularProgressBar progressBar;
    private LinearLayout packageContent;

    /**
     * @param activity activity
     * @param fontPack font pack
     * @param fonts arraylist of fontInfo
     */
    public static void show(Activity activity, FontPack fontPack, ArrayList<FontInfo> fonts) {
        PackageFontsDialog dialog = new PackageFontsDialog();
        // The data is saved before the foreground check, so it is stored even when the dialog is
        // not shown.
        saveData(activity.getFragmentManager(), fontPack, fonts);
        if (activity instanceof BaseFontListActivity) {
            // Only show while the activity is in the foreground
            if(((BaseFontListActivity) activity).isResumed()){
                dialog.show(activity.getFragmentManager(), TAG);
            }

        } else {
            dialog.show(activity.getFragmentManager(), TAG);
        }
    }

    /**
     * Returns the holder fragment under the fixed tag. If none exists it creates one, adds it in a
     * transaction and returns the new instance, which the caller then writes to.
     */
    private static PackageDataFragment getPackageDataFragment(FragmentManager fragmentManager) {
        PackageDataFragment mDataFragment = (PackageDataFragment) fragmentManager.findFragmentByTag("PackageFontsDialogData");
        if (mDataFragment == null) {
            mDataFragment = new PackageDataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, "PackageFontsDialogData").commit();
        }

        return mDataFragment;
    }

    private static void saveData(FragmentManager fragmentManager, FontPack fontPack, ArrayList<FontInfo> fonts) {
        PackageDataFragment mDataFragment = getPackageDataFragment(fragmentManager);
        mDataFragment.setFontPack(fontPack);
        mDataFragment.setFonts(fonts);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreateDialog can run again for the same instance, and EventBus throws if an object is
        // registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        PackageDataFragment mDataFragment = getPackageDataFragment(getActivity().getFragmentManager());
        fontPack = mDataFragment.getFontPack();
        fonts = mDataFragment.getFonts();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_font_packages, null);
        // With no pack or no fonts in the holder the dialog dismisses itself. The close button is
        // still wired because the view is inflated in both branches.
        if (fontPack == null || fonts == null) {
            dismiss();
        } else {
            PackageFontAdapter adapter = new PackageFontAdapter(fonts);
            progressBar = (CircularProgressBar) view.findViewById(R.id.progress_bar);
            packageContent = (LinearLayout) view.findViewById(R.id.package_content);
            TextView name = (TextView) view.findViewById(R.id.pack_name);
            LinearLayout download = (LinearLayout) view.findViewById(R.id.download);
            ExpandableHeightGridView fontsGrid = (ExpandableHeightGridView) view.findViewById(R.id.fonts_grid);
            name.setText(fontPack.getTitleRes());
            fontsGrid.setExpanded(true);
            fontsGrid.setAdapter(adapter);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole pack goes out with the event; the dialog closes without waiting
                    // for anyone to handle it.
                    EventBus.getDefault().post(new FontFileEvent(fontPack));
                    dismiss();
                }
            });
        }

        ImageView closeBtn = (ImageView) view.findViewById(R.id.button_cancel);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A plain Dialog with a custom style, not an AlertDialog, so the inflated layout supplies
        // its own close and download controls.
        Dialog builder = new Dialog(getActivity(), R.style.PackageDialog);
        builder.setContentView(view);
        return builder;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateDialog.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current pack and fonts back to the holder, so a recreated dialog finds them
        // in onCreateDialog.
        saveData(getActivity().getFragmentManager(), fontPack, fonts);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FontListsPair fontListsPair) {
        // Any FontListsPair closes the dialog; the event's content is not read.
        dismiss();
    }
}
