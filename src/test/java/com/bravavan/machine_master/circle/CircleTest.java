/*
 * Drives the friends circle against the backend replacement's seed data. In it, user 1 has two
 * friends, user 2 in the default group and one more in the second group, and a pending friend
 * request from user 4. Most tests log in, open an activity, and then wait until a list or a text
 * shows the backend's reply, because replies arrive asynchronously. The list helpers build rows
 * straight from the adapters, so rows can be read and clicked without a layout pass. Changes are
 * also checked from the other side: the test logs in as the other user and reopens the details
 * page, which the backend refuses for someone who is not a friend.
 */
package com.bravavan.machine_master.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.ConversationFragment;
import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends circle: the circle tab, adding and answering friends, groups, a friend's details and management. */
public class CircleTest extends BackendTest {

    /** The group rows of the circle tab's friend list, as shown. */
    private static List<String> groups(ExpandableListView list) {
        // Asks the adapter for a fresh header view at each group index and reads its label: the
        // group name followed by its friend count in full-width brackets.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            l.add(text(list.getExpandableListAdapter().getGroupView(i, false, null, list), R.id.tv_data_obj));
        }
        return l;
    }

    /** Types name into the dialog's field and confirms. */
    private static void confirm(String name) {
        // The latest dialog must be an AlertDialog with an edit_text field, as
        // ManageGroupActivity's add and rename dialogs are.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void circleTabShowsConversationsFriendsAndTheMenu() {
        login();
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_main_circle).performClick();
        // The circle fragment's views exist only after the tab click has been handled, so the wait
        // checks for null first.
        waitFor(() -> main.findViewById(R.id.rg_notice) != null && main.findViewById(R.id.rg_notice).isShown());
        // the IM kit's conversation list first
        assertTrue(fragmentView(main, ConversationFragment.class).isShown());

        main.findViewById(R.id.rb_notice_2).performClick();
        // The second radio button switches to the friend list, which loads from the backend; two
        // groups mean it has arrived.
        waitFor(() -> main.findViewById(R.id.elv_data) != null
                && ((ExpandableListView) main.findViewById(R.id.elv_data)).getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListView list = main.findViewById(R.id.elv_data);
        assertEquals(List.of("我的好友 （1）", "同事 （1）"), groups(list));
        TextView badge = main.findViewById(R.id.tv_data_new_num);
        // The badge counts pending friend requests, and the seed has one, from user 4.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // a friend opens the IM kit's chat with them, named by their nickname
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        // Flat positions count group headers plus the children of expanded groups: position 0 was
        // the first header, now expanded, so position 1 is its first child, user 2.
        list.performItemClick(null, 1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("李工", chat.getStringExtra("user")); // the chat target the app gave the kit, in its stand-in's extra

        // the head picture opens the friend's details
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // The head picture starts the details page for a result, with the friend's ID as findsId.
        row.findViewById(R.id.img_ad_im_head).performClick();
        ShadowActivity.IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityDetailsFrinds.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("2", details.intent.getStringExtra("findsId"));

        // the new-request row and the popup's two entries
        main.findViewById(R.id.layout_data_new).performClick();
        assertEquals(NewFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Looked up within CircleFragment's view, so the match is that fragment's title menu.
        View menu = fragmentView(main, CircleFragment.class).findViewById(R.id.fl_view_title_menu);
        menu.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_pop_window_add).performClick();
        assertEquals(AddFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Picking an entry closes the popup, so the menu is opened again for the second entry.
        assertFalse(popup.isShowing());
        menu.performClick();
        popup.getContentView().findViewById(R.id.tv_pop_window_manage).performClick();
        assertEquals(ManageGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void answer(NewFriendsActivity a, int row, int id) {
        ListView list = a.findViewById(R.id.notice_friends);
        // Adapter positions include the list's header views, so the row index is offset by their
        // count.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id).performClick();
    }

    @Test
    public void addAFriendAndAnswerRequests() {
        login();
        AddFriendsActivity add = open(AddFriendsActivity.class, new Intent());
        // Searches by user 4's phone.
        typeAndSearch(add, R.id.et_add_frieds, "13800000004");
        ListView found = add.findViewById(R.id.xlv_details);
        waitFor(() -> found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("赵小龙", text(row, R.id.tv_add_finds_name));
        assertEquals("ID：13800000004", text(row, R.id.tv_add_finds_url));
        row.findViewById(R.id.btn_add_friend).performClick();
        // Confirms the request in the dialog that the add button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("发送好友请求成功");

        // the seed's request from 赵小龙 to the main user, accepted
        NewFriendsActivity requests = open(NewFriendsActivity.class, new Intent());
        ListView list = requests.findViewById(R.id.notice_friends);
        // The request list fills asynchronously; the wait ends once user 4's row is the only one.
        waitFor(() -> rowTexts(list, R.id.tv_laixiren).equals(List.of("赵小龙")));
        answer(requests, 0, R.id.new_listview_jieshou);
        waitForToast("已添加好友");
        // The accepted row leaves the list at once.
        assertEquals(List.of(), rowTexts(list, R.id.tv_laixiren));

        // each is now in the other's friends, and the request the other way is spent
        ActivityDetailsFrinds details = open(ActivityDetailsFrinds.class, new Intent().putExtra("findsId", "4"));
        // User 1 now gets user 4's details, which the backend gives only to friends.
        waitFor(() -> text(details, R.id.tv_details_name).equals("赵小龙"));
        // Logging in as user 4 checks the other side.
        login("13800000004", PASSWORD);
        ActivityDetailsFrinds back = open(ActivityDetailsFrinds.class, new Intent().putExtra("findsId", "1"));
        waitFor(() -> text(back, R.id.tv_details_name).equals("张师傅"));
        NewFriendsActivity none = open(NewFriendsActivity.class, new Intent());
        // The empty view is set once the list has loaded with no rows, which marks the reply's
        // arrival.
        waitFor(() -> ((ListView) none.findViewById(R.id.notice_friends)).getEmptyView() != null);
        assertEquals(List.of(), rowTexts(none.findViewById(R.id.notice_friends), R.id.tv_laixiren));
    }

    private static View groupRow(ManageGroupActivity a, int i) {
        ListView list = a.findViewById(R.id.dragList);
        // Builds a fresh row view at position i, whose clicks reach the adapter's handlers.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> groupNames(ManageGroupActivity a) {
        return rowTexts(a.findViewById(R.id.dragList), R.id.tv_drag_list_name);
    }

    @Test
    public void manageGroups() {
        login();
        ManageGroupActivity a = open(ManageGroupActivity.class, new Intent());
        // The seed's two groups, with the default group first.
        waitFor(() -> groupNames(a).equals(List.of("我的好友", "同事")));

        // manageGroupRl opens the add dialog, and the new group goes last.
        a.findViewById(R.id.manageGroupRl).performClick();
        confirm("项目部");
        waitFor(() -> groupNames(a).equals(List.of("我的好友", "同事", "项目部")));
        // Tapping a name opens the rename dialog for that row.
        groupRow(a, 2).findViewById(R.id.tv_drag_list_name).performClick();
        confirm("项目一部");
        waitFor(() -> groupNames(a).equals(List.of("我的好友", "同事", "项目一部")));
        // Delete removes the group at once, with no confirmation dialog.
        groupRow(a, 2).findViewById(R.id.tv_drag_list_delete).performClick();
        waitFor(() -> groupNames(a).equals(List.of("我的好友", "同事")));
    }

    @Test
    public void friendDetailsAffairsAndManagement() {
        login();
        ActivityDetailsFrinds details = open(ActivityDetailsFrinds.class, new Intent().putExtra("findsId", "2"));
        ListView affairs = details.findViewById(R.id.xlv_details);
        // Waits until both affair rows are listed.
        waitFor(() -> rowTexts(affairs, R.id.tv_ad_details_test).size() == 2);
        assertEquals("李工", text(details, R.id.tv_details_name));
        assertEquals("ID:13800000002", text(details, R.id.tv_details_uid));
        // what 李工 relies on the main user for, then what they share
        assertEquals(List.of("6月底前完成年检和全车保养。", "双机抬吊方案，请李工审核。"), rowTexts(affairs, R.id.tv_ad_details_test));

        // The first affair row sits after the header views.
        affairs.performItemClick(null, affairs.getHeaderViewsCount(), 0);
        ActivityFindsAffairDetails affair = next(details, ActivityFindsAffairDetails.class);
        View v = affair.getWindow().getDecorView();
        // Once the title has loaded, the affair's other fields are in place and are read directly.
        waitFor(() -> text(v, R.id.tv_affair_details_edxt1).equals("25吨汽车吊年度检修"));
        assertEquals("设备维护", text(v, R.id.tv_affair_details_box));
        assertEquals("来自：李工", text(v, R.id.tv_affair_details_name));
        assertEquals("共享：张师傅", text(v, R.id.tv_affair_details_share));
        assertEquals("周期：每年", text(v, R.id.tv_affair_details_time));
        assertEquals("6月底前完成年检和全车保养。", text(v, R.id.tv_affair_details_test));
        ListView children = affair.findViewById(R.id.mlv_affair_details);
        assertEquals(List.of("更换液压油", "检查钢丝绳"), rowTexts(children, R.id.tv_ad_home_folder));
        ListView talks = affair.findViewById(R.id.mlv_affair_talk);
        assertEquals("2", text(talks, 0, R.id.tv_affair_details_msg_nubmer));
        // Position 1 is the second child affair, which opens its own details page.
        children.performItemClick(null, 1, 1);
        ActivityFindsAffairDetails child = next(affair, ActivityFindsAffairDetails.class);
        waitFor(() -> text(child, R.id.tv_affair_details_test).equals("断丝超标要更换。"));

        // 好友管理: move 李工 to 同事, then delete them
        details.findViewById(R.id.fl_view_title_menu).performClick();
        // The title menu starts ActivityManagement for a result, with the friend's ID as id.
        ShadowActivity.IntentForResult manage = shadowOf(details).getNextStartedActivityForResult();
        assertEquals("2", manage.intent.getStringExtra("id"));
        // tapped while the groups still load, the list has none; it lists them once they have come
        ActivityController<ActivityManagement> made = Robolectric.buildActivity(ActivityManagement.class, manage.intent).create();
        ActivityManagement m = made.get();
        m.findViewById(R.id.tv_finds_fenzhu).performClick();
        AlertDialog early = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, early.getListView().getCount());
        early.dismiss();
        // Running the rest of the lifecycle loads the groups; pd closing marks their arrival.
        made.start().resume().visible();
        waitFor(() -> !m.pd.isShowing());
        m.findViewById(R.id.tv_finds_fenzhu).performClick();
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, groups.getListView().getCount());
        // Item 1 is the second group, so the friend moves there and the label shows its name.
        groups.getListView().performItemClick(null, 1, 1);
        waitForToast("修改成功");
        assertEquals("同事", text(m, R.id.tv_finds_fenzhu));
        // Moving the friend keeps the management page open.
        assertFalse(m.isFinishing());

        // Deleting the friend finishes the page with a result; once forwarded, it closes the
        // details page too.
        m.findViewById(R.id.btn_management).performClick();
        waitForToast("删除成功");
        assertTrue(m.isFinishing());
        shadowOf(details).receiveResult(manage.intent, shadowOf(m).getResultCode(), null);
        assertTrue(details.isFinishing());
        // As user 2, user 1 is no longer a friend.
        login("13800000002", PASSWORD);
        open(ActivityDetailsFrinds.class, new Intent().putExtra("findsId", "1"));
        waitForToast("该用户不是您的好友");
    }

    @Test
    public void searchAndRequestRefusals() {
        login();
        AddFriendsActivity add = open(AddFriendsActivity.class, new Intent());
        ListView found = add.findViewById(R.id.xlv_details);
        typeAndSearch(add, R.id.et_add_frieds, "  ");
        // A blank query is refused by the page itself, so no search runs and no empty view is set.
        assertEquals("请输入手机号/ID查询好友", ShadowToast.getTextOfLatestToast());
        assertEquals(null, found.getEmptyView());
        typeAndSearch(add, R.id.et_add_frieds, PHONE); // the caller never finds themself
        // An empty result shows the empty view.
        waitFor(() -> found.getEmptyView() != null);
        assertTrue(found.getEmptyView().isShown());
        typeAndSearch(add, R.id.et_add_frieds, "2"); // by ID
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("李工", text(found, 0, R.id.tv_add_finds_name));
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // User 2 is already a friend, so the request is refused.
        waitForToast("对方已经是您的好友");

        typeAndSearch(add, R.id.et_add_frieds, "赵");
        // A name fragment finds user 4 as the only match.
        waitFor(() -> found.getAdapter().getCount() == 1 && "赵小龙".equals(text(found, 0, R.id.tv_add_finds_name)));
        // The same request is sent twice: the first goes through, and the second is refused as
        // already pending.
        for (String toast : new String[]{"发送好友请求成功", "已发送过好友请求，请等待对方验证"}) {
            found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add_friend).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(toast);
        }
    }

    @Test
    public void refusingDropsTheRequest() {
        login();
        NewFriendsActivity requests = open(NewFriendsActivity.class, new Intent());
        ListView list = requests.findViewById(R.id.notice_friends);
        waitFor(() -> rowTexts(list, R.id.tv_laixiren).size() == 1);
        // Refusing removes the row; a reopened list stays empty, so the backend dropped the
        // request.
        answer(requests, 0, R.id.new_listview_jujue);
        waitForToast("已拒绝");
        assertEquals(List.of(), rowTexts(list, R.id.tv_laixiren));
        NewFriendsActivity again = open(NewFriendsActivity.class, new Intent());
        waitFor(() -> ((ListView) again.findViewById(R.id.notice_friends)).getEmptyView() != null);
        assertEquals(List.of(), rowTexts(again.findViewById(R.id.notice_friends), R.id.tv_laixiren));
        open(ActivityDetailsFrinds.class, new Intent().putExtra("findsId", "4"));
        // A refused request makes no friendship.
        waitForToast("该用户不是您的好友");
    }

    @Test
    public void groupRulesAndWhereFriendsGo() {
        login();
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_main_circle).performClick();
        // The circle fragment's radio buttons exist only after the tab click has been handled.
        waitFor(() -> main.findViewById(R.id.rb_notice_2) != null);
        main.findViewById(R.id.rb_notice_2).performClick();
        waitFor(() -> main.findViewById(R.id.elv_data) != null);
        ExpandableListView friends = main.findViewById(R.id.elv_data);
        waitFor(() -> groups(friends).equals(List.of("我的好友 （1）", "同事 （1）")));

        ManageGroupActivity a = open(ManageGroupActivity.class, new Intent());
        waitFor(() -> groupNames(a).size() == 2);
        a.findViewById(R.id.manageGroupRl).performClick();
        // A blank group name is refused.
        confirm(" ");
        waitForToast("请输入分组名");
        // Row 0 is the default group, which cannot be deleted.
        groupRow(a, 0).findViewById(R.id.tv_drag_list_delete).performClick();
        waitForToast("默认分组不能删除");

        // 李工 moves to 同事, then deleting 同事 moves both its friends to the default group
        ActivityManagement m = open(ActivityManagement.class, new Intent().putExtra("id", "2"));
        // pd closing means the groups have loaded, so the group dialog lists both.
        waitFor(() -> !m.pd.isShowing());
        m.findViewById(R.id.tv_finds_fenzhu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitForToast("修改成功");
        // Switching to the conversations and back reloads the friend list, which then shows user
        // 2's move: counts 0 and 2.
        main.findViewById(R.id.rb_notice).performClick();
        main.findViewById(R.id.rb_notice_2).performClick();
        waitFor(() -> groups(friends).equals(List.of("我的好友 （0）", "同事 （2）")));
        // Deleting the second group moves both its friends to the default group, leaving one group
        // of 2.
        groupRow(a, 1).findViewById(R.id.tv_drag_list_delete).performClick();
        waitFor(() -> groupNames(a).equals(List.of("我的好友")));
        main.findViewById(R.id.rb_notice).performClick();
        main.findViewById(R.id.rb_notice_2).performClick();
        waitFor(() -> groups(friends).equals(List.of("我的好友 （2）")));
    }
}
