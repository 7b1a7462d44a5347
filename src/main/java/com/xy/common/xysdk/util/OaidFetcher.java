/*
 * Starts the MdidSdkHelper service and hands a non-empty OAID to the callback given at
 * construction. The result arrives only through the OnSupport listener, never as fetch's return
 * value.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Asks the device's OAID service for the id; the callback gets it only when there is one.
 */
public class OaidFetcher {

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }

    private final OaidCallback callback;

    public OaidFetcher(OaidCallback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // A null supplier or an empty OAID ends the call without a word, so the callback
                // may never run.
                if (supplier == null) {
                    return;
                }
                String oaid = supplier.getOAID();
                if (!TextUtils.isEmpty(oaid)) {
                    callback.onOaidReceived(oaid);
                }
            }
        });
        // The InitSdk return code is only logged; nothing else depends on it.
        LogUtil.log("oaid InitSdk " + code);
    }

}
