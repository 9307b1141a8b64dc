/*
 * Shows one of three fixed string lists (sex, identity or sort order) in a dialog and reports the
 * tapped label with its index to a listener. The constructor's flag picks the option array, and
 * findViewsInit checks the flag again to pick the title. onItemClick passes the position as text:
 * tapping the third sort entry, 价格最高, sends "2".
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterSexIndentify;

// 选择性别身份
public class SelectSexIdentifyDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private Context context;

	private ListView listView;

	private TextView tvTitle;

	/**
	 * Array order fixes the position handed to the listener, so reordering or inserting entries
	 * changes the index that callers receive.
	 */
	private String[] sexArray = { "男", "女" };
	private String[] identifyArray = { "机手", "机主", "机械师", "工程师" };
	private String[] sortArray = { "默认", "价格最低", "价格最高", "小时数", "出厂年限", "看车最多", "最近更新" };

	/**
	 * Refers to one of the arrays above, not to a copy of it.
	 */
	private String[] options;

	private String flag;

	private OnSkusClickListener onSkusClickListener;

	public interface OnSkusClickListener
	{
		/**
		 * position is the zero-based row index converted to a decimal string, not an int.
		 */
		public abstract void onClick(String label, String position);
	}

	public void setOnSkusClickListener(OnSkusClickListener onSkusClickListener)
	{
		this.onSkusClickListener = onSkusClickListener;
	}

	private AdapterSexIndentify adapterSexIndentify;

	/**
	 * flag picks both the option array and the title. It must be "sex", "identify" or "sort". Any
	 * other value leaves options null and the title text unchanged.
	 */
	public SelectSexIdentifyDialog(Context context, String flag)
	{
		super(context, R.style.ShareDialog);
		this.context = context;
		this.flag = flag;
		if ("sex".equals(flag))
		{
			this.options = sexArray;
		}
		else if ("identify".equals(flag))
		{
			this.options = identifyArray;
		}
		else if ("sort".equals(flag))
		{
			this.options = sortArray;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		findViewsInit();
	}

	private void findViewsInit()
	{
		tvTitle = (TextView) findViewById(R.id.tv_dialog_list_title);
		// Repeats the constructor's flag test, so adding a new flag needs a branch here and in the
		// constructor.
		if ("sex".equals(flag))
		{
			tvTitle.setText("请选择性别");
		}
		else if ("identify".equals(flag))
		{
			tvTitle.setText("请选择身份");
		}
		else if ("sort".equals(flag))
		{
			tvTitle.setText("请选择排序方式");
		}

		listView = (ListView) findViewById(R.id.lv_dialog_list_data);
		adapterSexIndentify = new AdapterSexIndentify(context, options);
		listView.setAdapter(adapterSexIndentify);
		listView.setOnItemClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The cast expects the adapter to return the String at that position.
		String label = (String) parent.getItemAtPosition(position);
		// With no listener set, the tap is ignored and the dialog stays open.
		if (onSkusClickListener != null)
		{
			onSkusClickListener.onClick(label, String.valueOf(position));
			dismiss();
		}
	}
}
