/*
 * Stores and reads the user id, token, push flag, product and video history and login account in
 * one private SharedPreferences file. Each getInstance call builds a new wrapper over that same
 * file, so values written through one wrapper are read by any other. Every setter commits at once.
 * String getters fall back to an empty string, and the push flag falls back to false.
 */
package com.bravavan.machine_master.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavan.machine_master.net.Const;

/**
 * 类    名:    MyPreferences
 * 功    能:     本地偏好设置存取
 */

public class MyPreferences {

    private SharedPreferences preference;
    /**
     * Created once in the constructor and reused by every setter.
     */
    private SharedPreferences.Editor editor;

    /**
     * Private, so instances come only from getInstance.
     */
    private MyPreferences(Context context) {
        preference = context.getSharedPreferences("machine_master_national_data",
                Context.MODE_PRIVATE);
        editor = preference.edit();
    }

    public static MyPreferences getInstance(Context ctx) {
        // Returns a new wrapper on each call; the stored data lives in the shared file, not in the
        // object.
        return new MyPreferences(ctx);
    }

    public void setID(String id) {
        editor.putString(Const.ID, id);
        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();
    }

    public String getID() {
        return preference.getString(Const.ID, "");
    }

    public void setTOKEN(String token) {
        editor.putString(Const.TOKEN, token);
        editor.commit();
    }

    public String getTOKEN() {
        return preference.getString(Const.TOKEN, "");
    }

    public void setBeenPushed(boolean beenPushed) {
        editor.putBoolean(Const.HAS_BEEN_PUSHED, beenPushed);
        editor.commit();
    }

    public boolean getBeenPushed() {
        return preference.getBoolean(Const.HAS_BEEN_PUSHED, false);
    }

    public void setProductHistory(String history) {
        editor.putString(Const.PRODUCT_HISTORY, history);
        editor.commit();
    }

    public String getProductHistory() {
        return preference.getString(Const.PRODUCT_HISTORY, "");
    }

    public void setVideoHistory(String history) {
        editor.putString(Const.VIDEO_HISTORY, history);
        editor.commit();
    }

    public String getVideoHistory() {
        return preference.getString(Const.VIDEO_HISTORY, "");
    }

    public void setLogin_account(String account) {
        editor.putString(Const.LOGIN_ACCOUNT, account);
        editor.commit();
    }

    public String getLogin_account() {
        return preference.getString(Const.LOGIN_ACCOUNT, "");
    }

}
