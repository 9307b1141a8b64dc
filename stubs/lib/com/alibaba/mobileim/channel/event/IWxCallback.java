// Stand-in for the IM cloud service SDK's IWxCallback, which can't be had here.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String message);

    void onProgress(int progress);
}
