/*
 * Runs the app once end to end. The backend lives only for the try block, and each launch idles
 * the main looper in rounds so background replies can post back. The loop over started intents
 * keeps the last screen, which is then drawn to a file and walked for its texts.
 */
package store.dynamicapps.aimaven;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the device's part for the app under Robolectric. It starts the stand-in backend
 * (developer accounts from -Ddevelopers=user:pass,…), launches the launcher activity as the system
 * would, follows each activity the app starts, and then saves a picture of the screen to
 * target/screen.png and prints the texts it shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (BackendServer server = BackendServer.start()) {
            // An unset property gives one empty entry, which is skipped because it has no colon.
            // The split is at the first colon, so a password may itself contain colons.
            for (String account : System.getProperty("developers", "").split(",")) {
                if (account.contains(":")) {
                    server.addDeveloper(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
                }
            }
            Activity screen = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
            Intent next;
            // The application's shadow records activities started from any screen. The loop
            // follows them in order until none is left, so screen ends as the last one launched.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                screen = launch(next);
            }
            View root = screen.getWindow().getDecorView();
            // createBitmap throws on a width or height of zero, which a root that was never laid
            // out would have, hence the minimum of 1.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " (picture: " + file.getAbsolutePath() + ")");
            printTexts(root);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        // Only explicit intents can be followed, because the component's class name decides which
        // activity is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Fifty rounds of idling with 100 ms sleeps give background threads about 5 seconds to
        // post their results to the main looper.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return controller.get();
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped together with their children, so hidden overlays
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are skipped. An edit field prints the text typed into it, not its
        // hint.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
