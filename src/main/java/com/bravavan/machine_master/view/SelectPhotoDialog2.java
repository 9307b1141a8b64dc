/*
 * Works like the profile photo dialog, but serves ArticleRepublishActivity. Its take-photo,
 * gallery and cancel buttons check camera and storage permission before they start the camera or
 * the gallery. A missing permission sets a flag on the static ArticleRepublishActivity.instance
 * and requests the permission, so that activity can decide what to open once access is granted.
 * Every click dismisses the dialog. The context must be a BaseActivity, and
 * ArticleRepublishActivity.instance must already exist.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.post.ArticleRepublishActivity;
import com.bravavan.machine_master.tools.CommonUtils;
import com.bravavan.machine_master.tools.PermissionUtils;

/**
 * One click handler serves the take, gallery and cancel views, which it tells apart by id in
 * onClick.
 */
public class SelectPhotoDialog2 extends Dialog implements View.OnClickListener{

    private Context context;
    private String title;

    public SelectPhotoDialog2(Context context,String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_photo);
        findViewsInit();
    }

    private void findViewsInit() {
        findViewById(R.id.tv_myinfo_photo_take).setOnClickListener(this);
        findViewById(R.id.tv_myinfo_photo_photos).setOnClickListener(this);
        findViewById(R.id.tv_myinfo_photo_cancel).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_myinfo_title)).setText(title);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myinfo_photo_take:
                // Camera permission is checked before storage; only when both are granted does the
                // camera start.
                if (!PermissionUtils.checkCameraPermission(context)) {
                    // Setting this true marks the pending request as coming from the take-photo
                    // button, since both buttons use the same storage code 2.
                    ArticleRepublishActivity.instance.isClickRequestCameraPermission = true;
                    // On releases before Android 6.0 nothing is requested here; the break then
                    // leads straight to dismiss.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                    }
                    break;
                }

                if (!PermissionUtils.checkSDCardPermission(context)) {
                    ArticleRepublishActivity.instance.isClickRequestCameraPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                    }
                    break;
                }
                // The file path for the photo comes from ArticleRepublishActivity, and the result
                // comes back to the casted context under code 3.
                CommonUtils.startCamera(((BaseActivity) context), 3, ArticleRepublishActivity.instance.generateCameraFilePath());
                break;
            case R.id.tv_myinfo_photo_photos:
                // The gallery checks storage only and clears the flag, so that a storage grant
                // opens the gallery even after a refused camera request.
                ArticleRepublishActivity.instance.isClickRequestCameraPermission = false;
                if (!PermissionUtils.checkSDCardPermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                    }
                    break;
                }
                CommonUtils.startGallery(((BaseActivity) context), 4);
                break;
        }
        // Reached after every case and after the cancel view too, since the switch has no case for
        // it.
        dismiss();
    }
}
