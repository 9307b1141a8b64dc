/*
 * Builds the profile tab: a header with the signed-in user's avatar, name and signature, and
 * entries that each open another screen or clear the image cache. The inflated view is cached in
 * the view field, so inflation and click wiring happen once per fragment instance. onResume
 * requests the user profile again each time the tab becomes visible. The last successful response
 * is kept in userInfoResponse, and whether it is set decides if a reload shows the loading
 * overlay. Every entry click goes through onClick, with this fragment registered as the listener.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.bravavan.machine_master.view.ShowTipDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的界面
 */

public class NewMineFragment extends BaseFragment {
    /**
     * Root view kept across onCreateView calls, so the fragment hands back the same hierarchy
     * instead of inflating and binding again.
     */
    private View view;
    private LoadDataLayout loadDataLayout;
    private CircularImage ivHead;
    private TextView tvName,tvShort;
    private String[] identifyArray = new String[]{"机手", "机主", "机检师","工程师"};
    /**
     * Last profile received. It is null until the first success, so getUserInfo shows the loading
     * overlay only on the first load.
     */
    private LoginResponse userInfoResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout params are not resolved
            // against container.
            view = inflater.inflate(R.layout.fragment_mine_new_s, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on screens opened from this tab appear when the
        // user comes back.
        getUserInfo();
    }

    private void initView(View view) {
        setStatusBarHeight(view);
        // Each clickable entry, the title menu included, is bound to this fragment's onClick. A
        // new entry id needs both a line here and a branch in onClick.
        view.findViewById(R.id.fl_view_title_menu).setOnClickListener(this);

        ivHead = (CircularImage) view.findViewById(R.id.iv_mine_head);
        tvName = (TextView) view.findViewById(R.id.tv_mine_name);
        tvShort = (TextView) view.findViewById(R.id.tv_mine_short);

        view.findViewById(R.id.ll_mine_head).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_republish).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_comment).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_invitation).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_about).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_service).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collect_post).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collect_machine).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_my_price).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_clear).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo();
            }
        });
    }


    /**
     * Posts a request carrying only OP, maps the response straight into LoginResponse, then fills
     * the header from it.
     */
    protected void getUserInfo() {
        // Once a profile has been shown, later reloads update the header in place without covering
        // it.
        if (userInfoResponse == null) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1004");
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(LoginResponse response, String msg) {
                try {
                    // Stored before the views are filled, so if a view update throws, the next
                    // call still treats the profile as loaded and skips the overlay.
                    userInfoResponse = response;
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // The avatar comes from HEADIMG, and no_banner is passed to Utils.showImage as
                    // the placeholder drawable.
                    Utils.showImage(activity, userInfoResponse.HEADIMG, R.drawable.no_banner, ivHead);
                    // Shows the phone number when Utils.isEmpty reports NICKNAME empty; for
                    // example an empty nickname with a phone set displays the phone.
                    tvName.setText(Utils.isEmpty(userInfoResponse.NICKNAME) ? userInfoResponse.PHONE : userInfoResponse.NICKNAME);
                    tvShort.setText(response.SIGNATURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // A server-reported failure shows the error state and a transport error shows the
                // no-network state; both keep the overlay retry that calls getUserInfo again.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * Asks for confirmation before clearing Glide's caches. The cancel listener is empty, so
     * cancelling leaves both caches alone.
     */
    private void showClearDialog() {
        ShowTipDialog tipDialog = new ShowTipDialog(activity);
        tipDialog.setTitle("提示");
        tipDialog.setMessage("确定要清除缓存吗？");
        tipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        tipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Glide's memory cache is cleared on the main thread, but its disk cache must be
                // cleared off it. So the disk clear runs on a new thread, and the toast is posted
                // back to the UI thread only after that clear returns.
                Glide.get(activity).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(activity).clearDiskCache();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(activity, "清空缓存成功");
                            }
                        });
                    }
                }).start();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the view id picks the destination. An id
        // with no branch here has no further effect in this method.
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.ll_mine_head) {
            startActivity(new Intent(activity, MineDataActivity.class));
        } else if (i == R.id.tv_mine_republish) {
            startActivity(new Intent(activity, MyPostActivity.class));
        } else if (i == R.id.tv_mine_invitation) {
            startActivity(new Intent(activity, InvitationActivity.class));
        } else if (i == R.id.tv_mine_collection) {
            startActivity(new Intent(activity, CollectionActivity.class));
        } else if (i == R.id.tv_mine_feedback) {
            startActivity(new Intent(activity, FeedBackActivity.class));
        } else if (i == R.id.tv_mine_about) {
            // About and service open the same WebActivity and differ only in the "index" extra: 2
            // here, 1 for service.
            startActivity(new Intent(activity, WebActivity.class).putExtra("index", 2));
        } else if (i == R.id.tv_mine_service) {
            startActivity(new Intent(activity, WebActivity.class).putExtra("index",1));
        } else if (i == R.id.fl_view_title_menu) {
            startActivity(new Intent(activity, SetActivity.class));
        } else if (i == R.id.tv_mine_collect_machine) {
            startActivity(new Intent(activity,MyCollectMachineActivity.class));
        } else if (i == R.id.tv_mine_collect_post) {
            startActivity(new Intent(activity, MyCollectActivity.class));
        } else if (i == R.id.tv_mine_comment) {
            startActivity(new Intent(activity,MyCommentActivity.class));
        } else if (i == R.id.tv_mine_my_price) {
            startActivity(new Intent(activity,MyPriceActivity.class));
        } else if (i == R.id.tv_mine_clear) {
            // The clear-cache entry opens a confirmation dialog rather than a new screen.
            showClearDialog();
        }
    }
}
