package com.mm.dogidentifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.mm.dogidentifier.backend.BackendServer;
import com.mm.dogidentifier.utils.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part for the start command and the tests: starts the backend stand-in and points
 * AppConstants.BASE_URL at it, starts the launcher activity, follows each activity the app starts, runs the main
 * looper while the app's background and network work finishes, and draws a window into a PNG.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the backend stand-in on 127.0.0.1 and points the app at it; this is the app's server setting. */
    public static void startBackend() throws IOException {
        AppConstants.BASE_URL = BackendServer.start();
    }

    /** Starts the activity the manifest names MAIN/LAUNCHER and follows the activities it starts. */
    public static Activity launch() {
        Application app = ApplicationProvider.getApplicationContext();
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** Points the app at a port of this machine where nothing listens, as if its server were down. */
    public static void serverDown() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes when the block ends, so
        // nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConstants.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Creates, starts, resumes and shows the activity an explicit intent names. */
    public static Activity start(Intent intent) {
        // frames follow the clock that settle() advances, so endless animations can't keep the looper busy
        ShadowChoreographer.setPaused(true);
        try {
            // The intent must be explicit; with no component, getComponent() returns null and this
            // line throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts each app activity that was started since, in turn; returns the last one (or the given one). */
    public static Activity follow(Activity activity) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent next;
        // An intent is taken off the queue only after peeking shows an app activity. The first
        // intent for another package, such as a chooser or picker, stops the loop and stays queued
        // for the test.
        while ((next = shadowOf(app).peekNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            shadowOf(app).getNextStartedActivity();
            activity = start(next);
        }
        return activity;
    }

    /**
     * Back on an activity once the one it started has finished: runs what its resume does on a device
     * (ActivityTransitionState.onResume), which ends the scene transition it started that one with. The host
     * doesn't resume it, and its window would stay layout-suppressed.
     */
    public static void returnTo(Activity caller) {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(caller, "mActivityTransitionState"), "onResume",
                ReflectionHelpers.ClassParameter.from(Activity.class, caller));
        settle();
    }

    /** Runs the main looper for a while, so that posted work, timers and network callbacks get done. */
    public static void settle() {
        // The condition never holds, so this always takes the full 1500 ms of real time.
        until(() -> false, 1500);
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is wall-clock time, not looper time. The condition is tested first, so
            // one that already holds returns true even when millis is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper clock 50 ms. The 10 ms real sleep lets network and other
            // background threads post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored. The loop still runs on until the condition holds
                // or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** Draws an activity's window into target/screens/&lt;name&gt;.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (an activity's or a dialog's decor view) into target/screens/&lt;name&gt;.png. */
    public static File screenshot(View root, String name) throws IOException {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a second screenshot with the same
        // name overwrites the first.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
