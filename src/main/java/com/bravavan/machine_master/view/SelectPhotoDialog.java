/*
 * A themed dialog with take-photo, gallery and cancel buttons that route through permission checks
 * before they start the camera or the gallery for MineDataActivity. The take button needs camera
 * and then storage permission; the gallery button needs storage only. When a permission is
 * missing, the dialog sets a flag on the static MineDataActivity.instance and asks for the
 * permission, so the activity can later tell which button the request came from. Each click ends
 * with dismiss. The context must be a BaseActivity, and MineDataActivity.instance must exist.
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
import com.bravavan.machine_master.mine.MineDataActivity;
import com.bravavan.machine_master.tools.CommonUtils;
import com.bravavan.machine_master.tools.PermissionUtils;

/**
 * The dialog is its own click listener for all three buttons, and onClick tells them apart by view
 * id.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private String title;

    public SelectPhotoDialog(Context context,String title) {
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
                if (!PermissionUtils.checkCameraPermission(context)) {
                    // The flag is set before the request, so when the storage request uses code 2
                    // the activity can tell that the camera button asked.
                    MineDataActivity.instance.isClickRequestCameraPermission = true;
                    // Below Android 6.0 no runtime request is made, so this click only closes the
                    // dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                    }
                    break;
                }

                if (!PermissionUtils.checkSDCardPermission(context)) {
                    MineDataActivity.instance.isClickRequestCameraPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                    }
                    break;
                }
                // The activity generates the output file path, and code 3 comes back to that
                // activity with the camera result.
                CommonUtils.startCamera(((BaseActivity) context), 3, MineDataActivity.instance.generateCameraFilePath());
                break;
            case R.id.tv_myinfo_photo_photos:
                // The gallery needs only storage permission and clears the flag, so that a storage
                // grant opens the gallery even after a refused camera request.
                MineDataActivity.instance.isClickRequestCameraPermission = false;
                if (!PermissionUtils.checkSDCardPermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                    }
                    break;
                }
                CommonUtils.startGallery(((BaseActivity) context), 4);
                break;
        }
        // The breaks leave only the switch, so every path, including the cancel button that has no
        // case and the permission requests, ends by closing the dialog.
        dismiss();
    }
}
