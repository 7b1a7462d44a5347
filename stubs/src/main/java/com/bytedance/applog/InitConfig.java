// Stand-in for ByteDance AppLog's init settings: app id and channel (the other settings are ignored).
package com.bytedance.applog;

public class InitConfig {

    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Ignored here, while the real config keeps it.
     */
    public void setUriConfig(int config) {
    }

    public void setEnablePlay(boolean enable) {
    }
}
