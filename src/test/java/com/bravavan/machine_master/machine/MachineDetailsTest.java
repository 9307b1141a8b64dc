/*
 * Opens the machine details screen and walks its description, parameter, image and maintenance
 * tabs, checking each one's views after the asynchronous replies land. After each tab switch, the
 * views of that tab are looked up by id and waited for, since they may be absent until the tab is
 * selected. Screens it starts are checked with MachineTabTest.started, and view trees are
 * flattened to text lists with MachineTabTest.all. A second test opens three screens with an
 * unknown id and expects each loadDataLayout to show the failure text.
 */
package com.bravavan.machine_master.machine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.ImageCheckActivity;
import com.bravavan.machine_master.home.NewsActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.bravavan.machine_master.machine.MachineTabTest.all;
import static com.bravavan.machine_master.machine.MachineTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MachineDetailsActivity: the description, parameter, image and maintenance tabs. */
public class MachineDetailsTest extends BackendTest {

    /**
     * Generic over the activity class, so the same helper opens the details, brand and list
     * screens with "id" and "name" extras.
     */
    private static <T extends Activity> T open(Class<T> screen, String id, String name) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("id", id).putExtra("name", name)).setup().get();
    }

    /**
     * Collects every TextView under v through all, depth first with a parent before its children,
     * and maps each one to its text. A parameter row with a label and a value gives a two-element
     * list.
     */
    private static List<String> texts(View v) {
        return all(v, TextView.class, new ArrayList<>()).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void detailsShowDescriptionParametersImagesAndMaintenance() {
        MachineDetailsActivity a = open(MachineDetailsActivity.class, "1", "三一STC250汽车起重机");
        AdapterView<?> videos = a.findViewById(R.id.mgv_describe_videos), news = a.findViewById(R.id.mlv_describe_news);
        LinearLayout params = a.findViewById(R.id.layout_describe_param);
        // name and banner (1030), key parameters (1031), and with the first load the related videos (1034) and news (1033)
        waitFor(() -> params.getChildCount() == 2 && videos.getCount() == 2 && news.getCount() == 2
                && text(a, R.id.tv_describe_name).equals("三一STC250汽车起重机"));
        // Counts the ImageViews anywhere inside the banner, one for each loaded picture.
        assertEquals(2, all(a.findViewById(R.id.b_describe_banner), ImageView.class, new ArrayList<>()).size());
        // The first key parameter row holds its label and then its value.
        assertEquals(List.of("最大起重量", "25吨"), texts(params.getChildAt(0)));

        // Each "more" link starts exactly one screen, since started also asserts that nothing else
        // is pending.
        a.findViewById(R.id.tv_describe_more_video).performClick();
        started(a, MachineVideoActivity.class, null);
        a.findViewById(R.id.tv_describe_more_news).performClick();
        started(a, NewsActivity.class, null);

        // 更多参数 switches to the full sheet (1032): groups, sub-groups, "-" for a missing value
        a.findViewById(R.id.tv_describe_more_param).performClick();
        // The more-parameters link switches tabs by checking the parameter radio button.
        assertTrue(((RadioButton) a.findViewById(R.id.rb_machine_details_param)).isChecked());
        // The parameter sheet's layout is looked up again inside the wait, because it may not
        // exist until the tab has been built.
        waitFor(() -> a.findViewById(R.id.layout_param_list) != null
                && ((LinearLayout) a.findViewById(R.id.layout_param_list)).getChildCount() == 2);
        assertTrue(a.findViewById(R.id.layout_param_list).isShown());
        // A group flattens to its title, then each sub-group title followed by label/value pairs.
        // The sub-group title here is empty, and a missing value shows as "-".
        assertEquals(List.of("发动机", "额定功率", "247kW", "排放标准", "国六", "底盘", "", "轴数", "4轴", "整车质量", "-"),
                texts(((LinearLayout) a.findViewById(R.id.layout_param_list)).getChildAt(1)));

        // images (1030): a blank cell for an empty field; a picture opens the viewer on all of its field
        a.findViewById(R.id.rb_machine_details_image).performClick();
        // The wait needs the adapter set on the last image grid, not only the view present.
        waitFor(() -> a.findViewById(R.id.mgv_image_other) != null
                && ((AdapterView<?>) a.findViewById(R.id.mgv_image_other)).getAdapter() != null);
        AdapterView<?> outside = a.findViewById(R.id.mgv_image_outside);
        // The other grid still holds one cell, the blank cell for its empty field.
        assertEquals(2, outside.getCount());
        assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.mgv_image_other)).getCount());
        // Clicking cell 1 starts the viewer at index 1 with the whole field's URLs joined by
        // commas, not only the tapped one.
        outside.getAdapter().getView(1, null, outside).performClick();
        Intent viewer = started(a, ImageCheckActivity.class, null);
        assertEquals(1, viewer.getIntExtra("index", 0));
        assertEquals("/data/upload/img/m1w1.png,/data/upload/img/m1w2.png", viewer.getStringExtra("urls"));

        a.findViewById(R.id.rb_machine_details_daily).performClick();
        // The maintenance tab's name view is both present and shown before its text is read.
        waitFor(() -> a.findViewById(R.id.tv_daily_name) != null && a.findViewById(R.id.tv_daily_name).isShown());
        assertEquals("三一STC250汽车起重机", text(a, R.id.tv_daily_name));
    }

    @Test
    public void unknownIdsShowTheLoadError() {
        // All three screens are opened with the unknown id "99" before one combined wait, so their
        // loads run together.
        Activity machine = open(MachineDetailsActivity.class, "99", "");
        Activity brand = open(BrandInfoActivity.class, "99", "");
        Activity type = open(MachineListActivity.class, "99", "");
        // shows checks that each screen's loadDataLayout displays the failure text.
        waitFor(() -> shows(machine.findViewById(R.id.loadDataLayout), "加载失败")
                && shows(brand.findViewById(R.id.loadDataLayout), "加载失败")
                && shows(type.findViewById(R.id.loadDataLayout), "加载失败"));
        // the filter grid waits for the type's siblings (1036)
        assertEquals(0, ((AdapterView<?>) type.findViewById(R.id.mgv_machine_list_classic)).getCount());
    }
}
