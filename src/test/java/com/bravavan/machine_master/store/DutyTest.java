/*
 * Robolectric tests of the job screens, run against the backend that BackendTest provides. Most
 * tests log in first, drive views through the shared helpers (type, text, rows, started and the
 * like) and poll with waitFor for anything that depends on the backend. post() fills and submits
 * AddDutyActivity's form and is shared by two tests. The seeded data gives the logged-in user one
 * job, id "1", with three applications; job "2" is not theirs.
 */
package com.bravavan.machine_master.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.bravavan.machine_master.home.VideoCategoryTest.rows;
import static com.bravavan.machine_master.machine.MachineTabTest.all;
import static com.bravavan.machine_master.machine.MachineTabTest.started;
import static com.bravavan.machine_master.machine.MachineTabTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs posted (DutyActivity), posting one (AddDutyActivity), one job's applicants (DutyDealActivity), the talent pool. */
public class DutyTest extends BackendTest {

    /** The form's fields in the order it checks them, with the toast each gives when empty. */
    private static final int[] FIELDS = {R.id.et_add_duty_position, R.id.et_add_duty_wage, R.id.et_add_duty_exper,
            R.id.et_add_duty_need, R.id.et_add_duty_education, R.id.et_add_duty_age, R.id.et_add_duty_sex,
            R.id.et_add_duty_duty, R.id.et_add_duty_request, R.id.et_add_duty_workplace, R.id.et_add_duty_depart,
            R.id.et_add_duty_time};
    /**
     * Index-aligned with FIELDS: TOASTS[i] is expected when FIELDS[i] is the first empty field, so
     * both arrays need the same length and order, and post's values array follows them too.
     */
    private static final String[] TOASTS = {"请输入岗位名称", "请输入工资范围", "请输入工作经验年限", "请输入所需人数",
            "请输入学历要求", "请输入年龄要求", "请输入性别要求", "请输入岗位职责", "请输入岗位要求", "请输入工作地点",
            "请输入部门", "请输入有效时间"};

    /** Fills in and sends the job form; returns once it closed with RESULT_OK. */
    private static void post(Intent intent, String position) {
        // Built from the caller's intent, so post works both with the intent DutyActivity started
        // and with one made by hand.
        AddDutyActivity a = Robolectric.buildActivity(AddDutyActivity.class, intent).setup().get();
        // One value per FIELDS entry, in the same order; the first is the caller's position so
        // that posted jobs can be told apart in the list.
        String[] values = {position, "6000元", "1年", "3", "初中", "20-50岁", "不限", "开吊车", "持证", "南京", "包吃 包住", "2025-12-31"};
        for (int i = 0; i < FIELDS.length; i++) type(a, FIELDS[i], values[i]);
        a.findViewById(R.id.btn_add_duty_submit).performClick();
        // The form finishes only after the backend answers, so the test waits for that before
        // reading the result code.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void postedJobJoinsMyJobs() {
        login();
        DutyActivity jobs = Robolectric.buildActivity(DutyActivity.class).setup().get();
        ListView list = jobs.findViewById(R.id.xlv_msg_list);
        // The seeded user starts with one job.
        waitFor(() -> rows(list) == 1);
        // Positions start at 1 because position 0 is the list's header row, as the 1 + n + 1
        // counts in StoreTest show.
        assertEquals("高中/3年以上", text(list, 1, R.id.tv_adapter_duty_education));
        assertEquals("投递情况：3", text(list, 1, R.id.tv_adapter_duty_deliver));

        jobs.findViewById(R.id.fl_view_title_menu).performClick();
        // The intent the title menu started is taken here, run separately by post(), and handed
        // back to DutyActivity below as its result.
        Intent form = shadowOf(jobs).getNextStartedActivity();
        post(form, "塔吊司机");
        waitForToast("发布成功");
        // Robolectric does not pass results between activities by itself, so the form's RESULT_OK
        // is delivered by hand; the test expects DutyActivity to reload on it, which is how a
        // second row appears.
        shadowOf(jobs).receiveResult(form, Activity.RESULT_OK, null);
        waitFor(() -> rows(list) == 2);
        // The new job is expected at the top, ahead of the seeded one, with no applications yet.
        assertEquals("塔吊司机", text(list, 1, R.id.tv_adapter_duty_position));
        assertEquals("投递情况：0", text(list, 1, R.id.tv_adapter_duty_deliver));

        // Row 2 is now the seeded job, so its detail screen must receive id "1".
        tapRow(list, 2);
        started(jobs, DutyDealActivity.class, "1");
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnJobsLabels() throws Exception {
        // A second job for user 1 with no labels in its data; its row comes first and the seeded
        // job, which has three labels, moves to position 2.
        backend.Server.add("jobs", "{\"UID\":\"1\",\"POSITION\":\"学徒\",\"DEPARTMENT\":\"\",\"CREATETIME\":\"2024-06-01 09:00:00\"}");
        login();
        ListView list = Robolectric.buildActivity(DutyActivity.class).setup().get().findViewById(R.id.xlv_msg_list);
        waitFor(() -> rows(list) == 2);
        // A fresh row for the seeded job, built without a recycled view.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(List.of("包吃住", "五险", "年底双薪"), childTexts(row.findViewById(R.id.lbl_adapter_duty_label)));
        // The same row is passed back as convertView for the job with no labels; the assertion
        // passes only if the labels left from position 2 are removed.
        assertEquals(List.of(), childTexts(list.getAdapter().getView(1, row, list).findViewById(R.id.lbl_adapter_duty_label)));
    }

    @Test
    public void eachEmptyFieldHasItsToast() {
        login();
        AddDutyActivity a = Robolectric.buildActivity(AddDutyActivity.class).setup().get();
        // Whitespace only: the first click must still report the position as missing, so the form
        // trims the text before it checks.
        type(a, FIELDS[0], "  "); // blank once trimmed
        // Each click reports the first field still empty, and filling it moves the next click on
        // to FIELDS[i + 1]; after the last field is filled the loop ends without another click, so
        // nothing is submitted.
        for (int i = 0; i < FIELDS.length; i++) {
            a.findViewById(R.id.btn_add_duty_submit).performClick();
            assertEquals(TOASTS[i], ShadowToast.getTextOfLatestToast());
            type(a, FIELDS[i], "x");
        }
    }

    @Test
    public void myJobsPageByTen() {
        login();
        Intent form = new Intent(RuntimeEnvironment.getApplication(), AddDutyActivity.class);
        // Ten new jobs plus the seeded one make eleven, one more than the first page holds.
        for (int i = 0; i < 10; i++) post(form, "岗位" + i);
        DutyActivity jobs = Robolectric.buildActivity(DutyActivity.class).setup().get();
        ListView list = jobs.findViewById(R.id.xlv_msg_list);
        waitFor(() -> rows(list) == 10);
        TextView more = footer(list);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page brings only the seeded job, placed last at position 11; a page shorter
        // than ten hides the footer.
        waitFor(() -> rows(list) == 11);
        assertEquals("汽车吊司机", text(list, 11, R.id.tv_adapter_duty_position));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void jobShowsItsApplicantsInTwoTabsAndOpensTheTalentPool() {
        login();
        DutyDealActivity a = Robolectric.buildActivity(DutyDealActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DutyDealActivity.class).putExtra("id", "1")).setup().get();
        waitFor(() -> "投递情况：3".equals(text(a, R.id.tv_duty_details_deliver)));
        assertEquals("高中/3年以上", text(a, R.id.tv_duty_details_education));
        assertEquals(List.of("包吃住", "五险", "年底双薪"), childTexts(a.findViewById(R.id.lbl_duty_details_label)));

        // not yet handled (1045 TYPE 0), then all (TYPE 2)
        waitFor(() -> shownList(a) != null && rows(shownList(a)) == 1);
        // Only one of the three applicants is in the first tab; shownList is read again on each
        // use because the two tabs hold separate lists with one id.
        assertEquals("孙师傅", text(shownList(a), 1, R.id.tv_adapter_people_store_name));
        assertEquals("5年工作经验", text(shownList(a), 1, R.id.tv_adapter_people_store_year));
        assertEquals("擅长：汽车吊吊装", text(shownList(a), 1, R.id.tv_adapter_people_store_gift));
        // The all tab shows the other list, which must hold all three applicants that the count
        // above reports.
        a.findViewById(R.id.rb_duty_details_deal_all).performClick();
        waitFor(() -> shownList(a) != null && rows(shownList(a)) == 3);

        a.findViewById(R.id.fl_view_title_menu).performClick();
        Intent pool = started(a, PeopleStoreActivity.class, null);
        PeopleStoreActivity p = Robolectric.buildActivity(PeopleStoreActivity.class, pool).setup().get();
        // The talent pool opens with no rows.
        assertEquals(0, rows(p.findViewById(R.id.xlv_people_store)));
    }

    @Test
    public void anotherUsersJobFailsToLoad() {
        login();
        // Job "2" is not the logged-in user's, so loading it fails and LoadDataLayout shows its
        // error text in place of the details.
        DutyDealActivity a = Robolectric.buildActivity(DutyDealActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DutyDealActivity.class).putExtra("id", "2")).setup().get();
        waitFor(() -> shows(a.findViewById(R.id.loadDataLayout), "加载失败"));
    }

    /** The applicant list of the tab on show. */
    private static ListView shownList(Activity a) {
        // Both tabs hold a ListView with the id xlv_xl_e_list, so findViewById would give the
        // first one in the tree whichever tab is on show. This walks the whole window and keeps
        // the one that isShown(). It gives null before either list is on screen, which is why
        // callers test for null before counting rows.
        return all(a.getWindow().getDecorView(), ListView.class, new ArrayList<>()).stream()
                .filter(l -> l.getId() == R.id.xlv_xl_e_list && l.isShown()).findFirst().orElse(null);
    }
}
