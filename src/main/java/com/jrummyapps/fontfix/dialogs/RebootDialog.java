/*
 * Tells the user a reboot is needed and lets them reboot now or postpone. The title, message and
 * buttons are drawn with the font file at a fixed system path, loaded once in onCreateDialog and
 * kept for onStart. Each button logs whether the user chose to reboot; only the reboot button runs
 * the system reboot command.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.roottools.commands.PowerCommand;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

import java.io.File;

public class RebootDialog extends DialogFragment {

  /**
   * Loaded in onCreateDialog and used again in onStart, which is why it is a field.
   */
  private Typeface fontTypeface;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The typeface comes from the file currently at that system path, through the shared typeface
    // cache.
    fontTypeface = TypefaceCache.loadFileTypeface(new File("/system/fonts/Roboto-Regular.ttf"));
    // Non-cancelable at both levels, so only the two buttons close the prompt.
    setCancelable(false);
    return new AlertDialog.Builder(getActivity())
      .setCancelable(false)
      .setTitle(SystemFontUtils.createTypefaceSpan(fontTypeface, getString(R.string.reboot_required)))
      .setMessage(R.string.dialog_message_reboot_required)
      .setNeutralButton(R.string.not_now, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Declining is only logged; nothing else happens.
          EventLogger.newEvent("RebootPromptDialog").put("rebooted", false).log();
        }
      })
      .setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          EventLogger.newEvent("RebootPromptDialog").put("rebooted", true).log();
          // The choice is logged first, then the reboot command runs.
          PowerCommand.REBOOT_SYSTEM.execute();
        }
      })
      .setCancelable(false)
      .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Colors and typefaces are applied in onStart because the AlertDialog's message view and
    // buttons exist only once it is shown.
    ThemeManager themeManager = ThemeManager.from(getActivity());
    AlertDialog dialog = (AlertDialog) getDialog();
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(themeManager.getSecondaryButtonColor());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeManager.getAccentColor());
    ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(fontTypeface);
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(fontTypeface);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(fontTypeface);
  }
}
