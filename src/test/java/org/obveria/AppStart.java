package org.obveria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host would: starts the replacement server, launches the manifest's launcher
 * activity, lets it load and prints the texts its first screen shows. Not part of the test suite;
 * see README.md for the command.
 */
@RunWith(ApacheHttpTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Stops CloseGuard from tracking resources the app leaves open, so the run keeps going
        // without those reports.
        dalvik.system.CloseGuard.setEnabled(false);
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is null when the manifest declares no launcher activity; the next line
        // then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // The condition never holds, so this always runs all 500 rounds: about 10 seconds of real
        // and looper time for the first screen to load.
        TestServer.waitUntil(() -> false);
        StringBuilder out = new StringBuilder("\n== " + launch.getComponent().getShortClassName() + " ==\n");
        texts(activity.getWindow().getDecorView(), out);
        // The latest dialog may already be dismissed, so only a showing one is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog ==\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    /** Appends the texts of the views that are on the screen. */
    private static void texts(View view, StringBuilder out) {
        // A hidden view, or one with no part inside the window, is skipped along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        // Only a ViewGroup gets past the first test of the condition; any other view ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts(((ViewGroup) view).getChildAt(i), out);
    }
}
