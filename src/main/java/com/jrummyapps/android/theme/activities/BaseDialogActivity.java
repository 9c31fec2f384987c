package com.jrummyapps.android.theme.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.android.theme.ThemeManager;

/**
 * An activity shown as a dialog, in the dialog style that the subclass picks for the theme.
 */
public abstract class BaseDialogActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate so that every view created from then on takes
    // the dialog style.
    setTheme(getDialogTheme());
    super.onCreate(savedInstanceState);
  }

  public ThemeManager getThemeManager() {
    return ThemeManager.getInstance(this);
  }

  public abstract int getDialogTheme();

  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    return (T) findViewById(id);
  }
}
