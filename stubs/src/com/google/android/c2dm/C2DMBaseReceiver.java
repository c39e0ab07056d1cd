/*
 * Stand-in for the push messaging client library's service base (C2DM), which can't be had here.
 * C2DMBroadcastReceiver hands it the push service's broadcasts; it keeps the registration id and
 * calls the app's callbacks.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
  public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
  public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
  public static final String EXTRA_REGISTRATION_ID = "registration_id";
  public static final String EXTRA_UNREGISTERED = "unregistered";
  public static final String EXTRA_ERROR = "error";

  public C2DMBaseReceiver(String senderId) {
    super(senderId);
  }

  protected abstract void onMessage(Context context, Intent intent);

  public abstract void onError(Context context, String errorId);

  public void onRegistered(Context context, String registrationId) throws java.io.IOException {
  }

  public void onUnregistered(Context context) {
  }

  @Override
  public final void onHandleIntent(Intent intent) {
    // No wake lock is held or released here, unlike the library's receiver, which keeps the device
    // awake until the intent is handled.
    Context context = getApplicationContext();
    if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction()))
      handleRegistration(context, intent);
    else if (C2DM_INTENT.equals(intent.getAction()))
      onMessage(context, intent);
  }

  private void handleRegistration(Context context, Intent intent) {
    String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
    String error = intent.getStringExtra(EXTRA_ERROR);
    if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
      C2DMessaging.clearRegistrationId(context);
      onUnregistered(context);
    } else if (error != null) {
      C2DMessaging.clearRegistrationId(context);
      onError(context, error);
    } else {
      C2DMessaging.setRegistrationId(context, registrationId);
      try {
        onRegistered(context, registrationId);
      } catch (java.io.IOException e) {
        onError(context, e.toString());
      }
    }
  }
}
