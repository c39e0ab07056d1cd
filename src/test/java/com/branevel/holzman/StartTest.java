/*
 * Tests of MainActivity's start-up, with each test building the activity through
 * Robolectric.buildActivity(...).setup(). A failed first load must show a closing error dialog
 * after What's New, and a successful one must reveal the stage.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {

  @Test
  public void whatsNewShowsOncePerVersionAndNoServerGivesTheClosingErrorDialog() {
    // No server runs here, so the first load fails.
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
    // Two dialogs are expected: What's New first, then the error.
    waitFor("the error dialog", () -> ShadowDialog.getShownDialogs().size() == 2);
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    assertEquals("What's New in v2.4?", shadowOf((AlertDialog) shown.get(0)).getTitle().toString());
    AlertDialog error = (AlertDialog) shown.get(1);
    assertTrue(shadowOf(error).getMessage().toString().startsWith("We are unable to connect"));
    // The error dialog cannot be cancelled, so its button is the only way out, and that button
    // finishes the activity.
    assertFalse(shadowOf(error).isCancelable());
    error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("the app to close", () -> first.get().isFinishing());
    first.pause().stop().destroy();

    // Clearing the list of shown dialogs lets the second start be counted alone. Only the error
    // comes back, because What's New has already been seen for this version.
    ShadowDialog.reset();
    Robolectric.buildActivity(MainActivity.class).setup();
    waitFor("the error dialog", () -> ShadowDialog.getShownDialogs().size() == 1);
    assertTrue(shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString().startsWith("We are unable"));
  }

  @Test
  public void theStageAppearsOnceTheGamesHaveLoaded() {
    api();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View stage = activity.findViewById(R.id.stage);
    waitFor("the stage", () -> stage.getVisibility() == View.VISIBLE);
    // No provider preference is written in this test, so the games URL carries no providerID.
    assertTrue(s_api.requests.contains("http://sports-scores.example/api/games.json?appID=YOUR_APP_ID&appVersion=2.4"));
  }
}
