/*
 * Drives the settings screen under Robolectric against the test backend and checks three flows:
 * the version check with its update download, logging out through a confirmation dialog, and
 * changing the password through ForgetActivity, which must end the session. Each test builds a
 * fresh SetActivity. The static Const.isDownloading flag is shared by all tests, so it is reset
 * before each one. Logging out is judged by the stored ID and token both reading empty and by
 * every activity involved finishing.
 */
package com.bravavan.machine_master.mine;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.ForgetActivity;
import com.bravavan.machine_master.activity.ForgetTest;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.view.ShowLogoutDialog;
import com.bravavan.machine_master.view.ShowTipDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: version check, logout, and changing the password (which logs out). */
public class SetTest extends BackendTest {

    /**
     * Const.isDownloading is static, so without this reset a value left by one test would carry
     * into the next test's version taps.
     */
    @Before
    public void clearStatics() {
        Const.isDownloading = false;
    }

    /**
     * setup() runs the activity through its lifecycle until it is visible, so its views can be
     * clicked at once.
     */
    private static SetActivity open() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    /**
     * Checks that the stored ID and token are both empty strings, that the settings screen is
     * finishing and that each extra activity passed in is finishing too; with no extras only
     * SetActivity is checked.
     */
    private static void assertLoggedOut(SetActivity set, ForgetActivity... others) {
        assertEquals("", preferences().getID());
        assertEquals("", preferences().getTOKEN());
        assertTrue(set.isFinishing());
        for (ForgetActivity o : others) assertTrue(o.isFinishing());
    }

    @Test
    public void versionCheck() throws Exception {
        // Before the backend announces a newer version, a tap should only report that the app is
        // current and offer no dialog.
        SetActivity set = open();
        set.findViewById(R.id.tv_set_version).performClick();
        waitForToast("当前为最新版本");

        // Once 1.0.1 is announced, the tap opens the update dialog; cancelling it must queue
        // nothing, so the download count stays 0.
        backend.Server.version("1.0.1");
        set.findViewById(R.id.tv_set_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowTipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_tip_cancel).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) set.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());

        // The wait ends only on a dialog instance other than the cancelled one, so the confirm
        // click below lands on the dialog this tap opened.
        set.findViewById(R.id.tv_set_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog() instanceof ShowTipDialog);
        // a package of an earlier update still lies where the new one goes
        File old = new File(Environment.getExternalStorageDirectory(), "machine_master/apk/machine_master.apk");
        // mkdirs creates the apk folder so createNewFile can succeed; the assert makes sure the
        // stale file really exists before the update is confirmed.
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_confirm).performClick();
        // Confirming removes the stale package first, then enqueues exactly one request, whose URI
        // the next assertion pins.
        assertFalse(old.exists());
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://app.example:6443/data/upload/apk/machine_master.apk",
                shadowOf(downloads.getRequest(0)).getUri().toString());

        // a completed file that is not this app's signed package is not offered for install
        set.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The broadcast names download id 0; the file there cannot pass the package check, so the
        // test expects the failure toast, the downloading flag cleared and no installer started.
        waitForToast("更新文件校验失败");
        assertFalse(Const.isDownloading);
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    /** Leaving the settings while an update downloads removes that download; a later tap on 版本更新 starts it anew. */
    @Test
    public void anUpdateLeftBeforeItFinishedCanBeStartedAgain() throws Exception {
        backend.Server.version("1.0.1");
        ActivityController<SetActivity> left = Robolectric.buildActivity(SetActivity.class).setup();
        confirmUpdate(left.get());
        left.destroy();

        SetActivity set = open();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) set.getSystemService(Context.DOWNLOAD_SERVICE));
        // The count is read after the first activity is gone, so before + 1 measures only this
        // confirmation and shows that the abandoned download did not block a new one.
        int before = downloads.getRequestCount();
        confirmUpdate(set);
        assertEquals(before + 1, downloads.getRequestCount());
    }

    /** Taps 版本更新 and confirms the update dialog that follows. */
    private static void confirmUpdate(SetActivity set) {
        // Remembers the dialog already showing, so the wait below ends only on the dialog this tap
        // opens and not on one left from an earlier step.
        Dialog old = ShadowDialog.getLatestDialog();
        set.findViewById(R.id.tv_set_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof ShowTipDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_confirm).performClick();
    }

    @Test
    public void logout() {
        login();
        SetActivity set = open();
        // The first tap shows the logout dialog; its back button must keep the session, with ID
        // still 1, and leave the screen open.
        set.findViewById(R.id.tv_set_logout).performClick();
        ShowLogoutDialog dialog = (ShowLogoutDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_tip_back).performClick();
        assertEquals("1", preferences().getID());
        assertFalse(set.isFinishing());

        // A second tap reuses the same dialog instance, as assertSame checks; its confirm button
        // clears the session and starts MainActivity.
        set.findViewById(R.id.tv_set_logout).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.btn_tip_pay).performClick();
        assertLoggedOut(set);
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordLogsOut() throws Exception {
        login();
        SetActivity set = open();
        set.findViewById(R.id.tv_set_pwd).performClick();
        // Tapping the password entry only records the intent, whose flag extra carries the
        // change-password label; the test builds ForgetActivity from that captured intent itself.
        Intent started = shadowOf(set).getNextStartedActivity();
        assertEquals("修改密码", started.getStringExtra("flag"));
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, started).setup().get();

        type(forget, R.id.et_forget_phone, PHONE);
        forget.findViewById(R.id.tv_forget_get_code).performClick();
        waitForToast("验证码已发送");
        // The code passed in is the one the backend issued for PHONE, and 654321 is given both as
        // the new password and as its confirmation.
        ForgetTest.reset(forget, backend.Server.code(PHONE, "1"), "654321", "654321");
        waitForToast("密码修改成功");
        // The ID is cleared after the success toast, so the test waits for it before checking that
        // SetActivity and ForgetActivity are both finishing.
        waitFor(() -> preferences().getID().isEmpty());
        assertLoggedOut(set, forget);
        assertEquals(MainActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

        // A successful login with 654321, giving ID 1, shows that the server stored the new
        // password.
        login(PHONE, "654321");
        assertEquals("1", preferences().getID());
    }
}
