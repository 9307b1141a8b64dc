/*
 * Shows a machine's images in three grids, filled from one POST request that sends the machine id
 * taken from the "id" argument. On first view creation it fetches the details, and on success
 * builds a new AdapterImg for each of the WHOLEIMGS, PARTIMGS and OTHERIMGS fields. The
 * LoadDataLayout shows the loading, success, error and no-network states, and its reload sends the
 * same request again.
 */
package com.bravavan.machine_master.machine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterImg;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineListResponse;
import com.bravavan.machine_master.view.MyGridView;

import java.util.HashMap;
import java.util.Map;

public class ImageFragment extends BaseFragment {
    /**
     * Cached so that inflation and the first request happen once per fragment instance.
     */
    private View view;
    private String mid;// 机械ID

    private MyGridView gridViewOut;// 轮廓图
    private MyGridView gridViewIn;// 部分图
    private MyGridView gridViewOther;// 其它图

    /**
     * All three adapters are replaced with new instances on each successful response rather than
     * updated.
     */
    private AdapterImg adapterOut;// 轮廓图
    private AdapterImg adapterIn;// 部分图
    private AdapterImg adapterOther;// 其他图

    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflate.inflate(R.layout.fragment_image, null);
            initView(view);
            getMachineDetails();
        }
        return view;
    }

    private void initView(View v) {
        // MachineDetailsActivity sets the "id" argument when it creates this fragment; the value
        // is sent as MACHINEID.
        mid = getArguments().getString("id");

        gridViewOut= (MyGridView) v.findViewById(R.id.mgv_image_outside);// 轮廓图
        gridViewIn=(MyGridView) v.findViewById(R.id.mgv_image_inside);// 部分图
        gridViewOther=(MyGridView) v.findViewById(R.id.mgv_image_other);// 其它图

        loadDataLayout= (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMachineDetails();
            }
        });
    }

    /***
     * 请求数据：获取机械详情
     */
    public void getMachineDetails() {
        // Uses the same OP value and response type as DescribeFragment.getMachineDetails, so the
        // two tabs each fetch the same record on their own.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);// 加载中
        Map<String, String> parames = new HashMap<>();
        parames.put("OP", "1030");
        parames.put("MACHINEID", mid);

        AsynHttpRequest.httpPost(null, activity, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", parames,
                MachineListResponse.MachineList.class, new JsonHttpRepSuccessListener<MachineListResponse.MachineList>() {
                    @Override
                    public void onRequestSuccess(MachineListResponse.MachineList response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);// 成功
                            // All three splits run before any grid is set. A null field on any of
                            // them throws, and then none of the grids change and the failure shows
                            // with its retry. Each field is a comma-separated path list; an empty
                            // one yields a single empty entry.
                            adapterOut=new AdapterImg(activity,response.WHOLEIMGS.split(","));
                            adapterIn=new AdapterImg(activity,response.PARTIMGS.split(","));
                            adapterOther=new AdapterImg(activity,response.OTHERIMGS.split(","));
                            // Setting a new adapter replaces whatever a previous load showed in
                            // each grid.
                            gridViewOut.setAdapter(adapterOut);//轮廓图
                            gridViewIn.setAdapter(adapterIn);//部分图
                            gridViewOther.setAdapter(adapterOther);//其它图
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
                        // A failure reported by the server shows the error state with its retry;
                        // transport errors in onError show the no-network state instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }
}
