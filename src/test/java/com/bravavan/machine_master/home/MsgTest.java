/*
 * Opens MsgActivity and MsgDetailsActivity against the test backend to check which messages each
 * user may see. Logged in, the list also holds the user's own message; logged out, it holds only
 * the messages for everybody. A details request for another user's message fails and leaves the
 * title empty. The last test seeds enough messages for a second page, fails that page once, and
 * checks that the retry loads exactly the missing rows.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.bravavan.machine_master.home.VideoCategoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message list (MsgActivity) and a message (MsgDetailsActivity). */
public class MsgTest extends BackendTest {

    private static ListView openList() {
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xlv_msg_list);
        // The adapter count includes the list's non-message rows, so the wait needs more than 2
        // before titles are read.
        waitFor(() -> list.getAdapter().getCount() > 2);
        return list;
    }

    private static MsgDetailsActivity openDetails(String id) {
        return Robolectric.buildActivity(MsgDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    @Test
    public void messagesListTheUsersAndOpenOne() {
        login();
        ListView list = openList();
        assertEquals("端午假期客服安排|您的预约已确认|欢迎使用|", itemTitles(list));
        assertEquals("消息类型：预约提醒", text(list, 2, R.id.tv_adapter_msg_type));
        // Position 2 is the second message, the same row whose type was read just above.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf((MsgActivity) list.getContext()).getNextStartedActivity();
        assertEquals(MsgDetailsActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric records the started Intent without running it, so the details screen is
        // built by hand from its id extra.
        MsgDetailsActivity a = openDetails(open.getStringExtra("id"));
        TextView title = a.findViewById(R.id.tv_msg_details_title);
        waitFor(() -> title.isShown() && title.length() > 0);
        assertEquals("您的预约已确认", title.getText().toString());
        assertEquals("消息类型：预约提醒", text(a, R.id.tv_msg_details_type));
        assertEquals("2024-05-13 09:00:00", text(a, R.id.tv_msg_details_time));
        assertEquals("您预约的2016年徐工130吨全地面起重机看车已确认。", text(a, R.id.tv_msg_details_content));
    }

    @Test
    public void othersMessagesStayHidden() {
        // logged out: only the messages for everybody
        assertEquals("端午假期客服安排|欢迎使用|", itemTitles(openList()));
        // another user's message is refused
        login();
        MsgDetailsActivity a = openDetails("4");
        waitFor(() -> shows(a.getWindow().getDecorView(), "加载失败"));
        assertEquals("", text(a, R.id.tv_msg_details_title));
    }

    @Test
    public void theRetryAfterAFailedNextPageBringsThatPage() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Each added message has an empty UID like the public ones, and its creation times
            // rise with i.
            backend.Server.add("messages", "{\"UID\":\"\",\"TITLE\":\"通知" + i + "\",\"TYPE\":\"系统通知\",\"CONTENT\":\"\",\"CREATETIME\":\"2024-07-"
                    + (10 + i) + " 09:00:00\"}");
        }
        ListView list = openList();
        View status = ((MsgActivity) list.getContext()).findViewById(R.id.loadDataLayout);
        // The first page holds 10 rows, and the footer appears because that page was full.
        waitFor(() -> rows(list) == 10 && footer(list).getVisibility() == View.VISIBLE);
        // The next backend request fails, so the footer's page-2 load shows the error state.
        backend.Server.failNext("1021");
        footer(list).performClick();
        waitFor(() -> shows(status, "加载失败"));
        // the retry asks for the failed page again: nothing is skipped or repeated
        assertTrue(tapRetry(status));
        // The 10 rows plus the 2 left over make 12; the tail shows page 2 continuing right after
        // the last row of page 1.
        waitFor(() -> rows(list) == 12);
        assertTrue(itemTitles(list).endsWith("|通知1|端午假期客服安排|欢迎使用|"));
    }
}
