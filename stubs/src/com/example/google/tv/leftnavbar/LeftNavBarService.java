/*
 * Stand-in for Google TV's left navigation bar library, which can't be had here: hands each
 * activity its LeftNavBar.
 */
package com.example.google.tv.leftnavbar;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public final class LeftNavBarService {
  private static final LeftNavBarService INSTANCE = new LeftNavBarService();
  private final Map<Activity, LeftNavBar> m_bars = new WeakHashMap<Activity, LeftNavBar>();

  public static LeftNavBarService instance() {
    return INSTANCE;
  }

  public LeftNavBar getLeftNavBar(Activity activity) {
    LeftNavBar bar = m_bars.get(activity);
    if (bar == null) {
      bar = new LeftNavBar(activity);
      m_bars.put(activity, bar);
    }
    return bar;
  }
}
