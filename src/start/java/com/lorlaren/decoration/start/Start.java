/*
 * Runs the app once under Robolectric and reports which screen it settles on. The test starts
 * StubServer on the port in the app's host string and launches the package's launch activity. It
 * then polls the main looper, builds each newly started activity and clicks its tv_skip view while
 * that view is shown. At the first screen without a shown skip, it waits a little longer, prints
 * the visible view tree and renders the decor view to a PNG. main runs this class through
 * JUnitCore so it can be started as a program.
 */
package com.lorlaren.decoration.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: the stand-in server, then the manifest's application and LAUNCHER
 * activity under Robolectric; follows the start-up screen to the screen it hands over to, prints that screen's
 * visible views and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        // Failure traces go to stderr. The process exits 0 on success and 1 otherwise, so a script
        // can tell the two apart.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the stand-in server listens where the app's host setting points
        StubServer server = StubServer.start(Uri.parse(app.getString(R.string.host)).getPort());
        try {
            // The launch intent names the manifest's LAUNCHER activity. setup() drives it through
            // create, start, resume and visible.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // run the main looper until the start-up screen hands over to the next screen; a first run's
            // guide or an advert is skipped as its user would, on to the main screen
            for (int i = 0; i < 100; i++) {
                // At most 100 rounds of 300 ms, about 30 seconds. If no hand-over ends the loop,
                // the last activity built is the one reported.
                run(300);
                // Each call takes the next recorded intent off the queue, so every started
                // activity is handled once.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                    System.out.println("Opened: " + activity.getClass().getName());
                    // The id is found by name at run time. When there is no shown skip view, this
                    // is the screen handed over to and polling stops.
                    View skip = activity.findViewById(app.getResources().getIdentifier("tv_skip", "id", app.getPackageName()));
                    if (skip == null || !skip.isShown()) {
                        break;
                    }
                    // The click is expected to start the next activity, which a later round picks
                    // up.
                    skip.performClick();
                }
            }
            // Ten more rounds, 3 seconds in all, let the final screen's requests answer and its
            // views fill in.
            for (int i = 0; i < 10; i++) {
                run(300);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            print(decor, "");
            // At the configured w360dp-h640dp-xhdpi (density 2), the bitmap is 720 by 1280 pixels.
            // A zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, whose target folder must already
            // exist or the stream cannot open.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopped in finally, so the port is freed even when start-up or drawing fails.
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Requires an explicit intent, because getComponent is null otherwise.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets background requests answer and idles the main looper, advancing its clock. */
    private static void run(long millis) throws InterruptedException {
        // The real sleep gives background threads and StubServer time to answer. idleFor then runs
        // main-looper tasks due within the same span. A post delayed by 1000 ms runs on the fourth
        // call, at 1200 ms.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a view id that is not a resource
            }
        }
        // Only non-empty text is quoted, as in: TextView #title "Home".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indentation, so the printout mirrors the view
                // tree.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
