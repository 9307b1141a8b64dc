/*
 * Robolectric tests that open the user's list screens against a running backend whose tables the
 * tests reset, fill and read back. seed and row build extra rows. table reads the server's stored
 * rows straight from its static state. rows, count and rowText look only at data rows, without
 * header or footer views. tap maps a data row to its adapter position, clicks it and returns the
 * Intent it started. Each test logs in, builds a screen, waits with listOf until rows arrive, then
 * checks row text and the screen and extras each tap opens.
 */
package com.bravavan.machine_master.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.ErMachineDetailsActivity;
import com.bravavan.machine_master.home.ErMachineDetailsTest;
import com.bravavan.machine_master.home.NewsDetailsActivity;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.machine.MachineDetailsActivity;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.IntFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's lists: collections (four tabs and the two lists), posts, comments, bookings, balance records; feedback. */
public class ListsTest extends BackendTest {

    /** Starts the backend afresh from its seed with n more rows in each of the tables. */
    static void seed(int n, IntFunction<JsonObject> row, String... tables) throws Exception {
        // The reset comes before any add, so the final row count in a table is the seed's rows
        // plus n. row.apply is called again for each table, so every listed table gets rows 0 to
        // n-1 built by the same function.
        backend.Server.reset();
        for (String table : tables) for (int i = 0; i < n; i++) backend.Server.add(table, row.apply(i).toString());
    }

    /**
     * kv alternates key and value, and every value is stored as String.valueOf of it. For example,
     * row("ID", 100, "UID", "1") gives {"ID":"100","UID":"1"}, and a null value is stored as
     * "null".
     */
    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    /** What the running backend holds in a table (the server's own copy of its data, outside Robolectric's). */
    static String table(String name) throws Exception {
        // Class.forName with the system class loader and initialize set to true yields the class
        // whose static state the running server uses. db is static, which is why get is given null
        // as the receiver.
        Class<?> server = Class.forName("backend.Server", true, ClassLoader.getSystemClassLoader());
        Field db = server.getDeclaredField("db");
        db.setAccessible(true);
        Object data = db.get(null);
        // tables is a map keyed by table name. String.valueOf gives "null" for a missing table and
        // otherwise the value's toString, which is the text the feedback test searches for JSON
        // fragments.
        Field tables = data.getClass().getDeclaredField("tables");
        tables.setAccessible(true);
        return String.valueOf(((Map<?, ?>) tables.get(data)).get(name));
    }

    /**
     * A list that has header or footer views wraps its adapter in HeaderViewListAdapter.
     * Unwrapping it leaves only data rows, so the load-more footer is never counted as a row.
     */
    static ListAdapter rows(AbsListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(AbsListView list) {
        // A list with no adapter yet counts as zero rows, so waitFor can poll it before the first
        // load has set one.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** The text of a view of the row's view as the adapter makes it. */
    static String rowText(AbsListView list, int row, int id) {
        // A null convertView makes the adapter inflate and bind a fresh row view, independent of
        // what the list has laid out.
        return text(rows(list).getView(row, null, list), id);
    }

    /** Taps the row; returns the Intent of the screen it started. */
    static Intent tap(Activity host, AbsListView list, int row) {
        // Positions on the outer adapter count header views first, so the header count is added.
        // With one header, data row 0 is clicked at position 1.
        int pos = row + (list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
        // Robolectric's shadow hands back the next recorded started Intent and removes it from the
        // queue, or null if the click started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, String extra, String value, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(extra));
    }

    static AbsListView listOf(View root, int id, int rowsAtLeast) {
        AbsListView list = (AbsListView) root.findViewById(id);
        // Rows arrive asynchronously from the backend, so this waits for at least rowsAtLeast data
        // rows. Callers that need an exact count assert it themselves.
        waitFor(() -> count(list) >= rowsAtLeast);
        return list;
    }

    @Test
    public void collectionTabsListWhatWasCollectedAndOpenIt() {
        login();
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        assertEquals("我的收藏", text(a, R.id.tv_view_title));
        // The news tab is the one shown first, without any click. Its single row opens news id 1.
        AbsListView news = listOf(fragmentView(a, NewsCollectionFragment.class), R.id.xlv_xl_e_list, 1);
        assertEquals(1, count(news));
        assertOpens(NewsDetailsActivity.class, "id", "1", tap(a, news, 0));

        // Each radio button switches to its own fragment, which is then found by its class.
        a.findViewById(R.id.rb_collection_video).performClick();
        AbsListView videos = listOf(fragmentView(a, VideoCollectionFragment.class), R.id.gv_g2_e, 1);
        assertEquals("风电工地300吨吊装", rowText(videos, 0, R.id.tv_adapter_video_collection_title));
        assertOpens(VideoDetailsActivity.class, "videoId", "5", tap(a, videos, 0));

        a.findViewById(R.id.rb_collection_goods).performClick();
        AbsListView goods = listOf(fragmentView(a, GoodsCollectionFragment.class), R.id.xlv_xl_e_list, 1);
        Intent machine = tap(a, goods, 0);
        assertOpens(MachineDetailsActivity.class, "id", "11", machine);
        assertEquals("2016年徐工130吨全地面起重机", machine.getStringExtra("name"));

        a.findViewById(R.id.rb_collection_post).performClick();
        AbsListView posts = listOf(fragmentView(a, PostCollectionFragment.class), R.id.xlv_xl_e_list, 1);
        assertOpens(PostDetailsWebActivity.class, "pid", "2", tap(a, posts, 0));
        // back on a tab already opened: shown again, not added twice
        a.findViewById(R.id.rb_collection_news).performClick();
        // getFragments counts every fragment added to the manager, so the four tabs visited give
        // exactly four.
        assertEquals(4, a.getSupportFragmentManager().getFragments().size());
        assertTrue(fragmentView(a, NewsCollectionFragment.class).isShown());
    }

    @Test
    public void aMachineCollectedOnItsPageListsInMyCollectedMachinesAndPostsInMine() {
        login();
        ErMachineDetailsActivity used = ErMachineDetailsTest.open("14");
        assertEquals("收藏", text(used, R.id.tv_er_machine_details_care));
        used.findViewById(R.id.tv_er_machine_details_care).performClick();
        waitForToast("收藏成功");

        MyCollectMachineActivity machines = Robolectric.buildActivity(MyCollectMachineActivity.class).setup().get();
        AbsListView list = listOf(machines.getWindow().getDecorView(), R.id.xlv_msg_list, 2);
        assertEquals(2, count(list));
        // The machine collected above is listed first, ahead of the seeded machine 11.
        assertOpens(MachineDetailsActivity.class, "id", "14", tap(machines, list, 0));
        assertOpens(MachineDetailsActivity.class, "id", "11", tap(machines, list, 1));

        // Post collections are kept in a separate list, so collecting a machine leaves it at one
        // post.
        MyCollectActivity posts = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        AbsListView postList = listOf(posts.getWindow().getDecorView(), R.id.xlv_msg_list, 1);
        assertEquals(1, count(postList));
        assertOpens(PostDetailsWebActivity.class, "pid", "2", tap(posts, postList, 0));
    }

    @Test
    public void myPostsCommentsBookingsAndBalanceList() {
        login();
        MyPostActivity mine = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        AbsListView posts = listOf(mine.getWindow().getDecorView(), R.id.xlv_msg_list, 2);
        assertEquals(2, count(posts));
        assertOpens(PostDetailsWebActivity.class, "pid", "1", tap(mine, posts, 0));
        assertOpens(PostDetailsWebActivity.class, "pid", "5", tap(mine, posts, 1));

        MyCommentActivity commented = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        AbsListView comments = listOf(commented.getWindow().getDecorView(), R.id.xlv_msg_list, 2);
        assertEquals(2, count(comments));
        assertOpens(PostDetailsWebActivity.class, "pid", "1", tap(commented, comments, 0));

        MyPriceActivity booked = Robolectric.buildActivity(MyPriceActivity.class).setup().get();
        AbsListView bookings = listOf(booked.getWindow().getDecorView(), R.id.xlv_msg_list, 2);
        // Row texts carry their labels. Booking row 0 is cancelled and row 1 has been seen.
        assertEquals("预约机型：2020年卡特320挖掘机", rowText(bookings, 0, R.id.tv_adapter_my_price_machine));
        assertEquals("预约状态：已取消", rowText(bookings, 0, R.id.tv_adapter_my_price_status));
        assertEquals("预约状态：已看", rowText(bookings, 1, R.id.tv_adapter_my_price_status));
        // Tapping a booking opens the used-machine details screen with the machine's mid and its
        // name.
        Intent machine = tap(booked, bookings, 0);
        assertOpens(ErMachineDetailsActivity.class, "mid", "12", machine);
        assertEquals("2020年卡特320挖掘机", machine.getStringExtra("name"));

        AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        AbsListView records = listOf(balance.getWindow().getDecorView(), R.id.xlv_voucher, 3);
        assertEquals(3, count(records));
        assertEquals("充值200元", rowText(records, 0, R.id.tv_voucher_recharge_money));
        assertEquals("活动赠送", rowText(records, 0, R.id.tv_voucher_date_time));
        assertEquals("+200", rowText(records, 0, R.id.tv_ap_voucher_money));
        assertEquals("￥0.0", text(balance, R.id.tv_voucher_money));
    }

    /** Each list's pull reloads page 1 in place of its rows; load-more fetches the next page of ten while a page comes full. */
    @Test
    public void listsPageByTen() throws Exception {
        // The tables, screens, lists and all arrays line up by index, so index s names one screen,
        // its list view, its table and its expected total.
        String[] tables = {"posts", "postComments", "bookings", "balances", "addresses"};
        // One row function fills the fields of every table. Each row has its own ID, NID, STREET,
        // CONSIGNEE and CREATETIME second (10 through 21), so the 12 rows differ in each table.
        seed(12, i -> row("ID", 100 + i, "UID", "1", "MID", "1", "NID", 100 + i, "TITLE", "帖子" + i, "CONTENT", "内容", "IMG", "",
                "MACHINEID", "10", "STATUS", "0", "PHONE", PHONE, "CONTACT", "张师傅", "AMOUNT", i, "TYPE", "0",
                "PROVINCES", "北京市北京市朝阳区", "STREET", "路" + i, "CONSIGNEE", "张" + i, "DEFAULT", "0",
                "CREATETIME", "2024-06-01 10:00:" + (10 + i)), tables);
        login();
        Class<?>[] screens = {MyPostActivity.class, MyCommentActivity.class, MyPriceActivity.class, AccountBalanceActivity.class,
                AddressActivity.class};
        int[] lists = {R.id.xlv_msg_list, R.id.xlv_msg_list, R.id.xlv_msg_list, R.id.xlv_voucher, R.id.xlv_address_list};
        // Each total is the 12 added rows plus what the seed already holds for the user. For posts
        // that is 12 + 2 = 14, matching the two posts counted in the previous test.
        int[] all = {14, 14, 14, 15, 13};
        for (int s = 0; s < screens.length; s++) {
            Activity a = Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().get();
            AbsListView list = listOf(a.getWindow().getDecorView(), lists[s], 10);
            String table = tables[s];
            // After the pull the list holds exactly 10 rows: page 1 replaces the rows instead of
            // being appended. The footer shows because that page came full.
            pullDown(list);
            assertEquals(table, 10, count(list));
            assertTrue(table, footer(list).getVisibility() == View.VISIBLE);
            // Every total is above 10 and at most 20, so a single load-more fetches all remaining
            // rows. That second page is short (3 to 5 rows), so the footer is hidden afterwards.
            footer(list).performClick();
            // This copy into a local is needed because the lambda below can capture only an
            // effectively final variable, not all[s].
            int total = all[s];
            waitFor(() -> count(list) == total);
            assertFalse(table, footer(list).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndStoresWhatIsSent() throws Exception {
        login();
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Text made only of spaces is refused like empty text, and no feedback row with CONTENT is
        // stored.
        type(a, R.id.et_feed_back_content, "   ");
        a.findViewById(R.id.btn_feed_back_submit).performClick();
        waitForToast("请输入意见反馈内容");
        assertFalse(table("feedback").contains("CONTENT"));

        // The leading and trailing spaces are stripped before storing, as the assertion on CONTENT
        // below shows. A successful send also finishes the screen.
        type(a, R.id.et_feed_back_content, " 希望增加吊车租赁板块 ");
        a.findViewById(R.id.btn_feed_back_submit).performClick();
        waitForToast("感谢您的反馈");
        assertTrue(a.isFinishing());
        assertTrue(table("feedback"), table("feedback").contains("\"UID\":\"1\",\"CONTENT\":\"希望增加吊车租赁板块\""));
    }
}
