/*
 * Checks registering through RegisterActivity against the backend replacement. One test comes from
 * the login page, passes the agreement checkbox and its page, registers NEW_PHONE, and then logs
 * in with it. The other collects refusals. fill types the code and both passwords and then clicks
 * submit. The form's own refusals are read at once from the latest toast, while backend replies
 * are awaited. A code is read from the backend only after its sent toast.
 */
package com.bravavan.machine_master.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering (RegisterActivity, OP 1002 TYPE 0 and 1001) and its refusals. */
public class RegisterTest extends BackendTest {
    /**
     * Not registered when a test starts, unlike PHONE, which the backend already knows.
     */
    private static final String NEW_PHONE = "13900000001";

    private static void fill(Activity a, String code, String pwd, String again) {
        type(a, R.id.et_register_code, code);
        type(a, R.id.et_register_pwd, pwd);
        type(a, R.id.et_register_pwd_again, again);
        a.findViewById(R.id.btn_register_submit).performClick();
    }

    @Test
    public void registerFromTheLoginPageThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        // the agreement box enables submit; its link opens the agreement page
        CheckBox rule = a.findViewById(R.id.cb_register_rule);
        // The box starts checked: the first click disables submit and the second enables it again.
        rule.performClick();
        assertFalse(a.findViewById(R.id.btn_register_submit).isEnabled());
        rule.performClick();
        assertTrue(a.findViewById(R.id.btn_register_submit).isEnabled());
        a.findViewById(R.id.tv_register_rule).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link opens WebActivity, and its title shows which page was loaded.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("注册协议", text(page, R.id.tv_view_title));

        type(a, R.id.et_register_phone, NEW_PHONE);
        TextView getCode = a.findViewById(R.id.tv_register_get_code);
        getCode.performClick();
        waitForToast("验证码已发送");
        assertFalse(getCode.isEnabled());
        // Type "0" is the registration code the backend issued for NEW_PHONE.
        fill(a, backend.Server.code(NEW_PHONE, "0"), "abc123", "abc123");
        waitForToast("注册成功");
        assertTrue(a.isFinishing());

        // the OK result closes the login page as well
        shadowOf(login).receiveResult(started.intent, shadowOf(a).getResultCode(), null);
        assertTrue(login.isFinishing());

        login(NEW_PHONE, "abc123");
        // The new account gets its own ID, not "1", which belongs to PHONE.
        assertNotEquals("1", preferences().getID());
        assertEquals(NEW_PHONE, preferences().getLogin_account());
    }

    @Test
    public void registerRefusals() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_register_phone, PHONE);
        a.findViewById(R.id.tv_register_get_code).performClick();
        // A phone that is already registered gets no code, so the get-code button stays enabled.
        waitForToast("该手机号已注册");
        assertTrue(a.findViewById(R.id.tv_register_get_code).isEnabled());

        type(a, R.id.et_register_phone, NEW_PHONE);
        a.findViewById(R.id.tv_register_get_code).performClick();
        waitForToast("验证码已发送");
        String code = backend.Server.code(NEW_PHONE, "0");
        fill(a, "", "abc123", "abc123");
        // An empty code is refused by the form itself, with no request.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        fill(a, code, "abc123", "abc124");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // refused by the code: nothing was sent, so the code is still unspent
        assertEquals(code, backend.Server.code(NEW_PHONE, "0"));
        assertFalse(a.isFinishing());

        // A wrong code of the same length, made by changing the first digit: a '9' becomes '0' and
        // any other digit becomes '9', so 305117 becomes 905117.
        fill(a, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1), "abc123", "abc123");
        waitForToast("验证码错误或已过期");
        assertFalse(a.isFinishing());
        // After the wrong guess the backend still holds a registration code for NEW_PHONE.
        assertNotNull(backend.Server.code(NEW_PHONE, "0"));
    }
}
