/*
 * Stand-in for the push messaging client library's receiver (C2DM), which can't be had here. The
 * manifest declares it for the push service's broadcasts; it hands each one to the app's
 * C2DMBaseReceiver service.
 */
package com.google.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    Intent service = new Intent(intent);
    try {
      // The library names the service as the package's C2DMReceiver class instead of searching the
      // manifest.
      for (ServiceInfo info : context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services)
        if (C2DMBaseReceiver.class.isAssignableFrom(Class.forName(info.name)))
          service.setClassName(context, info.name);
    } catch (Exception e) {
      return;
    }
    context.startService(service);
    setResult(Activity.RESULT_OK, null, null);
  }
}
