/*
 * Reads the active network from the system connectivity service through the app-wide context and
 * reduces it to a type code, where -1 means no connected network.
 */
package com.jrummyapps.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jrummyapps.android.app.AppContextHolder;

public class NetworkUtils {

  public static NetworkInfo getActiveNetworkInfo() {
    ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo();
  }

  public static int getNetworkType() {
    NetworkInfo network = getActiveNetworkInfo();
    // -1 covers both the case of no active network and an active one that is not connected.
    return network != null && network.isConnected() ? network.getType() : -1;
  }

  public static boolean isConnected() {
    return getNetworkType() != -1;
  }

}
