/*
 * Settings screen with three actions: change password, check for an update, and log out. Logout
 * goes through a confirmation dialog whose callback signs out of the IM service, clears the stored
 * id and token, opens MainActivity and exits the app. The update check posts a version request
 * and, when the version differs, offers a download through DownloadManager. A broadcast receiver
 * registered for that download's ID checks the finished file's package name and signatures against
 * the installed app before starting the installer. The shared Const.isDownloading flag, the
 * receiver and the download ID tie downApk, listener and onDestroy together.
 */
package com.bravavan.machine_master.mine;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.ForgetActivity;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.VersionResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ShowLogoutDialog;
import com.bravavan.machine_master.view.ShowTipDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SetActivity extends BaseActivity implements ShowLogoutDialog.OnSkusClickListener{
	/**
	 * Assigned in downApk before listener creates a receiver, so it is non-null in onDestroy
	 * whenever broadcastReceiver is.
	 */
	private DownloadManager downloadManager;
	/**
	 * Created on first use and reused for later logout prompts.
	 */
	private ShowLogoutDialog dialog;
	/**
	 * ID of the latest enqueued download; the receiver matches broadcasts against it, and
	 * onDestroy removes it.
	 */
	private long Id;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Target file of the download, kept so the receiver can verify and install the same file.
	 */
	private File apkFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_set);
		initView();
	}

	/*控件实例化*/
	public void initView(){
		setTitles("设置");
		findViewById(R.id.tv_set_version).setOnClickListener(this);
		findViewById(R.id.tv_set_pwd).setOnClickListener(this);
		findViewById(R.id.tv_set_logout).setOnClickListener(this);
	}

	private void showLogoutDialog(){
		if(dialog==null){
			dialog = new ShowLogoutDialog(this,"确定要退出登录吗？");
			dialog.setOnSkusClickListener(this);
			dialog.getWindow();
		}
		dialog.show();
	}

	/**
	 * 退出当前账号
	 */
	public void logout(){
		// The IM kit may not exist yet on this path, so it is built from the stored login account
		// before logging out.
		if (Const.mIMKit==null){
			Const.mIMKit=YWAPI.getIMKitInstance(preferences.getLogin_account(),Const.APP_KEY);
		}
		Const.mIMKit.getLoginService().logout(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Id and token are cleared only after the IM logout succeeds; on error they stay
				// set and only a toast is shown.
				preferences.setID("");
				preferences.setTOKEN("");
				startActivity(new Intent(SetActivity.this,MainActivity.class));
				App.getInstance().exit();
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String message) {
				Utils.showToast(SetActivity.this, SetActivity.this.getResources().getString(R.string.set5));
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_set_pwd://修改密码
			// The clicked row's own text is passed as the "flag" extra to the password screen.
			startActivity(new Intent(this, ForgetActivity.class).putExtra("flag", ((TextView)v).getText().toString()));
			break;
		case R.id.tv_set_version://版本更新
			checkVersion();
			break;
		case R.id.tv_set_logout://退出
			showLogoutDialog();
			break;
		}
	}

	@Override
	public void onClick() {
		logout();
	}
	
	/**
	 * 检查 版本更新
	 */
	protected void checkVersion() {
		try {
			Map<String, String> map = new HashMap<>();
			map.put("OP", "1009"); //查看版本更新
			AsynHttpRequest.httpPost(pd, this, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", map, VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
				@Override
				public void onRequestSuccess(VersionResponse response, String msg) {
					try {
						// A plain string comparison, so any difference offers the update. With a
						// local "1.1.9", a server value of "1.2.0" or "1.1.8" opens the dialog,
						// and only an exact match shows the up-to-date toast. A null version
						// throws and is caught below.
						if (response.version.equals(Utils.getVersionName(SetActivity.this))) {
							Utils.showToast(SetActivity.this, "当前为最新版本");
						}else{
							showUpdateDialog("发现新版本，是否立即更新？",response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onRequestFail(String result_code, String result_msg) {
					Utils.showToast(SetActivity.this, result_msg);
				}
			}, new JsonHttpRepFailListener() {
				@Override
				public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
					Utils.showToast(SetActivity.this, "请求失败或解析数据错误");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
	 * 下载最新版本
	 */
	public void downApk(String url){
		// A shared flag blocks a second enqueue. It is reset when the completion broadcast for
		// this download's ID arrives, or when onDestroy removes the download.
		if (Const.isDownloading)return;

		Const.isDownloading=true;
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// 设置允许使用的网络类型，这里仅允许wifi
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setTitle("机械智联");
		request.setDescription("正在下载更新文件...");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		String url_down = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"machine_master"+File.separator+"apk";
		File file = new File(url_down);
		if (!file.exists()){
			file.mkdirs();
		}
		apkFile = new File(url_down+File.separator+"machine_master.apk");
		// an older package there would make the download go under another name
		apkFile.delete();
		// 设置下载的路径
		request.setDestinationUri(Uri.fromFile(apkFile));
		// Id is overwritten here, so the receiver and onDestroy refer to the latest download.
		Id = downloadManager.enqueue(request);
		Utils.showToast(this, "正在下载最新版本，请稍候");
		listener(Id);
	}

	private void listener(final long Id) {
		// 注册广播接收者，监听下载状态
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Any earlier receiver is unregistered first, so only one receiver listens at a time.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Completion broadcasts for other download IDs are ignored.
				if (myDwonloadID==Id){
					// The flag is cleared before the check, so a failed check still allows a new
					// download.
					Const.isDownloading=false;
					if (!isSignedLikeThisApp(apkFile)) {
						Utils.showToast(SetActivity.this, "更新文件校验失败");
						return;
					}
					Intent install = new Intent();
					install.setAction(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						install.setDataAndType(FileProvider.getUriForFile(SetActivity.this,
								"com.bravavan.machine_master.provider", apkFile),
								"application/vnd.android.package-archive");
					}else {
						install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(install);
				}
			}
		};
		registerReceiver(broadcastReceiver, filter);
	}

	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Returns false when the file cannot be parsed as a package, has another package name,
			// or carries no signatures.
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element in order, so the
			// count and each signature must match; an installed app reporting no signatures also
			// fails.
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			// Any lookup error counts as a failed check, so the installer is not started.
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver exists only after a download was started. Removing the download cancels it
		// if it is still running and deletes its file, partial or complete, so the flag is
		// cleared for a later download.
		if (broadcastReceiver != null) {
			downloadManager.remove(Id);
			unregisterReceiver(broadcastReceiver);
			Const.isDownloading=false;
		}
	}
}
