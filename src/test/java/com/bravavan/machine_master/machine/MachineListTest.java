package com.bravavan.machine_master.machine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

import static com.bravavan.machine_master.machine.MachineTabTest.started;
import static com.bravavan.machine_master.machine.MachineTabTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MachineListActivity: count, rows, the filter grid with its two dialogs, and the retry after a failed list. */
public class MachineListTest extends BackendTest {

    private static MachineListActivity open(String type, String name) {
        return Robolectric.buildActivity(MachineListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MachineListActivity.class).putExtra("id", type).putExtra("name", name)).setup().get();
    }

    private static String row(MachineListActivity a, int position) {
        return text(a.findViewById(R.id.xlv_machine_list), position + 1, R.id.tv_adapter_machine_name);
    }

    private static String cell(MachineListActivity a, int position) {
        return text(a.findViewById(R.id.mgv_machine_list_classic), position, R.id.tv_adapter_filter_name);
    }

    private static String count(MachineListActivity a) {
        return text(a, R.id.tv_machine_list_count);
    }

    /** Taps a cell of the filter grid, then the row of the list dialog it opens. */
    private static void pick(MachineListActivity a, int cell, int row) {
        AdapterView<?> grid = a.findViewById(R.id.mgv_machine_list_classic);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_data);
        tapRow(rows, row);
    }

    @Test
    public void listCountsAndFiltersByBrand() {
        MachineListActivity a = open("12", "汽车起重机");
        waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.mgv_machine_list_classic)).getCount() == 6
                && count(a).equals("共2个机型"));
        // own type (1036), brand, the type's parameters (1028), sort, on sale
        String[] cells = {"汽车起重机", "品牌", "最大起重量", "主臂长度", "排序", "在售情况"};
        for (int i = 0; i < 6; i++) assertEquals(cells[i], cell(a, i));
        assertEquals("徐工XCT25汽车起重机", row(a, 1));

        // brand cell: brands having machines of the type (1035), grouped by initial
        AdapterView<?> grid = a.findViewById(R.id.mgv_machine_list_classic);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Dialog brands = ShadowDialog.getLatestDialog();
        ExpandableListView groups = brands.findViewById(R.id.lv_dialog_list_data);
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        tapRow(groups, 0);
        assertEquals("三一", text(groups, 1, R.id.tv_adapter_filter_listc_name));
        tapRow(groups, 1);
        waitFor(() -> count(a).equals("共1个机型"));
        assertEquals("三一", cell(a, 1));
        assertEquals("三一STC250汽车起重机", row(a, 0));

        tapRow(a.findViewById(R.id.xlv_machine_list), 1);
        assertEquals("三一STC250汽车起重机", started(a, MachineDetailsActivity.class, "1").getStringExtra("name"));

        // on sale: 停售 leaves none of the brand's
        pick(a, 5, 1);
        assertEquals("停售", cell(a, 5));
        waitFor(() -> count(a).equals("共0个机型"));
    }

    @Test
    public void reusedFilterDialogAppliesThePickToTheTappedCell() {
        MachineListActivity a = open("12", "汽车起重机");
        waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.mgv_machine_list_classic)).getCount() == 6
                && !count(a).isEmpty()); // the first list's reply too, so that it can't pass for the pick's
        ((TextView) a.findViewById(R.id.tv_machine_list_count)).setText("");
        pick(a, 2, 0);
        assertEquals("25吨", cell(a, 2));
        waitFor(() -> !count(a).isEmpty()); // its reply first, so that it can't land after the sort's
        // the same dialog now shows the sort choices (setData): the pick sorts, newest first
        pick(a, 4, 1);
        assertEquals("排序", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_list_title)).getText().toString());
        assertEquals("按最新排序", cell(a, 4));
        assertEquals("25吨", cell(a, 2));
        waitFor(() -> row(a, 0).equals("徐工XCT25汽车起重机"));
        // a second sort pick applies too: hottest first
        pick(a, 4, 2);
        assertEquals("按热度排序", cell(a, 4));
        waitFor(() -> row(a, 0).equals("三一STC250汽车起重机"));
    }

    @Test
    public void theRetryAfterAFailedListLoadsItsPageAgain() throws Exception {
        for (int i = 0; i < 23; i++) {
            backend.Server.add("machines", "{\"USED\":\"0\",\"TYPEID\":\"12\",\"BRANDID\":\"2\",\"NAME\":\"徐工起重机" + i + "\"}");
        }
        backend.Server.failNext("1036");
        backend.Server.failNext("1029");
        MachineListActivity a = open("12", "汽车起重机");
        ListView list = a.findViewById(R.id.xlv_machine_list);
        View layout = a.findViewById(R.id.loadDataLayout);
        waitFor(() -> shows(layout, "加载失败"));
        assertTrue(tapRetry(layout));
        waitFor(() -> count(a).equals("共25个机型") && rowTexts(list, R.id.tv_adapter_machine_name).size() == 10);
        footer(list).performClick();
        waitFor(() -> rowTexts(list, R.id.tv_adapter_machine_name).size() == 20);
        // a failed next page: the retry asks for that page again, and then there is no more
        backend.Server.failNext("1029");
        footer(list).performClick();
        waitFor(() -> shows(layout, "加载失败"));
        assertTrue(tapRetry(layout));
        waitFor(() -> rowTexts(list, R.id.tv_adapter_machine_name).size() >= 25);
        assertEquals(25, rowTexts(list, R.id.tv_adapter_machine_name).size());
        assertEquals(25, new HashSet<>(rowTexts(list, R.id.tv_adapter_machine_name)).size());
        assertEquals(View.GONE, footer(list).getVisibility());
    }
}
