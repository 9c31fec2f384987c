package com.jrummyapps.android.files.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.jrummyapps.android.directorypicker.SlidingBottomSheetDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.res.R;
import com.jrummyapps.android.theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

/**
 * A file picker dialog.
 */
public class FilePickerDialog extends DialogFragment implements FileBrowserView.BrowserListener {

  /**
   * Set in onFileSelected before dismiss(), so that onDismiss can tell a selection apart from a
   * cancel.
   */
  private boolean fileSelected;

  public interface CancelListener {

    void onCancel();
  }

  public interface FileSelectionListener {

    void onFileSelected(LocalFile file);
  }

  /**
   * Show a file picker dialog.
   *
   * @param activity the activity that is showing the dialog
   */
  public static void show(Activity activity) {
    show(activity, new LocalFile(Environment.getExternalStorageDirectory()));
  }

  /**
   * Show a file picker dialog.
   *
   * @param activity the activity that is showing the dialog
   * @param file the directory to display in the browser
   */
  public static void show(Activity activity, LocalFile file) {
    // -1 means no event id. It matches the fallback read back in onFileSelected.
    show(activity, file, -1);
  }

  /**
   * Show a file picker dialog.
   *
   * @param activity the activity that is showing the dialog
   * @param file the directory to display in the browser
   * @param eventId optional identifier for this event
   */
  public static void show(Activity activity, LocalFile file, int eventId) {
    FilePickerDialog dialog = new FilePickerDialog();
    Bundle args = new Bundle();
    args.putParcelable("directory", file);
    args.putInt("event_id", eventId);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "FilePickerDialog");
  }

  /**
   * Represents a file the user selected.
   */
  public static class FileSelectedEvent {

    public final LocalFile file;
    public final int eventId;

    private FileSelectedEvent(LocalFile file, int eventId) {
      this.file = file;
      this.eventId = eventId;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ThemeManager themeManager = ThemeManager.getInstance(getActivity());
    boolean isDarkTheme = themeManager.isDarkTheme();
    int theme = isDarkTheme ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog :
        R.style.Radiant_Light_NoActionBar_SlidineUpDialog;

    // Falls back to the primary external storage root when the argument is missing or null, or
    // when the directory no longer exists.
    LocalFile directory = null;
    if (getArguments() != null && getArguments().containsKey("directory")) {
      directory = getArguments().getParcelable("directory");
    }
    if (directory == null || !directory.exists()) {
      directory = new LocalFile(Environment.getExternalStorageDirectory());
    }

    FileBrowserView view = new FileBrowserView(getActivity(), this, directory);
    SlidingBottomSheetDialog dialog = new SlidingBottomSheetDialog(getActivity(), theme);
    dialog.setContentView(view);
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Every dismissal ends here, whether from the cancel button, a back press or an outside tap.
    // Only a dismissal without a prior selection is reported as a cancel.
    if (!fileSelected && getActivity() instanceof CancelListener) {
      ((CancelListener) getActivity()).onCancel();
    }
    super.onDismiss(dialog);
  }

  @Override
  public void dismiss() {
    // When the dialog is the sliding sheet, it closes through slideOutAndDismiss. Otherwise the
    // plain fragment dismiss is used.
    if (getDialog() instanceof SlidingBottomSheetDialog) {
      ((SlidingBottomSheetDialog) getDialog()).slideOutAndDismiss();
    } else {
      super.dismiss();
    }
  }

  @Override
  public void onFileSelected(LocalFile file) {
    // Must be set before dismiss() below, or onDismiss would also fire onCancel.
    fileSelected = true;
    int eventId = getArguments().getInt("event_id", -1);
    // The event is always posted, even when the activity is also notified directly below. A
    // receiver of both gets the file twice.
    EventBus.getDefault().post(new FileSelectedEvent(file, eventId));
    if (getActivity() instanceof FileSelectionListener) {
      ((FileSelectionListener) getActivity()).onFileSelected(file);
    }
    dismiss();
  }

  @Override
  public void onCancel() {
    dismiss();
  }
}
