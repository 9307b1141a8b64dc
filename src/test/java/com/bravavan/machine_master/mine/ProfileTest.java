/*
 * Robolectric tests of the profile screen: editing text and choice fields through dialogs, and
 * setting the avatar from the gallery or the camera through a crop. The helpers play the other
 * side. typeInDialog and pickInDialog drive a field's dialog, and profile asks the server for the
 * stored record. jpeg, picture and writeOutput stand in for files that the gallery, camera and
 * crop apps would produce, and fileOf maps the app's FileProvider Uris back to files on external
 * storage. The avatar path runs pick or capture, then crop, then upload, then the stored HEADIMG.
 */
package com.bravavan.machine_master.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.BackendTest;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.net.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (MineDataActivity): each field through its dialog (OP 1005), the avatar from gallery or camera, cropped and uploaded. */
public class ProfileTest extends BackendTest {

    static MineDataActivity open() {
        MineDataActivity a = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        // The phone field is filled only once the profile has loaded, so waiting on it makes every
        // field readable.
        waitFor(() -> !text(a, R.id.tv_mine_data_phone).isEmpty());
        return a;
    }

    static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void typeInDialog(Activity a, int row, String value) {
        a.findViewById(row).performClick();
        View d = latestDialog();
        ((TextView) d.findViewById(R.id.et_input_content)).setText(value);
        d.findViewById(R.id.btn_input_submit).performClick();
    }

    static void pickInDialog(Activity a, int row, int position) {
        a.findViewById(row).performClick();
        ListView list = (ListView) latestDialog().findViewById(R.id.lv_dialog_list_data);
        // The position is passed both as the position and as the row id of the clicked child.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The user's record as OP 1004 answers it to the stored session. */
    static JSONObject profile() throws Exception {
        // The token is URL-encoded because it goes into a form-encoded body. UID and TOKEN come
        // from the stored session, and the answer's DATA object is returned.
        String body = "OP=1004&UID=" + preferences().getID() + "&TOKEN=" + URLEncoder.encode(preferences().getTOKEN(), "UTF-8");
        return new JSONObject(new String(fetch(Const.BASE_URL, body), "UTF-8")).getJSONObject("DATA");
    }

    public static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 500 by 500 RGB image encoded as JPEG, the same size as the 500 the crop request
        // asks for.
        ImageIO.write(new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** A picture on the phone's storage, as the gallery knows it. */
    public static Uri picture(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // The parent directories, such as DCIM/Camera, are created so the write does not fail on a
        // missing folder.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), jpeg());
        return Uri.fromFile(f);
    }

    /** The file behind one of the app's FileProvider Uris (roots in res/xml/file_paths.xml). */
    public static File fileOf(Uri uri) {
        // The first path segment is the provider's root name. Only the root camera is kept as a
        // directory. For example, /camera/x.jpg gives root "camera", substring(7) gives "/x.jpg",
        // and the file is storage/camera/x.jpg. For /files/a.jpg the root is dropped, giving
        // storage/a.jpg.
        String root = uri.getPathSegments().get(0);
        return new File(Environment.getExternalStorageDirectory(), (root.equals("camera") ? "camera" : "")
                + uri.getPath().substring(root.length() + 1));
    }

    /** Plays the other app: writes the picture where the request's EXTRA_OUTPUT points. */
    public static void writeOutput(Intent request, byte[] picture) throws Exception {
        // Both the camera and crop requests name their output file through EXTRA_OUTPUT, so one
        // helper serves both.
        Files.write(fileOf(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), picture);
    }

    static void grant(String... permissions) {
        // The grant is made on the shadow application, so the activity's permission checks pass
        // from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void everyFieldIsEditedThroughItsDialogAndStored() {
        login();
        MineDataActivity a = open();
        assertEquals("张师傅", text(a, R.id.tv_mine_data_name));
        assertEquals("男", text(a, R.id.tv_mine_data_sex));
        assertEquals("机主", text(a, R.id.tv_mine_data_sf));

        typeInDialog(a, R.id.ll_mine_data_name, "老张");
        waitForToast("修改昵称成功");
        // Choice 1 of the sex list shows 女 at once, before the server's toast arrives. Choice 3 of
        // the identity list is stored as 工程师, as checked below.
        pickInDialog(a, R.id.ll_mine_data_sex, 1);
        assertEquals("女", text(a, R.id.tv_mine_data_sex));
        waitForToast("修改性别成功");
        pickInDialog(a, R.id.ll_mine_data_sf, 3);
        waitForToast("修改身份成功");
        typeInDialog(a, R.id.ll_mine_data_occupation, "吊装指挥");
        waitForToast("修改职业成功");
        typeInDialog(a, R.id.ll_mine_data_industry, "风电安装");
        waitForToast("修改行业成功");
        // An empty signature is accepted and stored as an empty string.
        typeInDialog(a, R.id.ll_mine_data_autograph, "");
        waitForToast("修改个性签名成功");

        MineDataActivity again = open();
        assertEquals("老张", text(again, R.id.tv_mine_data_name));
        assertEquals("女", text(again, R.id.tv_mine_data_sex));
        assertEquals("工程师", text(again, R.id.tv_mine_data_sf));
        assertEquals("吊装指挥", text(again, R.id.tv_mine_data_occupation));
        assertEquals("风电安装", text(again, R.id.tv_mine_data_industry));
        assertEquals("", text(again, R.id.tv_mine_data_autograph));
        // The phone cannot be edited here and keeps its seeded value.
        assertEquals(PHONE, text(again, R.id.tv_mine_data_phone));
    }

    @Test
    public void anInputDialogOpensWithTheFieldAndItsCancelChangesNothing() {
        login();
        MineDataActivity a = open();
        // Earlier toasts are cleared, so the count below covers only this dialog.
        ShadowToast.reset();
        a.findViewById(R.id.ll_mine_data_occupation).performClick();
        View d = latestDialog();
        assertEquals("请输入职业", text(d, R.id.tv_input_title));
        assertEquals("起重机操作手", text(d, R.id.et_input_content));
        ((TextView) d.findViewById(R.id.et_input_content)).setText("别的");
        d.findViewById(R.id.btn_input_cancel).performClick();
        assertEquals("起重机操作手", text(a, R.id.tv_mine_data_occupation));
        // Cancel sends nothing: no toast, and the field keeps its old value.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aGalleryPictureIsCroppedUploadedAndStoredAsTheAvatar() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        login();
        MineDataActivity a = open();
        a.findViewById(R.id.ll_mine_data_head).performClick();
        latestDialog().findViewById(R.id.tv_myinfo_photo_photos).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery's answer carries the chosen picture's file Uri as its data.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture("DCIM/Camera/IMG_1.jpg")));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        byte[] cropped = jpeg();
        // The cropped bytes go where the crop's EXTRA_OUTPUT points. The result then carries no
        // data, so the upload reads from that file.
        writeOutput(crop.intent, cropped);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("修改头像成功");

        String path = profile().getString("HEADIMG");
        assertTrue(path, path.startsWith("/data/upload/"));
        // The server serves back exactly the bytes the crop wrote, so the upload sends the cropped
        // file unchanged.
        assertArrayEquals(cropped, fetch(Const.IMAGE_URL + path, null));
        assertTrue(((ImageView) a.findViewById(R.id.iv_mine_data_head)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theCameraAsksForItsPermissionsThenItsPhotoGoesToTheCrop() throws Exception {
        login();
        MineDataActivity a = open();
        a.findViewById(R.id.ll_mine_data_head).performClick();
        latestDialog().findViewById(R.id.tv_myinfo_photo_take).performClick();
        // The flag stays set from the camera tap until both permission answers below have been
        // handled.
        assertTrue(a.isClickRequestCameraPermission);
        assertEquals(MineDataActivity.CAMERA_PERMISSION_REQUEST_CODE, shadowOf(a).getLastRequestedPermission().requestCode);
        // the system grants each request and answers it
        grant(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the callback is called directly. 0
        // is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        a.onRequestPermissionsResult(MineDataActivity.CAMERA_PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // A granted camera leads on to the storage request.
        assertEquals(MineDataActivity.SDCARD_PERMISSION_REQUEST_CODE, shadowOf(a).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(MineDataActivity.SDCARD_PERMISSION_REQUEST_CODE, new String[]{"w", "r"}, new int[]{0, 0});
        assertFalse(a.isClickRequestCameraPermission);

        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = jpeg();
        writeOutput(camera, photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is given the camera's own file, holding the same bytes the camera wrote.
        assertArrayEquals(photo, Files.readAllBytes(fileOf(crop.getData()).toPath()));
        // the crop is given up: nothing is uploaded
        shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(a.pd.isShowing());

        // the camera refused, 相册 asks for storage and its grant opens the gallery
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.ll_mine_data_head).performClick();
        latestDialog().findViewById(R.id.tv_myinfo_photo_take).performClick();
        // The camera is refused this time.
        a.onRequestPermissionsResult(MineDataActivity.CAMERA_PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        a.findViewById(R.id.ll_mine_data_head).performClick();
        latestDialog().findViewById(R.id.tv_myinfo_photo_photos).performClick();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(MineDataActivity.SDCARD_PERMISSION_REQUEST_CODE, new String[]{"w", "r"}, new int[]{0, 0});
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aCropThatLeftNoFileReportsTheFailedUpload() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        login();
        MineDataActivity a = open();
        a.findViewById(R.id.ll_mine_data_head).performClick();
        latestDialog().findViewById(R.id.tv_myinfo_photo_photos).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture("DCIM/p.jpg")));
        // The crop answers OK without writing any file at its EXTRA_OUTPUT, so the upload has
        // nothing to send.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitForToast("上传图片失败");
        // The stored avatar keeps the seeded path.
        assertEquals("/data/upload/img/head1.png", profile().getString("HEADIMG"));
    }
}
