package com.jrummyapps.android.ui.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A pager page that finds views in its layout.
 */
public class BaseFragment extends Fragment {

  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    // Call only while the fragment's view exists, because getView() is null otherwise.
    return (T) getView().findViewById(id);
  }
}
