/*
 * Lets the user edit the sample sentence used in previews. The input starts from the saved
 * "pangram_text" preference, or the English pangram if none is saved, and a dropdown offers two
 * stock pangrams. OK posts the text as a sticky PangramEvent on EventBus, so subscribers that
 * register later still get it; cancel posts nothing.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.KeyboardUtils;
import com.jrummyapps.fontfix.utils.PangramText;

import org.greenrobot.eventbus.EventBus;

public class PangramDialog extends DialogFragment {

  private AutoCompleteTextView input;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pangram, null);
    input = (AutoCompleteTextView) view.findViewById(R.id.pangram);
    // The dropdown suggests the two string resources shown here; the user may still type any text.
    input.setAdapter(new ArrayAdapter<>(
      getActivity(),
      android.R.layout.simple_dropdown_item_1line,
      new String[] {
        getString(R.string.pangram_grumpy),
        getString(R.string.pangram_lazydog)
      }));
    input.setText(PrefsManager.getInstance().getString("pangram_text", PangramText.English.text));
    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.pangram)
      .setView(view)
      .setNegativeButton(android.R.string.cancel, null)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          String pangram = input.getText().toString();
          // Sticky, so the latest text stays available to subscribers that register afterwards. An
          // empty input is posted as it is.
          EventBus.getDefault().postSticky(new PangramEvent(pangram));
          dialog.dismiss();
        }
      })
      .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    ThemeManager themeManager = ThemeManager.from(getActivity());
    // Colors are set in onStart because an AlertDialog's buttons exist only once it is shown.
    AlertDialog dialog = (AlertDialog) getDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeManager.getSecondaryButtonColor());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeManager.getAccentColor());
    // The whole text is selected, so typing replaces it, and the keyboard is shown each time the
    // dialog starts.
    input.setSelection(0, input.length());
    KeyboardUtils.setSoftInputVisible(input, true);
  }

  /**
   * Carries the text from OK to subscribers; the text may be empty.
   */
  public static final class PangramEvent {
    public final String text;

    public PangramEvent(String text) {
      this.text = text;
    }
  }
}
