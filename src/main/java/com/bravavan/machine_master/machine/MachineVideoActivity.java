/*
 * Shows a grid of machine videos under a fixed title, backed by a list that nothing in this class
 * adds to. The refresh and load-more callbacks only reset or advance the page counter, clear the
 * overlay flag and pd, and issue no request. No view here is registered to call them, and tapping
 * a grid item does nothing.
 */
package com.bravavan.machine_master.machine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterVideo;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.response.VideoResponse;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 机械视频
 */
public class MachineVideoActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private GridView gridView;

    private List<VideoResponse.Video> list;
    private AdapterVideo adapterVideo;

    private int begin = 1;//请求的页数
    private boolean showLoadDataLayout = true;//是否显示加载状态
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_machine_video);
        initView();
    }

    public void initView() {
        setTitles("机械名称视频");
        gridView = (GridView) findViewById(R.id.gv_machine_video);
        list = new ArrayList<>();
        adapterVideo = new AdapterVideo(this, list);
        gridView.setAdapter(adapterVideo);
        gridView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
    }

    /**
     * onRefresh sets begin back to 1 and onLoadMore increments it, e.g. 1 → 2; nothing in this
     * class reads begin afterwards.
     */
    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        begin++;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
