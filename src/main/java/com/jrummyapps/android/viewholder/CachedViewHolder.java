package com.jrummyapps.android.viewholder;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder that caches looked-up child {@link android.view.View}s in a
 * {@link android.util.SparseArray} and tags the item view with itself.
 */
public class CachedViewHolder extends ChecksumRow {

  private final SparseArray<View> views = new SparseArray<View>();

  public CachedViewHolder(View view) {
    super(view);
    // The tag lets the holder be fetched back from its item view.
    itemView.setTag(this);
  }

  @Override
  public <T extends View> T findView(int id) {
    View view = views.get(id);
    // A missing id is stored as null, so it is searched again on every call.
    if (view == null) {
      view = itemView.findViewById(id);
      views.put(id, view);
    }
    return (T) view;
  }

}
