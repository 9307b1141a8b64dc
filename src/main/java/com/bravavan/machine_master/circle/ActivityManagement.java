/*
 * Lets the user move one friend to another group or delete them. onCreate loads the group list (OP
 * 2010) into list. Tapping the group text shows a single-choice dialog built from that list, and
 * picking an entry posts OP 2011 with the chosen group id and the friend id from the "id" extra.
 * The delete button posts OP 2012 with the same friend id and closes the screen on success. Both
 * successful changes set RESULT_OK, which the friend details screen uses to finish itself.
 */
package com.bravavan.machine_master.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.FindsDetails;
import com.bravavan.machine_master.response.ManagementFinds;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityManagement extends BaseActivity {
	private TextView tvGroup;
	private Button btnDelete;
	private AlertDialog groupDialog;
	/**
	 * Groups in the order the server returned them; dialog item positions index straight into this
	 * list.
	 */
	private List<ManagementFinds> list;
	/**
	 * Id of the group last picked in the dialog; changeGroup receives the same value as its
	 * argument.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activityt_friends_management);
		initView();
		getGroupList();
	}

	private void initView() {
		setTitles("好友管理");
		list = new ArrayList<>();
		btnDelete = (Button) findViewById(R.id.btn_management);
		tvGroup = (TextView) findViewById(R.id.tv_finds_fenzhu);
		tvGroup.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

	}

	/**
	 * 分组列表
	 */
	public void showGroupDialog()
	{
		// The dialog is built once from the list, and again after the groups have loaded.
		if (groupDialog == null) {
			// If the groups have not loaded yet, size is 0 and the dialog has no items. That
			// dialog stays cached until a successful load resets groupDialog to null.
			int size = list.size();
			final String[] items = new String[size];
			final String[] itemsID = new String[size];
			for (int i = 0; i < size; i++) {
				ManagementFinds managementFinds = list.get(i);
				items[i] = managementFinds.groupname;
				itemsID[i] = managementFinds.id;
			}
			// The two arrays are parallel; with groups A (id 7) and B (id 9), tapping which = 1
			// shows B and sends 9. Item 0 starts checked, and tapping any row, that one included,
			// sends the change at once and closes the dialog.
			groupDialog = new AlertDialog.Builder(this).setTitle("请选择好友分组").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tvGroup.setText(items[which]);
					id = itemsID[which];
					changeGroup(itemsID[which]);
					dialog.dismiss();

				}
			}).create();
		}
		groupDialog.show();
	}

	/**
	 * 用了JSONArray解析
	 */
	public void getGroupList() {
		// The request sends only its OP.
		HashMap<String, String> map = new HashMap<>();
		map.put("OP", "2010");
		AsynHttpRequest.httpPost(pd, this, "https://api.machine-master.example:6443/mechanic_api/appuser/doAction.do", map,
				JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String sucMessage) {
						try {
							int len = obj.length();
							JSONObject dataObject;
							list.clear();
							// Dropping the cached dialog makes the next showGroupDialog rebuild
							// its items from the fresh list.
							groupDialog = null;
							for (int i = 0; i < len; i++) {

								// Each array element is turned back into JSON text and mapped by
								// Gson onto ManagementFinds. If one element fails, the loop stops
								// there and the list keeps the groups read before it.
								dataObject = obj.getJSONObject(i);
								ManagementFinds group = new Gson().fromJson(dataObject.toString().trim(), ManagementFinds.class);
								list.add(group);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String code, String errorMessage) {
						Utils.showToast(ActivityManagement.this, errorMessage);
					}
				},
				new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						Utils.showToast(ActivityManagement.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * 修改好友分组
	 */
	public void changeGroup(String id) {
		Map<String, String> map = new HashMap<String, String>();
		// FRIENDID comes from the launching intent's "id" extra, not from any field of this class.
		map.put("GROUPID", id);
		map.put("FRIENDID", getIntent().getStringExtra("id"));
		map.put("OP", "2011");
		AsynHttpRequest.httpPost(pd, this, "https://api.machine-master.example:6443/mechanic_api/appuser/doAction.do", map,
				FindsDetails.class, new JsonHttpRepSuccessListener<FindsDetails>() {
					@Override
					public void onRequestSuccess(FindsDetails obj, String sucMessage) {
						// This screen stays open after a change; the OK result reaches the caller
						// whenever the screen is later closed.
						setResult(RESULT_OK);
						Utils.showToast(ActivityManagement.this,"修改成功");
					}

					@Override
					public void onRequestFail(String code, String errorMessage) {
						Utils.showToast(ActivityManagement.this, errorMessage);
					}
				},
				new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						Utils.showToast(ActivityManagement.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * "FRIENDID"	好友的id
	 */
	public void DeleteFinds() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("FRIENDID", getIntent().getStringExtra("id"));
		map.put("OP", "2012");
		AsynHttpRequest.httpPost(pd, this, "https://api.machine-master.example:6443/mechanic_api/appuser/doAction.do", map,
				FindsDetails.class, new JsonHttpRepSuccessListener<FindsDetails>() {
					@Override
					public void onRequestSuccess(FindsDetails obj, String sucMessage) {
						// The result is set before finish, so the caller receives RESULT_OK and
						// closes as well.
						setResult(RESULT_OK);
						Utils.showToast(ActivityManagement.this, "删除成功");
						ActivityManagement.this.finish();
					}

					@Override
					public void onRequestFail(String code, String errorMessage) {
						Utils.showToast(ActivityManagement.this, errorMessage);
					}
				},
				new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						Utils.showToast(ActivityManagement.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_management: // 删除好友
				// Deletion is sent straight away, with no confirmation step.
				DeleteFinds();
				break;
			case R.id.tv_finds_fenzhu: // 分组
				showGroupDialog();
				break;
			default:
				break;
		}
	}

}
