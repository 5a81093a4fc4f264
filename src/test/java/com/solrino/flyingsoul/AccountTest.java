/*
 * Drives the account screens end to end against the test service: it clicks real buttons, then
 * waits with AppTestBase's helpers for the dialog, toast or started activity that the background
 * request produces. register fills and submits the sign-up form and returns the code screen it
 * opens. smsCode reads the digits of the last SMS the service recorded for that number, so a test
 * can type the code the server expects. Cached accounts in SharedPreferences carry state from one
 * step to the next, which is why LoginActivity opened a second time acts on its own.
 */
package com.solrino.flyingsoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.solrino.NoUse.EmailCodeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    @Test
    public void newerServerVersionOffersTheUpdateAndHandsTheApkToTheInstaller() throws Exception {
        // The service reports version 104; the assertion below expects the login screen to answer
        // with the version_old dialog.
        service.setVersion(104);
        LoginActivity login = open(LoginActivity.class, null);
        AlertDialog dialog = (AlertDialog) awaitDialog();
        assertEquals(login.getString(R.string.version_old), message(dialog));

        // awaitStarted waits through the whole UpdateManager transfer until the installer intent
        // is started.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent install = awaitStarted(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Opening the file as a zip and finding the package name in its manifest checks that the
        // served bytes reached the cache file intact, not just that an intent was sent.
        try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("AndroidManifest.xml")).readAllBytes()).contains("com.solrino.flyingsoul"));
        }
    }

    @Test
    public void cachedAccountLogsInByItselfOnStart() throws Exception {
        // logIn leaves the account cached, so the second LoginActivity fills the field and moves
        // on without a click.
        logIn();
        LoginActivity again = open(LoginActivity.class, null);
        assertEquals("0912345678", text(again, R.id.email_login_edit));
        assertEquals(Main2Activity.class.getName(), awaitStarted(again).getComponent().getClassName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // neither the password nor the request token is logged
            assertFalse(item.msg, item.msg.contains("secret1") || item.msg.contains("auth_token=") || item.msg.startsWith("eyJ"));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_login_edit, "0912345678");
        type(login, R.id.password_login_edit, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("帳號或密碼錯誤", message(awaitDialog()));
        // No activity may start after a failed log-in.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Registers 0987654321 through the register screen; returns the code screen it opens. */
    private PhoneCodeActivity register() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.phone_edit, "0987654321");
        type(register, R.id.mobile_edit, "bob@user.example");
        type(register, R.id.password_edit, "pw4321");
        type(register, R.id.name_edit, "李小明");
        type(register, R.id.emergency_name_edit, "李大同");
        type(register, R.id.emergency_phone_edit, "0933111222");
        register.findViewById(R.id.next_btn).performClick();
        Intent code = awaitStarted(register);
        assertEquals(PhoneCodeActivity.class.getName(), code.getComponent().getClassName());
        return open(PhoneCodeActivity.class, code);
    }

    private String smsCode() {
        return service.lastSms("0987654321").replaceAll("\\D", "");
    }

    @Test
    public void registerRefusesAnEmptyFieldThenAccountLogsInOnlyOnceVerified() throws Exception {
        RegisterActivity empty = open(RegisterActivity.class, null);
        type(empty, R.id.phone_edit, "0987654321");
        // Only the phone is filled, so the required-field toast shows and nothing starts.
        empty.findViewById(R.id.next_btn).performClick();
        assertEquals(empty.getString(R.string.UpdateUserNotWriteFill), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        PhoneCodeActivity code = register();
        // Registration caches the new number in UserInfo before any code is verified.
        assertEquals("0987654321", RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("UserMobile", null));
        // not verified yet: the cached account logs in to the code screen
        assertEquals(PhoneCodeActivity.class.getName(), awaitStarted(open(LoginActivity.class, null)).getComponent().getClassName());

        // Types a code that surely differs from the real one: 111111 if the sent code happens to
        // be 000000, otherwise 000000.
        type(code, R.id.phone_code_edit, "000000".equals(smsCode()) ? "111111" : "000000");
        code.findViewById(R.id.next_btn).performClick();
        assertEquals("驗證碼錯誤", message(awaitDialog()));

        type(code, R.id.phone_code_edit, smsCode());
        code.findViewById(R.id.next_btn).performClick();
        // A correct code returns to LoginActivity, and from then on a fresh LoginActivity goes
        // straight to Main2Activity.
        assertEquals(LoginActivity.class.getName(), awaitStarted(code).getComponent().getClassName());
        assertEquals(Main2Activity.class.getName(), awaitStarted(open(LoginActivity.class, null)).getComponent().getClassName());
    }

    @Test
    public void resendWaitsForTheCountdownThenForTheCooldownAndTheResentCodeVerifies() throws Exception {
        PhoneCodeActivity code = register();
        final Button again = (Button) code.findViewById(R.id.again_btn);
        // The resend button starts disabled while the countdown runs.
        assertFalse(again.isEnabled());
        // Reflection shortens the countdown so the test does not wait out the full minute.
        Field countdown = PhoneCodeActivity.class.getDeclaredField("maxdelayTime");
        countdown.setAccessible(true);
        countdown.setInt(code, 1); // the last second of the 60 s countdown
        await(again::isEnabled);

        final String first = smsCode();
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests sent through that proxy port are refused.
        String servicePort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        again.performClick(); // the network fails: the user is told, and may send again at once
        assertEquals(code.getString(R.string.check_network), message(awaitDialog()));
        // Restores the service's port so the next resend reaches it.
        System.setProperty("http.proxyPort", servicePort);
        again.performClick();
        // Waits until the service has recorded a new code for the number.
        await(() -> !smsCode().equals(first));
        // A third click inside the cooldown is refused with again_content formatted with 5,
        // matching the SENDSOPTIME minutes.
        again.performClick();
        assertEquals(String.format(code.getString(R.string.again_content), 5), message(awaitDialog()));

        // Typing the resent code checks that the newest code is the one that verifies.
        type(code, R.id.phone_code_edit, smsCode());
        code.findViewById(R.id.next_btn).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(code).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordSendsANewOneThatLogsIn() throws Exception {
        ForgetActivity forget = open(ForgetActivity.class, null);
        // An unknown number gets the server's message and the screen stays open.
        type(forget, R.id.mobile_edit, "0900000000");
        forget.findViewById(R.id.send_btn).performClick();
        assertEquals("查無此手機號碼", message(awaitDialog()));

        type(forget, R.id.mobile_edit, "0912345678");
        forget.findViewById(R.id.send_btn).performClick();
        // On success the screen finishes, then a toast confirms the new password was sent.
        await(forget::isFinishing);
        assertEquals(forget.getString(R.string.sendMessagePassword), ShadowToast.getTextOfLatestToast());

        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_login_edit, "0912345678");
        // The new password is the digits of the SMS the service sent, so it only works if the
        // service really changed it.
        type(login, R.id.password_login_edit, service.lastSms("0912345678").replaceAll("\\D", ""));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(Main2Activity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void phoneAndEmailScreensOpenByTheirIntents() {
        // Each screen is opened with a plain intent and no extras, to check that it starts without
        // them.
        PhoneWriteActivity phone = open(PhoneWriteActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhoneWriteActivity.class));
        assertTrue(phone.findViewById(R.id.next_btn).isEnabled());
        EmailCodeActivity email = open(EmailCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), EmailCodeActivity.class));
        assertFalse(email.findViewById(R.id.again_btn).isEnabled());
    }
}
