/*
 * Creates one Volley request queue on the first getInstance call and returns the same holder
 * afterwards. synchronized keeps two threads from building two queues, and the Context passed on
 * later calls is ignored.
 */
package com.bravavan.machine_master.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 类    名:    RequestQueueFactory
 * 功    能:     整个应用共用一个 Volley 请求队列
 */
public class RequestQueueFactory {

    private static RequestQueueFactory instance;
    private RequestQueue requestQueue;

    private RequestQueueFactory(Context context) {
        // 用 Application 的 Context，队列不持有页面
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueFactory getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueFactory(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
