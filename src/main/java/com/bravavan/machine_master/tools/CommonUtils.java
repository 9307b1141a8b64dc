/*
 * Builds intents for the camera, the gallery picker and the system crop action, each started for a
 * result with the caller's request code. It also turns a gallery result back into a file path.
 * Locations handed to other apps go through getUri, which picks a content URI or a file URI by
 * Android version.
 */
package com.bravavan.machine_master.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 类    名:    CommonUtils
 * 功    能:     拍照、相册、裁剪图片
 *
 * Files are handed to other apps through the FileProvider (authority
 * com.bravavan.machine_master.provider, external-path "camera") from Android 7.0 on.
 */
public class CommonUtils {

    private static final String AUTHORITY = "com.bravavan.machine_master.provider";

    /**
     * 启动相机，照片写入 filePath
     */
    public static void startCamera(Activity activity, int requestCode, String filePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to this URI; the read and write grants let it
        // open a content URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册选一张图片
     */
    public static void startGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪 srcPath 的图片，按 aspectX:aspectY 输出 outputX×outputY 的 JPEG 到 outPath
     */
    public static void startCropImage(Activity activity, String srcPath, String outPath, int aspectX, int aspectY,
                                      int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getUri(activity, new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // return-data false asks for the cropped result in the output file rather than as a bitmap
        // in the returned intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, new File(outPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册返回的 Uri 转成文件路径
     */
    public static String parseGalleryPath(Context context, Uri uri) {
        // A file URI already holds the path; content URIs are resolved by querying the media DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        // Returns null when the query gives no cursor or no row; the cursor is closed whenever one
        // came back.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static void showMsg(Context context, String msg) {
        Utils.showToast(context, msg);
    }

    private static Uri getUri(Context context, File file) {
        // From Android 7.0 (API 24) a file URI passed to another app is rejected, so a
        // FileProvider content URI is used; the file must lie under a path the provider declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
