/*
 * Holds helpers shared by the other tests in the package and two tests of the machine tabs.
 * started consumes one pending start and checks it, all flattens a view tree by class, and tapRow
 * clicks a list row only when the adapter enables it. The first test switches MainActivity to its
 * machine tab and taps its list, banner, brands and shortcuts. The second hosts the older fragment
 * alone and checks its type and brand lists. Because started asserts that nothing more is pending,
 * the starts made during setup are cleared first, and each click must start exactly one screen.
 */
package com.bravavan.machine_master.machine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.home.BrandMachineActivity;
import com.bravavan.machine_master.home.ErMachineDetailsActivity;
import com.bravavan.machine_master.home.NewsDetailsActivity;
import com.bravavan.machine_master.home.SearchActivity;
import com.bravavan.machine_master.response.MachineListResponse;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The machine tab (NewMachineFragment in MainActivity) and the old one (MachineFragment), hosted by a FragmentActivity. */
public class MachineTabTest extends BackendTest {

    /** The next screen the activity started: its class and its "id" extra (or index), then nothing else pending. */
    public static Intent started(Activity a, Class<?> screen, String id) {
        // Pops the next started intent; the assert below fails on null, so a click that started
        // nothing fails here.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        if (id != null) assertEquals(id, i.getStringExtra("id"));
        // An empty queue after this start means a click that started two screens, or a start left
        // over from before, makes the test fail.
        assertNull(shadowOf(a).getNextStartedActivity());
        return i;
    }

    /**
     * Depth-first walk that checks the view itself before its children in index order. out is both
     * the accumulator and the return value, so callers pass a new list.
     */
    public static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /** Taps the list row at position (headers counted) as a finger would: the list clicks an enabled row only. */
    public static void tapRow(ListView list, int position) {
        // Passes a fresh row view from getView together with the adapter's id. A disabled row,
        // such as a header, is silently not clicked, matching what a finger tap would do.
        if (list.getAdapter().isEnabled(position)) list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void machineTabShowsBannerShortcutsHotBrandsAndHotMachines() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the machine radio button shows NewMachineFragment, whose root view fragmentView
        // returns.
        a.findViewById(R.id.rb_main_machine).performClick();
        View tab = fragmentView(a, NewMachineFragment.class);
        ListView list = tab.findViewById(R.id.mlv_home_news);
        LinearLayout brands = tab.findViewById(R.id.layout_machine_classic);
        Banner banner = tab.findViewById(R.id.b_machine_new_banner);
        // Waits for two header rows, eight machines and one further row, four brand children and
        // two banner pictures.
        waitFor(() -> list.getAdapter().getCount() == 2 + 8 + 1 && brands.getChildCount() == 4
                && all(banner, ImageView.class, new ArrayList<>()).size() == 2);
        // Clears the starts made during setup, since started demands an empty queue after each
        // checked start.
        shadowOf(a).clearNextStartedActivities();

        // hot machines, hottest first (1029 ISHOT 1); a row opens its details
        assertEquals("三一STC250汽车起重机", text(list, 2, R.id.tv_adapter_machine_name));
        // Position 1 is the heading row, which tapRow skips.
        tapRow(list, 1); // the heading is no item
        // Position 3 is the second machine and opens the details with id "8" and its name.
        tapRow(list, 3);
        assertEquals("卡特Cat320挖掘机", started(a, MachineDetailsActivity.class, "8").getStringExtra("name"));
        // a recycled row bound to a machine sent without parameters keeps none of the last one's
        View row = list.getAdapter().getView(2, null, list);
        ((MachineListResponse.MachineList) list.getItemAtPosition(3)).params = null;
        // Item 3 now has null params, and the view made for position 2 is passed back as
        // convertView. The parameter layout must come out empty, not keep position 2's parameter
        // rows.
        assertEquals(0, ((ViewGroup) list.getAdapter().getView(3, row, list).findViewById(R.id.layout_adapter_machine_param)).getChildCount());

        // banner taps go by BTYPE: 3 a used machine, 0 a news article
        tapBannerPage(banner, 0);
        // This target carries its id under "mid", so started skips the "id" check here.
        assertEquals("11", started(a, ErMachineDetailsActivity.class, null).getStringExtra("mid"));
        tapBannerPage(banner, 1);
        started(a, NewsDetailsActivity.class, "4");

        // hot brands (1071) open their brand page
        assertEquals("徐工", text(brands.getChildAt(1), R.id.tv_view_brand_title));
        brands.getChildAt(1).performClick();
        // The second hot brand opens BrandInfoActivity with id "2" and the brand's name.
        assertEquals("徐工", started(a, BrandInfoActivity.class, "2").getStringExtra("name"));

        // the seven crane shortcuts open their type's list
        int[] shortcuts = {R.id.tv_machine_head_one, R.id.tv_machine_head_two, R.id.tv_machine_head_three,
                R.id.tv_machine_head_four, R.id.tv_machine_head_five, R.id.tv_machine_head_six, R.id.tv_machine_head_seven};
        // Type ids in the same order as the shortcut views above; each click must start exactly
        // one list of that type.
        String[] types = {"12", "70", "62", "61", "71", "60", "72"};
        for (int i = 0; i < 7; i++) {
            tab.findViewById(shortcuts[i]).performClick();
            started(a, MachineListActivity.class, types[i]);
        }
        tab.findViewById(R.id.layout_machine_head_brand).performClick();
        started(a, BrandMachineActivity.class, null);
        tab.findViewById(R.id.tv_machine_head_kf).performClick();
        // The view with id tv_machine_head_kf starts WebActivity with index 1.
        assertEquals(1, started(a, WebActivity.class, null).getIntExtra("index", 0));
        // The title bar view with id tv_view_title_back starts SearchActivity.
        tab.findViewById(R.id.tv_view_title_back).performClick();
        started(a, SearchActivity.class, null);
    }

    @Test
    public void oldMachineTabOpensTypesAndBrands() {
        // host places the fragment in a FragmentActivity. The list is looked up inside the wait
        // because it may not exist yet.
        FragmentActivity a = host(new MachineFragment());
        waitFor(() -> a.findViewById(R.id.lv_brand_list) != null
                && ((ListView) a.findViewById(R.id.lv_brand_list)).getAdapter().getCount() == 3);
        ListView classic = a.findViewById(R.id.lv_brand_list);
        // a type label opens its list, titled by its group
        ViewGroup labels = classic.getAdapter().getView(1, null, classic).findViewById(R.id.lbl_adapter_classic_label);
        // Row 1's label group holds the type labels; label 1 is read from its children.
        assertEquals("轮式挖掘机", childTexts(labels).get(1));
        labels.getChildAt(1).performClick();
        // The started list is titled with its group's name, not the tapped label.
        assertEquals("挖掘机械", started(a, MachineListActivity.class, "21").getStringExtra("name"));
        a.findViewById(R.id.tv_view_title_back).performClick();
        started(a, SearchActivity.class, null);

        a.findViewById(R.id.rb_machine_brand).performClick();
        // Any shown ListView with five rows counts as the brand list having loaded.
        waitFor(() -> all(a.getWindow().getDecorView(), ListView.class, new ArrayList<>()).stream()
                .anyMatch(l -> l.isShown() && l.getAdapter().getCount() == 5));
        // Takes the first shown ListView in tree order, relying on the brand list being that one
        // once the brand radio is checked.
        ListView brands = all(a.getWindow().getDecorView(), ListView.class, new ArrayList<>()).stream()
                .filter(View::isShown).findFirst().get();
        // Row 1 of the brand list is headed by the initial "L".
        assertEquals("L", text(brands, 1, R.id.tv_adapter_brand_title));
        android.widget.GridView logos = brands.getAdapter().getView(1, null, brands).findViewById(R.id.mgv_adapter_brand_pics);
        logos.getAdapter().getView(1, null, logos).performClick();
        // Logo 1 in that row's grid opens brand "6" with its name.
        assertEquals("利勃海尔", started(a, BrandInfoActivity.class, "6").getStringExtra("name"));
    }
}
