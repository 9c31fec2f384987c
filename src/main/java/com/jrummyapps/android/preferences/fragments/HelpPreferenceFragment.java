/*
 * Shows the Help screen from a preference XML and answers clicks on its five rows. Three rows open
 * web pages through ACTION_VIEW intents, one composes a feedback email, and one hands off to
 * FeedbackIntents for a bug report. Each row logs an event first. FeedbackIntents.prepare runs
 * during onCreate, before any click can reach the bug-report branch.
 */
package com.jrummyapps.android.preferences.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.core.content.ContextCompat;
import android.widget.ListView;

import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.resources.R;
import com.jrummyapps.android.ui.utils.EdgeColorUtils;
import com.jrummyapps.android.util.FeedbackIntents;
import com.jrummyapps.android.util.WebLinks;

public class HelpPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
{
  private Preference tutorialsAndHelp;
  private Preference faq;
  private Preference support;
  private Preference sendFeedback;
  private Preference reportABug;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs_help);

    tutorialsAndHelp = findPreference("tutorials_and_help");
    faq = findPreference("faq");
    support = findPreference("support");
    sendFeedback = findPreference("send_feedback");
    reportABug = findPreference("report_a_bug");

    // findPreference returns null for a key missing from prefs_help, and these calls would then
    // throw NullPointerException.
    tutorialsAndHelp.setOnPreferenceClickListener(this);
    faq.setOnPreferenceClickListener(this);
    support.setOnPreferenceClickListener(this);
    sendFeedback.setOnPreferenceClickListener(this);
    reportABug.setOnPreferenceClickListener(this);

    FeedbackIntents.prepare();
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Without a view there is no list whose edge glow can be tinted.
    if(getView() == null) {
      return;
    }

    ListView lv = (ListView) getView().findViewById(android.R.id.list);
    if(lv != null) {
      EdgeColorUtils.setEdgeGlowColor(lv, ContextCompat.getColor(getActivity(), R.color.help_primary_color));
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // Each URL branch returns true even when nothing handles the intent, so the click counts as
    // consumed.
    if(preference == tutorialsAndHelp) {
      try {
        EventLogger.logSimpleEvent("preference_tutorial_url");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebLinks.getTutorialUrl())));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    } else if(preference == faq) {
      try {
        EventLogger.logSimpleEvent("preference_faqs");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebLinks.getFaqsUrl())));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    } else if(preference == support) {
      try {
        EventLogger.logSimpleEvent("preference_support_url");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebLinks.getSupportSiteUrl())));
        return true;
      }
      catch(ActivityNotFoundException ignored) {
        return true;
      }
    } else if(preference == sendFeedback) {
      EventLogger.logSimpleEvent("preference_send_feedback");
      // Example: for a package named com.example.app the subject is "[FEEDBACK][com.example.app]".
      String subject = String.format("[FEEDBACK][%s]", getActivity().getPackageName());
      // The mailto URI and EXTRA_EMAIL both carry the support address, and ACTION_SENDTO with a
      // mailto URI is offered only to apps that handle email.
      final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", WebLinks.getSupportEmail(), null));
      i.putExtra(Intent.EXTRA_EMAIL, new String[] {WebLinks.getSupportEmail()});
      i.putExtra(Intent.EXTRA_SUBJECT, subject);
      try {
        startActivity(i);
        return true;
      }
      catch(android.content.ActivityNotFoundException ignored) {
        return true;
      }
    } else if(preference == reportABug) {
      EventLogger.logSimpleEvent("preference_send_bug_report");
      // Builds and sends the bug report through FeedbackIntents' builder for the current activity,
      // with the support address as recipient.
      FeedbackIntents.with(getActivity())
          .setEmail(WebLinks.getSupportEmail())
          .build()
          .send();
      return true;
    }
    // Unmatched preferences fall through to default handling.
    return false;
  }
}
