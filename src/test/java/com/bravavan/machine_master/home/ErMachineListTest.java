/*
 * Tests ErMachineListActivity, which loads nothing until a location fix arrives. locate() supplies
 * that fix through the shadow LocationManager and the geocoder inside LocationService. choose(),
 * label() and city() drive the type, brand and city pickers through their start-for-result round
 * trip and feed each answer back to the list. The tests cover the located city and the hotline,
 * combined picker filters, a picked city that later fixes do not replace, sorting and keyword
 * search, and paging. Every load is asynchronous, so each check waits for the expected ids.
 */
package com.bravavan.machine_master.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.ErMachineListResponse;
import com.bravavan.machine_master.tools.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import static com.bravavan.machine_master.home.VideoCategoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second-hand list (ErMachineListActivity), first loaded from the location fix, then filtered and paged. */
public class ErMachineListTest extends BackendTest {

    /**
     * The device's GPS (on by default, unlike the network provider) gets a fix that the geocoder turns into this
     * province and city. The app's one Geocoder is private to LocationService, so its shadow is reached by reflection.
     */
    static void locate(String province, String city) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The field is private, so it is reached by reflection on LocationService and read from
        // the App's locationService instance.
        Field geocoder = LocationService.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        // setFromLocation makes every reverse lookup return this one address, so the coordinates
        // below never decide the place; the admin area carries the province and the locality
        // carries the city.
        shadowOf((Geocoder) geocoder.get(app.locationService)).setFromLocation(Collections.singletonList(address));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.26);
        location.setLongitude(117.18);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered for the GPS provider, which
        // starts the list's first load.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static List<String> ids(ListView lv) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            // Offsetting by the header count skips the header views, so index i is the i-th data
            // row and reading stops after rows(lv) items.
            ids.add(((ErMachineListResponse) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).ID);
        }
        return ids;
    }

    static String menu(Activity activity) {
        return text(activity, R.id.tv_view_title_menu);
    }

    /** Taps the filter button, lets pick choose on the picker it opens for a result, and hands the answer back. */
    static <T extends Activity> void choose(ErMachineListActivity list, int button, Class<T> type, Consumer<T> pick) {
        list.findViewById(button).performClick();
        // The button must start the picker for a result; otherwise getNextStartedActivityForResult
        // finds nothing and the test fails here. The picker is built from that same request
        // intent.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        T picker = Robolectric.buildActivity(type, request).setup().get();
        pick.accept(picker);
        // The picker must have finished itself after the pick, and its result code and intent are
        // then delivered to the list as an activity result.
        assertTrue(picker.isFinishing());
        shadowOf(list).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the label named name in ClassicActivity or BrandActivity (rows of groups holding labels). */
    static void label(Activity picker, String name) {
        ListView lv = picker.findViewById(R.id.lv_classic_list);
        // The wait holds until more than one group row exists. Each row's label container is then
        // searched by child text, and the first match is clicked.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ViewGroup labels = lv.getAdapter().getView(i, null, lv).findViewById(R.id.lbl_adapter_classic_label);
            int j = childTexts(labels).indexOf(name);
            if (j >= 0) {
                labels.getChildAt(j).performClick();
                return;
            }
        }
        throw new AssertionError("no label " + name);
    }

    /** Taps the city of a province in CityListActivity. */
    static void city(CityListActivity picker, int province, int city) {
        ExpandableListView elv = picker.findViewById(R.id.elv_city_list);
        waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0);
        // The group is expanded before the child's flat position is computed, since a collapsed
        // group's children have no flat position. The click passes a null view.
        elv.expandGroup(province);
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(province, city)), 0);
    }

    static void waitForIds(ListView lv, String... ids) {
        waitFor(() -> ids(lv).equals(Arrays.asList(ids)));
    }

    @Test
    public void theLocatedCityListsItsMachinesAndTheHotlineAsksFirst() throws Exception {
        ErMachineListActivity activity = Robolectric.buildActivity(ErMachineListActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_er_machine_list);
        // No load starts before the fix, so the list is still empty here.
        assertEquals(0, rows(lv)); // nothing loads before the fix
        locate("江苏省", "徐州市");
        waitForIds(lv, "10");
        assertEquals("江苏省-徐州市", menu(activity));
        assertEquals("2018年三一25吨汽车吊", ((ErMachineListResponse) lv.getItemAtPosition(lv.getHeaderViewsCount())).NAME);

        // Tapping the first data row opens the details page with that machine's id as mid and its
        // name.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErMachineDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10", details.getStringExtra("mid"));
        assertEquals("2018年三一25吨汽车吊", details.getStringExtra("name"));

        shadowOf(activity).clearNextStartedActivities(); // the CALL_PHONE permission request of onCreate
        // with CALL_PHONE refused the confirmed call opens the dialer (ACTION_CALL would throw); granted, it calls
        assertEquals(Intent.ACTION_DIAL, callHotline(activity).getAction());
        // The permission is granted on the application shadow, so the second confirmed call places
        // the call itself to the hotline number instead of opening the dialer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = callHotline(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075500000000", call.getDataString());
    }

    /** Taps the hotline, which asks first, and confirms; what the list then started. */
    private static Intent callHotline(ErMachineListActivity activity) {
        // Nothing starts until the confirm dialog's positive button is clicked. The looper is then
        // idled so the queued intent can start.
        activity.findViewById(R.id.layout_er_tel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typeAndBrandPickersCombineAndAllClearsTheType() throws Exception {
        ErMachineListActivity activity = Robolectric.buildActivity(ErMachineListActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_er_machine_list);
        locate("上海市", "上海市"); // a city without machines on record filters nothing
        // With no machines in the located city, all five appear in the default order.
        waitForIds(lv, "14", "12", "11", "10", "13");
        assertEquals("上海市", menu(activity));

        // The type filter leaves machine 11. Adding a brand on top of it leaves no row and shows
        // the empty view, and choosing the all label clears only the type, so the brand filter
        // still applies.
        choose(activity, R.id.layout_er_machine_type, ClassicActivity.class, picker -> label(picker, "全地面起重机"));
        waitForIds(lv, "11");
        assertEquals("全地面起重机", text(activity, R.id.tv_er_machine_type));

        choose(activity, R.id.layout_er_machine_brand, BrandActivity.class, picker -> label(picker, "三一"));
        waitForIds(lv);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        choose(activity, R.id.layout_er_machine_type, ClassicActivity.class, picker -> label(picker, "全部"));
        waitForIds(lv, "14", "10");
    }

    @Test
    public void aPickedCityReplacesTheLocatedOneAndOutlivesLaterFixes() throws Exception {
        ErMachineListActivity activity = Robolectric.buildActivity(ErMachineListActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_er_machine_list);
        locate("江苏省", "徐州市");
        waitForIds(lv, "10");

        choose(activity, R.id.fl_view_title_menu, CityListActivity.class, picker -> {
            // The picker shows the located province and city, joined without a separator, as the
            // current place. Group 2, child 0 is the city that holds machine 11.
            assertEquals("江苏省徐州市", picker.tvCur.getText().toString());
            city(picker, 2, 0);
        });
        waitForIds(lv, "11");
        assertEquals("湖南省-长沙市", menu(activity));

        locate("江苏省", "徐州市");
        // A fresh fix arrives after the pick, and a second of main-looper time lets any reaction
        // run. Neither the title nor the list changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("湖南省-长沙市", menu(activity));
        waitForIds(lv, "11");
    }

    @Test
    public void sortAndKeywordReorderAndNarrowAndAnEmptyKeywordIsRefused() throws Exception {
        ErMachineListActivity activity = Robolectric.buildActivity(ErMachineListActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_er_machine_list);
        locate("上海市", "上海市");
        waitForIds(lv, "14", "12", "11", "10", "13");

        activity.findViewById(R.id.layout_er_machine_sort).performClick();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list_data);
        // The sort dialog's list is reused for the second choice. Position 1 sorts by price and
        // position 5 by views.
        sorts.performItemClick(null, 1, 1);
        waitForIds(lv, "13", "14", "10", "11", "12"); // cheapest first, price on request last
        assertEquals("价格最低", text(activity, R.id.tv_er_machine_sort));
        activity.findViewById(R.id.layout_er_machine_sort).performClick();
        sorts.performItemClick(null, 5, 5);
        waitForIds(lv, "11", "10", "13", "12", "14"); // most viewed first

        type(activity, R.id.et_er_machine_search_input, "三一");
        // The keyword narrows the current most-viewed order, so 10 and 14 keep that relative
        // order.
        activity.findViewById(R.id.tv_er_machine_search_submit).performClick();
        waitForIds(lv, "10", "14");

        type(activity, R.id.et_er_machine_search_input, "  ");
        // A keyword of only spaces is refused with a toast, and the list keeps its last result.
        activity.findViewById(R.id.tv_er_machine_search_submit).performClick();
        waitForToast("请输入关键字搜索");
        assertEquals(Arrays.asList("10", "14"), ids(lv));
    }

    @Test
    public void aFullPageOffersTheNextOneAndAFilterStartsAgainAtPageOne() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten extra machines in the located city fill the first page with ten rows, pushing
            // machine 10 onto the second page.
            backend.Server.add("machines", "{\"USED\":\"1\",\"TYPEID\":\"30\",\"BRANDID\":\"4\",\"NAME\":\"柳工装载机" + i
                    + "\",\"PRICETYPE\":\"1\",\"ADDRESS\":\"江苏省徐州市云龙区\",\"WHOLEIMGS\":\"\",\"PARTIMGS\":\"\",\"OTHERIMGS\":\"\"}");
        }
        ErMachineListActivity activity = Robolectric.buildActivity(ErMachineListActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.xlv_er_machine_list);
        locate("江苏省", "徐州市");
        waitFor(() -> rows(lv) == 10);
        // A full first page makes the footer visible. Tapping it appends page two, which holds
        // only machine 10, and because that page is short the footer goes.
        TextView footer = footer(lv);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitFor(() -> rows(lv) == 11);
        assertEquals("10", ids(lv).get(10));
        assertEquals(View.GONE, footer.getVisibility());

        type(activity, R.id.et_er_machine_search_input, "三一");
        // A keyword search starts again from page one, so only machine 10 is left, not the paged
        // rows.
        activity.findViewById(R.id.tv_er_machine_search_submit).performClick();
        waitForIds(lv, "10");
    }
}
