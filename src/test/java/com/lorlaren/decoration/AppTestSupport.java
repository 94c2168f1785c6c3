/*
 * Shares one StubServer across the whole test run and gives tests a polling loop for the app's
 * requests, which are answered on background threads while the main looper moves only when idled.
 * The server listens on the port of the app's host string, so requests the app builds reach it
 * unchanged. Both waitFor and settle drive run, which alternates looper idling with real sleeps.
 */
package com.lorlaren.decoration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.lorlaren.decoration.stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in server at the app's HOST, and waiting for the app's requests to answer. */
public final class AppTestSupport {
    /**
     * Stays null until the first server() call; because it is static, every test class in the run
     * gets the same started server instead of binding the port again.
     */
    private static StubServer server;

    private AppTestSupport() {
    }

    /** The stand-in server, started once for the whole run on the port of the app's host setting. */
    public static synchronized StubServer server() {
        if (server == null) {
            String host = RuntimeEnvironment.getApplication().getString(R.string.host);
            server = StubServer.start(Uri.parse(host).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on background threads), or fails. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time, because the answers are produced on
        // other threads.
        if (!run(10000, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /** Lets pending requests answer and runs the main looper for a while. */
    public static void settle(long millis) {
        // A condition that never holds makes run use the whole time.
        run(millis, () -> false);
    }

    /** Idles the main looper in steps, giving background threads time between them, for up to millis or until done. */
    private static boolean run(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each step moves the main looper's clock by 50 ms, so delayed tasks and posted
            // callbacks run. The real sleep after the check gives background threads time to post
            // their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
