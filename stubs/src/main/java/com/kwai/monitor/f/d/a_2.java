// Stand-in for Kuaishou's monitor SDK (obfuscated names as KuaishouSdk calls them): the init config builder.
package com.kwai.monitor.f.d;

import android.content.Context;

import com.kwai.monitor.f.b;

public class a_2 {

    public String appId;
    public String appName;
    public String channel;
    public b oaidProvider;

    public static a_2 a(Context context) {
        return new a_2();
    }

    public a_2 a(String appId) {
        this.appId = appId;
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

    public a_2 a(boolean debug) {
        return this;
    }

    public a_2 a(b oaidProvider) {
        this.oaidProvider = oaidProvider;
        return this;
    }

    // builds the config (this builder)
    public a_2 a() {
        return this;
    }
}
