/*
 * Covers the address book: adding through the form and three chained region pickers, the form's
 * field checks, editing, switching and deleting the default, and returning a tapped address when
 * the screen is opened to pick for an order. The static helpers open the list screen, wait for an
 * exact row count, and start each child from the for-result intent its parent recorded. back then
 * hands each child's result code and result intent up to the parent under that same request
 * intent. The picker results are handed back innermost first, so each parent receives its child's
 * result before its own result goes up.
 */
package com.bravavan.machine_master.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.AddressResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.machine_master.mine.ListsTest.count;
import static com.bravavan.machine_master.mine.ListsTest.listOf;
import static com.bravavan.machine_master.mine.ListsTest.row;
import static com.bravavan.machine_master.mine.ListsTest.rows;
import static com.bravavan.machine_master.mine.ListsTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses (AddressActivity, reached by its Intent): add with the region pickers, edit, default, delete, pick for an order. */
public class AddressTest extends BackendTest {

    /**
     * An empty Intent opens the plain list; the "submitOrder" extra turns it into a picker.
     */
    static AddressActivity open(Intent i) {
        return Robolectric.buildActivity(AddressActivity.class, i).setup().get();
    }

    static AbsListView list(Activity a, int rows) {
        // The list is found through ListsTest.listOf. The wait is for an exact count, so extra
        // rows keep it waiting as much as missing ones do.
        AbsListView l = listOf(a.getWindow().getDecorView(), R.id.xlv_address_list, rows);
        waitFor(() -> count(l) == rows);
        return l;
    }

    static AddressResponse item(AbsListView l, int row) {
        // Reads the adapter's data item, not a view, so the fields are checked as loaded.
        return (AddressResponse) rows(l).getItem(row);
    }

    /** The row's view as the adapter makes it, with its listeners. */
    static View rowView(AbsListView l, int row) {
        // Builds the row with no convertView, so its buttons carry the adapter's listeners even
        // though the view is not attached to the list.
        return rows(l).getView(row, null, l);
    }

    /** Starts the screen the last click asked a result of. */
    static <T extends Activity> T started(Activity from, Class<T> screen, Intent[] request) {
        // Pops the next start-for-result and checks its class. The request intent is stored in
        // request[0], a one-element array used as an output slot because the return value is the
        // built child.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        request[0] = r.intent;
        return Robolectric.buildActivity(screen, r.intent).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Intent request, Activity child) {
        // A child that has not finished yet fails here, before its result is delivered.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void pick(Activity picker, int row) {
        // All three region screens use the same list id. The wait covers the region data arriving
        // asynchronously before row is tapped.
        AbsListView l = (AbsListView) picker.findViewById(R.id.xlv_province);
        waitFor(() -> l.getAdapter().getCount() > row);
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
    }

    @Test
    public void anAddressIsAddedWithTheRegionPickers() {
        login();
        AddressActivity a = open(new Intent());
        // The seeded data gives this user one address before the add.
        AbsListView l = list(a, 1);
        a.findViewById(R.id.tv_address_add).performClick();
        Intent[] addReq = {null}, p1Req = {null}, p2Req = {null}, p3Req = {null};
        AddAddressActivity form = started(a, AddAddressActivity.class, addReq);
        type(form, R.id.et_add_name, "李四");
        type(form, R.id.et_add_phone, "13900000000");
        type(form, R.id.et_add_address, "解放路1号");

        form.findViewById(R.id.tv_address_province).performClick();
        ProvinceActivity p1 = started(form, ProvinceActivity.class, p1Req);
        // Row 1 of the provinces opens the city picker titled with that province; row 0 there
        // opens the district picker titled with that city.
        pick(p1, 1);
        Province2Activity p2 = started(p1, Province2Activity.class, p2Req);
        assertEquals("江苏省", text(p2, R.id.tv_view_title));
        pick(p2, 0);
        Province3Activity p3 = started(p2, Province3Activity.class, p3Req);
        assertEquals("徐州市", text(p3, R.id.tv_view_title));
        pick(p3, 1);
        // Results go back p3 to p2, p2 to p1, then p1 to the form.
        back(p2, p3Req[0], p3);
        back(p1, p2Req[0], p2);
        back(form, p1Req[0], p1);
        // The form joins province, city and district into one text.
        assertEquals("江苏省徐州市云龙区", text(form, R.id.tv_address_province));

        form.findViewById(R.id.add_btn_submit).performClick();
        waitForToast("添加成功");
        back(a, addReq[0], form);
        // After the form's result, the list reloads to two rows. The first address stays default,
        // and the new one is not default.
        list(a, 2);
        assertEquals("1", item(l, 0).DEFAULT);
        assertEquals("李四", item(l, 1).CONSIGNEE);
        // The list item's ADDRESS is the region text followed by the street.
        assertEquals("江苏省徐州市云龙区解放路1号", item(l, 1).ADDRESS);
        assertEquals("0", item(l, 1).DEFAULT);
    }

    @Test
    public void theFormRefusesEachMissingFieldInScreenOrder() {
        login();
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Each submit shows the refusal for the first empty field. fills[i] then fills that field,
        // so the next submit reaches the next check: empty name, then phone, then region, then
        // street.
        String[] refusals = {"请输入收货人", "请输入手机号", "请选择所在地区", "请输入地址"};
        Runnable[] fills = {() -> type(form, R.id.et_add_name, "李四"), () -> type(form, R.id.et_add_phone, "13900000000"),
                () -> ((TextView) form.findViewById(R.id.tv_address_province)).setText("北京市北京市朝阳区"), () -> { }};
        for (int i = 0; i < refusals.length; i++) {
            form.findViewById(R.id.add_btn_submit).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        // Every submit was refused, so the form is still open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void anAddressIsEditedFromItsRow() {
        login();
        AddressActivity a = open(new Intent());
        AbsListView l = list(a, 1);
        // The edit button opens EditAddressActivity prefilled from the row's address.
        rowView(l, 0).findViewById(R.id.tv_ad_address_edit).performClick();
        Intent[] req = {null};
        EditAddressActivity edit = started(a, EditAddressActivity.class, req);
        assertEquals("修改地址", text(edit, R.id.tv_view_title));
        assertEquals("张师傅", text(edit, R.id.et_add_name));
        assertEquals("江苏省徐州市鼓楼区", text(edit, R.id.tv_address_province));
        assertEquals("中山北路88号", text(edit, R.id.et_add_address));
        type(edit, R.id.et_add_address, "中山北路99号");
        // An emptied name is refused with the same toast as on the add form.
        type(edit, R.id.et_add_name, "");
        edit.findViewById(R.id.add_btn_submit).performClick();
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_add_name, "张师傅");
        edit.findViewById(R.id.add_btn_submit).performClick();
        waitForToast("修改成功");
        back(a, req[0], edit);
        // The edited address replaces the row, so the count stays at one.
        waitFor(() -> item(l, 0).ADDRESS.equals("江苏省徐州市鼓楼区中山北路99号"));
        assertEquals(1, count(l));
    }

    @Test
    public void anotherAddressIsMadeDefaultAndDeletingTheDefaultAfterTheConfirmPromotesTheOther() throws Exception {
        // Seeds one more address for user 1 that is not the default.
        seed(1, i -> row("ID", "2", "UID", "1", "PROVINCES", "湖南省长沙市岳麓区", "STREET", "麓山路2号", "CONSIGNEE", "王五",
                "PHONE", "13700000000", "DEFAULT", "0", "CREATETIME", "2024-06-01 09:00:00"), "addresses");
        login();
        AddressActivity a = open(new Intent());
        AbsListView l = list(a, 2);
        assertEquals("1", item(l, 0).ID);
        // The row's checkbox on the address that is already the default sends nothing, so the
        // progress dialog pd stays hidden.
        rowView(l, 0).findViewById(R.id.cb_ad_address).performClick(); // already the default: nothing is sent
        assertFalse(a.pd.isShowing());
        // Making the second address the default moves it to the top of the list and clears the
        // flag on the other.
        rowView(l, 1).findViewById(R.id.cb_ad_address).performClick();
        waitFor(() -> item(l, 0).ID.equals("2"));
        assertEquals("1", item(l, 0).DEFAULT);
        assertEquals("0", item(l, 1).DEFAULT);

        // Delete asks for confirmation first; btn_tip_back cancels, and only btn_tip_pay deletes.
        rowView(l, 0).findViewById(R.id.tv_ad_address_delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定删除地址吗？", text(dialog, R.id.tv_logout_title));
        dialog.findViewById(R.id.btn_tip_back).performClick();
        rowView(l, 0).findViewById(R.id.tv_ad_address_delete).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_tip_pay).performClick();
        // With the default deleted, the one remaining address becomes the default.
        list(a, 1);
        assertEquals("1", item(l, 0).ID);
        assertEquals("1", item(l, 0).DEFAULT);
    }

    @Test
    public void pickingForAnOrderReturnsTheTappedAddressAndOtherwiseATapDoesNothing() {
        login();
        AddressActivity plain = open(new Intent());
        AbsListView l = list(plain, 1);
        // In the plain list, a tap at position 1 neither finishes the screen nor starts another.
        l.performItemClick(null, 1, 1);
        assertFalse(plain.isFinishing());

        // With "submitOrder" set, the same tap finishes with RESULT_OK and the tapped address
        // serialized under "address".
        AddressActivity picking = open(new Intent().putExtra("submitOrder", true));
        AbsListView pl = list(picking, 1);
        pl.performItemClick(null, 1, 1);
        assertTrue(picking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        AddressResponse chosen = (AddressResponse) shadowOf(picking).getResultIntent().getSerializableExtra("address");
        assertEquals("1", chosen.ID);
        assertEquals("江苏省徐州市鼓楼区中山北路88号", chosen.ADDRESS);
        // The plain list started no screen from its tap.
        assertNull(shadowOf(plain).getNextStartedActivity());
    }
}
