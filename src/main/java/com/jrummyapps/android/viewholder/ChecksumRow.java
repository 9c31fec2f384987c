/*
 * Wraps an item view and finds its children by id, with typed shortcuts that look up a TextView or
 * ImageView and set its content.
 */
package com.jrummyapps.android.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChecksumRow {

  protected final View itemView;

  public ChecksumRow(View view) {
    itemView = view;
  }

  /**
   * The cast is unchecked: a wrong expected type fails with ClassCastException at the caller, and
   * an id that is not found yields null.
   */
  public <T extends View> T findView(int id) {
    return (T) itemView.findViewById(id);
  }

  public TextView findTextView(int id) {
    return findView(id);
  }

  public TextView getTextView(int id) {
    return findTextView(id);
  }

  public ImageView findImageView(int id) {
    return findView(id);
  }

  /**
   * Throws NullPointerException when no view with this id exists under itemView.
   */
  public TextView setText(int id, CharSequence text) {
    final TextView textView = findTextView(id);
    textView.setText(text);
    return textView;
  }

  /**
   * Here text is a string resource id, not a number to display.
   */
  public TextView setText(int id, int text) {
    final TextView textView = findTextView(id);
    textView.setText(text);
    return textView;
  }

  public ImageView setImageDrawable(int id, Drawable drawable) {
    ImageView imageView = findImageView(id);
    imageView.setImageDrawable(drawable);
    return imageView;
  }

}
