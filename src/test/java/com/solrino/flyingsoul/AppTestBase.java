/*
 * Gives the Robolectric tests a fresh service and reset app state for each test, plus helpers that
 * build activities, type into fields and wait. await repeatedly drains the main looper and polls a
 * condition, so results posted back by background AsyncTasks are delivered. awaitStarted and
 * awaitDialog are built on await. logIn and installV2 set up common preconditions that several
 * tests need.
 */
package com.solrino.flyingsoul;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solrino.Utility.DialogUtility.mDialogCustom;
import com.solrino.module.Config;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import payment.PaymentProvider;
import service.ServiceStandIn;

/**
 * Starts the web service stand-in for each test, points the app's HTTP at it through the JVM's
 * proxy settings, and clears the app's shared state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = new ServiceStandIn(0);
        // HttpURLConnection reads these system properties for plain HTTP, so requests to any host
        // go to the test service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        Config.SendMobileTime = "";
        Config.SendEmailTime = "";
        Config.FilterLocations.clear();
        Config.FilterCategories.clear();
        Config.MAIN_TABPOINT = 0;
        // Cleared so awaitDialog never compares against a dialog left over from an earlier test.
        mDialogCustom.waitProgressDialog = null;
        // Payments default to unpaid; a test that needs success sets the answer itself.
        PaymentProvider.answerPaidForTest(false);
    }

    @After
    public void stopService() {
        // Stopping the service after each test lets the next test start its own.
        service.stop();
    }

    /** Runs the main looper until the condition holds, while background work (requests) goes on. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // A 15-second budget, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Running queued main-thread messages is what delivers AsyncTask progress and results
            // under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep lets background threads make progress between polls.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is seen once and a later awaitStarted waits for the next one.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits until a dialog other than the loading one shows, and returns it. */
    protected static Dialog awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Skipping the waitProgressDialog passes over the loading dialog that shows first,
                // so the result dialog is what gets returned.
                return dialog != null && dialog.isShowing() && dialog != mDialogCustom.waitProgressDialog;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        // Only an AlertDialog has a message here; callers pass what awaitDialog returned.
        return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // ready for findViewById.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }

    /** Installs the V2 video client on the device. */
    protected static void installV2() {
        // Registers a launcher activity under com.v2.phone, the first package V2Helper tries, so
        // getLaunchIntentForPackage finds it.
        android.content.ComponentName launcher = new android.content.ComponentName("com.v2.phone", "com.v2.phone.Main");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Logs in as the seeded user through the login screen; returns the main screen it opens. */
    protected Intent logIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_login_edit, "0912345678");
        type(login, R.id.password_login_edit, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        // Returns the first activity the login screen starts, normally Main2Activity for the
        // seeded account.
        return awaitStarted(login);
    }
}
