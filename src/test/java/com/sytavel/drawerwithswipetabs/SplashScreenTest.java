/*
 * Runs SplashScreen against the server from ServerTestCase in two cases and checks the dialog each
 * ends in: a reachable server that refuses the licence ends in an EXIT button, and a closed port
 * ends in a Retry button.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sytavel.Common.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashScreenTest extends ServerTestCase {

    /** The saved server address, as a run before this one would have left it. */
    private void savedServer(String host) {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the host as the session's server address and the version preference as 1.0, in
        // the same way SplashLauncher does.
        new UserSessionManager(app).createUserLoginSession(host, "support@mail.example");
        app.getSharedPreferences(SplashScreen.VERSIONNUMBER, Context.MODE_PRIVATE).edit()
                .putString("Version No", "1.0").commit();
    }

    @Test
    public void licenceRefusedEndsInExitDialog() {
        savedServer("127.0.0.1:" + server.port());
        Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog dialog = awaitDialog();
        assertEquals("License Not Found...!", messageOf(dialog));
        assertEquals("EXIT", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void unreachableServerOffersRetry() {
        int port = server.port();
        // The port number is read first and the server is then stopped, so the saved address
        // points at a port where nothing listens and the connection fails.
        server.stop();
        savedServer("127.0.0.1:" + port);
        Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog dialog = awaitDialog();
        assertEquals("Could not Connect to Server Please Try Again", messageOf(dialog));
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
