/*
 * Seeds the stored session and version preference, then drives SplashScreen through its lifecycle.
 * It advances the paused main looper until an AlertDialog appears or about ten seconds of polling
 * pass. It prints the ttl text view, the dialog's title and message, and the label of each visible
 * button.
 */
package com.sytavel.drawerwithswipetabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sytavel.Common.UserSessionManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the launcher, SplashScreen, in Robolectric against the server at -Dld.server (host:port,
 * saved as the app's server setting) and prints what the screen then shows. Run by the README's
 * command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLauncher {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new UserSessionManager(app).createUserLoginSession(System.getProperty("ld.server", "127.0.0.1:8080"),
                "support@mail.example");
        app.getSharedPreferences(SplashScreen.VERSIONNUMBER, Context.MODE_PRIVATE).edit()
                .putString("Version No", "1.0").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At most 100 rounds, each giving 100 ms of looper time and 50 ms of real time; the real
        // sleep lets work on other threads finish and post back to the main thread.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("SplashScreen: " + ((TextView) splash.findViewById(R.id.ttl)).getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            // BUTTON_NEUTRAL (-3) up to BUTTON_POSITIVE (-1) covers all three dialog buttons;
            // absent or hidden ones are skipped.
            for (int which = DialogInterface.BUTTON_NEUTRAL; which <= DialogInterface.BUTTON_POSITIVE; which++) {
                if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    System.out.println("Button: " + dialog.getButton(which).getText());
                }
            }
        }
    }
}
