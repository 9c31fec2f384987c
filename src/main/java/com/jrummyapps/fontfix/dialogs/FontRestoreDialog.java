/*
 * Shows the details of one font backup and lets the user delete it or restore it. The backup comes
 * in through the fragment arguments. onCreateDialog draws the backup's font name in that font's
 * own typeface and builds an HTML message listing the restore path, MD5, file size and backup
 * time. The neutral button starts a delete task and the positive button starts a restore task,
 * both from FontBackupHelper.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.FileSizeFormatter;
import com.jrummyapps.android.util.HtmlBuilder;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.fontfix.models.FontBackup;
import com.jrummyapps.fontfix.utils.FontBackupHelper;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

public class FontRestoreDialog extends DialogFragment {

  public static void show(Activity activity, FontBackup backup) {
    FontRestoreDialog dialog = new FontRestoreDialog();
    Bundle args = new Bundle();
    args.putParcelable("backup", backup);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "FontRestoreDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final FontBackup backup = getArguments().getParcelable("backup");
    // The title is drawn with the backed-up font file itself, so the user sees the font that a
    // restore would bring back.
    Typeface typeface = TypefaceCache.loadFileTypeface(backup.getTtf());
    String timestamp = DateFormats.getDateTimeFormat().format(backup.timestamp);
    // Each field is its own paragraph: a bold label, a line break, then the value. Size and time
    // are formatted first by the shared formatters.
    HtmlBuilder message = new HtmlBuilder()
      .openParagraph().appendBold(getString(R.string.restore_path)).appendLineBreak().append(backup.path).closeParagraph()
      .openParagraph().appendBold(getString(R.string.md5)).appendLineBreak().append(backup.md5).closeParagraph()
      .openParagraph().appendBold(getString(R.string.file_size)).appendLineBreak().append(FileSizeFormatter.format(backup.size)).closeParagraph()
      .openParagraph().appendBold(getString(R.string.backup_time)).appendLineBreak().append(timestamp).closeParagraph();

    return new AlertDialog.Builder(getActivity())
      .setTitle(SystemFontUtils.createTypefaceSpan(typeface, backup.fontname))
      .setMessage(message.build())
      .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The task is only started here and its result is not awaited; the AlertDialog closes
          // itself after the button listener returns.
          new FontBackupHelper.DeleteBackupTask(backup).start();
        }
      })
      .setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Restore goes through the root restore task, with the same backup object the dialog
          // shows.
          new FontBackupHelper.RootRestoreTask(backup).start();
        }
      })
      .create();
  }
}
