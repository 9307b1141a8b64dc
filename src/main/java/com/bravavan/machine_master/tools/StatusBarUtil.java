/*
 * Makes status bar text and icons dark by adding the light-status-bar flag to the window's decor
 * view.
 */
package com.bravavan.machine_master.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 类    名:    StatusBarUtil
 * 功    能:     状态栏深色文字图标（浅色模式），Android 6.0 起有效
 */
public class StatusBarUtil {

    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The flag is ORed in so that the system UI flags already set stay on; below Android
            // 6.0 nothing changes.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
