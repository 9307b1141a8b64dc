/*
 * Sends form POST requests through a shared Volley queue and turns the JSON reply into typed
 * callbacks. httpPost signs the caller's map and queues a MyStringRequest tagged with a new UUID.
 * It returns that tag so killRequest can cancel the request. In each reply, CODE chooses between
 * onRequestSuccess with the DATA value and onRequestFail; code -2 may also trigger logout.
 * Transport errors and replies that fail to parse go to the given failure listener, or to
 * DefaultHttpRepErrorListener when it is null. logout signs out of the IM kit and, on success,
 * clears stored credentials and restarts at MainActivity.
 */
package com.bravavan.machine_master.net;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.tools.MyPreferences;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MyDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 异步http请求接口
 */
public class AsynHttpRequest {

    /**
     * Controls only whether stack traces are printed in the two error paths; it does not affect
     * request logging.
     */
    public static boolean DEBUG = true;

    /**
     * 发送http POST请求，响应按json解析
     *
     * 注意：在调用成功或者失败的回调里，类似setText操作，这层可以肯定view存在，直接操作Ui。
     * 但是N层之后，或者其他异步操作之后，需要类似 post(new Runnable() 来确认Ui存在
     * 大量判读view存在，会使代码很不简洁
     * @param progressDialog 显示等待框
     * @param context 上下文
     * @param url url地址
     * @param reqBean 参数bean
     * @param classz   JsonHttpRepLiatener 对应的泛型Class
     * @param listener 成功回调
     * @param errorListener 失败回调，为null时使用默认处理
     * @return 随机生成的UUID
     */
    @SuppressWarnings("unchecked")
    public static <T> String httpPost(final MyDialog progressDialog, final Context context, String url,
                                      final Map<String, String> reqBean, Class<T> classz,
                                      final JsonHttpRepSuccessListener<T> listener,
                                      final  JsonHttpRepFailListener errorListener) {
        // The dialog is shown only if one is passed and it is not already visible, so several
        // requests can share one dialog.
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            // Seconds since the epoch, truncated by integer division: 12,345 ms becomes "12".
            reqBean.put("TIMESTAMP", String.valueOf(System.currentTimeMillis()/1000));
            reqBean.put("UID", MyPreferences.getInstance(context).getID());
            reqBean.put("TOKEN", MyPreferences.getInstance(context).getTOKEN());
            // SIGN is computed last so that it covers the TIMESTAMP, UID and TOKEN just added; if
            // any step throws, the error is only logged and the request is still sent with
            // whatever fields were set.
            reqBean.put("SIGN", Utils.getSign(reqBean));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 日志中不输出TOKEN
        Map<String, String> logParams = new HashMap<String, String>(reqBean);
        // The copy keeps TOKEN out of the log without removing it from reqBean, which getParams
        // sends.
        logParams.remove("TOKEN");
        Utils.loge("REQUEST->" + url + "-----" + logParams.toString());

        // All requests share the queue kept by RequestQueueFactory for this context.
        RequestQueue requestQueue = RequestQueueFactory.getInstance(context).getRequestQueue();

        final MyStringRequest request = new MyStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        // The dialog is dismissed before parsing so it closes even if parsing or a
                        // listener throws.
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Utils.loge(reqBean.get("OP")+"RESPONSE->" + responseStr);

                        try {
                            JSONObject responseObj = new JSONObject(responseStr.trim());
                            Object dataObject = null;
                            // DATA is re-read from its string form so it can hold any JSON value:
                            // an object gives a JSONObject, [1,2] gives a JSONArray, 5 gives an
                            // Integer; without DATA the whole envelope is treated as the data.
                            if(responseObj.has("DATA")) {
                                JSONTokener jsonTokener = new JSONTokener(responseObj.optString("DATA"));
                                dataObject = jsonTokener.nextValue();
                            } else {
                                dataObject = responseObj;
                            }

                            // optString yields an empty string for a missing CODE, which is not
                            // "200" and so goes to onRequestFail.
                            String code = responseObj.optString("CODE");
                            String msg = responseObj.optString("MSG");

                            // With a null listener the reply is dropped, including the -2 logout
                            // check nested inside.
                            if (listener != null) {
                                if ("200".equals(code)) {

                                        // A DATA value of null arrives here as JSONObject.NULL,
                                        // and the listener gets a null body.
                                        if (dataObject == null || dataObject == JSONObject.NULL) {
                                            listener.onRequestSuccess(null, msg);
                                        } else if (dataObject instanceof JSONObject) {
                                            Gson gson = new Gson();
                                            // Only the object branch converts with Gson into
                                            // classz; the others cast to T unchecked, so the
                                            // caller must choose T to match the DATA shape.
                                            // VideoCollectionFragment passes JSONArray.class and
                                            // reaches the array branch. Any exception thrown
                                            // inside a listener lands in the catch below.
                                            listener.onRequestSuccess(gson.fromJson(dataObject.toString().trim(), classz), msg);

                                        } else if (dataObject instanceof JSONArray) {
                                            JSONArray dataArray = (JSONArray) dataObject;
                                            listener.onRequestSuccess((T) dataArray, msg);

                                        } else if (dataObject instanceof String) {
                                            String string = (String) dataObject;
                                            listener.onRequestSuccess((T) string, msg);
                                        } else if (dataObject instanceof Integer) {
                                            Integer i = (Integer) dataObject;
                                            listener.onRequestSuccess((T) i, msg);
                                        } else {
                                            // a boolean, long or decimal DATA
                                            listener.onRequestSuccess((T) dataObject, msg);
                                        }


                                } else {
                                    // The listener is told of the failure before any logout
                                    // starts.
                                    listener.onRequestFail(code, msg);

                                    if("-2".equals(code)){    // 被踢
                                        // The stored pushed flag, which logout's success path
                                        // sets, prevents repeated logouts when several requests
                                        // receive -2.
                                        if(!MyPreferences.getInstance(context).getBeenPushed()){
                                            logout(context);

                                        }
                                    }
                                }
                            }
                        } catch(Exception parseError){
                            if (DEBUG) {
                                parseError.printStackTrace();
                            }
                            // A body that fails to parse is reported as status 200 with isTimeOut
                            // false and the raw body bytes, to the default handling when no error
                            // listener is given.
                            (null != errorListener ? errorListener : new DefaultHttpRepErrorListener(context))
                                    .onError(false, 200, responseStr.trim().getBytes(), null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (DEBUG) {
                    error.printStackTrace();
                }
                if (null != errorListener) {
                    // A networkResponse means the server replied with an HTTP error, so its
                    // status, body and headers are passed on; without one no response arrived,
                    // which is reported as isTimeOut true and status -1.
                    if(null != error.networkResponse) {
                        errorListener.onError(false,
                                error.networkResponse.statusCode,
                                error.networkResponse.data,
                                error.networkResponse.headers);
                    } else {
                        errorListener.onError(true, -1, null, null);
                    }
                } else {
                    // 无处理则使用默认处理
                    JsonHttpRepFailListener defaultListener = new DefaultHttpRepErrorListener(context);
                    // Same mapping as above, sent to a toast-only listener.
                    if(null != error.networkResponse) {
                        defaultListener.onError(false,
                                error.networkResponse.statusCode,
                                error.networkResponse.data,
                                error.networkResponse.headers);
                    } else {
                        defaultListener.onError(true, -1, null, null);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body, so the fields added above are
                // what the server receives.
                return reqBean;
            }
        };

        // A random UUID tag lets killRequest cancel exactly this request.
        final String retTag = getUUID();
        request.setTag(retTag);

        // A 30 second timeout with zero retries; the backoff multiplier 2 only matters when
        // retries are allowed.
        requestQueue.add(request).setRetryPolicy(
                // 30s超时，不重试
                new DefaultRetryPolicy(30 * 1000, 0, 2));

        return retTag;
    }
    /**
     * Creates the shared IM kit lazily from the stored login account and APP_KEY if no earlier
     * code has set it. On success it clears ID and TOKEN, starts MainActivity, marks the session
     * as pushed and exits the app. On error it only shows a toast and keeps the credentials.
     */
    public static void logout(final Context context){
        if(Const.mIMKit==null)
            Const.mIMKit = YWAPI.getIMKitInstance(MyPreferences.getInstance(context).getLogin_account(), Const.APP_KEY);

        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                MyPreferences.getInstance(context).setID("");
                MyPreferences.getInstance(context).setTOKEN("");
                context.startActivity(new Intent(context, MainActivity.class));
                MyPreferences.getInstance(context).setBeenPushed(true);
                App.getInstance().exit();
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int code, String message) {
                Utils.showToast(context,context.getResources().getString(R.string.set5));
            }
        };
        Const.mIMKit.getLoginService().logout(callback);
    }

    /**
     * 杀请求
     * @param context 上下文
     * @param tag 请求tag
     */
    public static void killRequest(Context context, String tag) {
        // Cancels every queued request with this tag; with the UUID tags from httpPost that is a
        // single request, and Volley delivers no callbacks for a cancelled request.
        RequestQueueFactory.getInstance(context).getRequestQueue().cancelAll(tag);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
