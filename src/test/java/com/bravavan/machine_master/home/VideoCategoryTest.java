/*
 * Drives VideoActivity's category list, an XListView with a banner, a paging footer and
 * pull-to-refresh, and VideoInfoActivity for one category. rows() removes header and footer views
 * from the adapter count, and MsgTest reuses it. One test adds categories through backend.Server
 * to force a second page and then a reload. Another builds a category whose ID the backend does
 * not serve, to reach the error state.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.VideoTypeResponse;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video categories (VideoActivity, reached by its Intent) with paging, and one category (VideoInfoActivity). */
public class VideoCategoryTest extends BackendTest {

    /** The rows of an XListView without its header and footer rows. */
    public static int rows(ListView lv) {
        // Example: an adapter count of 12 with one header and one footer gives 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void categoriesOpenTheirVideosAndTheirPage() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent()).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_msg_list);
        waitFor(() -> rows(lv) == 3);
        // The first position after the headers holds the first category object.
        VideoTypeResponse first = (VideoTypeResponse) lv.getItemAtPosition(lv.getHeaderViewsCount());
        assertEquals("操作教学", first.TITLE);
        assertEquals("2", first.num);

        // the banner of TYPE 1: a video
        tapBannerPage(activity.findViewById(R.id.b_video_banner), 0);
        assertEquals("5", shadowOf(activity).getNextStartedActivity().getStringExtra("videoId"));

        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        LinearLayout thumbs = row.findViewById(R.id.layout_video_select);
        // The first category's row shows its two videos as thumbnails, and the second opens video
        // 2.
        assertEquals(2, thumbs.getChildCount());
        thumbs.getChildAt(1).findViewById(R.id.iv_adapter_home_image_pic).performClick();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("videoId"));

        row.findViewById(R.id.tv_video_select).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The category object travels in the started Intent, so the info screen's title and text
        // match the list row.
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, intent).setup().get();
        assertEquals("操作教学", text(info, R.id.tv_view_title));
        assertEquals(first.INTRODUCTION, text(info, R.id.tv_video_info_content));
        GridView grid = info.findViewById(R.id.mgv_video_info);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Position 1 is the category's second video, which opens video 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("2", video.getStringExtra("videoId"));
    }

    @Test
    public void aFullPageOffersTheNextOneWhichAppendsAndAPullStartsOver() throws Exception {
        // Ten added to the three served categories make 13, which is one full page of 10 plus 3.
        for (int i = 0; i < 10; i++) {
            backend.Server.add("videoTypes", "{\"TITLE\":\"分类" + i + "\",\"INTRODUCTION\":\"\"}");
        }
        // a phone is in touch mode once touched: a window made outside it has the list select its banner header and
        // scroll the refresh header off, out of a pull's reach
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent()).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_msg_list);
        waitFor(() -> rows(lv) == 10);
        assertEquals(View.VISIBLE, footer(lv).getVisibility());

        footer(lv).performClick();
        // The second page added 3 rows, and the footer goes because that page was not full.
        waitFor(() -> rows(lv) == 13);
        assertEquals(View.GONE, footer(lv).getVisibility());
        // Index 12 after the headers is the last row, the last category added.
        assertEquals("分类9", ((VideoTypeResponse) lv.getItemAtPosition(lv.getHeaderViewsCount() + 12)).TITLE);

        pullDown(lv);
        // The pull reloads only the first page, so the list is back to 10 rows starting with the
        // first served category.
        waitFor(() -> rows(lv) == 10);
        assertEquals("操作教学", ((VideoTypeResponse) lv.getItemAtPosition(lv.getHeaderViewsCount())).TITLE);
    }

    @Test
    public void aCategoryThatIsGoneShowsTheErrorWithARetry() {
        VideoTypeResponse gone = new VideoTypeResponse();
        gone.ID = "99";
        gone.TITLE = "已删除";
        gone.INTRODUCTION = "";
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, new Intent().putExtra("videoClass", gone)).setup().get();
        waitFor(() -> shows(info.findViewById(R.id.loadDataLayout), "加载失败"));
        // The grid stays hidden while the error layout offers a reload.
        assertFalse(info.findViewById(R.id.mgv_video_info).isShown());
        assertTrue(shows(info.findViewById(R.id.loadDataLayout), "重新加载"));
    }
}
