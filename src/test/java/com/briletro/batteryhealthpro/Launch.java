/*
 * Runs MainActivity as a one-off program under Robolectric and writes a text picture of what it
 * shows to standard output. After setup, start waits for the queued background tasks, runs the
 * main-thread work they posted, and then walks the screen's view tree, the latest dialog if it is
 * still showing, and every activity start recorded so far. print turns each visible view into at
 * most one line, depending on its kind.
 */
package com.briletro.batteryhealthpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: the README's start command (mvn test -Dtest=Launch). Starts MainActivity under
 * Robolectric as Android would, lets the status requests finish, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The status requests run on AsyncTask's serial executor and post their results.
        CountDownLatch requestsDone = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this countdown runs only after
        // the tasks queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
        // The result is ignored, so after 30 seconds the output is printed anyway.
        requestsDone.await(30, TimeUnit.SECONDS);
        // Runs what the finished tasks posted to the main thread before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Screen");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        Intent started;
        // getNextStartedActivity removes each recorded intent as it returns it, and null ends the
        // loop; an intent without an action prints as null.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("== Opened " + started.getAction());
        }
    }

    /**
     * Skips hidden views together with their children; an arc or a non-empty text prints and stops
     * there, an image with an id prints its resource name and alpha, and any other group recurses
     * with the same indent, so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ArcProgress) {
            System.out.println(indent + "Arc: " + ((ArcProgress) view).getProgress());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "Text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println(indent + "Icon " + view.getResources().getResourceEntryName(view.getId()) + ": alpha " + view.getAlpha());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
