/*
 * Gives the app's web links and support address by reading string resources through the app-wide
 * context from AppContextHolder, so each getter needs that context to be set and each value can
 * differ by configuration.
 */
package com.jrummyapps.android.util;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.res.R;

public class WebLinks {

  /**
   * Each getter reads its string again on every call; nothing is cached here.
   */
  public static String getOfficialSiteUrl() {
    return AppContextHolder.getContext().getString(R.string.url_official_site);
  }

  public static String getPrivacyPolicyUrl() {
    return AppContextHolder.getContext().getString(R.string.url_privacy_policy);
  }

  public static String getTermsOfServiceUrl() {
    return AppContextHolder.getContext().getString(R.string.url_terms_of_service);
  }

  public static String getFacebookPageUrl() {
    return AppContextHolder.getContext().getString(R.string.url_facebook_page);
  }

  public static String getTwitterPageUrl() {
    return AppContextHolder.getContext().getString(R.string.url_twitter_page);
  }

  public static String getGooglePlusPageUrl() {
    return AppContextHolder.getContext().getString(R.string.url_google_plus_page);
  }

  public static String getInstagramUrl() {
    return AppContextHolder.getContext().getString(R.string.url_instagram);
  }

  public static String getSupportSiteUrl() {
    return AppContextHolder.getContext().getString(R.string.url_support_site);
  }

  public static String getFaqsUrl() {
    return AppContextHolder.getContext().getString(R.string.url_faqs);
  }

  /**
   * Unlike the other getters, this returns an email address rather than a URL.
   */
  public static String getSupportEmail() {
    return AppContextHolder.getContext().getString(R.string.email_support);
  }

  public static String getTutorialUrl() {
    return AppContextHolder.getContext().getString(R.string.url_tutorial);
  }
}
