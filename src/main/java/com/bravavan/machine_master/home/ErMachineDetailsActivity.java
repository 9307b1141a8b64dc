/*
 * Shows the details of one machine, whose id arrives as the "mid" intent extra. getMachineDetails
 * posts that id and fills the text fields, the image banner and three image grids from the reply;
 * the reload listener repeats that request. The isCare field holds the favourite state: the
 * details reply sets it, care and cancelCare each set it after a successful request, and onClick
 * reads it to pick which of the two to send. Other buttons open a booking dialog, a web page or a
 * confirmation dialog that starts the phone dialer. initView must run before getMachineDetails,
 * since it reads mid and binds every view the callbacks write to.
 */
package com.bravavan.machine_master.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.adapter.AdapterImg;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.ErMachineDetailsResponse;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.GlideImageLoader;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MarqueeText;
import com.bravavan.machine_master.view.MyGridView;
import com.bravavan.machine_master.view.ShowYuyueDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErMachineDetailsActivity extends BaseActivity implements OnBannerListener {
    private Banner banner;
    private MyGridView gridViewOut, gridViewIn, gridViewOther;
    private TextView tvName, tvPrice, tvContact, tvCC, tvHour, tvFB, tvContent, tvTimes, tvCare;
    private MarqueeText tvDD;
    private AdapterImg adapterOut, adapterIn, adapterOther;
    private String mid;
    /**
     * Created on first use by showYuyueDialog and then reused for every later tap.
     */
    private ShowYuyueDialog yuyueDialog;
    /**
     * Starts as "0", so a tap before the details arrive sends the favourite request; any value
     * other than "0" sends the cancel request instead.
     */
    private String isCare = "0";
    private LoadDataLayout loadDataLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_er_machine_details);
        // Runs first so that mid and the views are set before the request and its callbacks use
        // them.
        initView();
        getMachineDetails();
    }

    public void initView() {
        setTitles(getIntent().getStringExtra("name"));
        // The same id is sent as MACHINEID for the details, as OBJID for both favourite requests,
        // and is given to the booking dialog.
        mid=getIntent().getStringExtra("mid");
        banner = (Banner) findViewById(R.id.b_er_machine_details_banner);
        tvName = (TextView) findViewById(R.id.tv_er_machine_details_name);
        tvPrice = (TextView) findViewById(R.id.tv_er_machine_details_price);
        tvContact = (TextView) findViewById(R.id.tv_er_machine_details_contact);
        tvCC = (TextView) findViewById(R.id.tv_er_machine_details_cc);
        tvHour = (TextView) findViewById(R.id.tv_er_machine_details_hour);
        tvFB = (TextView) findViewById(R.id.tv_er_machine_details_fb);
        tvDD = (MarqueeText) findViewById(R.id.tv_er_machine_details_dd);
        tvTimes = (TextView) findViewById(R.id.tv_er_machine_details_times);
        tvContent = (TextView) findViewById(R.id.tv_er_machine_details_content);
        gridViewOut = (MyGridView) findViewById(R.id.mgv_er_machine_details_outside);
        gridViewIn = (MyGridView) findViewById(R.id.mgv_er_machine_details_inside);
        gridViewOther = (MyGridView) findViewById(R.id.mgv_er_machine_details_other);
        tvCare = (TextView) findViewById(R.id.tv_er_machine_details_care);
        // All four clickable views route to this activity's onClick, which switches on the view
        // id.
        tvCare.setOnClickListener(this);
        findViewById(R.id.tv_er_machine_details_date).setOnClickListener(this);
        findViewById(R.id.tv_er_machine_details_online).setOnClickListener(this);
        findViewById(R.id.tv_er_machine_details_tel).setOnClickListener(this);
        loadDataLayout=findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMachineDetails();
            }
        });
    }

    /**
     * 机械之家二手设备详情
     */
    public void getMachineDetails() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1053");
        map.put("MACHINEID", mid);
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, ErMachineDetailsResponse.class, new JsonHttpRepSuccessListener<ErMachineDetailsResponse>() {
            @Override
            public void onRequestSuccess(ErMachineDetailsResponse response, String info) {
                // Status 11 is set first, so an exception partway through replaces it with the
                // failure status and its retry.
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    tvName.setText(response.NAME);
                    if (response.PRICETYPE.equals("0")) {//0为标价,1为面议
                        if (!Utils.isEmpty(response.DOWNPAY)&&!response.DOWNPAY.equals("0")) {
                            tvPrice.setText(response.PRICE + "万　首付" + response.DOWNPAY + "万");
                        } else {
                            tvPrice.setText(response.PRICE + "万");
                        }
                    } else if (response.PRICETYPE.equals("1")) {
                        if (!Utils.isEmpty(response.DOWNPAY)&&!response.DOWNPAY.equals("0")) {
                            tvPrice.setText("面议　首付" + response.DOWNPAY + "万");
                        } else {
                            tvPrice.setText("面议");
                        }
                    }
                    tvContact.setText("联系人：" + response.SELLERNAME + "　" + response.SELLERPHONE);
                    tvCC.setText(response.YEARS);
                    tvHour.setText(response.HOURS);
                    tvFB.setText(response.CREATETIME);
                    tvDD.setText(response.ADDRESS);
                    tvContent.setText(response.SELLERSAID);
                    List<String> imgList = new ArrayList<>();
                    // WHOLEIMGS is a comma-separated list of paths; each path is prefixed with the
                    // server's base address to form the banner URLs, so "a.jpg,b.jpg" gives two
                    // banner images.
                    String[] img = response.WHOLEIMGS.split(",");
                    for (int i = 0, size = img.length; i < size; i++) {
                        imgList.add("https://service.example:6443"+img[i]);
                    }
                    // Banner images load through GlideImageLoader, and taps go to OnBannerClick
                    // below.
                    banner.setImages(imgList).setImageLoader(new GlideImageLoader()).setOnBannerListener(ErMachineDetailsActivity.this).start();
                    // Taking the server's value keeps the next tap on the favourite view sending
                    // the request that matches the current state.
                    isCare = response.iscollect;
                    //设置是否收藏
                    tvCare.setCompoundDrawablesWithIntrinsicBounds(0, response.iscollect.equals("1") ? R.drawable.news_care_true : R.drawable.news_care, 0, 0);
                    tvCare.setText(response.iscollect.equals("1") ? "已收藏" : "收藏");
                    tvCare.setTextColor(Color.parseColor(response.iscollect.equals("1") ? "#FA4868" : "#000000"));
                    // With all three image fields empty, the whole image block is hidden.
                    // Otherwise each empty field hides only its own section, and each non-empty
                    // one gives its raw comma-split paths, without the base prefix the banner
                    // adds, to an AdapterImg in its grid.
                    if (Utils.isEmpty(response.WHOLEIMGS) && Utils.isEmpty(response.PARTIMGS) && Utils.isEmpty(response.OTHERIMGS)) {
                        findViewById(R.id.layout_er_machine_details_all).setVisibility(View.GONE);
                    } else {
                        if (Utils.isEmpty(response.WHOLEIMGS)) {
                            findViewById(R.id.layout_er_machine_details_outside).setVisibility(View.GONE);
                        } else {
                            adapterOut = new AdapterImg(ErMachineDetailsActivity.this, response.WHOLEIMGS.split(","));
                            gridViewOut.setAdapter(adapterOut);
                        }
                        if (Utils.isEmpty(response.PARTIMGS)) {
                            findViewById(R.id.layout_er_machine_details_inside).setVisibility(View.GONE);
                        } else {
                            adapterIn = new AdapterImg(ErMachineDetailsActivity.this, response.PARTIMGS.split(","));
                            gridViewIn.setAdapter(adapterIn);
                        }
                        if (Utils.isEmpty(response.OTHERIMGS)) {
                            findViewById(R.id.layout_er_machine_details_other).setVisibility(View.GONE);
                        } else {
                            adapterOther = new AdapterImg(ErMachineDetailsActivity.this, response.OTHERIMGS.split(","));
                            gridViewOther.setAdapter(adapterOther);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Anything that throws after the success status was set, such as a missing
                    // field, switches the view to the failure status with its retry.
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {

                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {

                // Timeouts and HTTP errors are treated alike; the details of the error are not
                // examined.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * 机械之家二手设备收藏接口
     */
    public void care() {
        // COLLECT "1" with the shared OP, TYPE and OBJID marks the item as favourited; cancelCare
        // sends the same parameters with COLLECT "0".
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "2");
        map.put("COLLECT", "1");
        map.put("OP", "1019");
        map.put("OBJID", mid);
        AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse response, String info) {
                try {
                    // The message the server returned with the success is shown as given.
                    Utils.showToast(ErMachineDetailsActivity.this, info);
                    // isCare and the favourite view change only after the server confirms, so a
                    // failed request leaves both as they were.
                    isCare = "1";
                    tvCare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.news_care_true, 0, 0);
                    tvCare.setText("已收藏");
                    tvCare.setTextColor(Color.parseColor("#FA4868"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                // The server's own error message is shown, and the favourite state stays
                // unchanged.
                Utils.showToast(ErMachineDetailsActivity.this, errorMsg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // A transport failure gets a fixed message, since the reply body is not read.
                Utils.showToast(ErMachineDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 机械之家二手设备取消收藏接口
     */
    public void cancelCare() {
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "2");
        map.put("COLLECT", "0");
        map.put("OP", "1019");
        map.put("OBJID", mid);
        AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse response, String info) {
                try {
                    Utils.showToast(ErMachineDetailsActivity.this, info);
                    // Undoes exactly what care sets, returning the favourite view to its plain
                    // icon, text and black colour.
                    isCare = "0";
                    tvCare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.news_care, 0, 0);
                    tvCare.setText("收藏");
                    tvCare.setTextColor(Color.parseColor("#000000"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                Utils.showToast(ErMachineDetailsActivity.this, errorMsg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(ErMachineDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    public void callPhone(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    private void showYuyueDialog() {
        if (yuyueDialog == null) {
            yuyueDialog = new ShowYuyueDialog(this, mid);
            yuyueDialog.getWindow();
        }
        yuyueDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_er_machine_details_date://预约查看
                showYuyueDialog();
                break;
            case R.id.tv_er_machine_details_care://收藏
                // The request is chosen from the last confirmed state, and care or cancelCare
                // updates isCare only once the server answers with success.
                if (isCare.equals("0")) {
                    care();
                } else {
                    cancelCare();
                }
                break;
            case R.id.tv_er_machine_details_online://在线咨询
                startActivity(new Intent(this, WebActivity.class).putExtra("index", 1));
                break;
            case R.id.tv_er_machine_details_tel://电话咨询
                // The fixed number is dialled only from the dialog's click listener, after the
                // user confirms.
                Utils.showAskDialog(this, "确定要拨打示例公司咨询电话吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhone("01234567890");
                    }
                });
                break;
        }
    }

    /**
     * Required by OnBannerListener; taps on banner images take no action.
     */
    @Override
    public void OnBannerClick(int position) {

    }
}
