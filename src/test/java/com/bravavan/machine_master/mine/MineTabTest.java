/*
 * Robolectric tests of the mine tab in MainActivity, of the older MineFragment tab, and of the
 * clear-cache dialog. open clicks a row, takes the Intent that click started, opens that screen
 * and returns its title. mineTab builds MainActivity, switches to the mine tab and waits until the
 * profile name is filled. status reads a LoadDataLayout's overlay, and the retry test clicks that
 * overlay's second child. The tests log in first, except the one that checks the failed load
 * before logging in.
 */
package com.bravavan.machine_master.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.signature.StringSignature;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab (NewMineFragment in MainActivity), the old tab (MineFragment), clear cache and the screens they open. */
public class MineTabTest extends BackendTest {

    /** Clicks the row, starts the screen its Intent names and returns that screen's title. */
    static String open(Activity host, View root, int row) {
        // Leftover Intents from earlier clicks are cleared so that the next one read is the one
        // this click started.
        shadowOf(host).clearNextStartedActivities();
        root.findViewById(row).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        return text(open(classOf(next), next), R.id.tv_view_title);
    }

    static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.rb_main_mine).performClick();
        // The null check comes first because the tab's views may not exist yet right after the
        // click. A non-empty name marks the profile as loaded.
        waitFor(() -> main.findViewById(R.id.tv_mine_name) != null && !text(main, R.id.tv_mine_name).isEmpty());
        // The controller is returned, not just the activity, so a test can drive the activity
        // through pause and resume.
        return c;
    }

    @Test
    public void mineTabShowsTheProfileAndOpensEveryRow() {
        login();
        MainActivity main = mineTab().get();
        View root = fragmentView(main, NewMineFragment.class);
        assertEquals("张师傅", text(root, R.id.tv_mine_name));
        assertEquals("安全第一，稳字当头", text(root, R.id.tv_mine_short));

        // Rows and titles pair up by index. The last row, the title bar's menu, opens the screen
        // titled 设置.
        int[] rows = {R.id.ll_mine_head, R.id.tv_mine_republish, R.id.tv_mine_comment, R.id.tv_mine_collection,
                R.id.tv_mine_invitation, R.id.tv_mine_collect_post, R.id.tv_mine_collect_machine, R.id.tv_mine_my_price,
                R.id.tv_mine_about, R.id.tv_mine_feedback, R.id.tv_mine_service, R.id.fl_view_title_menu};
        String[] titles = {"个人资料", "我发布的帖子", "我评论的帖子", "我的收藏", "邀请有礼", "我收藏的帖子", "我收藏的机械",
                "我的询价", "关于我们", "意见反馈", "在线客服", "设置"};
        for (int i = 0; i < rows.length; i++) assertEquals(titles[i], open(main, root, rows[i]));
    }

    @Test
    public void aClearedNicknameShowsThePhoneInTheTabAndTheProfile() {
        login();
        ActivityController<MainActivity> tab = mineTab();
        MainActivity main = tab.get();
        main.findViewById(R.id.ll_mine_head).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MineDataActivity data = Robolectric.buildActivity(MineDataActivity.class, next).setup().get();
        waitFor(() -> text(data, R.id.tv_mine_data_name).equals("张师傅"));
        data.findViewById(R.id.ll_mine_data_name).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_input_content)).setText("");
        dialog.findViewById(R.id.btn_input_submit).performClick();
        waitForToast("修改昵称成功");

        // A newly built profile screen shows the phone in place of the cleared nickname.
        View fresh = Robolectric.buildActivity(MineDataActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> text(fresh, R.id.tv_mine_data_name).equals(PHONE));
        // the tab fetches again when the user comes back to it
        tab.pause().resume();
        waitFor(() -> text(main, R.id.tv_mine_name).equals(PHONE));
    }

    @Test
    public void clearCacheEmptiesGlidesDiskCacheBeforeItsToast() throws Exception {
        login();
        MainActivity main = mineTab().get();
        // the disk cache Glide uses (one per process), holding one stored entry
        DiskCache cache = DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(main), 1 << 20);
        // The signature's key names the entry. The writer creates an empty file and returns true,
        // which tells the cache to keep the entry.
        Key key = new StringSignature("head");
        cache.put(key, file -> {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        });
        // The entry must exist before the click, or the final null check would prove nothing.
        assertNotNull(cache.get(key));

        main.findViewById(R.id.tv_mine_clear).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定要清除缓存吗？", text(dialog, R.id.tv_tip_message));
        // Cancel leaves the cache untouched.
        dialog.findViewById(R.id.btn_tip_cancel).performClick();
        assertNotNull(cache.get(key));

        main.findViewById(R.id.tv_mine_clear).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_tip_confirm).performClick();
        waitForToast("清空缓存成功");
        // The entry is already gone once the success toast has appeared.
        assertNull(cache.get(key));
    }

    /** The status text a LoadDataLayout shows over its content, "" when the content shows. */
    static String status(View root) {
        ViewGroup layout = (ViewGroup) root.findViewById(R.id.loadDataLayout);
        // The status view is the layout's last child. When it is visible, its child 0 is the
        // TextView read here.
        ViewGroup statusView = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        return statusView.getVisibility() == View.VISIBLE ? ((TextView) statusView.getChildAt(0)).getText().toString() : "";
    }

    @Test
    public void loggedOutTheTabFailsThenItsRetryLoadsTheProfile() {
        // No one is logged in yet, so the tab's first load ends in 加载失败.
        FragmentActivity host = host(new NewMineFragment());
        View root = host.getWindow().getDecorView();
        waitFor(() -> status(root).equals("加载失败"));
        // The login comes before the retry, so the retry's request succeeds. Child 1 of the status
        // view is the control clicked as retry.
        login();
        ViewGroup layout = (ViewGroup) root.findViewById(R.id.loadDataLayout);
        ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(1).performClick();
        waitFor(() -> text(root, R.id.tv_mine_name).equals("张师傅"));
        assertEquals("", status(root));
    }

    @Test
    public void oldMineTabShowsSexAndOpensItsRows() {
        // A different seeded user, whose profile carries a sex field that the old tab shows.
        login("13800000003", PASSWORD);
        FragmentActivity host = host(new MineFragment());
        View root = host.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_mine_name).equals("王姐"));
        assertEquals("女", text(root, R.id.tv_mine_sex));
        assertEquals("液压故障找我", text(root, R.id.tv_mine_short));
        assertEquals("我的", text(root, R.id.tv_view_title));

        int[] rows = {R.id.ll_mine_head, R.id.tv_mine_collection, R.id.tv_mine_invitation, R.id.tv_mine_about,
                R.id.tv_mine_feedback, R.id.tv_mine_service, R.id.fl_view_title_menu};
        String[] titles = {"个人资料", "我的收藏", "邀请有礼", "关于我们", "意见反馈", "在线客服", "设置"};
        for (int i = 0; i < rows.length; i++) assertEquals(titles[i], open(host, root, rows[i]));
    }
}
