/*
 * Drives BrandMachineActivity under Robolectric against the backend set up by BackendTest. open()
 * waits for the brand list to fill, which happens asynchronously. The tests then check the sorted
 * rows and their letter headers, sidebar jumps with the letter overlay, the text filter, the
 * hand-off to BrandInfoActivity, and the failure screen shown when one brand has an empty name.
 * Two helpers support them: one reads the names in adapter order, and the other synthesises
 * sidebar touches.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.machine.BrandInfoActivity;
import com.bravavan.machine_master.tools.SortModel;
import com.bravavan.machine_master.view.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The brand index A-Z (BrandMachineActivity): pinyin order, sidebar letters, text filter; a brand opens BrandInfoActivity. */
public class BrandIndexScreenTest extends BackendTest {

    /**
     * Each adapter item is cast to SortModel and read in adapter order, so the result reflects
     * whatever filter is active; the adapter must already be set.
     */
    static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((SortModel) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** A finger on the sidebar at the letter with this index in A-Z# (then lifted when up). */
    static void touch(SideBar sideBar, int letter, int action) {
        long t = SystemClock.uptimeMillis();
        // The bar's height is split into 27 equal bands for A-Z and #, and adding 0.5 aims at a
        // band's middle. For example, letter 23 on a 540-pixel bar gives 540 * 23.5 / 27 = 470; x
        // stays at 5, just inside the left edge.
        float y = sideBar.getHeight() * (letter + 0.5f) / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    static BrandMachineActivity open() {
        // setup() runs the activity through create, start and resume, but the rows arrive later
        // from the backend, so the wait for all six brands is needed before any test reads the
        // list.
        BrandMachineActivity activity = Robolectric.buildActivity(BrandMachineActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.country_lvcountry);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
        return activity;
    }

    @Test
    public void brandsByPinyinWithLettersAndTheSidebarAndABrandOpensItsPage() {
        BrandMachineActivity activity = open();
        ListView lv = activity.findViewById(R.id.country_lvcountry);
        assertEquals(Arrays.asList("卡特彼勒", "柳工", "利勃海尔", "三一", "徐工", "中联重科"), names(lv));
        // Passing null as convertView builds fresh rows. Row 1 is the first of its letter and so
        // shows the header, while row 2 shares that letter and hides it.
        View liugong = lv.getAdapter().getView(1, null, lv), libohaier = lv.getAdapter().getView(2, null, lv);
        assertEquals("L", text(liugong, R.id.catalog));
        assertEquals(View.VISIBLE, liugong.findViewById(R.id.catalog).getVisibility());
        assertEquals(View.GONE, libohaier.findViewById(R.id.catalog).getVisibility());

        SideBar sideBar = activity.findViewById(R.id.sidrbar);
        TextView letter = activity.findViewById(R.id.dialog);
        // Index 23 in A-Z# is X, so the list selects the first brand under X, row 4, and the
        // overlay shows the letter.
        touch(sideBar, 23, MotionEvent.ACTION_DOWN); // X
        waitFor(() -> lv.getSelectedItemPosition() == 4);
        assertEquals("X", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Moving onto a letter with no brand still updates the overlay but leaves the selection
        // where it was.
        touch(sideBar, 0, MotionEvent.ACTION_MOVE); // A: no brand, the list stays
        waitFor(() -> "A".equals(letter.getText().toString()));
        assertEquals(4, lv.getSelectedItemPosition());
        // Lifting the finger hides the overlay as INVISIBLE, not GONE, so it keeps its place in
        // the layout.
        touch(sideBar, 0, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, letter.getVisibility());

        // Tapping row 0 starts BrandInfoActivity with that brand's backend id. The same intent is
        // then used to build the info page, whose title is set at once while the description loads
        // later.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("5", intent.getStringExtra("id"));
        BrandInfoActivity info = Robolectric.buildActivity(BrandInfoActivity.class, intent).setup().get();
        assertEquals("卡特彼勒", text(info, R.id.tv_view_title));
        TextView des = info.findViewById(R.id.tv_brand_info_des);
        waitFor(() -> des.getText().toString().startsWith("卡特彼勒"));
    }

    @Test
    public void theFilterMatchesNameOrPinyinStartAndATapOpensTheFilteredRow() {
        BrandMachineActivity activity = open();
        ListView lv = activity.findViewById(R.id.country_lvcountry);
        // A character anywhere in the name matches, but Latin letters match only the start of the
        // pinyin: "li" keeps two rows, and "gong", which only ends some pinyin, keeps none.
        type(activity, R.id.filter_edit, "重");
        assertEquals(Arrays.asList("中联重科"), names(lv));
        type(activity, R.id.filter_edit, "li");
        assertEquals(Arrays.asList("柳工", "利勃海尔"), names(lv));
        type(activity, R.id.filter_edit, "gong");
        assertEquals(Arrays.asList(), names(lv));

        type(activity, R.id.filter_edit, "xu");
        // After the filter, position 0 is the single remaining row, so the click must pass that
        // row's id and name rather than those of the unfiltered row 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("徐工", intent.getStringExtra("name"));

        // Emptying the filter restores the full list in its original order.
        type(activity, R.id.filter_edit, "");
        assertEquals(Arrays.asList("卡特彼勒", "柳工", "利勃海尔", "三一", "徐工", "中联重科"), names(lv));
    }

    @Test
    public void aBrandWithoutANameShowsTheFailureAndTheFilterDoesNothing() throws Exception {
        // One brand with an empty NAME makes the whole load fail, so the adapter is never set and
        // typing into the filter must not throw.
        backend.Server.add("brands", "{\"NAME\":\"\",\"INITIAL\":\"Z\",\"LOGO\":\"\"}");
        BrandMachineActivity activity = Robolectric.buildActivity(BrandMachineActivity.class).setup().get();
        waitFor(() -> shows(activity.findViewById(R.id.loadDataLayout), "加载失败"));
        type(activity, R.id.filter_edit, "xu"); // no list to filter
        assertEquals(null, ((ListView) activity.findViewById(R.id.country_lvcountry)).getAdapter());
    }
}
