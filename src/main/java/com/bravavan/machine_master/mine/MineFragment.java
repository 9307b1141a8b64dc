/*
 * Shows a summary of the user's profile and sends its entries to other screens. The view is
 * inflated once and kept, while onResume refetches the profile with the same OP 1004 request on
 * every resume, so edits made in MineDataActivity appear on return. The last response is kept in
 * userInfoResponse, which also decides whether a refetch shows the loading state.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.LoginResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment {
    private View view;
    private CircularImage ivHead;
    private TextView tvName, tvSex, tvShort;
    private LoadDataLayout loadDataLayout;
    /**
     * Null until the first successful fetch. Once it is set, later refreshes skip the LOADING
     * state and keep the current content visible while they run.
     */
    private LoginResponse userInfoResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field, so a recreated fragment view reuses the same
        // tree and initView runs only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mine, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so that the summary reflects any profile edits made while the
        // fragment was hidden.
        getUserInfo();
    }

    private void initView(View view) {
        setTitles(view, "我的");
        setRightIcon(view, R.drawable.set3x);
        ivHead = (CircularImage) view.findViewById(R.id.iv_mine_head);
        tvName = (TextView) view.findViewById(R.id.tv_mine_name);
        tvSex = (TextView) view.findViewById(R.id.tv_mine_sex);
        tvShort = (TextView) view.findViewById(R.id.tv_mine_short);
        // The back button of the shared title layout is hidden on this screen.
        view.findViewById(R.id.tv_view_title_back).setVisibility(View.GONE);
        view.findViewById(R.id.ll_mine_head).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_invitation).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_about).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_service).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo();
            }
        });
    }

    /**
     * 获取用户信息
     */
    protected void getUserInfo() {
        if(userInfoResponse == null)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        param.put("OP", "1004");
        AsynHttpRequest.httpPost(null, activity, "https://server.example:6443/mechanic_api/appuser/doAction.do", param,
                LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                    @Override
                    public void onRequestSuccess(LoginResponse response, String msg) {
                        try {
                            // Stored before the views are filled, so later refreshes skip LOADING
                            // even if filling throws.
                            userInfoResponse = response;
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            Utils.showImage(activity, userInfoResponse.HEADIMG, R.drawable.no_banner, ivHead);
                            // Falls back to the phone number when no nickname is set.
                            tvName.setText(Utils.isEmpty(userInfoResponse.NICKNAME) ? userInfoResponse.PHONE : userInfoResponse.NICKNAME);
                            // Only "0" maps to the first label; any other SEX value shows the
                            // second.
                            tvSex.setText(response.SEX.equals("0") ? "男" : "女");
                            tvShort.setText(response.SIGNATURE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        // Switches to ERROR even when earlier content is already shown, so a
                        // failed refresh replaces the visible profile.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title-bar menu opens the settings screen.
            case R.id.fl_view_title_menu:
                startActivity(new Intent(activity, SetActivity.class));
                break;
            case R.id.ll_mine_head:
                startActivity(new Intent(activity, MineDataActivity.class));
                break;
            case R.id.tv_mine_collection:
                startActivity(new Intent(activity, CollectionActivity.class));
                break;
            case R.id.tv_mine_invitation:
                startActivity(new Intent(activity, InvitationActivity.class));
                break;
            case R.id.tv_mine_about:
                // This entry and the service entry open the same WebActivity, distinguished only
                // by the index extra (2 here, 1 there).
                startActivity(new Intent(activity, WebActivity.class).putExtra("index", 2));
                break;
            case R.id.tv_mine_feedback:
                startActivity(new Intent(activity, FeedBackActivity.class));
                break;
            case R.id.tv_mine_service:
                startActivity(new Intent(activity, WebActivity.class).putExtra("index", 1));
                break;
        }
    }
}
