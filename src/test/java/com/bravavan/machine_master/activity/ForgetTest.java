/*
 * Checks ForgetActivity's password reset against the backend replacement. One test enters from the
 * login page's forget link, resets the password with a sent code, and then logs in with the old
 * and the new password. The other collects refusals. Both tests fill the form through reset.
 * Refusals raised by the form itself are read at once from the latest toast, while backend replies
 * are awaited by their text.
 */
package com.bravavan.machine_master.activity;

import android.content.Intent;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password reset from the login page (ForgetActivity, OP 1002 TYPE 1 and 1003). */
public class ForgetTest extends BackendTest {

    /** Fills in the code and the new password twice, and submits. */
    public static void reset(ForgetActivity a, String code, String pwd, String again) {
        type(a, R.id.et_forget_code, code);
        type(a, R.id.et_forget_pwd, pwd);
        type(a, R.id.et_forget_pwd_again, again);
        a.findViewById(R.id.btn_forget_submit).performClick();
    }

    @Test
    public void resetFromTheLoginPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget).performClick();
        // The link starts ForgetActivity, and the same flag extra comes back as the page's title.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals("忘记密码", started.getStringExtra("flag"));
        ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class, started).setup().get();
        assertEquals("忘记密码", text(a, R.id.tv_view_title));

        type(a, R.id.et_forget_phone, PHONE);
        a.findViewById(R.id.tv_forget_get_code).performClick();
        waitForToast("验证码已发送");
        // A sent code disables the get-code button; after a refusal it stays enabled, as
        // resetRefusals shows.
        assertFalse(a.findViewById(R.id.tv_forget_get_code).isEnabled());
        // Type "1" is the reset code the backend issued for this phone; it is read only after the
        // sent toast, once the request has been answered.
        reset(a, backend.Server.code(PHONE, "1"), "654321", "654321");
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());
        // A successful reset only closes the page and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // the old password no longer logs in, the new one does
        submitLogin(login, PHONE, PASSWORD);
        waitForToast("账号或密码错误");
        login(PHONE, "654321");
        assertEquals("1", preferences().getID());
    }

    @Test
    public void resetRefusals() throws Exception {
        ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class, new Intent().putExtra("flag", "忘记密码")).setup().get();
        type(a, R.id.et_forget_phone, "13900000009");
        a.findViewById(R.id.tv_forget_get_code).performClick();
        waitForToast("该手机号未注册");
        assertTrue(a.findViewById(R.id.tv_forget_get_code).isEnabled());

        type(a, R.id.et_forget_phone, PHONE);
        // The empty repeat is refused before the code is looked at, so any code serves here.
        reset(a, "123456", "654321", "");
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
        reset(a, "123456", "654321", "654322");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // a login code is no reset code
        LoginFastActivity fast = Robolectric.buildActivity(LoginFastActivity.class, new Intent().putExtra("phone", PHONE))
                .setup().get();
        fast.findViewById(R.id.tv_login_get_code).performClick();
        waitForToast("验证码已发送");
        // Type "2" is the code LoginFastActivity just requested; a reset refuses it and the page
        // stays open.
        reset(a, backend.Server.code(PHONE, "2"), "654321", "654321");
        waitForToast("验证码错误或已过期");
        assertFalse(a.isFinishing());
    }
}
