/*
 * Checks both ways of logging in against the backend replacement, and what a successful login
 * leaves in the preferences. Password login goes through open and submitLogin. Code login is
 * reached from the password page's title menu, which starts LoginFastActivity for a result and
 * passes on the typed phone. After each success, assertSessionAccepted opens SetActivity and runs
 * its version check. The refusal tests check that no ID gets stored.
 */
package com.bravavan.machine_master.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.mine.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login (LoginActivity) and code login (LoginFastActivity) against the backend. */
public class LoginTest extends BackendTest {

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The version check needs the stored session's TOKEN to be the one the latest login handed out. */
    private static void assertSessionAccepted() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.tv_set_version).performClick();
        waitForToast("当前为最新版本");
        // The check leaves user 1's session in place.
        assertEquals("1", preferences().getID());
    }

    @Test
    public void passwordLoginStoresTheSession() {
        LoginActivity a = open();
        submitLogin(a, PHONE, PASSWORD);
        waitForToast("登录成功");

        assertEquals("1", preferences().getID());
        assertEquals(PHONE, preferences().getLogin_account());
        // The token comes from the backend's reply; assertSessionAccepted then shows it is the
        // current one.
        assertNotEquals("", preferences().getTOKEN());
        assertTrue(a.isFinishing());
        // RESULT_OK is what a caller that started the login for a result goes on from, as MainTest
        // shows.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertSessionAccepted();
    }

    @Test
    public void passwordLoginRefusals() {
        LoginActivity a = open();
        submitLogin(a, "", PASSWORD);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // A lone space counts as no password, so blank input is refused before any request is
        // made.
        submitLogin(a, PHONE, " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submitLogin(a, PHONE, "654321");
        waitForToast("账号或密码错误");

        // The wrong password stores no ID, and the page stays open for another try.
        assertEquals("", preferences().getID());
        assertFalse(a.isFinishing());
    }

    @Test
    public void codeLoginFromTheTitleMenu() throws Exception {
        LoginActivity login = open();
        type(login, R.id.et_login_account, PHONE);
        login.findViewById(R.id.fl_view_title_menu).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginFastActivity.class.getName(), started.intent.getComponent().getClassName());

        LoginFastActivity fast = Robolectric.buildActivity(LoginFastActivity.class, started.intent).setup().get();
        // The phone typed on the password page arrives prefilled.
        assertEquals(PHONE, text(fast, R.id.et_login_phone));
        TextView getCode = fast.findViewById(R.id.tv_login_get_code);
        getCode.performClick();
        waitForToast("验证码已发送");
        assertFalse(getCode.isEnabled());
        // The button's text turns into a countdown ending in the seconds suffix.
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));

        // Type "2" marks a login code, as "1" marks a reset code and "0" a registration code.
        type(fast, R.id.et_login_code, backend.Server.code(PHONE, "2"));
        fast.findViewById(R.id.btn_login_submit).performClick();
        waitForToast("登录成功");
        assertEquals("1", preferences().getID());
        assertTrue(fast.isFinishing());

        // the OK result closes the login page too
        shadowOf(login).receiveResult(started.intent, shadowOf(fast).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertSessionAccepted();
    }

    @Test
    public void codeLoginRefusals() throws Exception {
        LoginFastActivity a = Robolectric.buildActivity(LoginFastActivity.class, new Intent().putExtra("phone", "13900000009"))
                .setup().get();
        TextView getCode = a.findViewById(R.id.tv_login_get_code);
        getCode.performClick();
        waitForToast("该手机号未注册");
        // An unregistered phone gets no code, so no countdown starts and the button stays usable.
        assertTrue(getCode.isEnabled());

        type(a, R.id.et_login_phone, PHONE);
        a.findViewById(R.id.btn_login_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        getCode.performClick();
        waitForToast("验证码已发送");
        String code = backend.Server.code(PHONE, "2");
        // Builds a wrong code of the same length by changing its first digit: a '9' becomes '0'
        // and any other digit becomes '9', so 482913 becomes 982913 and 913570 becomes 013570.
        type(a, R.id.et_login_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        a.findViewById(R.id.btn_login_submit).performClick();
        waitForToast("验证码错误或已过期");
        // The refused code stores no session.
        assertEquals("", preferences().getID());
    }
}
