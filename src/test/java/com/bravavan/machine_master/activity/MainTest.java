/*
 * Checks MainActivity's start and tab switching against the backend replacement. Each test begins
 * with clearStatics, which resets the click and download state that Const keeps in static fields
 * and grants the location permissions. start builds a new MainActivity. Its start-up version check
 * either closes the progress dialog pd quietly or shows a ShowTipDialog offering the download.
 * Tabs that need a login start LoginActivity for a result, which the tests hand back by hand.
 * loginElsewhere leaves a stored token that the backend has replaced, so the start-up request ends
 * in the forced logout.
 */
package com.bravavan.machine_master.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.HomeFragment;
import com.bravavan.machine_master.machine.NewMachineFragment;
import com.bravavan.machine_master.mine.NewMineFragment;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.post.NewPostFragment;
import com.bravavan.machine_master.view.ShowTipDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: the version check at start, the tabs and their login, and the "logged in elsewhere" (-2) logout. */
public class MainTest extends BackendTest {

    @Before
    public void clearStatics() {
        // Const keeps these in static fields, which outlive an activity, so they are reset before
        // each test; a leftover isDownloading would make the download offer enqueue nothing.
        Const.lastClick = Const.lastIndex = 0;
        Const.isDownloading = false;
        // granted, so that the location permission request of the start is no started activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The top-level fragment MainActivity shows. */
    private static Fragment shown(MainActivity main) {
        // Returns the first fragment that is added and not hidden, or null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    private static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Idling the main looper runs the work the click posted, such as a fragment transaction,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(MainActivity main, int tab) {
        return ((RadioButton) main.findViewById(tab)).isChecked();
    }

    @Test
    public void startOnHomeWithTheSameVersionShowsNothing() {
        MainActivity main = start();
        // pd closing marks the end of the start-up version check.
        waitFor(() -> !main.pd.isShowing());

        assertTrue(checked(main, R.id.rb_main_home));
        assertTrue(shown(main) instanceof HomeFragment);
        // The progress dialog is still the latest dialog, so no update tip was shown.
        assertSame(main.pd, ShadowDialog.getLatestDialog());
        // Nothing was started either: no login page and no installer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersTheDownloadOnce() throws Exception {
        // The backend now reports a newer version, so the start shows the update tip.
        backend.Server.version("1.0.1");
        MainActivity main = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowTipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否立即更新？", ((TextView) tip.findViewById(R.id.tv_tip_message)).getText().toString());
        // a package of an earlier update still lies where the new one goes
        File old = new File(Environment.getExternalStorageDirectory(), "machine_master/apk/machine_master.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        tip.findViewById(R.id.btn_tip_confirm).performClick();
        // Confirming deletes the old package before the new download is queued.
        assertFalse(old.exists());

        assertEquals("正在下载最新版本，请稍候", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued; the next assertions check its download URI and its
        // destination on external storage.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://app.example:6443/data/upload/apk/machine_master.apk",
                shadowOf(downloads.getRequest(0)).getUri().toString());
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith("machine_master/apk/machine_master.apk"));

        // a second offer while the first download runs enqueues nothing
        MainActivity again = start();
        // A second MainActivity makes a second offer; the wait skips the first tip so that the new
        // one is the one confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog() instanceof ShowTipDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_confirm).performClick();
        // Const.isDownloading is still set from the first confirm, so the count stays at one.
        assertEquals(1, downloads.getRequestCount());

        // its completion opens the installer
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The completion handling clears isDownloading, which ends the wait.
        waitFor(() -> !Const.isDownloading);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is started from main, and the second activity starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void tabsNeedingALoginOpenAfterIt() {
        MainActivity main = start();
        // The machine and post tabs open without a login and start no activity.
        tap(main, R.id.rb_main_machine);
        assertTrue(shown(main) instanceof NewMachineFragment);
        tap(main, R.id.rb_main_post);
        assertTrue(shown(main) instanceof NewPostFragment);
        assertNull(shadowOf(main).getNextStartedActivity());

        // circle without a login: back out of the login page returns to the tab before
        tap(main, R.id.rb_main_circle);
        // The circle tab starts LoginActivity for a result.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        // The back key finishes the login page without an OK result; once that result is
        // forwarded, main puts the check back on the post tab.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(main, R.id.rb_main_post));
        assertTrue(shown(main) instanceof NewPostFragment);

        // mine without a login: after logging in, the mine tab opens with the user's profile
        tap(main, R.id.rb_main_mine);
        toLogin = shadowOf(main).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        // A real login, so the forwarded result is OK and main opens the mine tab.
        submitLogin(login, PHONE, PASSWORD);
        waitForToast("登录成功");
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        waitFor(() -> shown(main) instanceof NewMineFragment);
        assertTrue(checked(main, R.id.rb_main_mine));
        TextView name = main.findViewById(R.id.tv_mine_name);
        // The profile name loads after the tab shows, hence a second wait.
        waitFor(() -> "张师傅".equals(name.getText().toString()));
    }

    /** This device keeps the TOKEN of its login while a newer login of the same account replaces it on the backend. */
    private static void loginElsewhere() {
        login();
        String mine = preferences().getTOKEN();
        preferences().setID("");
        login();
        // The first token is written back, so the stored session carries a token the backend has
        // replaced; the ID is cleared between the two logins.
        preferences().setTOKEN(mine);
    }

    @Test
    public void loggedInElsewhereLogsOutAndAsksForALogin() {
        loginElsewhere();
        MainActivity main = start();
        waitForToast("您的账号已在其他设备登录，请重新登录");

        // The logout clears both the ID and the token, and sets beenPushed.
        waitFor(() -> preferences().getID().isEmpty());
        assertEquals("", preferences().getTOKEN());
        assertTrue(preferences().getBeenPushed());
        assertTrue(main.isFinishing());
        // main finishes and starts a new MainActivity.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted main goes straight to the login page.
        Intent toLogin = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Backing out of that login page clears beenPushed again.
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get().back(null);
        assertFalse(preferences().getBeenPushed());
    }

    @Test
    public void aRefusalWhileAlreadyPushedDoesNotLogOutAgain() {
        loginElsewhere();
        // With beenPushed already set, the same refusal keeps the session and keeps main open, and
        // only starts the login page.
        preferences().setBeenPushed(true);
        MainActivity main = start();
        waitForToast("您的账号已在其他设备登录，请重新登录");
        // Idling lets any posted reaction run, so the assertions below see all of it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", preferences().getID());
        assertFalse(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Only one activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
