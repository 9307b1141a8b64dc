/*
 * Shows one affair as a read-only page. initView reads the "aid" extra, binds the views and hides
 * or disables the editing controls. getAffairDetails then posts OP 2014 with that id and fills the
 * title, folder, source, share, cycle, reminder, label and content texts, plus two lists: child
 * affairs and talk entries. Tapping a child opens another instance of this same activity for the
 * child's id, so nested affairs stack as separate screens. Several views register this activity as
 * their click listener, and onClick passes each click to the base class.
 */
package com.bravavan.machine_master.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterAffairDetails;
import com.bravavan.machine_master.adapter.AdapterTalk;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.AffairDetailsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFindsAffairDetails extends BaseActivity {
	/**
	 * Text views filled from the response; apart from the title, folder and content, each gets a
	 * fixed Chinese prefix before its value.
	 */
	private TextView title, box, name, share, time, date, label, enclosure, son, content, tvEditTitle, msg_name, msg_test, msg_nubmer, bainJi;
	private ImageView schedule, ivShare, ivTime, ivDate, ivLabel, ivEnclosure;
	private EditText editText, edxt;
	private LinearLayout llShare, llTime, llDate, llLabel, llEnclosure;
	/**
	 * Affair id from the "aid" extra and sent as AFFID. It arrives either from the friend screen
	 * or from a child row of this screen.
	 */
	private String aid;
	private AdapterAffairDetails adapterChild;
	private MyListView myListViewChild, myListViewTalk;
	private AdapterTalk adapterTalk;
	/**
	 * Both lists are shared by reference with their adapters, so rows reach the screen by
	 * appending here and calling notifyDataSetChanged.
	 */
	private List<AffairDetailsResponse.Child> listChild;
	private List<AffairDetailsResponse.Talk> listTalk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_affair_details);
		initView();
		getAffairDetails();
	}

	private void initView() {
		setTitles("事务详情");
		// Must be read before getAffairDetails runs, because the request sends this value;
		// onCreate keeps that order.
		aid = getIntent().getStringExtra("aid");
		myListViewChild = (MyListView) findViewById(R.id.mlv_affair_details);
		schedule = (ImageView) findViewById(R.id.img_ad_schedule);
		schedule.setOnClickListener(this);
		listChild = new ArrayList<AffairDetailsResponse.Child>();
		adapterChild = new AdapterAffairDetails(this, listChild);
		myListViewChild.setAdapter(adapterChild);
		myListViewChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AffairDetailsResponse.Child child = (AffairDetailsResponse.Child) parent.getItemAtPosition(position);
				// The child's id becomes the new screen's "aid", so that screen loads the child's
				// details through the same OP 2014 request.
				startActivity(new Intent(ActivityFindsAffairDetails.this, ActivityFindsAffairDetails.class).putExtra("aid", child.id));
			}
		});
		myListViewTalk = (MyListView) findViewById(R.id.mlv_affair_talk);
		listTalk = new ArrayList<AffairDetailsResponse.Talk>();
		adapterTalk = new AdapterTalk(this, listTalk);
		myListViewTalk.setAdapter(adapterTalk);
		box = (TextView) findViewById(R.id.tv_affair_details_box);
		son = (TextView) findViewById(R.id.tv_affair_details_son);
		son.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_affair_details_edxt1);
		name = (TextView) findViewById(R.id.tv_affair_details_name);
		share = (TextView) findViewById(R.id.tv_affair_details_share);
		time = (TextView) findViewById(R.id.tv_affair_details_time);
		date = (TextView) findViewById(R.id.tv_affair_details_date);
		label = (TextView) findViewById(R.id.tv_affair_details_label);
		enclosure = (TextView) findViewById(R.id.tv_affair_details_enclosure);
		// The enclosure text and its row start hidden, and no code in this class shows them again.
		enclosure.setVisibility(View.GONE);
		content = (TextView) findViewById(R.id.tv_affair_details_test);
		editText = (EditText) findViewById(R.id.et_affair_details_test1);
		msg_name = (TextView) findViewById(R.id.tv_affair_details_msg_name);
		msg_test = (TextView) findViewById(R.id.tv_affair_details_msg_test);
		msg_nubmer = (TextView) findViewById(R.id.tv_affair_details_msg_nubmer);
		edxt = (EditText) findViewById(R.id.et_affair_details);
		box.setOnClickListener(this);
		findViewById(R.id.btn_affair_details_send).setOnClickListener(this);
		tvEditTitle = (TextView) findViewById(R.id.tv_affair_details_edxt2);
		tvEditTitle.setOnClickListener(this);
		llShare = (LinearLayout) findViewById(R.id.ll_affair_details_share);
		llShare.setOnClickListener(this);
		llTime = (LinearLayout) findViewById(R.id.ll_affair_details_time);
		llTime.setOnClickListener(this);
		llDate = (LinearLayout) findViewById(R.id.ll_affair_details_date);
		llDate.setOnClickListener(this);
		llLabel = (LinearLayout) findViewById(R.id.ll_affair_details_label);
		llLabel.setOnClickListener(this);
		ivShare = (ImageView) findViewById(R.id.iv_affair_details_share);
		ivTime = (ImageView) findViewById(R.id.iv_affair_details_time);
		ivDate = (ImageView) findViewById(R.id.iv_affair_details_date);
		ivLabel = (ImageView) findViewById(R.id.iv_affair_details_label);
		ivEnclosure = (ImageView) findViewById(R.id.iv_affair_details_enclosure);
		llEnclosure = (LinearLayout) findViewById(R.id.ll_affair_details_enclosure);
		bainJi = (TextView) findViewById(R.id.tv_affair_details_bainji);
		bainJi.setOnClickListener(this);
		// These hides and the disabled share and time rows keep the page read-only: the edit icons
		// stay hidden and the disabled rows do not perform clicks.
		tvEditTitle.setVisibility(View.GONE);
		ivTime.setVisibility(View.GONE);
		llTime.setEnabled(false);
		llShare.setEnabled(false);
		ivShare.setVisibility(View.GONE);
		bainJi.setVisibility(View.GONE);
		ivDate.setVisibility(View.GONE);
		ivLabel.setVisibility(View.GONE);
		ivEnclosure.setVisibility(View.GONE);
		llEnclosure.setVisibility(View.GONE);
		llEnclosure.setOnClickListener(this);
	}

	/**
	 * "AFFID"	事务id
	 */
	public void getAffairDetails() {
		// The response is parsed into AffairDetailsResponse and handled on one of three paths:
		// success fills the page, a server-reported failure shows its message, and the error
		// listener shows a fixed toast.
		Map<String, String> map = new HashMap<String, String>();
		map.put("AFFID", aid);
		map.put("OP", "2014");
		AsynHttpRequest.httpPost(pd, this, "https://api.machine-master.example:6443/mechanic_api/appuser/doAction.do", map, AffairDetailsResponse.class, new JsonHttpRepSuccessListener<AffairDetailsResponse>() {
			@Override
			public void onRequestSuccess(AffairDetailsResponse obj, String sucMessage) {
				// Any exception while binding, such as addAll on a null list, is caught and only
				// printed. The texts set before it keep their new values and the rest stay as they
				// were.
				try {
					title.setText(obj.title);
					box.setText(obj.foldname);
					name.setText("来自：" + obj.sourcename);
					share.setText("共享：" + obj.sharename);
					time.setText("周期：" + obj.cycle);
					date.setText("提醒：" + obj.remind);
					label.setText("标签：" + obj.label);
					content.setText(obj.content);
					// Rows are appended without clearing, so each successful response adds to what
					// the lists already hold.
					listChild.addAll(obj.chilist);
					adapterChild.notifyDataSetChanged();
					listTalk.addAll(obj.talklist);
					adapterTalk.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String code, String errorMessage) {
				Utils.showToast(ActivityFindsAffairDetails.this, errorMessage);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
				Utils.showToast(ActivityFindsAffairDetails.this, "请求失败或解析数据错误");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// After the base class has handled the click, no view id is acted on in this class.
		v.getId();
	}

}
