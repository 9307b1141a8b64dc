/*
 * Sends one file to the upload endpoint as the single part of a multipart/form-data POST, then
 * hands the server's reply text to a listener. uploadFile runs the whole exchange in order: open
 * and configure the connection, write the part header, stream the file bytes, write the closing
 * boundary, read the reply, then post the result to the main looper. The listener field is read
 * only inside that posted runnable, so a listener set before the post runs is the one that gets
 * called.
 */
package com.bravavan.machine_master.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravavan.machine_master.net.Const;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 类    名:    UploadImage
 * 功    能:     上传图片：把文件以 multipart/form-data 提交到 Const.UPLOAD_PIC_URL
 *
 * uploadFile blocks, so callers run it off the main thread. The listener is called on the main
 * thread with the reply text, or with "" when the upload failed.
 */
public class UploadImage {

    /**
     * 上传结束的回调（主线程）
     */
    public interface OnUploadImageDoneListener {
        void onUpLoadImageDone(String responseString);
    }

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    private OnUploadImageDoneListener onUploadImageDoneListener;
    /**
     * Bound to the main looper, so results reach the listener on the UI thread whichever thread
     * ran uploadFile.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadImage(Context context) {
    }

    public void setOnUploadImageDoneListener(OnUploadImageDoneListener listener) {
        this.onUploadImageDoneListener = listener;
    }

    public void uploadFile(File file) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            // A fresh random boundary for each request, so that the delimiter line is unlikely to
            // appear inside the image bytes.
            String boundary = UUID.randomUUID().toString();
            conn = (HttpURLConnection) new URL(Const.UPLOAD_PIC_URL).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Part header: delimiter line, the form field "file" with the file's own name, a fixed
            // image/jpeg type, then a blank line before the raw bytes.
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: image/jpeg" + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies the file in 8 KB chunks, so the whole image is never held in memory.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The closing delimiter has a trailing "--"; without it the server cannot tell that
            // the multipart body is finished.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Any status other than 200 leaves result as "", the same value the listener gets
            // after an exception.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream reply = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((len = reply.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                reply.close();
                result = bytes.toString("UTF-8");
            }
            Utils.loge("UPLOAD RESPONSE->" + result);
        } catch (Exception e) {
            // Any failure while connecting, writing or reading lands here; the code below still
            // runs, so the listener is told of the failure with "".
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        final String responseString = result;
        // responseString is final because the anonymous Runnable captures it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onUploadImageDoneListener != null) {
                    onUploadImageDoneListener.onUpLoadImageDone(responseString);
                }
            }
        });
    }
}
