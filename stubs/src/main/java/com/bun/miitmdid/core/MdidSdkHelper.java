// Stand-in for the MSA OAID SDK: answers at once with an id made once per install (a random UUID
// kept in SharedPreferences "oaid_stub").
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    // returns 0: the request was accepted
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences("oaid_stub", Context.MODE_PRIVATE);
        String id = sp.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("oaid", id).apply();
        }
        final String oaid = id;
        // Always reports support and returns 0, while the real SDK returns error codes when it
        // gets no id.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
