/*
 * Drives the video list screen and the video details screen against the BackendTest backend,
 * building each activity with Robolectric, clicking its views and polling with waitFor until the
 * asynchronous replies reach the widgets. The click helper clears the toast shadow before each
 * tap, so the toast it returns belongs to that tap. openDetails returns only after the title is
 * filled, so later asserts read loaded data. The first test hands the details screen's result code
 * back to the list to check that the grid item is refreshed. The comment test checks that closing
 * the comments dialog leaves RESULT_OK on the details screen.
 */
package com.bravavan.machine_master.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.VideoResponse;
import com.bravavan.machine_master.view.ShowDiscussDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The video screen (VideoMainActivity) and a video (VideoDetailsActivity with its dialogs). */
public class VideoTest extends BackendTest {

    /**
     * Resets the toast shadow first, because a toast left over from an earlier step would satisfy
     * the wait at once and be returned in place of the one this click raises; then waits until
     * some toast appears and returns its text.
     */
    private static String click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The details arrive asynchronously, so this waits for a non-empty title. Callers can then
     * read the other loaded fields without their own waits.
     */
    private static VideoDetailsActivity openDetails(Intent i) {
        VideoDetailsActivity a = Robolectric.buildActivity(VideoDetailsActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.tv_video_details_title).length() > 0);
        return a;
    }

    @Test
    public void videosBrowseByTabFilterAndKeywordAndAVisitedVideoReloadsTheGrid() {
        login();
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gv_video_main_list);
        RadioGroup tabs = main.findViewById(R.id.rg_video_main);
        // the local 精选 tab first: the videos marked choice
        waitFor(() -> itemTitles(grid).equals("汽车吊支腿规范操作|汽车吊液压油更换|风电工地300吨吊装|"));
        // The tab labels are read in child order, so this also fixes the order the tabs are shown
        // in.
        assertEquals(List.of("精选", "操作教学", "维修保养", "工地实拍"), childTexts(tabs));
        // Banner page 0 starts the details of the video whose "videoId" extra is "5".
        tapBannerPage(main.findViewById(R.id.b_video_main_banner), 0);
        assertEquals("5", shadowOf(main).getNextStartedActivity().getStringExtra("videoId"));

        // A keyword search replaces the grid contents with the matching videos only.
        typeAndSearch(main, R.id.et_video_main_search, "挖掘机");
        waitFor(() -> itemTitles(grid).equals("挖掘机平地技巧|矿山挖掘机装车|"));
        // An empty keyword is refused with a toast that is read straight after the call, with no
        // wait.
        typeAndSearch(main, R.id.et_video_main_search, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // Tab index 1 is the second label; selecting it reloads the grid for that type and copies
        // the label into the type text view.
        tabs.getChildAt(1).performClick();
        waitFor(() -> itemTitles(grid).equals("汽车吊支腿规范操作|挖掘机平地技巧|"));
        assertEquals("操作教学", text(main, R.id.tv_video_main_type));
        // The filter icon opens a popup window, so the test waits until the application shadow
        // records one before reading its list.
        main.findViewById(R.id.iv_video_main_filter).performClick();
        waitFor(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        ListView labels = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_view_video_filter_list);
        assertEquals("汽车起重机|挖掘机|装载机|", itemTitles(labels));
        // Position 1 is the second label, which narrows the grid to the one matching video.
        labels.performItemClick(null, 1, 0);
        waitFor(() -> itemTitles(grid).equals("挖掘机平地技巧|"));

        // The grid starts the details screen for a result. The IntentForResult is kept so the same
        // request intent can be answered at the end of the test.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        VideoDetailsActivity details = openDetails(open.intent);
        assertEquals("挖掘机平地技巧", text(details, R.id.tv_video_details_title));
        ShadowVideoView video = shadowOf((android.widget.VideoView) details.findViewById(R.id.vv_video_details));
        assertEquals("https://app.example:6443/data/upload/video/video2.mp4", video.getVideoURIString());
        // Opening the details starts playback at once, so the VideoView shadow is already in the
        // START state.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Collecting raises the shown count from 20 to 21 only after the success toast.
        assertEquals("20", text(details, R.id.tv_video_details_collect));
        assertEquals("收藏成功", click(details, R.id.tv_video_details_collect));
        assertEquals("21", text(details, R.id.tv_video_details_collect));

        // back on the grid, the changed video shows its new count
        shadowOf(main).receiveResult(open.intent, shadowOf(details).getResultCode(), null);
        // The wait reads the ATTENTIONS field of the grid's data item rather than a view, because
        // the refreshed data reaches the adapter and no cell view is built here.
        waitFor(() -> "21".equals(((VideoResponse.Video) grid.getItemAtPosition(0)).ATTENTIONS));
        assertEquals("1", ((VideoResponse.Video) grid.getItemAtPosition(0)).iscollect);
    }

    /** The text of the comment row at position, with its replies, as shown. */
    private static String row(ListView list, int position) {
        // Builds a fresh row view with no convertView and joins name, "：", content, " 赞" and the
        // praise count. Each reply text inside the reply layout is then appended after " / ". For
        // example, a comment with one praise and one reply gives "name：content 赞1 / reply".
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder b = new StringBuilder(text(v, R.id.tv_adapter_discuss_name) + "：")
                .append(text(v, R.id.tv_adapter_discuss_content))
                .append(" 赞").append(text(v, R.id.tv_adapter_discuss_count));
        for (String reply : childTexts(v.findViewById(R.id.layout_adapter_discuss_next))) b.append(" / ").append(reply);
        return b.toString();
    }

    @Test
    public void commentsTakeRepliesAndPraises() {
        login();
        VideoDetailsActivity a = openDetails(new Intent().putExtra("videoId", "1"));
        // The details screen shows the comment count before the comment dialog is opened.
        assertEquals("3", text(a, R.id.tv_video_details_discuss));
        // Tapping the comment area shows the dialog, so ShadowDialog's latest dialog is the
        // comments dialog.
        a.findViewById(R.id.layout_video_details_discuss).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(ShowDiscussDialog.class, d.getClass());
        ListView list = d.findViewById(R.id.xlv_discuss);
        assertEquals("李工：讲得很清楚。 赞1 / 张师傅回复李工：谢谢李工支持。 / 王姐：同感。", row(list, 0));

        // The praise view of a fresh row view still reaches the adapter's click handling. Its
        // count toggles: the first click adds one (1 to 2), the second takes it back (2 to 1).
        View first = list.getAdapter().getView(0, null, list);
        TextView praise = first.findViewById(R.id.tv_adapter_discuss_count);
        praise.performClick();
        waitForToast("点赞成功");
        assertEquals("2", praise.getText().toString());
        praise.performClick();
        waitForToast("已取消点赞");
        assertEquals("1", praise.getText().toString());

        // An empty comment is refused with a toast right away, so no wait is needed.
        d.findViewById(R.id.btn_discuss_submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.et_discuss_input)).setText("学到了");
        d.findViewById(R.id.btn_discuss_submit).performClick();
        // Submitting raises the count on the details screen from 3 to 4. The new comment appears
        // at position 0 with zero praises, which pushes the earlier first comment to position 1.
        waitFor(() -> "4".equals(text(a, R.id.tv_video_details_discuss)));
        assertEquals("张师傅：学到了 赞0", row(list, 0));

        // tapping a comment answers its author
        list.getAdapter().getView(1, null, list).findViewById(R.id.llayout_adapter_discuss_res).performClick();
        // Tapping a row's body turns the input hint into a reply prompt naming that row's author.
        assertEquals("回复李工：", ((TextView) d.findViewById(R.id.et_discuss_input)).getHint().toString());
        ((TextView) d.findViewById(R.id.et_discuss_input)).setText("同意");
        d.findViewById(R.id.btn_discuss_submit).performClick();
        // The reply is appended to the replies of row 1, the comment that was tapped.
        waitFor(() -> row(list, 1).endsWith(" / 张师傅回复李工：同意"));

        d.findViewById(R.id.iv_discuss_dialog_close).performClick();
        assertFalse(d.isShowing());
        // Closing the dialog after the count changed sets RESULT_OK on the details screen.
        waitFor(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK); // the count changed: the grid will reload
    }

    @Test
    public void praisingNeedsALoginAndAReportMustSaySomething() {
        VideoDetailsActivity a = openDetails(new Intent().putExtra("videoId", "1"));
        // Without a login, the praise tap only shows the login toast.
        assertEquals("请先登录", click(a, R.id.tv_video_details_praise));
        login();
        // After login, the praise count toggles from 1 to 2 and back to 1 on successive taps.
        assertEquals("点赞成功", click(a, R.id.tv_video_details_praise));
        assertEquals("2", text(a, R.id.tv_video_details_praise));
        assertEquals("已取消点赞", click(a, R.id.tv_video_details_praise));
        assertEquals("1", text(a, R.id.tv_video_details_praise));

        // The report view opens an input dialog titled with the report label.
        a.findViewById(R.id.tv_video_details_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("举报", ((TextView) report.findViewById(R.id.tv_input_title)).getText().toString());
        // An empty report is refused with a toast, and the dialog also closes.
        report.findViewById(R.id.btn_input_submit).performClick();
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isShowing());
        // The test keeps the first Dialog reference after the second tap, so it relies on the tap
        // reshowing that same dialog instance.
        a.findViewById(R.id.tv_video_details_report).performClick();
        ((TextView) report.findViewById(R.id.et_input_content)).setText("标题与内容不符");
        report.findViewById(R.id.btn_input_submit).performClick();
        waitForToast("举报成功，我们会尽快处理");
    }
}
