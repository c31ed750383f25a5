/*
 * Gives every test a fresh LdMobileServer rooted in a per-test temporary folder and points the
 * app's static Constants URLs at the port it reports. Before that, every public static non-final
 * Constants field is reset to the value it held when first seen, so one test's assignments never
 * leak into the next. Subclasses call signInLd to fill in the session fields, then build
 * activities with Robolectric. waitUntil pumps the main looper until replies from worker threads
 * arrive, and awaitDialog, awaitStarted and openFromMenus are built on it. start turns a captured
 * Intent into a live activity.
 */
package com.sytavel.drawerwithswipetabs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sytavel.Common.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ldmobileservice.LdMobileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the server stand-in for each test and gives the screens what the licensed settings and
 * the login would have set (the licence check itself always refuses, so tests begin behind it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    /**
     * Keyed by field, this holds the value each resettable Constants field had on first read. It
     * is static, so it is filled once and kept across all tests in the JVM.
     */
    private static final Map<Field, Object> FIRST_CONSTANTS = new HashMap<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected LdMobileServer server;

    @Before
    public void startServer() throws Exception {
        // getFields returns only public fields. Instance fields have no receiver here, and finals
        // can't be written back, so both are skipped.
        for (Field f : Constants.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            // The first read wins, so a later test never snapshots a value an earlier test left
            // behind. Every run then writes the snapshot back, undoing signInLd and test
            // assignments.
            if (!FIRST_CONSTANTS.containsKey(f)) {
                FIRST_CONSTANTS.put(f, f.get(null));
            }
            f.set(null, FIRST_CONSTANTS.get(f));
        }
        // The port passed is 0, and the URLs below read the real one from port() after start(), so
        // they must come after this call.
        server = new LdMobileServer(0, folder.getRoot().toPath());
        server.start();
        // All four URLs share this base, so the app's service, download and PDF requests all go to
        // this one server.
        String base = "http://127.0.0.1:" + server.port() + "/LdMobileService/";
        Constants.NAME_SPACE = "http://tempuri.org/";
        Constants.SERVER_URL = base + "LdMobileService.svc";
        Constants.FILE_DOWNLOAD_URL = base + "Download/";
        Constants.pdf1stUrl = base + "pdfReports/";
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones too, so each test's server is stopped before the next
        // one starts another.
        server.stop();
    }

    /** What GetInitSettings and the LD login leave for client A1001 of firm 1. */
    protected void signInLd() {
        // Tests that need other values overwrite these fields after calling this, and startServer
        // puts them back before the next test.
        Constants.appPackage = RuntimeEnvironment.getApplication().getPackageName();
        Constants.LD_ConStr = "LDDB";
        Constants.ConTodayDate = "14/03/2025";
        Constants.ConLDFirmNum = "1";
        Constants.ConLDFinYrs = "2024-2025";
        Constants.ConStartDt = "01/04/2024";
        Constants.ConEndDt = "31/03/2025";
        Constants.GlobalStartDate = "01/04/2024";
        Constants.GlobalEndDate = "14/03/2025";
        Constants.ConBranchId = "HO";
        Constants.LD_UID = "A1001";
        Constants.UserId = "A1001";
        Constants.LD_PWD = "Pass@1001";
        Constants.TerminalCode = "T1001";
        Constants.UserName = "Rahul Sharma";
        Constants.IsRakshak = "RAKSHAK";
        Constants.LD_Firms = "<firms><firmdetail><firm_code>1</firm_code></firmdetail></firms>";
    }

    /** Runs the main looper, letting worker threads reply, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The wait is capped at 20 s. Each pass advances the Robolectric clock by 100 ms so due
        // main-looper tasks run, then sleeps 20 ms of real time so background threads can post
        // their results.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and looping on.
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition never held within the 20 s.
        fail("timed out");
    }

    protected static AlertDialog awaitDialog() {
        // The dialog must also be showing, since the latest recorded dialog may be one that was
        // already dismissed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
        // one-slot array; a second call would return the next intent or null.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Opens LDMenus as the app does (after MainActivity), taps the row, and starts the screen the
     * row's reply opens, with the intent it was given.
     */
    protected static Activity openFromMenus(int row) {
        // MainActivity is built first to follow the app's order; the activity itself is discarded.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(LDMenus.class).setup().get().findViewById(row).performClick();
        // Under Robolectric the tap only records an Intent, and start builds the target screen
        // from it.
        return start(awaitStarted());
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            // The screen class comes from the intent's component name, so the intent must be
            // explicit. A name with no class behind it fails the test through the AssertionError
            // below.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
