/*
 * Renders comments on a video, each row showing an avatar, nickname, text, time, a praise counter
 * and the comment's nested replies, and lets the user toggle praise on a comment. getView binds a
 * row and wires its clicks. Tapping the praise counter calls praise or cancelPraise depending on
 * the comment's isparaise flag; each sends a POST and, on success, updates the comment model and
 * the row. Taps on the comment or on one of its replies go to an optional OnSkusClickListener set
 * by the owner.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.response.VideoDetailsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDiscussDialog extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	public List<VideoDetailsResponse.Commet> commentList;
	/**
	 * This listener is optional; when it is unset, taps on comments and replies do nothing.
	 */
	private OnSkusClickListener onSkusClickListener;

	public void setOnSkusClickListener(OnSkusClickListener onSkusClickListener) {
		this.onSkusClickListener = onSkusClickListener;
	}

	public interface OnSkusClickListener {
		/**
		 * Receives the name and uid of the person tapped and the id of the top-level comment the
		 * reply belongs to.
		 */
		void onClick(String name, String uid, String id);
	}

	public AdapterDiscussDialog(Context context, List<VideoDetailsResponse.Commet> commentList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public VideoDetailsResponse.Commet getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_discuss_dialog, null);
			holder = new ViewHolder();
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_discuss_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_discuss_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_discuss_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_discuss_time);
			holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_adapter_discuss_count);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.layout_adapter_discuss_next);
			holder.layoutRes = (LinearLayout) convertView.findViewById(R.id.llayout_adapter_discuss_res);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoDetailsResponse.Commet discuss = getItem(position);
		// Records which comment this row now shows; the praise callbacks compare against it by
		// reference before touching the views.
		holder.discuss = discuss;
		Utils.showImage(context, discuss.HEADIMG, R.drawable.no_banner, holder.ivHead);
		holder.tvName.setText(discuss.NICKNAME);
		holder.tvContent.setText(discuss.CONTENT);
		holder.tvTime.setText(discuss.CREATETIME);
		holder.tvPraise.setText(String.valueOf(discuss.PRAISENUM));
		// An isparaise value of "1" means the user has praised this comment; any other value is
		// drawn as not praised, with the grey icon and #999999 text.
		holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(0, discuss.isparaise.equals("1") ?
				R.drawable.zan_true : R.drawable.zan_false, 0, 0);
		holder.tvPraise.setTextColor(Color.parseColor(discuss.isparaise.equals("1") ?
				"#FA4868" : "#999999"));
		holder.tvPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time, not at bind time, so a second tap after a
				// successful praise sends a cancel.
				if (discuss.isparaise.equals("1")) {
					cancelPraise(discuss, holder);
				} else {
					praise(discuss, holder);
				}
			}
		});
		int count = discuss.chilist.size();
		// Replies left over from the view's previous comment are cleared before one TextView is
		// added per reply of this comment.
		holder.linearLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			TextView view = (TextView) inflater.inflate(R.layout.view_next_text, null);
			final VideoDetailsResponse.CommetTo commetTo = discuss.chilist.get(i);
			// Without both a target name and a target uid, the reply shows as "NICKNAME：CONTENT";
			// otherwise it shows as "NICKNAME回复TONAME：CONTENT", so Alice replying to Bob reads
			// "Alice回复Bob：…".
			if (Utils.isEmpty(commetTo.TONAME) && Utils.isEmpty(commetTo.TOUID)) {
				view.setText(commetTo.NICKNAME + "：" + commetTo.CONTENT);
			} else {
				view.setText(commetTo.NICKNAME + "回复" + commetTo.TONAME + "：" + commetTo.CONTENT);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onSkusClickListener != null) {
						// The reply author's name and uid go out with the parent comment's ID, so
						// answering a reply stays in the same thread.
						onSkusClickListener.onClick(commetTo.NICKNAME, commetTo.UID, discuss.ID);
					}
				}
			});
			holder.linearLayout.addView(view);
		}
		holder.layoutRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSkusClickListener != null)
					onSkusClickListener.onClick(discuss.NICKNAME, discuss.UID, discuss.ID);
			}
		});
		return convertView;
	}

	/**
	 * 点赞
	 */
	public void praise(final VideoDetailsResponse.Commet discuss, final ViewHolder holder) {
		// praise and cancelPraise post the same parameters except MTYPE, which is "1" here and "0"
		// in cancelPraise; the target is the comment's OBJID.
		Map<String, String> param = new HashMap<>();
		param.put("TYPE", "0");
		param.put("MTYPE", "1");
		param.put("OP", "1061");
		param.put("OBJID", discuss.OBJID);
		param.put("SOURCE", "0");
		AsynHttpRequest.httpPost(null, context, "https://sp.example:6443/mechanic_api/appuser/doAction.do", param,
				SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
					@Override
					public void onRequestSuccess(SubmitResponse response, String resStr) {
						try {
							// The response text is toasted first. Any exception from the update
							// below is caught and printed, so the callback does not throw.
							Utils.showToast(context, resStr);
							// The local model and the row are updated only after the server
							// reports success; the row only while it still shows this comment.
							discuss.isparaise = "1";
							// The count goes up by one locally without refetching; for example, 4
							// becomes 5.
							++discuss.PRAISENUM;
							if (holder.discuss == discuss) {
								holder.tvPraise.setText(String.valueOf(discuss.PRAISENUM));
								holder.tvPraise.setTextColor(Color.parseColor("#FA4868"));
								holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zan_true, 0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// onRequestFail toasts the error description, and onError (failed request or
					// unparseable data) toasts a fixed message; neither changes the model.
					@Override
					public void onRequestFail(String errorCode, String errorDesc) {
						Utils.showToast(context, errorDesc);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						Utils.showToast(context, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * 取消赞
	 */
	public void cancelPraise(final VideoDetailsResponse.Commet discuss, final ViewHolder holder) {
		Map<String, String> param = new HashMap<>();
		param.put("TYPE", "0");
		param.put("MTYPE", "0");
		param.put("OP", "1061");
		param.put("OBJID", discuss.OBJID);
		param.put("SOURCE", "0");
		AsynHttpRequest.httpPost(null, context, "https://sp.example:6443/mechanic_api/appuser/doAction.do", param,
				SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
					@Override
					public void onRequestSuccess(SubmitResponse response, String resStr) {
						try {
							Utils.showToast(context, resStr);
							discuss.isparaise = "0";
							// The count is decremented only when it is above zero, so a stale
							// count of 0 stays 0 instead of going to -1.
							if (discuss.PRAISENUM > 0) {
								--discuss.PRAISENUM;
							}
							// As in praise, the row is redrawn only if it still shows this
							// comment; otherwise the next bind reads the updated model.
							if (holder.discuss == discuss) {
								holder.tvPraise.setTextColor(Color.parseColor("#999999"));
								holder.tvPraise.setText(String.valueOf(discuss.PRAISENUM));
								holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zan_false, 0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String errorCode, String errorDesc) {
						Utils.showToast(context, errorDesc);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						Utils.showToast(context, "请求失败或解析数据错误");
					}
				});
	}

	class ViewHolder {
		CircularImage ivHead;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		TextView tvPraise;
		LinearLayout linearLayout;
		LinearLayout layoutRes;
		VideoDetailsResponse.Commet discuss;
	}
}
