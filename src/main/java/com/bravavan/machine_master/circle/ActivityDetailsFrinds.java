/*
 * Shows one friend's profile and a list of their affairs. onCreate builds the views, then
 * getFriendDetails posts OP 2013 with the "findsId" extra. On success it fills the header and
 * replaces the list contents with the relied-on affairs followed by the shared ones. The title
 * menu opens ActivityManagement with the friend id taken from that response, and a row tap opens
 * ActivityFindsAffairDetails for that row's id. When management returns RESULT_OK under request
 * code 0, this screen finishes too, so a deletion there closes both screens.
 */
package com.bravavan.machine_master.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterDetailsFriends;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.FindsDetails;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友详情
 */
public class ActivityDetailsFrinds extends BaseActivity implements AdapterView.OnItemClickListener {
	private XListView xListView;
	private AdapterDetailsFriends adapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and then the
	 * adapter is notified.
	 */
	private List<FindsDetails.Relyaffairlist> list;
	private TextView name, uid;
	private CircularImage image;
	/**
	 * Set only when the details request succeeds; until then it is null, and the management screen
	 * receives no friend id.
	 */
	public  String id;//好友的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_details_frinds);
		initView();
		getFriendDetails();
		// The result is OK from the moment the screen opens, and nothing else here changes it, so
		// the caller gets RESULT_OK when this screen closes.
		setResult(RESULT_OK);
	}

	private void initView() {
		setTitles("好友详情");
		setRightMenu("好友管理");
		xListView = (XListView) findViewById(R.id.xlv_details);
		list = new ArrayList<>();
		name = (TextView) findViewById(R.id.tv_details_name);
		uid = (TextView) findViewById(R.id.tv_details_uid);
		image = (CircularImage) findViewById(R.id.img_details_head);
	    adapter = new AdapterDetailsFriends(this, list);
		xListView.setAdapter(adapter);
		// Both pull gestures are off, so the list only shows the single load made by
		// getFriendDetails.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used to open the management screen in onClick, which sets
		// RESULT_OK after a successful group change or deletion.
		if (requestCode==0 && resultCode==RESULT_OK ){
			finish();}
	}

	public void getFriendDetails() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("FRIENDID",getIntent().getStringExtra("findsId"));
		map.put("OP", "2013");
		AsynHttpRequest.httpPost(pd,this, "https://api.machine-master.example:6443/mechanic_api/appuser/doAction.do", map,
				FindsDetails.class, new JsonHttpRepSuccessListener<FindsDetails>() {

					@Override
					public void onRequestSuccess(FindsDetails obj, String sucMessage) {
						Utils.showImage(ActivityDetailsFrinds.this, obj.friend.headimg, R.drawable.no_pic_fang, image);
						id = obj.friend.id;
						name.setText(obj.friend.nickname);
						uid.setText("ID:" + obj.friend.code);
						list.clear();
						// Relied-on affairs come first, then shared ones; for example, 2 relied
						// and 3 shared give rows 0–1 and 2–4.
						list.addAll(obj.relyaffairlist);
						list.addAll(obj.shareaffairlist);
						// The empty view is attached only after a successful load, so a failed
						// request leaves the list without it.
						xListView.setEmptyView(findViewById(R.id.empty));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onRequestFail(String code, String errorMessage) {
						Utils.showToast(ActivityDetailsFrinds.this, errorMessage);
					}
				},
				new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						Utils.showToast(ActivityDetailsFrinds.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.fl_view_title_menu: // 好友管理

				// The "id" extra is read by ActivityManagement as the FRIENDID of its change and
				// delete requests.
				startActivityForResult(new Intent(this, ActivityManagement.class).putExtra("id", id), 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read back through the adapter and cast to the relied-on affair type; its id
		// becomes the "aid" extra that the details screen loads.
		FindsDetails.Relyaffairlist f= (FindsDetails.Relyaffairlist) parent.getItemAtPosition(position);
		startActivity(new Intent(this, ActivityFindsAffairDetails.class).putExtra("aid",f.id));
	}
}
