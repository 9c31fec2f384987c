package com.apptentive.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Stand-in for the Apptentive feedback SDK. There is no feedback service here: its message center
 * is a plain dialog whose message goes to the log when sent.
 */
public class Apptentive {

  public static boolean canShowMessageCenter() {
    return true;
  }

  public static void showMessageCenter(Context context) {
    final EditText message = new EditText(context);
    new AlertDialog.Builder(context)
        .setTitle("Message Center")
        .setView(message)
        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            Log.i("Apptentive", "Feedback: " + message.getText());
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }
}
