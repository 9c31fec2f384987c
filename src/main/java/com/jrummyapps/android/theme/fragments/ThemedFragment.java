package com.jrummyapps.android.theme.fragments;

import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.ui.fragments.BaseFragment;

/**
 * A pager page that reads the colours of the app theme.
 */
public class ThemedFragment extends BaseFragment {

  public ThemeManager getThemeManager() {
    // Call only while attached, because getActivity() is null otherwise.
    return ThemeManager.getInstance(getActivity());
  }
}
