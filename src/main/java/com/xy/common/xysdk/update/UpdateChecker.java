/*
 * Compares the latest version on the server with the installed version code and offers an update
 * when the server's is higher. check sends the game id, type and local version code, decrypts the
 * reply into UpdateInfo, and then either opens the update dialog or reports that the app is
 * current. Confirming the dialog hands the url, version name, description and md5 to
 * ApkDownloader. The update listener held by XYPayCenter hears the outcome of every successful
 * check.
 */
package com.xy.common.xysdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.callback.UpdateCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.download.ApkDownloader;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Asks the server for the latest version; a newer one is offered in a dialog whose confirm
 * downloads and installs it. With auto set, "no update" stays silent.
 */
public class UpdateChecker {

    private final Activity activity;
    /**
     * When true, the failure message and the already-current tip are not shown, but the update
     * dialog still is.
     */
    private final boolean auto;

    /** The decrypted reply of checkUpdate. */
    private static class UpdateInfo {
        /**
         * Gson fills these by field name from the decrypted JSON, and absent fields keep their
         * defaults of 0 or null.
         */
        int versionCode;
        String versionName;
        String url;
        String md5;
        String desc;
    }

    public UpdateChecker(Activity activity, boolean auto) {
        this.activity = activity;
        this.auto = auto;
    }

    public void check(String gameId, String gameType) {
        StringBuilder builder = new StringBuilder();
        builder.append("gameid=" + gameId);
        builder.append("&gametype=" + gameType);
        builder.append("&versionCode=" + DeviceUtils.getVersionCode(activity));
        String encode = StringUtils.AESencryption(activity, builder, "https://www.gamesdk.example/sdkv2/sdkinit/checkUpdate");
        Soul.loopGet(encode).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> body = response.body();
                // A failed reply returns here, so the update listener is not called for it.
                if (!body.isSuccess()) {
                    if (!auto) {
                        ToastHelper.showTipWithIcon(activity, body.msg, 2);
                    }
                    return;
                }
                UpdateInfo info = new Gson().fromJson(StringUtils.AESdecrypt(body.result.data, body.result.key), UpdateInfo.class);
                // Example: 12 on the server against 11 installed opens the dialog. 11 against 11,
                // or 10 against 11, counts as no update.
                boolean hasNew = info.versionCode > DeviceUtils.getVersionCode(activity);
                if (hasNew) {
                    showDialog(info);
                } else if (!auto) {
                    ToastHelper.showTipWithIcon(activity, "已是最新版本", 3);
                }
                // Called for both outcomes of a successful reply, with the same hasNew that chose
                // whether to show the dialog.
                UpdateCallback callback = XYPayCenter.instance().xyUpdateCallback;
                if (callback != null) {
                    callback.onUpdate(hasNew);
                }
            }
        });
    }

    private void showDialog(final UpdateInfo info) {
        // The dialog keeps AlertDialog's defaults, so cancel, back or a touch outside closes it
        // without downloading.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(info.desc)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ApkDownloader(activity, info.url, info.versionName, info.desc, info.md5).start();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
