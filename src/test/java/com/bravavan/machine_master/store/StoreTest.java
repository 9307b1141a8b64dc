/*
 * Robolectric tests of the store screens against BackendTest's backend. StoreFragment, hosted by
 * host(), lists the user's machines and links to the job list, the parts market and
 * AddMachineActivity. MarketActivity's category entries open MarketListActivity.
 * AddMachineActivity narrows the choice from brand to type to machines, hiding each label group
 * once the next one loads. The store and job tests need login(); the market and add-machine tests
 * run without it.
 */
package com.bravavan.machine_master.store;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static com.bravavan.machine_master.home.VideoCategoryTest.rows;
import static com.bravavan.machine_master.machine.MachineTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The store (StoreFragment in a FragmentActivity), the parts market and adding a machine. */
public class StoreTest extends BackendTest {

    @Test
    public void storeListsMyMachinesAndOpensJobsMarketAndAddMachine() {
        login();
        FragmentActivity a = host(new StoreFragment());
        ListView list = a.findViewById(R.id.xlv_store_list);
        // One header row, the user's two machines, and the footer row.
        waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1);
        assertEquals("2018年三一25吨汽车吊", text(list, 1, R.id.tv_adapter_machine_store_name));
        assertEquals("机械年限：5年", text(list, 2, R.id.tv_adapter_machine_store_year));

        a.findViewById(R.id.hire).performClick();
        started(a, DutyActivity.class, null);
        a.findViewById(R.id.market).performClick();
        started(a, MarketActivity.class, null);
        // The title's back view opens AddMachineActivity here, rather than closing the screen.
        a.findViewById(R.id.tv_view_title_back).performClick();
        started(a, AddMachineActivity.class, null);
        // The repair entry is expected to start nothing.
        a.findViewById(R.id.repair).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void myStoreAndJobsNeedALogin() {
        // Without login() neither screen can load its data, and both show LoadDataLayout's error
        // text.
        FragmentActivity store = host(new StoreFragment());
        Activity jobs = Robolectric.buildActivity(DutyActivity.class).setup().get();
        waitFor(() -> shows(store.findViewById(R.id.loadDataLayout), "加载失败")
                && shows(jobs.findViewById(R.id.loadDataLayout), "加载失败"));
    }

    @Test
    public void marketCategoriesOpenTheCategoryList() {
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // Each of the five category entries must start MarketListActivity.
        for (int id : new int[]{R.id.tv_market_jy, R.id.tv_market_jl, R.id.tv_market_gj, R.id.tv_market_ysp, R.id.tv_market_ns}) {
            a.findViewById(id).performClick();
            started(a, MarketListActivity.class, null);
        }
        // Built with no extras, the list still shows the title asserted below, and no rows.
        MarketListActivity l = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        assertEquals("机油", text(l, R.id.tv_view_title));
        assertEquals(0, rows(l.findViewById(R.id.xlv_market_list)));
    }

    @Test
    public void addMachinePicksBrandThenTypeThenMachines() {
        AddMachineActivity a = Robolectric.buildActivity(AddMachineActivity.class).setup().get();
        ViewGroup brands = a.findViewById(R.id.lbl_add_machine_brand), types = a.findViewById(R.id.lbl_add_machine_classic);
        // The six brands come from the backend, hence the wait on the child count.
        waitFor(() -> brands.getChildCount() == 6);
        assertEquals(List.of("卡特彼勒", "柳工", "利勃海尔", "三一", "徐工", "中联重科"), childTexts(brands));
        // Index 3 is "三一" in the order just checked; picking it loads that brand's two types and
        // hides the brand labels.
        brands.getChildAt(3).performClick();
        waitFor(() -> types.getChildCount() == 2);
        assertEquals(View.GONE, brands.getVisibility());
        assertEquals(List.of("汽车起重机", "随车起重机"), childTexts(types));
        // Picking the first type loads its machines (one header, one machine and the footer) and
        // hides the type labels.
        types.getChildAt(0).performClick();
        ListView list = a.findViewById(R.id.xlv_add_machine_list);
        waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 1);
        assertEquals(View.GONE, types.getVisibility());
        assertEquals("三一STC250汽车起重机", text(list, 1, R.id.tv_adapter_market_name));
        assertEquals("库存：5", text(list, 1, R.id.tv_adapter_market_stock));
        assertEquals("￥95.8万", text(list, 1, R.id.tv_adapter_market_price));

        // the headings open and close their labels
        a.findViewById(R.id.tv_add_machine_brand).performClick();
        assertEquals(View.VISIBLE, brands.getVisibility());
        // The select heading toggles the machine list, which was on show, so a tap hides it.
        a.findViewById(R.id.tv_add_machine_select).performClick();
        assertEquals(View.GONE, list.getVisibility());
    }
}
