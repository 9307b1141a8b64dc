/*
 * Hosts five bottom tabs, each a fragment created on first use in one container, and on start runs
 * a version check that can download and install a new package. A radio group drives tab switching:
 * onCheckedChanged records the tapped tab in Const.lastClick and the tab actually shown in
 * Const.lastIndex. The last two tabs need a stored user ID and send users without one to
 * LoginActivity; onActivityResult then uses both indices to pick the tab to show. The update path
 * runs checkVersion, showUpdateDialog, downApk and a completion receiver, with Const.isDownloading
 * shared so only one download is pending.
 */
package com.bravavan.machine_master.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;
import com.bravavan.machine_master.circle.CircleFragment;
import com.bravavan.machine_master.home.HomeFragment;
import com.bravavan.machine_master.machine.NewMachineFragment;
import com.bravavan.machine_master.mine.NewMineFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.post.NewPostFragment;
import com.bravavan.machine_master.response.VersionResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ShowTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy.
     */
    public static MainActivity instance;
    /**
     * Each tab fragment stays null until its tab is first shown; after that the same instance is
     * reused and only hidden or shown.
     */
    private HomeFragment        homeFragment;
    private NewMachineFragment  machineFragment;
    private NewPostFragment     postFragment;
    private CircleFragment      circleFragment;
    private NewMineFragment     mineFragment;
    public  RadioGroup radioGroup;
    /**
     * Radio buttons in tab order, so an index from Const.lastIndex (0 for home through 4 for mine)
     * maps straight to the button to check.
     */
    private List<RadioButton> rbList;
    /**
     * Time of the last back press that showed the exit toast; starting at zero makes the first
     * press always count as the first of a pair.
     */
    private long exitTime = 0;

    /**
     * The body is empty and the superclass is not called, so nothing, fragment state included, is
     * written into outState.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * initView needs the content view set first; the version check runs after the tabs are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        initView();
        checkVersion();
    }

    private void initView() {
        initHomeFragment();
        Utils.verifyLocationPermissions(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(this);

        // The home button is checked after the listener is attached, which fires onCheckedChanged,
        // sets both indices to 0 and shows home again in a second transaction.
        rbList = new ArrayList<>();
        ((RadioButton) findViewById(R.id.rb_main_home)).setChecked(true);
        rbList.add(((RadioButton) findViewById(R.id.rb_main_home)));
        rbList.add(((RadioButton) findViewById(R.id.rb_main_machine)));
        rbList.add(((RadioButton) findViewById(R.id.rb_main_post)));
        rbList.add(((RadioButton) findViewById(R.id.rb_main_circle)));
        rbList.add(((RadioButton) findViewById(R.id.rb_main_mine)));

        // When the stored pushed flag is set, login opens at once and its result comes back
        // through onActivityResult.
        if (preferences.getBeenPushed()){
            goLogin();
        }
    }

    /**
     * Same pattern as the other four init methods: add the fragment to fl_main only once, hide
     * every fragment created so far, then show the target in the same transaction, where the later
     * show overrides the hide on it.
     */
    private void initHomeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == homeFragment) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.fl_main, homeFragment);
        }
        hideFragment(transaction);
        transaction.show(homeFragment);
        transaction.commit();
    }

    private void initMachineFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == machineFragment) {
            machineFragment = new NewMachineFragment();
            transaction.add(R.id.fl_main, machineFragment);
        }
        hideFragment(transaction);
        transaction.show(machineFragment);
        transaction.commit();
    }

    private void initPostFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == postFragment) {
            postFragment = new NewPostFragment();
            transaction.add(R.id.fl_main, postFragment);
        }
        hideFragment(transaction);
        transaction.show(postFragment);
        transaction.commit();
    }

    private void initCircleFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == circleFragment) {
            circleFragment = new CircleFragment();
            transaction.add(R.id.fl_main, circleFragment);
        }
        hideFragment(transaction);
        transaction.show(circleFragment);
        transaction.commit();
    }

    private void initMineFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == mineFragment) {
            mineFragment = new NewMineFragment();
            transaction.add(R.id.fl_main, mineFragment);
        }
        hideFragment(transaction);
        transaction.show(mineFragment);
        transaction.commit();
    }

    /**
     * Tabs never opened are skipped because their fields are still null and were never added.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (null != homeFragment) {
            transaction.hide(homeFragment);
        }
        if (null != machineFragment) {
            transaction.hide(machineFragment);
        }
        if (null != postFragment) {
            transaction.hide(postFragment);
        }
        if (null != circleFragment) {
            transaction.hide(circleFragment);
        }
        if (null != mineFragment) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * Request code 0 is not checked on return; onActivityResult treats every result the same way.
     */
    private void goLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    /**
     * Runs after login closes, whether or not it succeeded. With a user ID, the tapped tab becomes
     * the shown one; without one, lastIndex still holds the earlier tab, so the radio group is
     * pulled back to it. Example: on home (lastIndex 0) the user taps mine (lastClick 4) and
     * leaves login without an ID, so rbList.get(0) is checked again and home is shown; after a
     * successful login lastIndex becomes 4 and the mine fragment is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!Utils.isEmpty(preferences.getID())) {
            Const.lastIndex = Const.lastClick;
        }
        RadioButton clickRB = rbList.get(Const.lastIndex);
        // If this button was not already checked, checking it also fires onCheckedChanged, which
        // sets the indices for that tab and runs its init method.
        clickRB.setChecked(true);
        if (Const.lastIndex ==0){
            initHomeFragment();
        }else if (Const.lastIndex ==1){
            initMachineFragment();
        }else if (Const.lastIndex ==2){
            initPostFragment();
        }else if (Const.lastIndex ==3){
            // On this path tabs 3 and 4 are shown only when a user ID is stored.
            if (!Utils.isEmpty(preferences.getID())) {
                initCircleFragment();
            }
        }else if (Const.lastIndex ==4){
            if (!Utils.isEmpty(preferences.getID())) {
                initMineFragment();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // For the circle and mine tabs, lastClick records the tap before login so onActivityResult
        // can switch there afterwards, while lastIndex keeps the previously shown tab until an ID
        // exists.
        switch (checkedId) {
            case R.id.rb_main_home://首页
                Const.lastIndex = 0;
                Const.lastClick = 0;
                initHomeFragment();
                break;
            case R.id.rb_main_machine:
                Const.lastIndex = 1;
                Const.lastClick = 1;
                initMachineFragment();
                break;
            case R.id.rb_main_post:
                Const.lastIndex = 2;
                Const.lastClick = 2;
                initPostFragment();
                break;
            case R.id.rb_main_circle:
                Const.lastClick = 3;
                if (Utils.isEmpty(preferences.getID())) {
                    goLogin();
                }else {
                    Const.lastIndex = 3;
                    initCircleFragment();
                }
                break;
            case R.id.rb_main_mine://我的
                Const.lastClick = 4;
                if (Utils.isEmpty(preferences.getID())) {
                    goLogin();
                } else {
                    Const.lastIndex = 4;
                    initMineFragment();
                }
                break;
        }
    }

    /**
     * Two presses within 2000 ms close the activity. Example: the first press at 10000 ms with
     * exitTime 0 differs by more than 2000, so it shows the toast and stores 10000; a second press
     * at 11500 differs by 1500 and calls finish.
     */
    private void exitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Utils.showToast(this, "再按一次退出机械智联");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void back(View view) {
        exitApp();
    }

    /**
     * Back is consumed here so it never reaches the default handling; only the down action counts,
     * and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts operation 1009 and compares the returned version string with the installed version
     * name by plain equality, so any difference, older or newer, brings up the update dialog. A
     * missing version field throws inside the callback and is only logged.
     */
    protected void checkVersion() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("OP", "1009");
            AsynHttpRequest.httpPost(pd, this, "https://app-server.example:6443/mechanic_api/appuser/doAction.do", params, VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
                @Override
                public void onRequestSuccess(final VersionResponse response, String msg) {
                    try {
                        if (!response.version.equals(Utils.getVersionName(MainActivity.this))) {
                            showUpdateDialog("发现新版本，是否立即更新？", response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A server-side failure shows the server's message; transport or parse errors go
                // to onError below with a fixed message.
                @Override
                public void onRequestFail(String code, String msg) {
                    Utils.showToast(MainActivity.this, msg);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                    Utils.showToast(MainActivity.this, "请求失败或解析数据错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel only closes the dialog; confirm passes the download URL from the version response to
     * downApk.
     */
    private void showUpdateDialog(String message, final VersionResponse response) {
        ShowTipDialog dialog = new ShowTipDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });

        dialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                downApk(response.downloadurl);
            }
        });
        dialog.show();
    }

    /**
     * Shared by downApk, the receiver and onDestroy; downloadId lets the receiver ignore other
     * downloads and lets onDestroy remove this one.
     */
    private File apkFile;
    private long downloadId;
    private DownloadManager downloadManager;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Const.isDownloading stops a second confirm from queueing another download while one is
     * pending; it is cleared when the completion broadcast for this id arrives, or in onDestroy.
     * The request is allowed only over Wi-Fi, so without Wi-Fi it stays queued.
     */
    public void downApk(String downUrl) {
        if (Const.isDownloading) {
            return;
        }
        Const.isDownloading = true;

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("机械智联");
        request.setDescription("正在下载更新文件...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Fixed path under external storage; mkdirs creates the machine_master and apk folders on
        // first use.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "machine_master" + File.separator + "apk";
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        apkFile = new File(folderPath + File.separator + "machine_master.apk");
        // an older package there would make the download go under another name
        apkFile.delete();
        request.setDestinationUri(Uri.fromFile(apkFile));
        downloadId = downloadManager.enqueue(request);
        Utils.showToast(this, "正在下载最新版本，请稍候");
        registerDownloadReceiver(downloadId);
    }

    /**
     * A receiver left from an earlier download is unregistered first, so only one listens at a
     * time.
     */
    private void registerDownloadReceiver(final long downloadId) {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downId == downloadId) {
                    // The flag is cleared before the status check, so a failed download also
                    // allows a new attempt.
                    Const.isDownloading = false;
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    // Installing goes ahead only when the query finds the row and its status is
                    // successful; otherwise the receiver just returns.
                    boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    cursor.close();
                    if (!done) {
                        return;
                    }
                    Intent install = new Intent();
                    install.setAction(Intent.ACTION_VIEW);
                    // From Android 7.0, for apps targeting it, handing a file URI to another app
                    // throws, so the APK is shared through FileProvider with read permission
                    // granted; the authority string must match a provider declared for the app.
                    // Older versions pass the file URI and start a new task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.bravavan.machine_master.provider", apkFile);
                        install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(install);
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * A pending or finished download entry is removed and the receiver unregistered only if
     * downApk ran, since broadcastReceiver is set there; the flag is reset so a new instance can
     * download again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        if (broadcastReceiver != null) {
            downloadManager.remove(downloadId);
            unregisterReceiver(broadcastReceiver);
            Const.isDownloading = false;
        }
    }
}
