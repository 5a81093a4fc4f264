/*
 * Covers the main screen: drawer navigation and titles, recreation, back-button handling, the
 * user-info form, logout, and push messages that reload the history. Each test reassigns the
 * shared `main`. select() and push() idle the main looper, so their effects can be asserted
 * immediately. settleDrawer() repeatedly draws the window to let the drawer animation finish.
 * polling() finds live threads by stack frames in HistoryListFragment's nested classes, which lets
 * a test check that the history's polling stops after its screen is gone.
 */
package com.solrino.flyingsoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solrino.fragment.BaiduMapFragment;
import com.solrino.fragment.HistoryListFragment;
import com.solrino.fragment.UserinfoFragment;
import com.solrino.module.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class MainTest extends AppTestBase {
    private Main2Activity main;

    /**
     * Drawer titles by position, as the asserts use them: 0 user info, 1 map, 2 appointment, 3
     * history.
     */
    private String title(int position) {
        return main.getResources().getStringArray(R.array.nav_drawer_items)[position];
    }

    private void select(int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idling runs whatever the menu action queued on the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's animation run: it advances only while the window is drawn. */
    private DrawerLayout settleDrawer() {
        // Draws the decor into a bitmap 60 times and advances the looper 16 ms after each draw,
        // about 960 ms in total, which is enough for the drawer to finish opening or closing.
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            decor.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    @Test
    public void drawerSwitchesScreensTitleOpensItAndBackClosesItOrAsksToExit() throws Exception {
        // The controller is kept so that the activity can be recreated later in the test.
        ActivityController<Main2Activity> screen = Robolectric.buildActivity(Main2Activity.class, logIn()).setup();
        main = screen.get();
        assertTrue(main.currentFragment instanceof BaiduMapFragment);
        assertEquals(title(1), text(main, R.id.TxtTitle));
        assertEquals("王小美", text(main, R.id.tvName_main));
        assertEquals("amy@user.example", text(main, R.id.tvMail_main));
        // Logging in sets the push alias to the user id "1" and one tag.
        assertEquals("1", JPushInterface.alias);
        assertEquals(Collections.singleton("flyingsoul"), JPushInterface.tags);

        select(R.id.ic_appointment);
        assertEquals(title(2), text(main, R.id.TxtTitle));
        // The fab is shown on the appointment screen and gone on the history screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        // Records the polling threads that exist before the history opens, so that the ones it
        // starts can be isolated by difference.
        final Set<Thread> others = polling();
        select(R.id.ic_money);
        assertEquals(title(3), text(main, R.id.TxtTitle));
        assertTrue(main.currentFragment instanceof HistoryListFragment);
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        await(() -> polling().size() > others.size());
        final Set<Thread> history = polling();
        history.removeAll(others);

        main = screen.recreate().get(); // e.g. rotated: the map again, not on top of the history
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, exactly one fragment view must be in the container.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.frame_container)).getChildCount());
        assertTrue(main.currentFragment instanceof BaiduMapFragment);
        await(() -> { // the history's push polling ends with it
            for (Thread thread : history) {
                if (thread.isAlive()) {
                    return false;
                }
            }
            return true;
        });

        // Tapping the title opens the drawer. Back then closes the drawer instead of leaving the
        // screen.
        main.findViewById(R.id.TxtTitle).performClick();
        assertTrue(settleDrawer().isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        assertFalse(settleDrawer().isDrawerOpen(GravityCompat.START));

        // The drawer header opens the user-info screen under title 0.
        main.findViewById(R.id.lvHeaderView).performClick();
        assertTrue(main.currentFragment instanceof UserinfoFragment);
        assertEquals(title(0), text(main, R.id.TxtTitle));

        // With the drawer closed, back asks to confirm exit, and the positive button finishes the
        // activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) awaitDialog();
        assertEquals(main.getString(R.string.confirm_exit), message(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userInfoShowsTheCachedProfileAndSavesChanges() throws Exception {
        main = open(Main2Activity.class, logIn());
        main.findViewById(R.id.lvHeaderView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form is prefilled from the cached profile.
        assertEquals("王小美", text(main, R.id.name_edit));
        assertEquals("amy@user.example", text(main, R.id.email_edit));
        assertEquals(R.id.sex_female, ((RadioGroup) main.findViewById(R.id.sex_radio_group)).getCheckedRadioButtonId());
        assertEquals("30", ((Spinner) main.findViewById(R.id.age_spinner)).getSelectedItem());
        assertEquals("王大明", text(main, R.id.emergency_name_edit));
        assertEquals("0922333444", text(main, R.id.emergency_phone_edit));

        // An empty emergency phone blocks saving and shows a toast.
        type(main, R.id.emergency_phone_edit, "");
        main.findViewById(R.id.save_btn).performClick();
        assertEquals(main.getString(R.string.UpdateUserNotWriteFill), ShadowToast.getTextOfLatestToast());

        type(main, R.id.name_edit, "王美美");
        type(main, R.id.emergency_phone_edit, "0955666777");
        ((Spinner) main.findViewById(R.id.age_spinner)).setSelection(13);
        main.findViewById(R.id.save_btn).performClick();
        await(() -> main.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        // Saved values are written both to the Config fields and to the "UserInfo" preferences.
        assertEquals("王美美", Config.UserFullname);
        assertEquals("王美美", main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("UserFullname", null));
        assertEquals("31", main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("age", null));
        assertEquals("0955666777", Config.UserEmergencyPhone);
    }

    @Test
    public void logoutClearsTheUserAndOpensLoginWithoutLoggingIn() throws Exception {
        main = open(Main2Activity.class, logIn());
        // Logout starts the login screen, finishes main, resets the push alias to "0" and empties
        // the preferences.
        select(R.id.ic_logout);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("0", JPushInterface.alias);
        assertTrue(main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().isEmpty());

        LoginActivity again = open(LoginActivity.class, login);
        // The login field still shows the phone number. After 1.5 s no activity has been started,
        // so the app does not log in again by itself.
        assertEquals("0912345678", text(again, R.id.email_login_edit));
        final long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The threads of history screens that poll for push messages. */
    private static Set<Thread> polling() {
        // Snapshots every live thread. A thread counts as polling if any of its frames is in a
        // nested class of HistoryListFragment; the set keeps each thread once even if several of
        // its frames match.
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(HistoryListFragment.class.getName() + "$")) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    private void push(String status) {
        // A message-received broadcast restricted to this package. Its extras string nests JSON
        // inside strings three levels deep: "extras" holds status and data, and data holds
        // demand_id 103.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.setPackage(main.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "訂單狀態更新");
        message.putExtra(JPushInterface.EXTRA_EXTRA, "{\"extras\":\"{\\\"status\\\":\\\"" + status + "\\\",\\\"data\\\":\\\"{\\\\\\\"demand_id\\\\\\\":103}\\\"}\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushStatusChangeReloadsTheHistoryOnItsTabWhileInFront() throws Exception {
        Intent intent = logIn();
        intent.putExtra("view_position", 3);
        intent.putExtra("tab_position", 1);
        ActivityController<Main2Activity> screen = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        main = screen.get();
        // The fake task list puts Main2Activity on top, which is the state the push handling in
        // these tests is exercised in.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main, Main2Activity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        Fragment before = main.currentFragment;
        // "AlreadyPay" leaves the fragment in place. "Finish" replaces it with a new history
        // fragment on the same tab 1 and stores the extras in Config.PushExtras.
        push("AlreadyPay");
        assertSame(before, main.currentFragment);
        push("Finish");
        assertNotSame(before, main.currentFragment);
        assertEquals(1, ((HistoryListFragment) main.currentFragment).mTabPosition);
        assertTrue(Config.PushExtras.contains("Finish"));

        before = main.currentFragment;
        shadowOf(Looper.getMainLooper()).idle();
        // While the activity is paused, an "Evaluation" message is stored but the fragment stays
        // the same.
        screen.pause();
        push("Evaluation");
        assertSame(before, main.currentFragment);
        assertTrue(Config.PushExtras.contains("Evaluation"));

        screen.saveInstanceState(new Bundle()).stop(); // covered by another screen as the status arrives
        // Sending the stored extras under MESSAGE_RECEIVED_ACTION after the stop must still
        // replace the history fragment.
        Intent status = new Intent(Main2Activity.MESSAGE_RECEIVED_ACTION);
        status.putExtra(Main2Activity.KEY_EXTRAS, Config.PushExtras);
        main.sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, main.currentFragment);
    }
}
