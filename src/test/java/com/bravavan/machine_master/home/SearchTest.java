/*
 * Starts SearchActivity, ticks one type radio button and searches. The resulting Intent names that
 * type's result screen and carries the keyword. results() builds the screen from that Intent and
 * waits until the joined row titles match exactly, which also checks their order; tap() clicks a
 * row and returns the details Intent. A blank keyword starts nothing.
 */
package com.bravavan.machine_master.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.machine.MachineDetailsActivity;
import com.bravavan.machine_master.post.PostDetailsWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search (SearchActivity) and its five result screens. */
public class SearchTest extends BackendTest {

    /** Types key into the search box, ticks the type and presses the keyboard's search key. */
    private static Intent search(int type, String key) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        a.findViewById(type).performClick();
        typeAndSearch(a, R.id.et_search_input, key);
        // This is null when the search was refused, and anEmptyKeywordIsRefused relies on that.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the result screen the search started and waits for its rows (TITLE or NAME of each, joined). */
    private static AdapterView<?> results(Intent i, int listId, String expected) {
        // The screen is built from the very Intent the search produced, so its key extra drives
        // the query.
        AdapterView<?> list = open(classOf(i), i).findViewById(listId);
        // An exact match fixes both the result set and its order; any difference makes the wait
        // time out.
        waitFor(() -> expected.equals(itemTitles(list)));
        return list;
    }

    /** Taps row position of list and returns what it started. */
    private static Intent tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, 0);
        // The list's context is the activity hosting it, whose shadow records what the tap
        // started.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void searchingUsedMachinesOpensTheUsedMachine() {
        Intent i = search(R.id.rb_search_er, "汽车吊");
        assertEquals(SearchErActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("汽车吊", i.getStringExtra("key"));
        AdapterView<?> list = results(i, R.id.xlv_msg_list, "2018年三一25吨汽车吊|");
        // Position 1 is the only result, after the header row at 0.
        i = tap(list, 1);
        assertEquals(ErMachineDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10", i.getStringExtra("mid"));
        assertEquals("2018年三一25吨汽车吊", i.getStringExtra("name"));
    }

    @Test
    public void eachTypeSearchesItsOwnRecordsAndOpensThem() {
        AdapterView<?> list = results(search(R.id.rb_search_news, "起重机"), R.id.xlv_msg_list,
                "三一发布新一代STC250汽车起重机|徐工全地面起重机完成风电吊装|塔式起重机安全检查要点|二手起重机市场行情分析|徐工汽车起重机海外订单创新高|");
        // Position 2 is the second news result, news 2.
        Intent i = tap(list, 2);
        assertEquals(NewsDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("id"));

        list = results(search(R.id.rb_search_video, "汽车吊"), R.id.gv_search_video, "汽车吊支腿规范操作|汽车吊液压油更换|");
        // A GridView has no header rows, so position 1 is the second video, video 3.
        i = tap(list, 1);
        assertEquals(VideoDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("videoId"));

        list = results(search(R.id.rb_search_post, "汽车吊"), R.id.xlv_msg_list, "25吨汽车吊吊装钢梁经验分享|转让三一25吨汽车吊一台|");
        // Position 2 is the second post result, post 5.
        i = tap(list, 2);
        assertEquals(PostDetailsWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("5", i.getStringExtra("pid"));

        // new machine models only (the used 2020年卡特320挖掘机 is not one), the keyword in any case
        list = results(search(R.id.rb_search_machine, "CAT"), R.id.xlv_msg_list, "卡特Cat320挖掘机|");
        i = tap(list, 1);
        assertEquals(MachineDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("8", i.getStringExtra("id"));
        assertEquals("卡特Cat320挖掘机", i.getStringExtra("name"));
    }

    @Test
    public void anEmptyKeywordIsRefused() {
        // A keyword of only spaces starts no result screen.
        assertNull(search(R.id.rb_search_news, "  "));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
