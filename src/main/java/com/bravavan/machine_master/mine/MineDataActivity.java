/*
 * Shows and edits the user's profile. onCreate fetches it with an OP 1004 POST and fills the text
 * views. Each row click opens a dialog that is created on first use. Sex and identity choices are
 * sent back through updateUserInfo with OP 1005 and one field, while the text-input dialogs
 * receive a field key and their target view. Changing the avatar passes through permission checks,
 * the camera or the gallery, a crop into mCropImgFilePath, a background upload via UploadImage and
 * finally onUpLoadImageDone, which saves the returned server path as HEADIMG. mCameraFilePath and
 * mCropImgFilePath carry state between these separate callbacks, so each path must be generated
 * before the activity that writes it is started.
 */
package com.bravavan.machine_master.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.LoginResponse;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.CommonUtils;
import com.bravavan.machine_master.tools.PermissionUtils;
import com.bravavan.machine_master.tools.UploadImage;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;
import com.bravavan.machine_master.view.SelectPhotoDialog;
import com.bravavan.machine_master.view.SelectSexIdentifyDialog;
import com.bravavan.machine_master.view.ShowInputWhiteDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the UploadImage listener so the upload result comes back here; click handling goes
 * through BaseActivity, since every profile row registers this activity as its listener.
 */
public class MineDataActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener {
    /**
     * Request codes 1 and 2 are for permission requests and 3 to 5 for started activities.
     * onRequestPermissionsResult and onActivityResult switch on them, so each must stay distinct
     * within its group.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    public static final int SDCARD_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_OPEN_REQUEST_CODE = 3;
    public static final int GALLERY_OPEN_REQUEST_CODE = 4;
    public static final int CROP_IMAGE_REQUEST_CODE = 5;

    /**
     * Holds the running activity from onCreate until onDestroy and is null otherwise.
     */
    public static MineDataActivity instance = null;
    private static final String TAG = "MineDataActivity";

    private CircularImage ivHead;
    private TextView tvName, tvSex, tvOccupation, tvIndustry,
            tvSF, tvPhone, tvAutograph;
    private SelectSexIdentifyDialog selectSexDialog, selectIdentifyDialog;
    private ShowInputWhiteDialog nameDialog, occupationDialog, industryDialog, autographDialog;

    /**
     * Empty until generateCameraFilePath runs; the camera result branch reads it to crop the photo
     * that was just taken.
     */
    private String mCameraFilePath = "";
    /**
     * Set just before each crop starts, and read afterwards by the crop result, the upload task
     * and onUpLoadImageDone.
     */
    private String mCropImgFilePath = "";
    private UploadImage uploadImage;

    /**
     * Decides whether a storage permission grant continues to the camera (true) or to the gallery
     * (false).
     */
    public boolean isClickRequestCameraPermission = false;
    /**
     * Indexed by the numeric IDENTIFY string from the server, so "0" shows the first label and "3"
     * the fourth.
     */
    private String[] identifyArray = {"机手", "机主", "机械师", "工程师"};
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getUserInfo, because the request callbacks write into the views
        // and the loadDataLayout that it binds.
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_mine_data);
        initView();
        getUserInfo();
    }

    public void initView(){
        setTitles("个人资料");
        ivHead = (CircularImage) findViewById(R.id.iv_mine_data_head);
        tvName = (TextView) findViewById(R.id.tv_mine_data_name);
        tvSex = (TextView) findViewById(R.id.tv_mine_data_sex);
        tvPhone = (TextView) findViewById(R.id.tv_mine_data_phone);
        tvOccupation = (TextView) findViewById(R.id.tv_mine_data_occupation);
        tvIndustry = (TextView) findViewById(R.id.tv_mine_data_industry);
        tvSF = (TextView) findViewById(R.id.tv_mine_data_sf);
        tvAutograph = (TextView) findViewById(R.id.tv_mine_data_autograph);
        findViewById(R.id.ll_mine_data_head).setOnClickListener(this);
        findViewById(R.id.ll_mine_data_name).setOnClickListener(this);
        findViewById(R.id.ll_mine_data_sex).setOnClickListener(this);
        findViewById(R.id.ll_mine_data_occupation).setOnClickListener(this);
        findViewById(R.id.ll_mine_data_industry).setOnClickListener(this);
        findViewById(R.id.ll_mine_data_sf).setOnClickListener(this);
        findViewById(R.id.ll_mine_data_autograph).setOnClickListener(this);
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Retrying from the error or no-network state reruns the whole fetch.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo();
            }
        });
    }

    /**
     * 获取用户信息
     */
    protected void getUserInfo() {
        // Shows LOADING first. A success, a server-reported failure and a transport error then
        // switch it to SUCCESS, ERROR and NO_NETWORK respectively.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        param.put("OP", "1004");
        // Passes no progress dialog; the progress of this fetch is shown only through the
        // loadDataLayout states.
        AsynHttpRequest.httpPost(null, this, "https://server.example:6443/mechanic_api/appuser/doAction.do", param,
                LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                    @Override
                    public void onRequestSuccess(LoginResponse response, String msg) {
                        // An exception while filling the views is printed, and the views after the
                        // failing line keep their old text even though the status already reads
                        // SUCCESS. A non-numeric IDENTIFY, or one outside 0 to 3, stops it at the
                        // identity line, for example.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            Utils.showImage(MineDataActivity.this, response.HEADIMG, R.drawable.no_banner, ivHead);
                            // Falls back to the phone number when no nickname is set.
                            tvName.setText(Utils.isEmpty(response.NICKNAME) ? response.PHONE : response.NICKNAME);
                            // Only "0" maps to the first label; any other SEX value shows the
                            // second.
                            tvSex.setText(response.SEX.equals("0") ? "男" : "女");
                            tvSF.setText(identifyArray[Integer.valueOf(response.IDENTIFY)]);
                            tvPhone.setText(response.PHONE);
                            tvOccupation.setText(response.OCCUPATION);
                            tvIndustry.setText(response.INDUSTRY);
                            tvAutograph.setText(response.SIGNATURE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(final String field, String value) {
        // Sends one changed field, keyed by the server name such as SEX or HEADIMG. The request
        // itself changes no view, so on failure only a toast appears and whatever the caller has
        // already displayed stays as it is.
        Map<String, String> param = new HashMap<>();
        param.put("OP", "1005");
        param.put(field, value);
        AsynHttpRequest.httpPost(pd, this, "https://server.example:6443/mechanic_api/appuser/doAction.do", param,
                SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
                    @Override
                    public void onRequestSuccess(SubmitResponse response, String msg) {
                        try {
                            // The toast label comes from UserInfoData by the same field key; for
                            // example, "SIGNATURE" gives the signature label.
                            Utils.showToast(MineDataActivity.this, "修改" + UserInfoData.getName(field) + "成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(MineDataActivity.this, msg);

                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        Utils.showToast(MineDataActivity.this, "请求失败或解析数据错误");

                    }
                });
    }

    private void showPhotoDialog() {
        // Unlike the other dialogs, this one is built anew on every click.
        SelectPhotoDialog dialog = new SelectPhotoDialog(this, "更换头像");
        dialog.getWindow().setWindowAnimations(R.style.mystyle);
        dialog.show();
    }

    private void showNameDialog() {
        // Created on the first click and reused afterwards; the dialog receives the NICKNAME key
        // and tvName. The other three text dialogs follow the same pattern with their own key and
        // view.
        if (nameDialog == null) {
            nameDialog = new ShowInputWhiteDialog(this, "请输入昵称", "NICKNAME", tvName);
            nameDialog.getWindow();

        }
        nameDialog.show();
    }

    private void showOccupationDialog() {
        if (occupationDialog == null) {
            occupationDialog = new ShowInputWhiteDialog(this, "请输入职业", "OCCUPATION", tvOccupation);
            occupationDialog.getWindow();

        }
        occupationDialog.show();
    }

    private void showIndustryDialog() {
        if (industryDialog == null) {
            industryDialog = new ShowInputWhiteDialog(this, "请输入行业", "INDUSTRY", tvIndustry);
            industryDialog.getWindow();

        }
        industryDialog.show();
    }

    private void showAutographDialog() {
        if (autographDialog == null) {
            autographDialog = new ShowInputWhiteDialog(this, "请输入个性签名", "SIGNATURE", tvAutograph);
            autographDialog.getWindow();

        }
        autographDialog.show();
    }

    private void showSexDialog() {
        if (selectSexDialog == null) {
            // The listener is registered only once, at creation. A selection updates tvSex at once
            // and then sends its value code as SEX.
            selectSexDialog = new SelectSexIdentifyDialog(this, "sex");
            selectSexDialog.setOnSkusClickListener(new SelectSexIdentifyDialog.OnSkusClickListener() {
                @Override
                public void onClick(String text, String value) {
                    tvSex.setText(text);
                    updateUserInfo("SEX", value);
                }
            });
            selectSexDialog.getWindow();

        }
        selectSexDialog.show();
    }

    private void showIdentifyDialog() {
        if (selectIdentifyDialog == null) {
            // Same pattern as the sex dialog, but the selection updates tvSF and is sent as
            // IDENTIFY.
            selectIdentifyDialog = new SelectSexIdentifyDialog(this, "identify");
            selectIdentifyDialog.setOnSkusClickListener(new SelectSexIdentifyDialog.OnSkusClickListener() {
                @Override
                public void onClick(String text, String value) {
                    tvSF.setText(text);
                    updateUserInfo("IDENTIFY", value);
                }
            });
            selectIdentifyDialog.getWindow();

        }
        selectIdentifyDialog.show();
    }

    /**
     * 生成拍照后的图片保存路径
     */
    public String generateCameraFilePath() {
        // Creates the camera folder under external storage if it is missing and names the file by
        // the current time in milliseconds, giving <storage>/camera/<millis>.jpg. The path is also
        // kept in mCameraFilePath for onActivityResult.
        String save = Environment.getExternalStorageDirectory() + File.separator + "camera";
        File saveFile = new File(save);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        mCameraFilePath = save + File.separator + System.currentTimeMillis() + ".jpg";
        return mCameraFilePath;
    }

    /**
     * 生成裁剪后的图片保存路径
     */
    private String generateCropImgFilePath() {
        // Uses the same folder and naming as the camera path. It is called right before each crop,
        // so the cropped output gets its own name instead of the source photo's earlier one.
        String save = Environment.getExternalStorageDirectory() + File.separator + "camera";
        File saveFile = new File(save);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        mCropImgFilePath = save + File.separator + System.currentTimeMillis() + ".jpg";
        return mCropImgFilePath;
    }

    /**
     * 获取图片的Options,获取图片的宽高
     */
    private BitmapFactory.Options getBitampOptions(String filePath) {
        // With this flag set, decodeFile returns no bitmap and only fills outWidth and outHeight
        // in the returned options.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只读取图片宽高等信息，不加载图片像素
        BitmapFactory.decodeFile(filePath, options);


        return options;

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions are needed before the camera opens, so a camera grant can chain into a
        // storage request whose result returns here as SDCARD_PERMISSION_REQUEST_CODE.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.checkRequestPermissionsResult(grantResults)) {//摄像头权限是否获得
                    if (PermissionUtils.checkSDCardPermission(this)) {//SDCard读写权限是否获得
                        // Cleared before the camera starts so that a later storage grant does not
                        // open the camera again.
                        isClickRequestCameraPermission = false;
                        CommonUtils.startCamera(this, CAMERA_OPEN_REQUEST_CODE, generateCameraFilePath());//启动相机拍照程序
                    } else {//没有得到SDCard读写权限,需要动态请求权限
                        PermissionUtils.requestSDCardPermission(this, SDCARD_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    // Only a camera denial shows a message; a storage denial falls through without
                    // feedback.
                    CommonUtils.showMsg(this, "打开照相机请求被拒绝!");
                }
                break;
            case SDCARD_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.checkRequestPermissionsResult(grantResults)) {//SDCard读写权限是否获得
                    if (isClickRequestCameraPermission) {//是否已经点击过相机权限
                        isClickRequestCameraPermission = false;
                        // A storage grant that follows a camera click goes on to the camera; any
                        // other grant opens the gallery instead.
                        CommonUtils.startCamera(this, CAMERA_OPEN_REQUEST_CODE, generateCameraFilePath());//启动相机拍照程序
                    } else {
                        CommonUtils.startGallery(this, GALLERY_OPEN_REQUEST_CODE);//启动图库程序
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_OPEN_REQUEST_CODE:// 打开相机的返回结果
                    // When the camera returns no extras, the photo is taken to be at
                    // mCameraFilePath and goes on to a 1:1, 500 by 500 crop. When extras are
                    // present, they are only logged and no crop starts.
                    if (data == null || data.getExtras() == null) {
                        Utils.loge("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data null");
                        getBitampOptions(mCameraFilePath);//读取照片尺寸
                        generateCropImgFilePath();//生成裁剪后的图片路径
                        CommonUtils.startCropImage(this, mCameraFilePath, mCropImgFilePath, 1, 1, 500, 500, CROP_IMAGE_REQUEST_CODE);
                    } else {
                        Utils.loge("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data = " + data.getExtras().get("data"));
                    }
                    break;
                case GALLERY_OPEN_REQUEST_CODE://打开图库返回的结果
                    if (data == null) {
                        Utils.loge("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data null");
                    } else {
                        Utils.loge("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data = " + data.getData());
                        // The gallery returns a content URI, which is turned into a file path for
                        // the crop input.
                        String mGalleryPath = CommonUtils.parseGalleryPath(this, data.getData());//相册图片路径
                        Utils.loge("onActivityResult::GALLERY_OPEN_REQUEST_CODE::mGalleryPath = " + mGalleryPath);
                        getBitampOptions(mGalleryPath);//读取相册图片尺寸
                        generateCropImgFilePath();//生成裁剪后的图片路径
                        CommonUtils.startCropImage(this, mGalleryPath, mCropImgFilePath, 1, 1, 500, 500, CROP_IMAGE_REQUEST_CODE);
                    }
                    break;
                case CROP_IMAGE_REQUEST_CODE://裁切图片后返回结果
                    Utils.loge("onActivityResult::CROP_IMAGE_REQUEST_CODE::mCropImgFilePath = " + mCropImgFilePath);
                    // Checks only that a crop path was generated, not that the file exists.
                    if (!Utils.isEmpty(mCropImgFilePath)) {
                        // The dialog is dismissed in onUpLoadImageDone once the upload reports
                        // back.
                        if (!pd.isShowing())
                            pd.show();
                        // The upload runs on an AsyncTask worker thread; its outcome arrives
                        // through onUpLoadImageDone, not through this task's return value.
                        new uploadPic().execute("");
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles shared clicks first; each profile row id then maps to its own
        // dialog.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_mine_data_head:
                showPhotoDialog();
                break;
            case R.id.ll_mine_data_name:
                showNameDialog();
                break;
            case R.id.ll_mine_data_sex:
                showSexDialog();
                break;
            case R.id.ll_mine_data_occupation:
                showOccupationDialog();
                break;
            case R.id.ll_mine_data_industry:
                showIndustryDialog();
                break;
            case R.id.ll_mine_data_sf:
                showIdentifyDialog();
                break;
            case R.id.ll_mine_data_autograph:
                showAutographDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so that it does not outlive the activity.
        instance = null;

    }

    @Override
    public void onUpLoadImageDone(String responseString) {
        try {
            if (pd.isShowing())
                pd.dismiss();
            if (!Utils.isEmpty(responseString)) {// 上传头像成功
                updateUserInfo("HEADIMG", new JSONObject(responseString).getJSONObject("DATA").getString("PATH"));
                ivHead.setImageBitmap(BitmapFactory.decodeFile(mCropImgFilePath));
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mCropImgFilePath when it runs, so the field must not change between execute and the
     * upload. Exceptions are printed, and doInBackground returns null in every case.
     */
    class uploadPic extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                uploadImage.uploadFile(new File(mCropImgFilePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps server field keys (index) to display labels (name) for the success toast.
     * getName(String) scans the seven constants in order and returns null when no key matches.
     */
    private enum UserInfoData {
        HEAD("头像", "HEADIMG"), NAME("昵称", "NICKNAME"), SEX("性别",
                "SEX"), IDENTIFY("身份", "IDENTIFY"), OCCUPATION("职业",
                "OCCUPATION"), INDUSTRY("行业", "INDUSTRY"), AUTOGRAPH(
                "个性签名", "SIGNATURE");
        private String name, index;

        private UserInfoData(String name, String index) {
            this.name = name;
            this.index = index;
        }

        public static String getName(String index){
            for (UserInfoData c : UserInfoData.values()) {
                if (c.getIndex().equals(index)) {
                    return c.name;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }
    }

}
