/*
 * Fallback failure listener that ignores every error detail and shows a long toast with a fixed
 * message through the context given at construction.
 */
package com.bravavan.machine_master.net;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

public class DefaultHttpRepErrorListener implements JsonHttpRepFailListener {

    private Context mContext;

    public DefaultHttpRepErrorListener(Context context) {
        mContext = context;
    }

    @Override
    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
        Toast.makeText(mContext, "网络不稳定，操作失败", Toast.LENGTH_LONG).show();
    }
}
