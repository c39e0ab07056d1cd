/*
 * The start command (see README): runs MainActivity under Robolectric, the app's host here, with
 * the stand-in server and devices running; waits for the first data, prints what the screen shows
 * and writes it to target/screen.png. -Dscreen=large gives a large screen (two panes), -Dtv=true
 * Google TV, whose screen is large too.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.holzman.MainActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    ApiServer.start();
    DirectvReceiver.start();
    Tivo.start();
    // Google TV screens are large, so -Dtv=true gives a large screen too.
    boolean tv = Boolean.getBoolean("tv");
    boolean large = "large".equals(System.getProperty("screen")) || tv;
    RuntimeEnvironment.setQualifiers(large ? "xlarge-land" : "normal-port");
    if (tv)
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.google.android.tv", true);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (Dialog dialog : ShadowDialog.getShownDialogs())
      dialog.dismiss();
    View decor = activity.getWindow().getDecorView();
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end && !loaded(decor)) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();

    List<String> texts = new ArrayList<>();
    collect(decor, texts);
    System.out.println("Selected tab: " + activity.getSelectedTab());
    for (String text : texts)
      System.out.println(text);

    Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(screen));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to target/screen.png");
  }

  private static boolean loaded(View view) {
    if (view instanceof ListView && view.isShown() && ((ListView) view).getChildCount() > 0)
      return true;
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        if (loaded(((ViewGroup) view).getChildAt(i)))
          return true;
    return false;
  }

  private static void collect(View view, List<String> texts) {
    if (!view.isShown())
      return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      texts.add(((TextView) view).getText().toString().replace('\n', ' '));
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        collect(((ViewGroup) view).getChildAt(i), texts);
  }
}
