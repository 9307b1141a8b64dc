/*
 * Opens the brand screen with "id" and "name" extras and checks its description and its two linked
 * lists, where tapping a group fills the types list. It then builds the details screen from the
 * intent the brand screen starts and reads that screen's news list. Rows are read through
 * BackendTest's text helper, and starts are checked with MachineTabTest.started.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.widget.ListView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.NewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.bravavan.machine_master.machine.MachineTabTest.started;
import static com.bravavan.machine_master.machine.MachineTabTest.tapRow;
import static org.junit.Assert.assertEquals;

/** A brand (BrandInfoActivity) with its categories, and its details page with the brand's news (BrandDetailsActivity). */
public class BrandTest extends BackendTest {

    /**
     * Builds the Intent with an explicit component and the two extras; setup() runs the activity
     * through to resumed before it is returned.
     */
    private static BrandInfoActivity open(String id, String name) {
        return Robolectric.buildActivity(BrandInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrandInfoActivity.class)
                .putExtra("id", id).putExtra("name", name)).setup().get();
    }

    @Test
    public void brandShowsItsTypesAndDetailsWithNews() {
        BrandInfoActivity a = open("1", "三一");
        ListView groups = a.findViewById(R.id.lv_brand_info_big), types = a.findViewById(R.id.lv_brand_info_small);
        // Waits for both the types list and the description, since either may be filled first.
        waitFor(() -> types.getCount() == 2 && !text(a, R.id.tv_brand_info_des).isEmpty());
        assertEquals("三一集团始创于1989年，是全球知名的工程机械制造商。", text(a, R.id.tv_brand_info_des));
        assertEquals("起重机械", text(groups, 0, R.id.tv_adapter_brand_big_name));
        // Tapping group 0 fills the types list on the right from that group.
        tapRow(groups, 0);
        assertEquals("随车起重机", text(types, 1, R.id.tv_adapter_brand_small_name));
        tapRow(types, 1);
        // started checks the class and id "62" and that no other start is pending; the "name"
        // extra carries the type's name.
        assertEquals("随车起重机", started(a, MachineListActivity.class, "62").getStringExtra("name"));

        a.findViewById(R.id.btn_brand_info_details).performClick();
        // A null id skips the id check. The returned intent is reused to build the details screen.
        Intent details = started(a, BrandDetailsActivity.class, null);
        BrandDetailsActivity d = Robolectric.buildActivity(BrandDetailsActivity.class, details).setup().get();
        assertEquals("简　　介：品质改变世界", text(d, R.id.tv_brand_details_info));
        assertEquals("官方网址：https://sany.example", text(d, R.id.tv_brand_details_web));
        // the brand's news (1027), newest first, after the list's two headers
        ListView news = d.findViewById(R.id.xlv_msg_list);
        // The adapter count is two header rows, the two news items and one further row.
        waitFor(() -> news.getAdapter().getCount() == 2 + 2 + 1);
        assertEquals("随车吊选购指南", text(news, 3, R.id.tv_adapter_news_title));
        // tapRow skips a disabled row, so the brand head starts nothing. The pending-start check
        // inside started later would fail if it had started a screen.
        tapRow(news, 1); // the brand head is no item
        // Position 3 is the second news item after the two headers; it opens the news item with id
        // "7".
        tapRow(news, 3);
        started(d, NewsDetailsActivity.class, "7");
    }
}
