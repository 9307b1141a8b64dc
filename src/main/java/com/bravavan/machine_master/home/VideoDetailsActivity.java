/*
 * Loads one video's details from the server by its id, plays the video and shows its title,
 * introduction, comment count and praise and collect states. While the activity exists, instance
 * points at it so the comment and report dialogs can reach its public fields. Praise and collect
 * change the cached videoResponse and the on-screen count only after the server reports success.
 * The result becomes RESULT_OK when one of these succeeds, or when a closed comment dialog leaves
 * a different comment count.
 */
package com.bravavan.machine_master.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.response.VideoDetailsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ShowDiscussDialog;
import com.bravavan.machine_master.view.ShowInputDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频详情
 * Started with extra "videoId". ShowDiscussDialog and ShowInputDialog read instance, videoId,
 * videoResponse and tvDiscuss. RESULT_OK tells VideoMainActivity that a count changed.
 */
public class VideoDetailsActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no details screen is alive;
     * readers must check it.
     */
    public static VideoDetailsActivity instance;
    public String videoId;
    /**
     * Null until the first details request succeeds; praise, collect and the comment dialog's
     * dismiss listener all read it.
     */
    public VideoDetailsResponse videoResponse;
    public TextView tvDiscuss;

    private VideoView videoView;
    private TextView tvTitle, tvContent, tvPraise, tvCollect;
    private LoadDataLayout loadDataLayout;
    private ShowDiscussDialog showDiscussDialog;
    private ShowInputDialog showInputDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_details);
        // initView must run first: it reads videoId from the intent and binds loadDataLayout, and
        // getVideoDetails uses both.
        initView();
        getVideoDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public void initView() {
        setTitles("视频详情");
        videoId = getIntent().getStringExtra("videoId");
        videoView = (VideoView) findViewById(R.id.vv_video_details);
        videoView.setMediaController(new MediaController(this));
        tvTitle = (TextView) findViewById(R.id.tv_video_details_title);
        tvContent = (TextView) findViewById(R.id.tv_video_details_content);
        tvPraise = (TextView) findViewById(R.id.tv_video_details_praise);
        tvCollect = (TextView) findViewById(R.id.tv_video_details_collect);
        tvDiscuss = (TextView) findViewById(R.id.tv_video_details_discuss);
        tvPraise.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        findViewById(R.id.layout_video_details_discuss).setOnClickListener(this);
        findViewById(R.id.tv_video_details_report).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Retry from the load layout calls the same request again, so a failed or offline load can
        // be repeated without reopening the screen.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getVideoDetails();
            }
        });
    }

    public void getVideoDetails() {
        // Shows the loading state before the request, and each outcome replaces it. A valid
        // response sets SUCCESS, a server rejection sets ERROR, and a failure of the request
        // itself sets NO_NETWORK.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1017");
        params.put("VIDEOID", videoId);
        AsynHttpRequest.httpPost(null, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, VideoDetailsResponse.class, new JsonHttpRepSuccessListener<VideoDetailsResponse>() {
            @Override
            public void onRequestSuccess(VideoDetailsResponse response, String msg) {
                // videoResponse is stored before the text and icons are set because showPraise and
                // showCollect read it. Any exception in this block is only printed, and the layout
                // stays in its SUCCESS state.
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    videoResponse = response;
                    tvTitle.setText(response.viDetail.TITLE);
                    tvContent.setText(response.viDetail.INTRODUCTION);
                    tvDiscuss.setText(response.comnum);
                    showPraise();
                    showCollect();
                    // The URL is a server path like the images, so it gets the same host.
                    String url = response.viDetail.URL;
                    // A relative path such as /video/a.mp4 becomes Const.IMAGE_URL followed by
                    // that path; a full URL is used unchanged.
                    if (url.startsWith("/")) {
                        url = Const.IMAGE_URL + url;
                    }
                    videoView.setVideoURI(Uri.parse(url));
                    videoView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    private void showPraise() {
        VideoDetailsResponse.Details details = videoResponse.viDetail;
        showToggle(tvPraise, details.PRAISENUM, details.isparaise, R.drawable.zan_true, R.drawable.zan_false);
    }

    private void showCollect() {
        VideoDetailsResponse.Details details = videoResponse.viDetail;
        showToggle(tvCollect, details.ATTENTIONS, details.iscollect, R.drawable.xsc_true, R.drawable.xsc_false);
    }

    /** Shows a praise or collect count, red with its on icon when flag is "1", else gray. */
    private static void showToggle(TextView tv, int count, String flag, int onIcon, int offIcon) {
        // Any flag other than exactly "1" shows the off state.
        boolean on = flag.equals("1");
        tv.setText(String.valueOf(count));
        tv.setTextColor(Color.parseColor(on ? "#FA4868" : "#999999"));
        tv.setCompoundDrawablesWithIntrinsicBounds(0, on ? onIcon : offIcon, 0, 0);
    }

    /**
     * 点赞/取消赞: MTYPE "1" praises, "0" cancels.
     */
    public void praise() {
        // The new state is the opposite of the cached flag: a flag of "1" sends MTYPE "0" to
        // cancel, and any other value sends "1".
        final boolean isPraise = !videoResponse.viDetail.isparaise.equals("1");
        Map<String, String> param = new HashMap<>();
        param.put("TYPE", "1");
        param.put("MTYPE", isPraise ? "1" : "0");
        param.put("OP", "1061");
        param.put("OBJID", videoId);
        param.put("SOURCE", "0");
        // The cached flag and count change only inside the success callback, so a failed request
        // leaves the display as it was.
        submit(param, new Runnable() {
            @Override
            public void run() {
                VideoDetailsResponse.Details details = videoResponse.viDetail;
                details.isparaise = isPraise ? "1" : "0";
                if (isPraise) {
                    ++details.PRAISENUM;
                } else if (details.PRAISENUM > 0) {
                    --details.PRAISENUM;
                }
                showPraise();
            }
        });
    }

    /**
     * 收藏/取消收藏: COLLECT "1" collects, "0" uncollects.
     */
    public void collect() {
        // Mirrors praise: a cached iscollect of "1" sends COLLECT "0", and anything else sends
        // "1". Unlike praise, no SOURCE field is sent.
        final boolean isCollect = !videoResponse.viDetail.iscollect.equals("1");
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "1");
        map.put("COLLECT", isCollect ? "1" : "0");
        map.put("OP", "1019");
        map.put("OBJID", videoId);
        submit(map, new Runnable() {
            @Override
            public void run() {
                VideoDetailsResponse.Details details = videoResponse.viDetail;
                details.iscollect = isCollect ? "1" : "0";
                if (isCollect) {
                    ++details.ATTENTIONS;
                } else if (details.ATTENTIONS > 0) {
                    // Same floor as praise: a collect count of 0 stays 0 when uncollecting.
                    --details.ATTENTIONS;
                }
                showCollect();
            }
        });
    }

    /**
     * Sends a praise or collect; on success toasts MSG, applies the change and sets RESULT_OK.
     */
    private void submit(Map<String, String> params, final Runnable change) {
        AsynHttpRequest.httpPost(pd, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse response, String msg) {
                try {
                    Utils.showToast(VideoDetailsActivity.this, msg);
                    // Runs the state change before setting RESULT_OK; if change throws, the
                    // exception is printed and the result is left unchanged.
                    change.run();
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(VideoDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(VideoDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    private void showDiscussDialog() {
        // The dialog and its dismiss listener are created once and reused on later taps.
        if (showDiscussDialog == null) {
            showDiscussDialog = new ShowDiscussDialog(this);
            // A comment posted in the dialog changes the count it writes into tvDiscuss.
            showDiscussDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // If the dialog left tvDiscuss showing a value other than the loaded comnum,
                    // the count changed and the caller is told through RESULT_OK; an unchanged
                    // count leaves the result alone.
                    if (!tvDiscuss.getText().toString().equals(videoResponse.comnum)) {
                        setResult(RESULT_OK);
                    }
                }
            });
        }
        showDiscussDialog.show();
    }

    private void showInputDialog() {
        if (showInputDialog == null) {
            // Created once with the title "举报" and reused on later taps.
            showInputDialog = new ShowInputDialog(this, "举报");
        }
        showInputDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first for every click; ids not listed below do nothing
        // more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_video_details_praise:
                praise();
                break;
            case R.id.tv_video_details_collect:
                collect();
                break;
            case R.id.layout_video_details_discuss:
                showDiscussDialog();
                break;
            case R.id.tv_video_details_report:
                showInputDialog();
                break;
        }
    }
}
