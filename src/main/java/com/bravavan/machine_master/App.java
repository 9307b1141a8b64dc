/*
 * Holds the single Application object, reachable through getInstance once onCreate has run. It
 * keeps a list of opened activities that exit finishes together. onCreate also creates the
 * LocationService, and mListener forwards each province and city to the machine list screen while
 * that screen's static reference is set.
 */
package com.bravavan.machine_master;

import android.app.Activity;
import android.app.Application;

import com.bravavan.machine_master.home.ErMachineListActivity;
import com.bravavan.machine_master.tools.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 类    名:    App
 * 功    能:     Application：记录打开的页面以便一起关闭，并持有定位服务
 */
public class App extends Application {

    private static App instance;
    private List<Activity> activityList = new ArrayList<>();

    /**
     * 定位服务，二手机械列表注册 mListener 后启动
     */
    public LocationService locationService;

    /**
     * 定位到省、市后，二手机械列表按该城市加载第一页
     */
    public LocationService.OnLocationListener mListener = new LocationService.OnLocationListener() {
        @Override
        public void onReceiveLocation(String province, String city) {
            // Skips the call while the list screen's static reference is null, so a result that
            // arrives then is dropped.
            if (ErMachineListActivity.instance != null) {
                ErMachineListActivity.instance.setRightStr(true, province, city);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationService = new LocationService(getApplicationContext());
    }

    public static App getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有记录的页面
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing afterwards drops the references, so finished activities are not kept alive by
        // this list; a later addActivity starts a new list.
        activityList.clear();
    }
}
