/*
 * Opens ErMachineDetailsActivity for machine ids known to the test backend and checks the rendered
 * fields and the photo grids. It also follows each action out of the page: collecting, which the
 * backend stores, booking through a dialog whose result appears in MyPriceActivity, the
 * consultation page, and the confirmed phone call. open() waits for the asynchronously loaded
 * name, and book() fills whichever dialog was shown last. The first two tests log in first, and
 * the last shows that collecting and booking are refused without a login.
 */
package com.bravavan.machine_master.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.mine.MyPriceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.machine_master.home.VideoCategoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second-hand details (ErMachineDetailsActivity): fields, pictures, collecting, booking, consultation, phone. */
public class ErMachineDetailsTest extends BackendTest {

    /**
     * The mid extra picks the machine and the name extra becomes the page title. The wait on the
     * name field marks the end of the asynchronous load, so this helper cannot be used for ids
     * whose load fails.
     */
    public static ErMachineDetailsActivity open(String mid) {
        Intent intent = new Intent().putExtra("mid", mid).putExtra("name", "二手机械详情");
        ErMachineDetailsActivity activity = Robolectric.buildActivity(ErMachineDetailsActivity.class, intent).setup().get();
        waitFor(() -> !text(activity, R.id.tv_er_machine_details_name).isEmpty());
        return activity;
    }

    /**
     * The booking dialog must already be open, normally from the date button. Only the submit
     * click happens here, so callers check the toast and whether the dialog is still showing
     * themselves.
     */
    static Dialog book(String name, String phone, String time) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_yuyue_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_yuyue_phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.et_yuyue_time)).setText(time);
        dialog.findViewById(R.id.btn_yuyue_submit).performClick();
        return dialog;
    }

    @Test
    public void detailsShowCollectBookConsultAndCall() {
        // Collecting and booking both depend on this login; the last test shows what happens
        // without it.
        login();
        ErMachineDetailsActivity activity = open("10");
        assertEquals("二手机械详情", text(activity, R.id.tv_view_title));
        assertEquals("2018年三一25吨汽车吊", text(activity, R.id.tv_er_machine_details_name));
        assertEquals("45.5万　首付15万", text(activity, R.id.tv_er_machine_details_price));
        assertEquals("联系人：张师傅　13800000001", text(activity, R.id.tv_er_machine_details_contact));
        assertEquals("2018", text(activity, R.id.tv_er_machine_details_cc));
        assertEquals("3200小时", text(activity, R.id.tv_er_machine_details_hour));
        assertEquals("江苏省徐州市鼓楼区", text(activity, R.id.tv_er_machine_details_dd));
        assertEquals("车况良好，一直自己开，保养记录齐全。", text(activity, R.id.tv_er_machine_details_content));

        GridView outside = activity.findViewById(R.id.mgv_er_machine_details_outside);
        assertEquals(2, outside.getAdapter().getCount());
        // Tapping the second picture sends index 1 together with every picture URL of that grid,
        // joined by commas, so the viewer can page through them.
        outside.getAdapter().getView(1, null, outside).performClick();
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCheckActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(1, pictures.getIntExtra("index", 0));
        assertEquals("/data/upload/img/u10w1.png,/data/upload/img/u10w2.png", pictures.getStringExtra("urls"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_er_machine_details_other).getVisibility());

        TextView care = activity.findViewById(R.id.tv_er_machine_details_care);
        assertEquals("收藏", care.getText().toString());
        care.performClick();
        // A new details page for the same machine already reads as collected, which shows that the
        // state lives on the backend rather than in this activity. The second tap undoes it, so
        // later tests start from the original data.
        waitFor(() -> care.getText().toString().equals("已收藏"));
        assertEquals("已收藏", text(open("10"), R.id.tv_er_machine_details_care));
        care.performClick();
        waitFor(() -> care.getText().toString().equals("收藏"));

        activity.findViewById(R.id.tv_er_machine_details_date).performClick();
        // A successful booking toasts and closes the dialog. The booking then appears in
        // MyPriceActivity as the first row after its header views, giving the machine name, the
        // entered time and its initial status.
        Dialog dialog = book("张师傅", "13800000001", "2024-06-01 10:00");
        waitForToast("预约成功");
        assertFalse(dialog.isShowing());
        MyPriceActivity prices = Robolectric.buildActivity(MyPriceActivity.class).setup().get();
        ListView lv = prices.findViewById(R.id.xlv_msg_list);
        waitFor(() -> rows(lv) == 3);
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("预约机型：2018年三一25吨汽车吊", text(row, R.id.tv_adapter_my_price_machine));
        assertEquals("预约时间：2024-06-01 10:00", text(row, R.id.tv_adapter_my_price_time));
        assertEquals("预约状态：未看", text(row, R.id.tv_adapter_my_price_status));

        // The consultation button opens WebActivity with index 1.
        activity.findViewById(R.id.tv_er_machine_details_online).performClick();
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(1, online.getIntExtra("index", 0));

        // The phone button only asks for confirmation, so nothing starts until the positive button
        // is clicked. Idling the main looper then runs the queued start of the dialer intent.
        activity.findViewById(R.id.tv_er_machine_details_tel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234567890", dial.getDataString());
    }

    @Test
    public void priceOnRequestAndMissingPicturesAndTheStoredCollection() {
        login();
        // Machine 11 is already collected by the logged-in user, has no down payment and no inside
        // pictures, but does have other pictures.
        ErMachineDetailsActivity withoutDownPay = open("11");
        assertEquals("320万", text(withoutDownPay, R.id.tv_er_machine_details_price));
        assertEquals("已收藏", text(withoutDownPay, R.id.tv_er_machine_details_care));
        assertEquals(View.GONE, withoutDownPay.findViewById(R.id.layout_er_machine_details_inside).getVisibility());
        assertEquals(View.VISIBLE, withoutDownPay.findViewById(R.id.layout_er_machine_details_other).getVisibility());

        ErMachineDetailsActivity onRequest = open("12");
        // Machine 12 has no price and shows the price-on-request text. It also hides its whole
        // picture area.
        assertEquals("面议", text(onRequest, R.id.tv_er_machine_details_price));
        assertEquals(View.GONE, onRequest.findViewById(R.id.layout_er_machine_details_all).getVisibility());

        // Built directly instead of through open(), because for an unknown id the name never fills
        // and open() would wait in vain.
        ErMachineDetailsActivity gone = Robolectric.buildActivity(ErMachineDetailsActivity.class,
                new Intent().putExtra("mid", "99").putExtra("name", "二手机械详情")).setup().get();
        waitFor(() -> shows(gone.findViewById(R.id.loadDataLayout), "加载失败"));
    }

    @Test
    public void bookingNeedsEveryFieldAndBothBookingAndCollectingNeedALogin() {
        // Without a login, the collect tap only toasts, and the label stays unchanged.
        ErMachineDetailsActivity activity = open("10");
        assertEquals("收藏", text(activity, R.id.tv_er_machine_details_care));
        activity.findViewById(R.id.tv_er_machine_details_care).performClick();
        waitForToast("请先登录");
        assertEquals("收藏", text(activity, R.id.tv_er_machine_details_care));

        activity.findViewById(R.id.tv_er_machine_details_date).performClick();
        // The fields are checked in order: name, then phone, then time. A time of a single space
        // counts as empty.
        book("", "13800000001", "明天上午");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        book("张师傅", "", "明天上午");
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        Dialog dialog = book("张师傅", "13800000001", " ");
        assertEquals("请输入看车时间", ShadowToast.getTextOfLatestToast());
        // Valid fields still need a login, so the dialog stays open until cancel closes it.
        book("张师傅", "13800000001", "明天上午");
        waitForToast("请先登录");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_yuyue_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
