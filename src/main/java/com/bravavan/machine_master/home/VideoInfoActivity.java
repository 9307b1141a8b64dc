/*
 * Shows one video category passed in through the launching Intent, with its title and introduction
 * at the top and a grid of that category's videos loaded from the server. onCreate runs initView
 * before getVideoList because the request reads videoType and drives loadDataLayout, and initView
 * sets both. While the request runs, the load layout moves through its loading, success, error and
 * no-network states. Its reload action repeats the same request. Tapping a grid item opens the
 * details screen for that video.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterVideo;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.VideoResponse;
import com.bravavan.machine_master.response.VideoTypeResponse;
import com.bravavan.machine_master.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener {

    private MyGridView mgvVideoInfo;
    private AdapterVideo adapterVideo;
    /**
     * Backing list shared with adapterVideo. It is changed in place and the adapter is then
     * notified, so the grid always shows this same list object.
     */
    private List<VideoResponse.Video> list;
    /**
     * Category read from the "videoClass" extra. Its ID selects the videos, and its TITLE and
     * INTRODUCTION fill the header.
     */
    private VideoTypeResponse videoType;
    /**
     * Page number sent as PAGE. While it is 1, a successful response replaces the list instead of
     * appending to it.
     */
    private int begin = 1;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_info);
        initView();
        getVideoList();
    }

    public void initView() {
        // The launching Intent must carry a VideoTypeResponse under "videoClass", because the
        // header, the request and the reload all read its fields.
        videoType = (VideoTypeResponse) getIntent().getSerializableExtra("videoClass");
        setTitles(videoType.TITLE);
        TextView tvVideoInfoContent = (TextView) findViewById(R.id.tv_video_info_content);
        tvVideoInfoContent.setText(videoType.INTRODUCTION);

        mgvVideoInfo = (MyGridView) findViewById(R.id.mgv_video_info);
        list = new ArrayList<>();
        adapterVideo = new AdapterVideo(this, list);
        mgvVideoInfo.setAdapter(adapterVideo);
        mgvVideoInfo.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload sends the same request again with the current page and type, so after an error or
        // no-network state the grid can be filled without leaving the screen.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getVideoList();
            }
        });
    }

    public void getVideoList() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1016");
        params.put("PAGE", String.valueOf(begin));
        params.put("TYPEID", videoType.ID);
        AsynHttpRequest.httpPost(null, this, "https://app.example:6443/mechanic_api/appuser/doAction.do",
                params, VideoResponse.class, new
                JsonHttpRepSuccessListener<VideoResponse>() {
                    @Override
                    public void onRequestSuccess(VideoResponse response, String msg) {
                        // 11: success
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // With begin at 1, a second successful load, such as one after a reload,
                        // clears the earlier items first. Without this, the same page would appear
                        // twice in the grid.
                        if (begin == 1) {
                            list.clear();
                        }
                        list.addAll(response.videoList);
                        adapterVideo.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                        // The server answered but reported failure, which is shown as ERROR.
                        // Transport failures go to the separate onError below.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isAccessedServer, int stateCode, byte[] content,
                                        Map<String, String> headers) {
                        // The request did not complete normally, so the layout shows its
                        // no-network state, which offers the reload action.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Raises the shared Const.needWhiteBar flag before the details screen starts.
        Const.needWhiteBar = true;
        // Reads the tapped item from the adapter and passes only its ID, as "videoId", to the
        // details screen.
        VideoResponse.Video video = (VideoResponse.Video) parent.getItemAtPosition(position);
        startActivity(new Intent(this,VideoDetailsActivity.class).putExtra("videoId",video.ID));
    }

}
