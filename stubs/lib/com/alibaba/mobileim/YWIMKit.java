// Stand-in for the IM cloud service SDK's YWIMKit, which can't be had here. Login and logout
// always succeed; the conversation list is empty and the chat screen only names the user.
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWIMKit {
    public LoginService getLoginService() {
        return new LoginService();
    }

    public Fragment getConversationFragment() {
        return new ConversationFragment();
    }

    public Intent getChattingActivityIntent(String targetUserId, String targetAppKey) {
        return new Intent().setClassName("com.bravavan.machine_master", ChattingActivity.class.getName())
                .putExtra(ChattingActivity.EXTRA_USER, targetUserId);
    }

    public static class LoginService {
        public void login(YWLoginParam param, IWxCallback callback) {
            callback.onSuccess();
        }

        public void logout(IWxCallback callback) {
            callback.onSuccess();
        }
    }
}
