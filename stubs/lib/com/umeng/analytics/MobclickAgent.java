package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's page analytics (com.umeng.analytics.MobclickAgent). The served packages
 * (analytics 8.0.0 with common 9.3.8) don't match each other and throw on the first call here, so the
 * base classes' page events go nowhere.
 */
public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
