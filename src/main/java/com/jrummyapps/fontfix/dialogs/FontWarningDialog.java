/*
 * Asks the user to confirm installing a system font and sends the answer as an InstallWarningEvent
 * on EventBus instead of returning it to the caller. The message contains a link; tapping it opens
 * SystemFontsDialog, and the FontSelectedEvent that comes back replaces the target file and
 * redraws the message. The dialog is registered on the bus only between onStart and onStop, so it
 * receives selections only while it is started.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.fontfix.models.SystemFontFile;
import com.jrummyapps.fontfix.utils.UrlClickMovement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontWarningDialog extends DialogFragment {

  public static void show(Activity activity, SystemFontFile fontFile) {
    FontWarningDialog dialog = new FontWarningDialog();
    Bundle args = new Bundle();
    args.putParcelable("system_font_file", fontFile);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "FontWarningDialog");
  }

  /**
   * The file the warning is about. It starts as the file from the arguments and is replaced
   * whenever a FontSelectedEvent arrives.
   */
  SystemFontFile fontFile;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    fontFile = getArguments().getParcelable("system_font_file");
    // Fragment and dialog are both non-cancelable, so back presses and outside taps do nothing;
    // only the two buttons close the dialog, and each posts one event.
    setCancelable(false);
    return new AlertDialog.Builder(getActivity())
      .setCancelable(false)
      .setTitle(R.string.warning)
      .setMessage(Html.fromHtml(getString(R.string.dialog_message_font_install_warning, fontFile.name)))
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Cancel sends install=false and install sends true; subscribers tell the two choices
          // apart by this flag alone.
          EventBus.getDefault().post(new InstallWarningEvent(false));
        }
      })
      .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          EventBus.getDefault().post(new InstallWarningEvent(true));
        }
      })
      .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering here pairs with unregistering in onStop. Button colors are set here because an
    // AlertDialog's buttons exist only once it is shown.
    EventBus.getDefault().register(this);
    ThemeManager themeManager = ThemeManager.from(getActivity());
    ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeManager.getSecondaryButtonColor());
    ((TextView) getDialog().findViewById(android.R.id.message)).setMovementMethod(new UrlClickMovement() {
      @Override
      public void onLinkClicked(String url) {
        SystemFontsDialog.showSystemFontsDialog(getActivity(), fontFile);
      }
    });
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(SystemFontsDialog.FontSelectedEvent event) {
    // Runs on the main thread because it touches views. It re-renders the message with the new
    // file's name so the text matches fontFile.
    fontFile = event.fontFile;
    ((TextView) getDialog().findViewById(android.R.id.message)).setText(Html.fromHtml(getString(R.string.dialog_message_font_install_warning, fontFile.name)));
  }

  /**
   * The user's answer to the warning: install is true for the install button and false for cancel.
   */
  public static final class InstallWarningEvent {
    public final boolean install;

    public InstallWarningEvent(boolean install) {
      this.install = install;
    }
  }
}
