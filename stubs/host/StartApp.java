// The README's start command (Robolectric stands in for the device): starts the server replacement,
// launches the manifest's launcher activity and follows the activities it starts, printing each
// screen and dialog the app reaches and saving a screenshot of each in target/screens, until the app
// waits on its user.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
        System.out.println("server: " + server.baseUrl());
        System.setProperty("dallenix.baseUrl", server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        Host.startProviders(app);
        screens.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        Dialog shown = null;
        while (true) {
            Activity current = activity;
            Dialog before = shown;
            Intent[] started = new Intent[1];
            // The app waits on its user once nothing new comes for a while.
            boolean changed = Host.runUntil(() -> (started[0] = shadowOf(current).getNextStartedActivity()) != null
                    || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()), 8000);
            if (!changed) break;
            if (started[0] != null) {
                // An intent without a component is printed and skipped, unlike on a device, where
                // the system would resolve such an implicit intent to an activity that handles it
                // and open that activity.
                if (started[0].getComponent() == null) {
                    System.out.println("intent: " + started[0]);
                    continue;
                }
                activity = start(started[0]);
            } else {
                shown = ShadowDialog.getLatestDialog();
                CharSequence message = shown instanceof android.app.AlertDialog
                        ? ((ShadowAlertDialog) shadowOf(shown)).getMessage() : "";
                save("dialog: " + message, shown.getWindow().getDecorView());
            }
        }
        System.out.println("waiting on the user");
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.runUntil(() -> false, 300);
        save("screen: " + type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void save(String what, View view) throws Exception {
        File file = new File(screens, String.format("%02d.png", ++count));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(what + "  [" + file + "]");
    }
}
