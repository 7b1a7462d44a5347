/*
 * Runs one download per start call on its own thread, then reports on the main thread. download
 * saves the body to a fixed file while feeding the same bytes into an MD5 digest. It returns the
 * file only when the hex digest matches the expected value. On the main thread a failure becomes a
 * toast, and success opens the package installer on the file.
 */
package com.xy.common.xysdk.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Downloads an APK off the main thread, checks its MD5, then hands it to the package installer.
 */
public class ApkDownloader {

    private final Activity activity;
    private final String url;
    private final String md5;

    public ApkDownloader(Activity activity, String url, String title, String desc, String md5) {
        this.activity = activity;
        this.url = url;
        this.md5 = md5;
    }

    public void start() {
        // The network read and the file write run on a new thread, because Android throws
        // NetworkOnMainThreadException for network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                File file = null;
                try {
                    file = download();
                    // A null file means the checksum did not match, and an exception means the
                    // download itself failed; each gives its own tip.
                    error = file != null ? null : "安装包校验失败";
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "下载失败，请稍后重试";
                }
                final File apk = file;
                final String tip = error;
                // Toasts and startActivity must run on the UI thread, so the result is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (tip != null) {
                            ToastHelper.showTipWithIcon(activity, tip, 2);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // NEW_TASK lets the installer start as its own task from this context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /** Returns the saved file, or null when its MD5 does not match; throws on a failed download. */
    private File download() throws Exception {
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // cache directory is used instead.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // A fixed name means each download overwrites the previous file.
        File file = new File(dir, "update.apk");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        okhttp3.Response response = Soul.loopGet(url).execute();
        try {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code());
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    // The digest takes exactly the bytes written, so the hash covers the saved
                    // file and not a second read of it.
                    digest.update(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            // The response is closed in finally, so the connection is released on an HTTP error or
            // a read failure too.
            response.close();
        }
        // BigInteger(1, …) treats the digest as positive, and %032x pads leading zeros; a digest
        // starting 0x0a would otherwise lose its first digit.
        String hex = String.format("%032x", new BigInteger(1, digest.digest()));
        // equalsIgnoreCase lets an upper-case expected MD5 match. A null md5 never matches, so the
        // file is treated as failing the check.
        return hex.equalsIgnoreCase(md5) ? file : null;
    }
}
