/*
 * Shows the videos returned by a server list request in a grid and opens the video detail screen
 * when one is tapped. onCreateView inflates and wires the layout only once, caching it in a field,
 * and starts the first fetch; the reload listener reruns the same fetch. getVideoList posts
 * through AsynHttpRequest, which hands the DATA array to the success callback. The callback turns
 * each element into a VideoCollectResponse inside the list the adapter shares. The load layout
 * shows the outcome: loading, success, server failure or network error.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterVideoCollection;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.VideoCollectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and
     * notifyDataSetChanged makes the grid show it; assigning a new list would leave the adapter on
     * the old one.
     */
    private List<VideoCollectResponse> videosList;
    private AdapterVideoCollection adapterVideoCollection;
    private GridView gridView;
    private View view;
    private LoadDataLayout loadDataLayout;
    /**
     * When true, each fetch first switches the load layout to its loading state; the result states
     * are set whether or not this is true.
     */
    private boolean  showLoadDataLayout=true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and fetched only the first time; later calls, such as when the
        // fragment returns from the back stack, reuse the cached view without refetching.
        if(null==view){
            view= inflater.inflate(R.layout.fragment_g2_e, null);
            initView(view);
            getVideoList();
        }
        return view;
    }

    private void initView(View view) {
        gridView=(GridView)view.findViewById(R.id.gv_g2_e);
        // The list is created before the adapter because the adapter receives this reference.
        videosList = new ArrayList<>();
        adapterVideoCollection = new AdapterVideoCollection(activity, videosList);
        gridView.setAdapter(adapterVideoCollection);
        gridView.setOnItemClickListener(this);
        loadDataLayout=(LoadDataLayout)view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int mStatus) {
                getVideoList();
            }
        });
    }


    public void getVideoList(){
        if(showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // 获取视频列表
        Map<String, String> map = new HashMap<>();
        // httpPost adds TIMESTAMP, UID, TOKEN and SIGN to this map in place before it is sent.
        map.put("OP", "1051");
        map.put("TYPE", "1");
        // A null progress dialog means no wait dialog is shown; the fail listener covers server
        // error codes, the last listener covers transport errors.
        AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int size = result.length();
                            // Clearing first makes a reload replace the grid rather than append:
                            // three items, then a reload returning two, leaves two.
                            videosList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonItem = result.getJSONObject(i);
                                VideoCollectResponse videosResponse = new Gson().fromJson(
                                        jsonItem.toString().trim(), VideoCollectResponse.class);
                                videosList.add(videosResponse);
                            }
                            adapterVideoCollection.notifyDataSetChanged();
                            // Setting the empty view only after a successful load keeps the empty
                            // placeholder hidden while the first request is still pending.
                            gridView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            // A parse failure only logs the stack trace; the status has already
                            // been set to SUCCESS.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Reached when the server answers with a CODE other than 200.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        // Reached when no usable HTTP response arrived or the server returned an
                        // HTTP error status.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is expected to return the VideoCollectResponse at this position; its ID is
        // passed to the detail screen as the "videoId" extra.
        VideoCollectResponse videoCollectResponse=(VideoCollectResponse)parent.getItemAtPosition(position);
        Intent intent=new Intent(activity,VideoDetailsActivity.class);
        intent.putExtra("videoId",videoCollectResponse.ID);
        startActivity(intent);
    }


}
