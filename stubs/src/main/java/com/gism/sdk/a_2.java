// Stand-in for UC's Gism SDK (obfuscated names as UcSdk calls them): the init config builder.
package com.gism.sdk;

import android.content.Context;

public class a_2 {

    String appKey;
    String appName;
    String channel;

    public static a_2 a(Context context) {
        return new a_2();
    }

    public a_2 a(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public a_2 b(String appName) {
        this.appName = appName;
        return this;
    }

    public a_2 c(String channel) {
        this.channel = channel;
        return this;
    }

    // builds the config (this builder)
    public a_2 a() {
        return this;
    }
}
