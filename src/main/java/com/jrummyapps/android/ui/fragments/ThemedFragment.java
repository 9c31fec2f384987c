package com.jrummyapps.android.ui.fragments;

import android.app.Fragment;
import android.view.View;

import com.jrummyapps.android.theme.ThemeManager;

/**
 * A fragment that finds views in its layout and reads the colours of the app theme.
 */
public class ThemedFragment extends Fragment {

  /**
   * This class extends the platform android.app.Fragment, not the androidx one, so it needs the
   * platform fragment manager.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    return (T) getView().findViewById(id);
  }

  public ThemeManager getColorScheme() {
    return ThemeManager.getInstance(getActivity());
  }

  public ThemeManager getThemeColors() {
    return getColorScheme();
  }
}
