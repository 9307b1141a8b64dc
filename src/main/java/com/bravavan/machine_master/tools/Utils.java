/*
 * Static helpers shared across screens: toasts and dialogs, dp-to-pixel and screen size, debug
 * logging, runtime permission requests, the request signature, Glide image loading and the
 * end-of-load step for XListView paging. No method keeps state between calls; the only shared
 * values are PAGE_SIZE and the constants in Const that the signature, logging and image helpers
 * read.
 */
package com.bravavan.machine_master.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 类    名:    Utils
 * 功    能:     通用工具（提示、尺寸、日志、签名、图片、分页）
 */
public class Utils {

    /**
     * 每页条数：一页满 PAGE_SIZE 条时才打开加载更多。后台按同一条数分页。
     */
    public static final int PAGE_SIZE = 10;

    private static final String TAG = "machine_master";
    /**
     * Request codes passed to requestPermissions; the result comes back to the activity's
     * onRequestPermissionsResult tagged with them.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private static final int CALL_PERMISSION_REQUEST_CODE = 101;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 gives 22.0 + 0.5 = 22.5, cast to 22;
        // 10 dp gives 28.0, so 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void loge(String msg) {
        // Logging is off unless Const.DEBUG is true.
        if (Const.DEBUG) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 询问框：确定时回调 listener，取消只关闭。
     */
    public static void showAskDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 获取验证码按钮倒计时 60 秒，期间不可点，结束后恢复原文字。
     */
    public static void timerCount(Context context, final TextView tvCode) {
        // The label is saved first so that onFinish can put it back after the countdown texts have
        // replaced it.
        final CharSequence text = tvCode.getText();
        tvCode.setEnabled(false);
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division of the time left, so the label reads "59秒后重新获取" and counts down
                // from there.
                tvCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                tvCode.setText(text);
                tvCode.setEnabled(true);
            }
        }.start();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "" when the package lookup fails, so callers always get a non-null
            // string.
            return "";
        }
    }

    public static void verifyLocationPermissions(Activity activity) {
        // Only the fine location permission is checked, but both the fine and the coarse one are
        // requested.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    public static void verifyCallPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 请求签名：除 SIGN 外的参数按键名排序，拼成 k1=v1&k2=v2...&key=私钥，取 MD5（32 位小写）。
     */
    public static String getSign(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order, so it is case-sensitive: "A" comes before "B", and both come
        // before "a".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if ("SIGN".equals(key)) {
                continue;
            }
            // For {B:"2", A:"1", SIGN:"x"} the string becomes "A=1&B=2&key=" followed by the
            // private key; a null value appears as the text "null".
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        sb.append("key=").append(Const.PRIVATE_KEY);
        return MD5Utils.MD5Encoder(sb.toString());
    }

    /**
     * 加载网络图片；以 "/" 开头的服务器相对路径补上 Const.IMAGE_URL。加载中和失败时显示 res。
     */
    public static void showImage(Context context, String path, int res, ImageView imageView) {
        String url = path;
        if (path != null && path.startsWith("/")) {
            url = Const.IMAGE_URL + path;
        }
        // The application context ties the request to the application's lifecycle instead of a
        // single screen's.
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(res)
                .error(res)
                .into(imageView);
    }

    /**
     * 结束下拉刷新和加载更多；只有请求成功且本页满 PAGE_SIZE 条时才保留加载更多。
     */
    public static void onLoad(boolean success, int size, XListView xListView) {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // A page of exactly PAGE_SIZE rows leaves load-more on: 10 rows keeps it, 7 rows turns it
        // off, and a failed request turns it off whatever the size.
        xListView.setPullLoadEnable(success && size == PAGE_SIZE);
    }
}
