/*
 * Checks paging on the news list, and the comment, collect and share actions on the details
 * screen, against the test backend. openDetails builds a new activity and waits for its title, so
 * later taps act on a loaded article. comments() reads reply objects straight from the adapter.
 * Submitting a comment and collecting need login; when logged out, both only show a login toast.
 * The collect state is stored per user and read again on the next visit.
 */
package com.bravavan.machine_master.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.NewsDetailsResponse;
import com.bravavan.machine_master.view.ShowShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list with paging and the news details (comments, collecting, sharing). */
public class NewsTest extends BackendTest {

    private static NewsDetailsActivity openDetails(String id) {
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> text(a, R.id.tv_news_details_title).length() > 0);
        return a;
    }

    /** The comments shown, oldest first (the list's own header is row 0, the article row 1). */
    private static String comments(NewsDetailsActivity a) {
        ListView list = a.findViewById(R.id.xlv_news_details_reply_list);
        StringBuilder b = new StringBuilder();
        // Starting at 2 skips the list header and the article row, and stopping one short skips
        // the footer: with two replies the count is 5 and i runs 2 to 3.
        for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
            b.append(((NewsDetailsResponse.Reply) list.getAdapter().getItem(i)).CONTENT).append('|');
        }
        return b.toString();
    }

    @Test
    public void newsListPagesAndDetailsTakeCommentsCollectAndShare() {
        login();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.xlv_msg_list);
        waitFor(() -> list.getAdapter().getCount() == 12); // header + 10 rows + footer
        View more = footer(list);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page is appended: 14 = 12 + 2.
        waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals(View.GONE, more.getVisibility()); // page 2 held only 2 rows: nothing more to load
        // a row's picture opens that news's own first picture, whatever the row
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_adapter_news_small).performClick();
        assertEquals(0, shadowOf(news).getNextStartedActivity().getIntExtra("index", -1));
        // Position 1 is the first news row, just after the header, so it opens news 1.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));

        NewsDetailsActivity a = openDetails("1");
        assertEquals("三一发布新一代STC250汽车起重机", text(a, R.id.tv_news_details_title));
        // Replies arrive after the title, hence a second wait.
        waitFor(() -> comments(a).equals("油耗降低很实在。|期待实机体验。|"));
        type(a, R.id.tv_news_details_input, "值得一看");
        a.findViewById(R.id.btn_news_details_submit).performClick();
        waitFor(() -> comments(a).equals("油耗降低很实在。|期待实机体验。|值得一看|"));
        // A successful submit also empties the input box.
        assertEquals("", text(a, R.id.tv_news_details_input));

        // the seed user collected news 1: the first tap uncollects
        a.findViewById(R.id.tv_view_title_menu2).performClick();
        // The collect request answers asynchronously, so the test waits for the toast rather than
        // reading it at once.
        waitForToast("已取消收藏");
        a.findViewById(R.id.tv_view_title_menu2).performClick();
        waitForToast("收藏成功");

        a.findViewById(R.id.fl_view_title_menu).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShowShareDialog && share.isShowing());
        share.findViewById(R.id.tv_share_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Tapping WeChat closes the share dialog even when the client is missing.
        assertFalse(share.isShowing());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAnonymousCallsAskForLogin() {
        NewsDetailsActivity a = openDetails("3");
        waitFor(() -> comments(a).equals("每天开机前都要检查，不能偷懒。|"));
        type(a, R.id.tv_news_details_input, "   ");
        a.findViewById(R.id.btn_news_details_submit).performClick();
        // A comment of only spaces is refused locally with its own toast before any login check.
        assertEquals("请输入你的看法", ShadowToast.getTextOfLatestToast());
        type(a, R.id.tv_news_details_input, "路过");
        a.findViewById(R.id.btn_news_details_submit).performClick();
        waitForToast("请先登录");
        // The reset makes the next wait require a fresh login toast rather than matching the one
        // just shown.
        ShadowToast.reset();
        a.findViewById(R.id.tv_view_title_menu2).performClick();
        waitForToast("请先登录");
        // Neither refused submit added a reply.
        assertEquals("每天开机前都要检查，不能偷懒。|", comments(a));
    }

    @Test
    public void aCollectionIsKeptForTheUserAndShownOnTheNextVisit() {
        login();
        openDetails("2").findViewById(R.id.tv_view_title_menu2).performClick();
        waitForToast("收藏成功");
        // the next visit knows it is collected: the same tap now uncollects
        openDetails("2").findViewById(R.id.tv_view_title_menu2).performClick();
        waitForToast("已取消收藏");
    }
}
