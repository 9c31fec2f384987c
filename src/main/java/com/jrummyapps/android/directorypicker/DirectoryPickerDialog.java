/*
 * Shows a directory picker as a sliding bottom-sheet dialog fragment and reports the chosen folder
 * back to its host. The static showPicker overloads store the start directory and an event id in
 * the fragment arguments, and onCreateDialog reads them back to build the picker view. That view
 * is registered on the default event bus while the fragment's view exists. Cancel and select both
 * dismiss through the slide-out animation, and select also posts a PickerResult and notifies the
 * activity. The selectionMade flag lets onDismiss report a dismissal only when nothing was picked.
 */
package com.jrummyapps.android.directorypicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

public class DirectoryPickerDialog extends DialogFragment implements DirectoryPickerView.PickerCallback {

    private DirectoryPickerView pickerView;
    /**
     * Set by onSelect before it dismisses, so that onDismiss skips the dismissal callback when a
     * folder was chosen.
     */
    private boolean selectionMade;

    public static void showPicker(Activity activity) {
        showPicker(activity, new LocalFile(Environment.getExternalStorageDirectory()));
    }

    public static void showPicker(Activity activity, LocalFile initialDirectory) {
        // An event id of -1 matches the default that onSelect reads when the argument is absent.
        showPicker(activity, initialDirectory, -1);
    }

    /**
     * Callers pass eventId to tell apart the results of different pickers in the posted
     * PickerResult.
     */
    public static void showPicker(Activity activity, LocalFile initialDirectory, int eventId) {
        DirectoryPickerDialog fragment = new DirectoryPickerDialog();
        Bundle args = new Bundle();
        args.putParcelable("directory", initialDirectory);
        args.putInt("event_id", eventId);
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "DirectoryPickerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ThemeManager settings = ThemeManager.getInstance(getActivity());
        int themeResId = settings.isDarkTheme() ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog :
                R.style.Radiant_Light_NoActionBar_SlidineUpDialog;

        LocalFile directory = getArguments().getParcelable("directory");
        // A start directory that is missing or no longer exists falls back to the external storage
        // root.
        if (directory == null || !directory.exists()) {
            directory = new LocalFile(Environment.getExternalStorageDirectory());
        }
        pickerView = new DirectoryPickerView(getActivity(), this, directory);
        SlidingBottomSheetDialog dialog = new SlidingBottomSheetDialog(getActivity(), themeResId);
        dialog.setContentView(pickerView);
        // Pairs with the unregister in onDestroyView; the picker view gets the new-folder dialog's
        // events through this registration.
        EventBus.getDefault().register(pickerView);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(pickerView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!selectionMade && getActivity() instanceof DismissListener) {
            ((DismissListener) getActivity()).onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // Sends every dismissal, including cancel and select, through the bottom sheet's slide-out
        // animation when that dialog is the one shown.
        Dialog dialog = getDialog();
        if (dialog instanceof SlidingBottomSheetDialog) {
            ((SlidingBottomSheetDialog) dialog).slideOutAndDismiss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onAddFolder(LocalFile currentDirectory) {
        // The current directory is not handed over; the new folder's name comes back as an event
        // to the picker view, which resolves it against its own current directory.
        new NewFolderDialog().show(getFragmentManager(), "NewFolderDialog");
    }

    @Override
    public void onSelect(LocalFile directory) {
        // Must be set before dismiss() so that the later onDismiss sees it.
        selectionMade = true;
        int eventId = getArguments().getInt("event_id", -1);
        // Both the bus post and the activity listener fire, so a host that uses both receives the
        // same selection twice.
        EventBus.getDefault().post(new PickerResult(directory, eventId));
        if (getActivity() instanceof DirectorySelectionListener) {
            ((DirectorySelectionListener) getActivity()).onDirectorySelected(directory);
        }
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    /**
     * Posted on selection; eventId echoes the value given to showPicker, or -1 when none was
     * given.
     */
    public static class PickerResult {
        public final LocalFile file;
        public final int eventId;

        PickerResult(LocalFile file, int eventId) {
            this.file = file;
            this.eventId = eventId;
        }
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface DirectorySelectionListener {
        void onDirectorySelected(LocalFile destinationDir);
    }
}
