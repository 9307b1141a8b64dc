/*
 * Runs an Android screen for composing an article from a title, a module picked from a
 * server-supplied list, an optional cover image, and a growing column of rows that each hold a
 * text input and an image slot. Images come from the camera or the gallery after runtime
 * permission checks. Cover images go through a crop step and body images through Luban
 * compression, and then UploadPic uploads them and the server path arrives in onUpLoadImageDone.
 * isPage, mCropImgFilePath, index, ivTemp and ivDelTemp carry state between these steps.
 * getContent turns the rows into HTML in row order, republish posts it, and backSave asks before
 * leaving once anything was entered.
 */
package com.bravavan.machine_master.post;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.PostPartResponse;
import com.bravavan.machine_master.tools.CommonUtils;
import com.bravavan.machine_master.tools.PermissionUtils;
import com.bravavan.machine_master.tools.UploadImage;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.SelectPhotoDialog2;
import com.bravavan.machine_master.view.SelectPostPartDialog;
import com.bravavan.machine_master.view.ShowLogoutDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the upload-done listener for UploadImage and the module-pick listener for
 * SelectPostPartDialog, and relies on the inherited pd dialog and onClick(View) from BaseActivity.
 */
public class ArticleRepublishActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener, SelectPostPartDialog.OnSkusClickListener {
    /**
     * 相机拍照请求码
     */
    public static final int CAMERA_OPEN_REQUEST_CODE = 0x0003;
    /**
     * 相机权限请求码
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0x0001;
    /**
     * 图库权限请求码
     */
    public static final int SDCARD_PERMISSION_REQUEST_CODE = 0x0002;
    /**
     * 打开相册请求码
     */
    public static final int GALLERY_OPEN_REQUEST_CODE = 0x0004;
    /**
     * 裁剪图片请求码
     */
    public static final int CROP_IMAGE_REQUEST_CODE = 0x0005;
    /**
     * 图片文件
     */
    private String mCameraFilePath = "";
    /**
     * Holds the file that UploadPic uploads and that onUpLoadImageDone decodes for display. It is
     * set by generateCropImgFilePath for crops, or replaced by the Luban output path for body
     * images.
     */
    private String mCropImgFilePath = "";
    /**
     * Records that a camera tap started the permission chain, so that a granted storage permission
     * opens the camera rather than the gallery.
     */
    public boolean isClickRequestCameraPermission = false;

    /**
     * Static handle set in onCreate and cleared in onDestroy, so it is null whenever no instance
     * is alive.
     */
    public static ArticleRepublishActivity instance = null;

    /**
     * 选择图片的dialog
     */
    private SelectPhotoDialog2 selectPhotoDialog;

    /**
     * Created once around partList, so later refills of partList change the same list the dialog
     * already holds.
     */
    private SelectPostPartDialog selectPostPartDialog;

    /**
     * 发布dialog
     */
    private ShowLogoutDialog republishDialog;

    /**
     * 返回dialog
     */
    private ShowLogoutDialog backDialog;
    /**
     * Does the actual file upload and reports the server response through onUpLoadImageDone.
     */
    private UploadImage uploadImage;
    /**
     * 空的布局view
     */
    private LinearLayout layoutRoot;
    /**
     * 首页图父布局
     */
    private LinearLayout layoutPage;
    /**
     * 首页图
     */
    private ImageView ivPage;
    /**
     * 盛装view的父布局
     */
    private LinearLayout layoutRepublish;
    /**
     * 输入标题框
     */
    private EditText etTitle;
    /**
     * 选择模块
     */
    private TextView tvPart;
    /**
     * listEditText, listImageView, listDel and listImg are parallel lists where position i is row
     * i, and every widget of row i carries the tag i.
     */
    private List<EditText> listEditText;
    private List<ImageView> listImageView;
    private List<TextView> listDel;
    /**
     * Holds one server image path per row, or "" when that row has no image; getContent reads it
     * in row order.
     */
    private List<String> listImg;
    private List<String> listTxt;
    /**
     * Module list filled by getPostPartList; an empty list means it has not been fetched yet.
     */
    private List<PostPartResponse> partList;
    /**
     * Image slot of the row whose text input last gained focus; null until any input is focused,
     * in which case uploads go to the last row.
     */
    private ImageView ivTemp;
    /**
     * Delete button paired with ivTemp, revealed once an image lands in that row.
     */
    private TextView ivDelTemp;
    /*记录当前view的position*/
    private int index = -1;

    /**
     * True while choosing a cover image and false for body images; set by the click handlers and
     * read in onActivityResult and onUpLoadImageDone.
     */
    private boolean isPage = false;
    /**
     * Server path of the uploaded cover; empty means no cover, which changes PICPROP and lets
     * backSave leave without asking.
     */
    private String pageStr = "";
    /**
     * Module id from the chosen PostPartResponse; republish refuses to post while it is empty.
     */
    private String mid;

    /**
     * A single AnimatorSet reused by the root-view layout listener for every keyboard shift.
     */
    public AnimatorSet animatorSet;

    /**
     * 兼容性判断是否显示虚拟键盘
     */
    public int keyboardHeight = 0;
    /**
     * Keyboard visibility seen on the previous layout pass, so keyboardHeight is measured only on
     * a hidden-to-shown transition.
     */
    boolean isVisiableForLast = false;
    ViewTreeObserver.OnGlobalLayoutListener
            onGlobalLayoutListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        // initView must run after setContentView because it looks up views in this layout.
        setContentView(R.layout.activity_article_republish);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * 首先判断软键盘是否弹出
     */
    public boolean isKeyboardShown(View rootView) {
        // The threshold is 100 dp scaled by density, so at density 3.0 the bottom gap must exceed
        // 300 px to count as a keyboard.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The keyboard shrinks the visible frame from the bottom, so the gap between the root's
        // bottom and the frame's bottom approximates its height.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    public void setListenerToRootView() {
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Shifts layoutRoot up by keyboardHeight when the keyboard covers the body rows,
                // but not while the title has focus. keyboardHeight stays 0 until the other
                // listener has measured it, so an early pass shifts nothing.
                if (isKeyboardShown(rootView) && !etTitle.hasFocus()) {
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(layoutRoot, "translationX", new float[]{0.0F, 0.0F}).setDuration(100L),
                            ObjectAnimator.ofFloat(layoutRoot, "translationY", new float[]{0.0F, -keyboardHeight}).setDuration(100L));
                } else {
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(layoutRoot, "translationX", new float[]{0.0F, 0.0F}).setDuration(100L),
                            ObjectAnimator.ofFloat(layoutRoot, "translationY", new float[]{0.0F, 0.0F}).setDuration(100L));
                }
                // Each run animates from 0, so the root jumps back to its resting place before
                // sliding to the new offset.
                animatorSet.start();
            }
        });
    }

    /**
     * Wires the fixed views and click targets, then creates the row lists before addView, which
     * appends to them. The first addView call turns index from -1 to 0 for the first row.
     */
    public void initView() {
        setTitles("发布文章");
        setRightMenu("发布");
        layoutRoot = (LinearLayout) findViewById(R.id.root);
        layoutPage = (LinearLayout) findViewById(R.id.layout_article_republish_page);
        layoutPage.setOnClickListener(this);
        ivPage = (ImageView) findViewById(R.id.iv_article_republish_page);
        ivPage.setOnClickListener(this);
        layoutRepublish = (LinearLayout) findViewById(R.id.layout_article_republish);
        etTitle = (EditText) findViewById(R.id.et_article_republish_title);
        tvPart = (TextView) findViewById(R.id.tv_article_republish_part);
        tvPart.setOnClickListener(this);
        findViewById(R.id.iv_article_republish_paizhao).setOnClickListener(this);
        findViewById(R.id.iv_article_republish_tuku).setOnClickListener(this);
        findViewById(R.id.iv_article_republish_input_gone).setOnClickListener(this);
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
        listEditText = new ArrayList<>();
        listImageView = new ArrayList<>();
        listDel = new ArrayList<>();
        listImg = new ArrayList<>();
        listTxt = new ArrayList<>();
        partList = new ArrayList<>();
        // Must exist before setListenerToRootView registers the listener that uses it.
        animatorSet = new AnimatorSet();
        addOnSoftKeyBoardVisibleListener();
        setListenerToRootView();
        addView();
    }

    public void addOnSoftKeyBoardVisibleListener() {
        // Once a height has been measured, a second call does not register another listener.
        if (keyboardHeight > 0)
            return;// prevent repeat add global listener
        final View decorView = getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                // Treats the keyboard as shown when the visible frame is under 80% of the decor
                // height; with a decor of 1920 and a visible height of 1100 the ratio is about
                // 0.57, so visible is true.
                boolean visible = (double) displayHeight / height < 0.8;
                int heightDifference = 0;
                try {
                    // Reads the status bar height resource id through reflection on an internal
                    // class; if any step throws, heightDifference stays 0 and the status bar is
                    // counted as keyboard.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    heightDifference = getApplicationContext().getResources().getDimensionPixelSize(x);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (visible == true) {
                    if (visible != isVisiableForLast) {
                        // With a decor of 1920, a visible height of 1100 and a status bar of 72,
                        // keyboardHeight becomes 1920 - 1100 - 72 = 748.
                        keyboardHeight = height - displayHeight - heightDifference;
                    }
                }
                isVisiableForLast = visible;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Appends one row: index grows by one, the inflated input, image and delete button are tagged
     * with it, and each is added to its list. listImg gets "" so every list keeps the same length.
     */
    private void addView() {
        index++;
        final View view = getLayoutInflater().inflate(R.layout.view_republish, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_article_republish_input);
        editText.setTag(index);
        listEditText.add(editText);
        final ImageView ivPic = (ImageView) view.findViewById(R.id.iv_article_republish_pic);
        ivPic.setTag(index);
        ivPic.setOnClickListener(this);
        listImageView.add(ivPic);
        final TextView ivDel = (TextView) view.findViewById(R.id.iv_article_republish_del);
        ivDel.setTag(index);
        listDel.add(ivDel);
        listImg.add("");
        layoutRepublish.addView(view);
        // Focusing a row's input makes that row the target of the next uploaded body image.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivTemp = listImageView.get((int) editText.getTag());
                    ivDelTemp = listDel.get((int) editText.getTag());
                }
            }
        });
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation it clears only the image, its stored path and the delete
                // button; the row and its text stay, so getContent still emits the text.
                Utils.showAskDialog(ArticleRepublishActivity.this, "确认要删除此图片吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listImageView.get((int) ivDel.getTag()).setImageResource(0);
                        listImg.set((int) ivDel.getTag(), "");
                        listDel.get((int) ivDel.getTag()).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 生成拍照的临时文件路径
     */
    public String generateCameraFilePath() {
        // Builds a file path named by the current milliseconds in a camera folder on external
        // storage, creating the folder if needed, and keeps it in mCameraFilePath for
        // onActivityResult.
        String picPath = Environment.getExternalStorageDirectory() + File.separator + "camera";
        File dir = new File(picPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCameraFilePath = picPath + File.separator + System.currentTimeMillis() + ".jpg";
        return mCameraFilePath;
    }

    /**
     * Same folder and naming as the camera path, but stored in mCropImgFilePath as the crop
     * destination and later upload source.
     */
    private String generateCropImgFilePath() {
        String picPath = Environment.getExternalStorageDirectory() + File.separator + "camera";
        File dir = new File(picPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCropImgFilePath = picPath + File.separator + System.currentTimeMillis() + ".jpg";
        return mCropImgFilePath;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A granted camera permission still needs storage access; if that is missing, the
            // storage request is made, and its result uses isClickRequestCameraPermission to
            // continue to the camera.
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.checkRequestPermissionsResult(grantResults)) {
                    if (!PermissionUtils.checkSDCardPermission(this)) {
                        PermissionUtils.requestSDCardPermission(this, SDCARD_PERMISSION_REQUEST_CODE);
                    } else {
                        isClickRequestCameraPermission = false;
                        CommonUtils.startCamera(this, CAMERA_OPEN_REQUEST_CODE, generateCameraFilePath());
                    }
                } else {
                    CommonUtils.showMsg(this, "打开照相机请求被拒绝");
                }
                break;
            // A denied storage request falls through with no message and no further action.
            case SDCARD_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.checkRequestPermissionsResult(grantResults)) {
                    if (isClickRequestCameraPermission) {
                        isClickRequestCameraPermission = false;
                        CommonUtils.startCamera(this, CAMERA_OPEN_REQUEST_CODE, generateCameraFilePath());
                    } else {
                        CommonUtils.startGallery(this, GALLERY_OPEN_REQUEST_CODE);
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
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_OPEN_REQUEST_CODE:
                    // Only the case where neither an intent nor extras came back is processed, and
                    // it reads the picture from mCameraFilePath, the path handed to startCamera.
                    if (null != data && null != data.getExtras()) {
                        Utils.loge("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data = " + data.getExtras().get("data"));
                    } else {
                        Utils.loge("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data null");
                        if (isPage) {
                            generateCropImgFilePath();
                            // Passes the camera file as source and a fresh crop path as
                            // destination; the result comes back under CROP_IMAGE_REQUEST_CODE.
                            CommonUtils.startCropImage(this, mCameraFilePath, mCropImgFilePath, 12, 7, 1200, 700, CROP_IMAGE_REQUEST_CODE);
                        } else {
                            File file = new File(mCameraFilePath);
                            // Compresses the photo, shows pd when compression starts, starts
                            // UploadPic with the compressed file on success, and dismisses pd with
                            // a failure toast on error.
                            Luban.get(this)
                                    .load(file)                     //传人要压缩的图片
                                    .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                                    .setCompressListener(new OnCompressListener() { //设置回调

                                        @Override
                                        public void onStart() {
                                            if (!pd.isShowing()) {
                                                pd.show();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            // Overwriting mCropImgFilePath makes both the upload
                                            // and the later preview use the compressed file.
                                            mCropImgFilePath = file.getAbsolutePath();
                                            new UploadPic().execute("");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                            Utils.showToast(ArticleRepublishActivity.this, "上传图片失败");
                                        }
                                    }).launch();    //启动压缩
                        }
                    }
                    break;
                case GALLERY_OPEN_REQUEST_CODE:
                    if (null == data) {
                        Utils.loge("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data null");
                    } else {
                        Utils.loge("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data = " + data.getData());
                        // Converts the returned content URI into a file path so it can be cropped
                        // or compressed like a camera file.
                        String mGalleryPath = CommonUtils.parseGalleryPath(this, data.getData());
                        Utils.loge("onActivityResult::GALLERY_OPEN_REQUEST_CODE::mGalleryPath = " + mGalleryPath);
                        if (isPage) {
                            generateCropImgFilePath();
                            CommonUtils.startCropImage(this, mGalleryPath, mCropImgFilePath, 12, 7, 1200, 700, CROP_IMAGE_REQUEST_CODE);
                        } else {
                            File file = new File(mGalleryPath);
                            Luban.get(this)
                                    .load(file)                     //传人要压缩的图片
                                    .putGear(Luban.THIRD_GEAR)      //设定压缩档次，默认三挡
                                    .setCompressListener(new OnCompressListener() { //设置回调

                                        @Override
                                        public void onStart() {
                                            if (!pd.isShowing()) {
                                                pd.show();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            mCropImgFilePath = file.getAbsolutePath();
                                            new UploadPic().execute("");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                            Utils.showToast(ArticleRepublishActivity.this, "上传图片失败");
                                        }
                                    }).launch();    //启动压缩
                        }
                    }
                    break;
                // mCropImgFilePath was set by generateCropImgFilePath before the crop started, so
                // it names the cropped output to upload.
                case CROP_IMAGE_REQUEST_CODE:
                    Utils.loge("onActivityResult::CROP_IMAGE_REQUEST_CODE::mCropImgFilePath = " + mCropImgFilePath);
                    if (!Utils.isEmpty(mCropImgFilePath)) {
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                        new UploadPic().execute("");
                        //上传图片
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(PostPartResponse partResponse) {
        mid = partResponse.MID;
        tvPart.setText(partResponse.MODULENAME);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity handles its own views first; this switch then handles the screen's views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fl_view_title_menu:
                //发表
                showRepublishDialog();
                break;
            case R.id.iv_article_republish_input_gone:
                //隐藏软键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.layout_article_republish_page:
            case R.id.iv_article_republish_page:
                //首页图添加
                isPage = true;
                showPhotoDialog();
                break;
            case R.id.iv_article_republish_paizhao:
                isPage = false;
                // Checks camera permission first, then storage, and sets the flag so that
                // whichever permission result arrives last continues to the camera.
                if (!PermissionUtils.checkCameraPermission(this)) {
                    isClickRequestCameraPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestCameraPermission(this, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    if (!PermissionUtils.checkSDCardPermission(this)) {
                        isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PermissionUtils.requestSDCardPermission(this, SDCARD_PERMISSION_REQUEST_CODE);
                        }
                    } else {
                        CommonUtils.startCamera(this, CAMERA_OPEN_REQUEST_CODE, generateCameraFilePath());
                    }
                }
                break;
            case R.id.iv_article_republish_tuku:
                isPage = false;
                // Clearing the flag makes a granted storage permission open the gallery rather
                // than the camera.
                isClickRequestCameraPermission = false;
                if (!PermissionUtils.checkSDCardPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestSDCardPermission(this, SDCARD_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    CommonUtils.startGallery(this, GALLERY_OPEN_REQUEST_CODE);
                }
                break;
            case R.id.tv_article_republish_part:
                // Reuses the cached module list if it has been fetched, otherwise fetches it, and
                // getPostPartList opens the dialog on success.
                if (partList.size() > 0) {
                    showPostPartDialog();
                } else {
                    getPostPartList();
                }
                break;
        }
    }

    /**
     * 弹框---选择首页图
     */
    private void showPhotoDialog() {
        // Created once and reused, so its window animation is set only at creation.
        if (null == selectPhotoDialog) {
            selectPhotoDialog = new SelectPhotoDialog2(this, "发表帖子");
            selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle);
        }
        selectPhotoDialog.show();
    }

    @Override
    public void onUpLoadImageDone(String resultStr) {
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (!Utils.isEmpty(resultStr)) {
                JSONObject result = new JSONObject(resultStr);
                String path = result.getJSONObject("DATA").getString("PATH");
                // A cover upload stores pageStr, hides the placeholder layout and shows the local
                // file in ivPage.
                if (isPage) {
                    pageStr = path;
                    layoutPage.setVisibility(View.GONE);
                    ivPage.setVisibility(View.VISIBLE);
                    ivPage.setImageBitmap(BitmapFactory.decodeFile(mCropImgFilePath));
                } else {
                    // Stores the server path in the focused row's slot (the last row while no row
                    // has had the focus), shows the local file and reveals the delete button. It
                    // then appends a fresh empty row for the next text and image.
                    if (ivTemp == null) {
                        ivTemp = listImageView.get(index);
                        ivDelTemp = listDel.get(index);
                    }
                    // Uses the image's tag, not index, so an earlier focused row is filled. ivTemp
                    // is not reset, so later uploads keep going to the same row until another
                    // input gains focus.
                    listImg.set((int) ivTemp.getTag(), path);
                    ivTemp.setImageBitmap(BitmapFactory.decodeFile(mCropImgFilePath));
                    ivDelTemp.setVisibility(View.VISIBLE);
                    addView();
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    class UploadPic extends AsyncTask<String, Integer, String> {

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the rows in order. Text is HTML-encoded and each newline starts a new paragraph, an
     * image adds an image block, and empty parts are skipped. A row with text "a\nb" and image
     * "/x.jpg" gives "<p>a</p ><p>b</p><a><div><img>/x.jpg</img><a>".
     */
    private String getContent() {
        StringBuffer stBuffer = new StringBuffer();
        int size = listEditText.size();
        for (int i = 0; i < size; i++) {
            String txt = "";
            // The size checks keep reads within listImg when the lists differ in length.
            if (listEditText.size() > i) {
                txt = TextUtils.htmlEncode(listEditText.get(i).getText().toString().trim()).replace("\n", "</p ><p>");
            }
            String img = "";
            if (listImg.size() > i) {
                // Removes a fixed host prefix so only the remaining path goes into the content.
                img = listImg.get(i).replace("http://app.example", "");
            }
            if (!Utils.isEmpty(txt)) {
                stBuffer.append("<p>");
                stBuffer.append(txt);
                stBuffer.append("</p>");
            }
            if (!Utils.isEmpty(img)) {
                stBuffer.append("<a>");
                stBuffer.append("<div><img>");
                stBuffer.append(img);
                stBuffer.append("</img>");
                stBuffer.append("<a>");
            }
        }
        return stBuffer.toString();
    }

    private String getProp() {
        // Returns "2" when no cover was uploaded and "1" when pageStr holds a cover path.
        return Utils.isEmpty(pageStr) ? "2" : "1";
    }

    public void republish() {
        // Checks module, then title, then content, and stops at the first empty one with its own
        // toast.
        if (Utils.isEmpty(mid)) {
            Utils.showToast(this, "请输入模块");
            return;
        }
        String title = etTitle.getText().toString().trim();
        if (Utils.isEmpty(title)) {
            Utils.showToast(this, "请输入文章标题");
            return;
        }
        String content = getContent();
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入文章内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // OP selects the server action; the other fields carry the article, its cover path (empty
        // without a cover), the cover flag and the module id.
        params.put("OP", "1059");
        params.put("TITLE", title);
        params.put("CONTENT", content);
        params.put("IMG", pageStr);
        params.put("PICPROP", getProp());
        params.put("MID", mid);
        AsynHttpRequest.httpPost(pd, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object response, String msg) {
                Utils.showToast(ArticleRepublishActivity.this, msg);
                // Sets the shared Const.republishDone flag before finishing.
                Const.republishDone = true;
                finish();
            }

            @Override
            public void onRequestFail(String errorCode, String msg) {
                Utils.showToast(ArticleRepublishActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(ArticleRepublishActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 返回保存数据
     */
    private void backSave() {
        String title = etTitle.getText().toString().trim();
        // Strips paragraph and anchor markup to judge whether anything was entered; image blocks
        // remain, so a row holding only an image still counts as content.
        String content = getContent()
                .replace("<p style=\"text-indent:2em;\">", "")
                .replace("</p>", "")
                .replace("<a>", "")
                .replace("<p>", "");
        // Leaves at once only when cover, title and content are all empty; otherwise it asks
        // first.
        if (Utils.isEmpty(pageStr) && Utils.isEmpty(title) && Utils.isEmpty(content)) {
            finish();
        } else {
            showBackDialog();
        }
    }

    @Override
    public void back(View view) {
        backSave();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on ACTION_DOWN so the activity closes only through backSave.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹框---退出此页面
     */
    private void showBackDialog() {
        // Created once; its confirm button finishes the activity without saving.
        if (null == backDialog) {
            backDialog = new ShowLogoutDialog(this, "退出此页面将不会保存已输入的数据，是否立即退出？");
            backDialog.setOnSkusClickListener(new ShowLogoutDialog.OnSkusClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            backDialog.getWindow();
        }
        backDialog.show();
    }

    /**
     * 弹框---发布
     */
    private void showRepublishDialog() {
        // Created once; its confirm button runs republish, which does its own checks.
        if (null == republishDialog) {
            republishDialog = new ShowLogoutDialog(this, "确认要发布此帖子吗？");
            republishDialog.setOnSkusClickListener(new ShowLogoutDialog.OnSkusClickListener() {
                @Override
                public void onClick() {
                    republish();
                }
            });
            republishDialog.getWindow();
        }
        republishDialog.show();
    }

    /**
     * Fetches the module list with its own OP code. On success it clears partList, parses each
     * entry with Gson and opens the dialog, so a fetch never doubles the list. Any parse error is
     * only logged and the dialog does not open.
     */
    public void getPostPartList() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "2009");
        AsynHttpRequest.httpPost(pd, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray response, String msg) {
                try {
                    int length = response.length();
                    partList.clear();
                    for (int i = 0; i < length; i++) {
                        PostPartResponse partResponse = new Gson().fromJson(response.getJSONObject(i).toString().trim(), PostPartResponse.class);
                        partList.add(partResponse);
                    }
                    showPostPartDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String msg) {
                Utils.showToast(ArticleRepublishActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(ArticleRepublishActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 弹框---选择模块
     */
    private void showPostPartDialog() {
        // Built once around partList and set to report picks to onClick(PostPartResponse).
        if (null == selectPostPartDialog) {
            selectPostPartDialog = new SelectPostPartDialog(this, partList);
            selectPostPartDialog.setOnSkusClickListener(this);
        }
        selectPostPartDialog.show();
    }
}
