package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Stand-in for the MoPub SDK's native ad adapter. There is no ad network here: no ad is ever
 * placed, so it shows the wrapped adapter's items unchanged, at their own positions.
 */
public class MoPubAdAdapter extends BaseAdapter {

  private final ListAdapter original;

  public MoPubAdAdapter(Activity activity, ListAdapter original,
                        MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
    this.original = original;
    original.registerDataSetObserver(new DataSetObserver() {
      @Override public void onChanged() {
        notifyDataSetChanged();
      }

      @Override public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    });
  }

  public void registerAdRenderer(MoPubAdRenderer renderer) {
  }

  /**
   * Requests nothing, unlike MoPub, so no position is ever an ad.
   */
  public void loadAds(String adUnitId, RequestParameters requestParameters) {
  }

  public boolean isAd(int position) {
    return false;
  }

  public int getOriginalPosition(int position) {
    return position;
  }

  public void destroy() {
  }

  @Override public int getCount() {
    return original.getCount();
  }

  @Override public Object getItem(int position) {
    return original.getItem(position);
  }

  @Override public long getItemId(int position) {
    return original.getItemId(position);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    return original.getView(position, convertView, parent);
  }
}
