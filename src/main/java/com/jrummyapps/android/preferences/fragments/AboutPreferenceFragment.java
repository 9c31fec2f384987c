package com.jrummyapps.android.preferences.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;
import com.jrummyapps.android.resources.R;
import com.jrummyapps.android.ui.utils.EdgeColorUtils;
import com.jrummyapps.android.util.IntentFactory;
import com.jrummyapps.android.util.ViewUtils;
import com.jrummyapps.android.util.WebLinks;

import java.util.Calendar;

public class AboutPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
{
  private Preference copyright;
  private Preference version;
  private Preference rateTheApp;
  private Preference facebook;
  private Preference twitter;
  private Preference googlePlus;
  private Preference instagram;
  private Preference openSourceLicenses;
  private Preference privacyPolicy;
  private Preference termsOfService;

  /**
   * Counts version clicks since the last trigger; it lives only in this instance and starts from
   * zero again when the fragment is recreated.
   */
  private int easterEggClicks;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs_settings_about);

    // The keys must exist in prefs_settings_about, or the setter calls below throw
    // NullPointerException.
    copyright = findPreference("copyright");
    version = findPreference("version");
    rateTheApp = findPreference("rate_the_app");
    facebook = findPreference("facebook");
    twitter = findPreference("twitter");
    googlePlus = findPreference("google_plus");
    instagram = findPreference("instagram");
    openSourceLicenses = findPreference("open_source_licenses");
    privacyPolicy = findPreference("privacy_policy");
    termsOfService = findPreference("terms_of_service");

    String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    // The range ends at the current year, read from Calendar when the fragment is created.
    copyright.setTitle(getString(R.string.copyright) + " \u00a9 2011-" + year);
    // The summary shows the versionName from AppContextHolder's package info.
    version.setSummary(AppContextHolder.getPackageInfo().versionName);

    copyright.setOnPreferenceClickListener(this);
    version.setOnPreferenceClickListener(this);
    rateTheApp.setOnPreferenceClickListener(this);
    facebook.setOnPreferenceClickListener(this);
    twitter.setOnPreferenceClickListener(this);
    googlePlus.setOnPreferenceClickListener(this);
    instagram.setOnPreferenceClickListener(this);
    openSourceLicenses.setOnPreferenceClickListener(this);
    privacyPolicy.setOnPreferenceClickListener(this);
    termsOfService.setOnPreferenceClickListener(this);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // onStart can run without a view, and then there is no list to tint.
    if(getView() == null) {
      return;
    }

    ListView lv = (ListView) getView().findViewById(android.R.id.list);
    if(lv != null) {
      // Tints the list's edge glow with the About screen's primary color.
      EdgeColorUtils.setEdgeGlowColor(lv, ContextCompat.getColor(getActivity(), R.color.about_primary_color));
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // Rows are matched by identity against the fields set in onCreate. Each launch branch returns
    // true even when no activity handles the intent, so the click is still consumed.
    if(preference == copyright) {
      try {
        EventLogger.logSimpleEvent("preference_website");
        startActivity(IntentFactory.newViewIntent(WebLinks.getOfficialSiteUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == version) {
      onVersionClicked();
      return true;
    }

    if(preference == rateTheApp) {
      try {
        EventLogger.logSimpleEvent("preference_rate_5_stars");
        startActivity(IntentFactory.newPlayStoreIntent(getActivity().getPackageName()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == facebook) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_facebook");
        startActivity(IntentFactory.newFacebookIntent(WebLinks.getFacebookPageUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == twitter) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_twitter");
        startActivity(IntentFactory.newTwitterIntent(WebLinks.getTwitterPageUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == instagram) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_instagram");
        startActivity(IntentFactory.newInstagramIntent(WebLinks.getInstagramUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == googlePlus) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_google_plus");
        startActivity(IntentFactory.newGooglePlusIntent(WebLinks.getGooglePlusPageUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == openSourceLicenses) {
      EventLogger.logSimpleEvent("preference_open_source_libraries");
      // An explicit intent to a class in this library, so it is launched without an
      // ActivityNotFoundException catch.
      startActivity(new Intent(getActivity(), OpenSourceLibrariesActivity.class));
      return true;
    }

    if(preference == privacyPolicy) {
      try {
        EventLogger.logSimpleEvent("preference_privacy_policy");
        startActivity(IntentFactory.newViewIntent(WebLinks.getPrivacyPolicyUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    if(preference == termsOfService) {
      try {
        EventLogger.logSimpleEvent("preference_terms_of_service");
        startActivity(IntentFactory.newViewIntent(WebLinks.getTermsOfServiceUrl()));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    }

    // Any other preference is left to default handling by returning false.
    return false;
  }

  protected void onVersionClicked()
  {
    // Fires on every seventh click: the count is reset to zero, so clicks 7, 14, 21 and so on
    // trigger it.
    easterEggClicks++;
    if(easterEggClicks == 7) {
      System.out.println("⊂(▀¯▀⊂)");

      easterEggClicks = 0;

      PrefsManager prefsManager = PrefsManager.getInstance();
      // The stored count chooses the logged event: one or less logs the unlock event, higher
      // values log the repeat event. The same count is passed to the listener.
      int eggCount = prefsManager.getCount("easter_egg_count");
      if(eggCount <= 1) {
        EventLogger.logSimpleEvent("preference_unlocked_easter_egg");
      } else {
        EventLogger.logSimpleEvent("preference_clicked_easter_egg");
      }
      // The activity takes precedence over the application as listener; only when neither
      // implements EasterEggListener does the fragment toggle the text itself.
      if(getActivity() instanceof EasterEggListener) {
        ((EasterEggListener) getActivity()).onEasterEgg(getActivity(), eggCount);
      } else if(getActivity().getApplication() instanceof EasterEggListener) {
        ((EasterEggListener) getActivity().getApplication()).onEasterEgg(getActivity(), eggCount);
      } else {
        toggleTextEmoji(ViewUtils.getRootView(getActivity()));
      }
    }
  }

  /**
   * Walks the view tree depth-first and rewrites each TextView that is not itself a ViewGroup.
   */
  private void toggleTextEmoji(ViewGroup view)
  {
    for(int i = 0; i < view.getChildCount(); i++) {
      View child = view.getChildAt(i);
      if(child instanceof ViewGroup) {
        toggleTextEmoji((ViewGroup) child);
      } else if(child instanceof TextView) {
        TextView textView = (TextView) child;
        String emoji = "\uD83E\uDD5A";
        // The tag remembers the emoji last applied. A view tagged with the first emoji gets the
        // second, and any other tag, including none, gets the first, so successive triggers
        // alternate between the two.
        if(emoji.equals(textView.getTag())) {
          emoji = "\uD83D\uDCA9";
        }
        textView.setTag(emoji);
        // Every non-whitespace character becomes the emoji and whitespace is kept; for example,
        // "Rate app" becomes four emoji, a space, then three emoji. The original text is lost.
        textView.setText(textView.getText().toString().replaceAll("\\S", emoji));
      }
    }
  }

  /**
   * Implemented by the hosting activity or application to replace the default text toggle;
   * eggCount is the stored count read when the trigger fired.
   */
  public interface EasterEggListener
  {
    void onEasterEgg(Activity activity, int eggCount);
  }
}
