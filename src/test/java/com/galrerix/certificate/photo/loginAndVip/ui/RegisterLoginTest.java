/*
 * Exercises registration and login through the real screens, starting each from a bare activity
 * the way the Mine tab would. registerScreen fills the three register fields and submits, register
 * waits for success, login goes through the register screen's login button and always ticks the
 * agreement, and errorToast reads the custom toast shown when the backend refuses. The tests cover
 * register then log in, each refusal made before any request, and the login screen's own checks
 * and password toggle. Logged-in state lives in the UserManager singleton, so steps assert it
 * after each screen acts.
 */
package com.galrerix.certificate.photo.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.common.Md5Util;
import com.galrerix.certificate.photo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and log in against the backend stand-in, and the checks both screens make first. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    /** A screen to start others from, as the Mine tab does. */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the register screen as the app does and fills it in; the agreement is ticked when agree. */
    static Activity registerScreen(String account, String password, String again, boolean agree) {
        // The register screen is opened with start and the intent it fires is launched, so each
        // call gets a fresh screen.
        RegisterActivity.start(caller(), false);
        Activity a = Host.launch(Host.nextStarted());
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((EditText) a.findViewById(R.id.et_password1)).setText(again);
        // The agreement starts unticked and one click ticks it, so agree false leaves it unticked
        // and the submit is refused.
        if (agree) a.findViewById(R.id.agreeLayout).performClick();
        a.findViewById(R.id.register).performClick();
        return a;
    }

    /** Registers an account through the register screen; the user is then logged in. */
    public static void register(String account, String password) {
        Activity a = registerScreen(account, password, password, true);
        // Success is taken as the screen finishing, which happens only after the backend answers,
        // hence the wait.
        Host.waitFor(a::isFinishing);
    }

    /** Opens the login screen from the register screen's top-bar button and logs in. */
    static Activity login(String account, String password) {
        RegisterActivity.start(caller(), false);
        Activity register = Host.launch(Host.nextStarted());
        register.findViewById(R.id.ll_login).performClick();
        Activity a = Host.launch(Host.nextStarted());
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // Login always ticks the agreement, so its failures come from the account or password
        // alone.
        a.findViewById(R.id.agreeLayout).performClick();
        a.findViewById(R.id.login).performClick();
        return a;
    }

    /** Text of the latest error toast (ToastUtils' own layout). */
    static String errorToast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast showed or it has no custom view; otherwise the text of its message
        // view, which can be empty, as after a duplicate registration.
        return t == null || t.getView() == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void registerThenLogIn() {
        // Agreement not ticked: refused, nothing stored.
        Activity first = registerScreen("reguser1", "secret1", "secret1", false);
        assertFalse(first.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        register("reguser1", "secret1");
        assertEquals("reguser1", UserManager.getInstance().getUser().getUsername());
        // The stored user holds the MD5 hex of the password, not the password itself.
        assertEquals(Md5Util.md5Hex("secret1"), UserManager.getInstance().getUser().getPassword());

        // Same username again: the backend refuses, the screen stays, the stored user stays.
        UserManager.getInstance().logout();
        ShadowToast.reset();
        Activity again = registerScreen("reguser1", "other12", "other12", true);
        Host.waitFor(() -> "".equals(errorToast()));
        assertFalse(again.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        Activity wrong = login("reguser1", "wrong12");
        Host.waitFor(() -> "用户名或密码错误".equals(errorToast()));
        assertFalse(wrong.isFinishing());

        // The right password finishes the login screen with RESULT_OK and stores the user.
        Activity right = login("reguser1", "secret1");
        Host.waitFor(right::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertEquals("reguser1", UserManager.getInstance().getUser().getUsername());
    }

    @Test
    public void registerChecksEachFieldFirst() {
        // Fields are checked in order: account, then password, then the repeat. An empty account,
        // empty password or mismatched repeat gives empty toast text, while a 5-character account
        // or password gives the length tip, since at least 6 characters are needed.
        assertRegisterRefused("", "secret1", "secret1", "");
        assertRegisterRefused("short", "secret1", "secret1", "账号的长度不能少于6个字符");
        assertRegisterRefused("reguser2", "", "", "");
        assertRegisterRefused("reguser2", "12345", "12345", "密码的长度不能少于6个字符");
        assertRegisterRefused("reguser2", "secret1", "secret2", "");
    }

    private static void assertRegisterRefused(String account, String password, String again, String tip) {
        ShadowToast.reset();
        // Both shadows are reset so the asserts see only this attempt's toast and dialog.
        ShadowDialog.reset();
        Activity a = registerScreen(account, password, again, true);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // No request: the loading dialog that goes with it never showed.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void loginChecksFieldsAndAgreementAndTogglesPassword() {
        RegisterActivity.start(caller(), false);
        Host.launch(Host.nextStarted()).findViewById(R.id.ll_login).performClick();
        Activity a = Host.launch(Host.nextStarted());
        EditText account = a.findViewById(R.id.et_account);
        EditText password = a.findViewById(R.id.et_password);
        // An empty form fails on the account first, then the password, then the unticked
        // agreement, each without the loading dialog.
        a.findViewById(R.id.login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        account.setText("nobody1");
        a.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("secret1");
        a.findViewById(R.id.login).performClick();
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The toggle shows the password in plain text and puts the cursor at its end, 7 for
        // secret1; a second click masks it again.
        a.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(7, password.getSelectionStart());
        a.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(a.isFinishing());
    }
}
