/*
 * Stand-in for the analytics service's client, which can't be had here. It takes the calls that
 * MainActivity makes and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
  private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

  public static GoogleAnalyticsTracker getInstance() {
    return INSTANCE;
  }

  public void startNewSession(String accountId, Context context) {
  }

  public boolean setCustomVar(int index, String name, String value) {
    return true;
  }

  /**
   * The event is dropped here; the real tracker queues it for a later dispatch.
   */
  public void trackEvent(String category, String action, String label, int value) {
  }

  public boolean dispatch() {
    return true;
  }
}
