/*
 * Stand-in for the push messaging client library (C2DM), which can't be had here. It keeps the
 * registration id and asks the platform's push service for registrations; no push service runs
 * here, so a test or run delivers the REGISTRATION and RECEIVE intents as the service would.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Only the registration id is kept here; the library also stores a backoff delay and the time of
 * the last registration change.
 */
public class C2DMessaging {
  public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
  public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
  public static final String GSF_PACKAGE = "com.google.android.gsf";
  private static final String PREFERENCES = "com.google.android.c2dm";
  private static final String REGISTRATION_ID = "dm_registration";

  /** Asks the push service to register this app for the sender's messages. */
  public static void register(Context context, String senderId) {
    Intent intent = new Intent(REQUEST_REGISTRATION_INTENT).setPackage(GSF_PACKAGE);
    intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    intent.putExtra("sender", senderId);
    context.startService(intent);
  }

  public static void unregister(Context context) {
    Intent intent = new Intent(REQUEST_UNREGISTRATION_INTENT).setPackage(GSF_PACKAGE);
    intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    context.startService(intent);
  }

  /** The stored registration id, or "" when the app is not registered. */
  public static String getRegistrationId(Context context) {
    return preferences(context).getString(REGISTRATION_ID, "");
  }

  static void setRegistrationId(Context context, String registrationId) {
    preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
  }

  static void clearRegistrationId(Context context) {
    preferences(context).edit().remove(REGISTRATION_ID).commit();
  }

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }
}
