package com.jrummyapps.fontfix.fontlist;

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

import com.valdaza.font.installer.R;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.ui.utils.EdgeColorUtils;
import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;
import com.jrummyapps.android.preferences.fragments.AboutPreferenceFragment;
import com.jrummyapps.android.util.IntentFactory;
import com.jrummyapps.android.util.ViewUtils;
import com.jrummyapps.android.util.WebLinks;

import java.util.Calendar;

public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

  /**
   * One field per entry in the about XML. onPreferenceClick matches clicks against these by
   * reference, so each must be assigned in onCreate before any click can arrive.
   */
  private Preference copyrightPreference;
  private Preference versionPreference;
  private Preference rateAppPreference;
  private Preference facebookPreference;
  private Preference twitterPreference;
  private Preference googlePlusPreference;
  private Preference instagramPreference;
  private Preference openSourceLicensesPreference;
  private Preference privacyPolicyPreference;
  private Preference termsPreference;
  private Preference creativeFabricaPreference;
  /**
   * Counts taps on the version entry since the last trigger. It lives only in this fragment
   * instance, so it starts from zero again when the fragment is recreated, while the total number
   * of triggers is kept in preferences.
   */
  private int easterEggClicks;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before the findPreference calls, which only see entries already inflated into the
    // hierarchy. Every key looked up below has to exist in this resource, because the results are
    // used without null checks.
    addPreferencesFromResource(R.xml.prefs_settings_about);

    copyrightPreference = findPreference("copyright");
    versionPreference = findPreference("version");
    rateAppPreference = findPreference("rate_the_app");
    facebookPreference = findPreference("facebook");
    twitterPreference = findPreference("twitter");
    googlePlusPreference = findPreference("google_plus");
    instagramPreference = findPreference("instagram");
    openSourceLicensesPreference = findPreference("open_source_licenses");
    privacyPolicyPreference = findPreference("privacy_policy");
    termsPreference = findPreference("terms_of_service");
    creativeFabricaPreference = findPreference("creative_fabrica_license");

    // The end year of the title comes from the device clock at creation time, so the range stays
    // current without edits.
    String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    copyrightPreference.setTitle(
      getString(R.string.copyright) + " \u00a9 2011-" + year);
    // Shows the versionName of the installed package as reported by the app context holder.
    versionPreference.setSummary(AppContextHolder.getPackageInfo().versionName);

    // The same listener serves all eleven entries; the field comparison in onPreferenceClick tells
    // them apart.
    copyrightPreference.setOnPreferenceClickListener(this);
    versionPreference.setOnPreferenceClickListener(this);
    rateAppPreference.setOnPreferenceClickListener(this);
    facebookPreference.setOnPreferenceClickListener(this);
    twitterPreference.setOnPreferenceClickListener(this);
    googlePlusPreference.setOnPreferenceClickListener(this);
    instagramPreference.setOnPreferenceClickListener(this);
    openSourceLicensesPreference.setOnPreferenceClickListener(this);
    privacyPolicyPreference.setOnPreferenceClickListener(this);
    termsPreference.setOnPreferenceClickListener(this);
    creativeFabricaPreference.setOnPreferenceClickListener(this);
  }

  /**
   * Tints the list's overscroll edge glow with the about screen's primary colour. It waits for
   * onStart because the list only exists once the view has been created, and both lookups are
   * null-checked, so a missing view or list is skipped.
   */
  @Override public void onStart() {
    super.onStart();
    if (getView() != null) {
      ListView listView = (ListView) getView().findViewById(android.R.id.list);
      if (listView != null) {
        EdgeColorUtils.setEdgeGlowColor(listView, ContextCompat.getColor(getActivity(), R.color.about_primary_color));
      }
    }
  }

  /**
   * Returns true when the clicked entry is one of the known fields and false otherwise, which
   * leaves any other entry to the framework's default handling. Each event is logged before the
   * launch, so it is counted even when no app can open the intent and the
   * ActivityNotFoundException is swallowed.
   */
  @Override public boolean onPreferenceClick(Preference pref) {
    if (pref == copyrightPreference) {
      try {
        EventLogger.logSimpleEvent("preference_website");
        startActivity(IntentFactory.newBrowserIntent(WebLinks.getOfficialSiteUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == versionPreference) {
      countEasterEggClick();
    } else if (pref == rateAppPreference) {
      try {
        EventLogger.logSimpleEvent("preference_rate_5_stars");
        startActivity(IntentFactory.newPlayStoreIntent(getActivity().getPackageName()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == facebookPreference) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_facebook");
        startActivity(IntentFactory.newFacebookIntent(WebLinks.getFacebookPageUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == twitterPreference) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_twitter");
        startActivity(IntentFactory.newTwitterIntent(WebLinks.getTwitterPageUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == instagramPreference) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_instagram");
        startActivity(IntentFactory.newInstagramIntent(WebLinks.getInstagramUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == googlePlusPreference) {
      try {
        EventLogger.logSimpleEvent("preference_follow_on_google_plus");
        startActivity(IntentFactory.newGooglePlusIntent(WebLinks.getGooglePlusPageUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == openSourceLicensesPreference) {
      // Opens an in-app activity by explicit class, so unlike the other branches this one is not
      // wrapped in an ActivityNotFoundException handler.
      EventLogger.logSimpleEvent("preference_open_source_libraries");
      startActivity(new Intent(getActivity(), OpenSourceLibrariesActivity.class));
    } else if (pref == privacyPolicyPreference) {
      try {
        EventLogger.logSimpleEvent("preference_privacy_policy");
        startActivity(IntentFactory.newBrowserIntent(WebLinks.getPrivacyPolicyUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == termsPreference) {
      try {
        EventLogger.logSimpleEvent("preference_terms_of_service");
        startActivity(IntentFactory.newBrowserIntent(WebLinks.getTermsOfServiceUrl()));
      } catch (ActivityNotFoundException ignored) {
      }
    } else if (pref == creativeFabricaPreference) {
      try {
        EventLogger.logSimpleEvent("preference_creative_fabrica");
        startActivity(IntentFactory.newBrowserIntent("https://www.creativefabrica.com/single-sales-license/"));
      } catch (ActivityNotFoundException ignored) {
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Handles the "Easter Egg" for the preferences.
   */
  protected void countEasterEggClick() {
    // Counts taps toward seven. Taps one to six only raise the counter; the seventh resets it to
    // zero and runs the reaction, so fourteen taps trigger it twice.
    easterEggClicks++;
    if (easterEggClicks == 7) {
      System.out.println("⊂(▀¯▀⊂)");
      easterEggClicks = 0;

      // The persisted counter is raised on each trigger. A returned value of at most 1 is logged
      // as the first unlock, and anything higher is logged as a repeat.
      int clickCount = PrefsManager.getInstance().increment("easter_egg_count");
      if (clickCount <= 1) {
        EventLogger.logSimpleEvent("preference_unlocked_easter_egg");
      } else {
        EventLogger.logSimpleEvent("preference_clicked_easter_egg");
      }

      // The reaction goes to the host activity if it implements the listener, otherwise to the
      // Application, and the local text swap runs only when neither does. The listener receives
      // the persisted count.
      if (getActivity() instanceof AboutPreferenceFragment.EasterEggListener) {
        ((AboutPreferenceFragment.EasterEggListener) getActivity()).onEasterEgg(getActivity(), clickCount);
      } else if (getActivity().getApplication() instanceof AboutPreferenceFragment.EasterEggListener) {
        ((AboutPreferenceFragment.EasterEggListener) getActivity().getApplication()).onEasterEgg(getActivity(), clickCount);
      } else {
        toggleTextEmoji(ViewUtils.getRootView(getActivity()));
      }
    }
  }

  /**
   * Walks the view tree depth first, descending into each ViewGroup and rewriting every TextView
   * it reaches.
   */
  private void toggleTextEmoji(ViewGroup group) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof ViewGroup) {
        toggleTextEmoji((ViewGroup) child);
      } else if (child instanceof TextView) {
        TextView textView = (TextView) child;
        String tag;
        // The view's tag records which of the two fixed strings was used last, so each trigger
        // alternates between them; a view with no tag gets the first one.
        if ("\uD83E\uDD5A".equals(textView.getTag())) {
          tag = "\uD83D\uDCA9";
        } else {
          tag = "\uD83E\uDD5A";
        }
        textView.setTag(tag);
        String text = textView.getText().toString();
        // Every non-whitespace character is replaced by the tag string, while spaces and line
        // breaks stay in place. For example, "Font Fix" becomes seven copies of the tag with the
        // space kept where it was.
        text = text.replaceAll("\\S", tag);
        textView.setText(text);
      }
    }
  }

}
