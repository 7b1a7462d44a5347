/*
 * Starts the SDK from Application.onCreate, which runs before any activity, passing the game id
 * and false.
 */
package com.xy.example;

import android.app.Application;

import com.xy.common.xysdk.XYSdk;

/** The game's Application: starts the SDK once per process (config, OAID, channel SDKs). */
public class GameApp extends Application {
    public static final String GAME_ID = "1001";

    @Override
    public void onCreate() {
        super.onCreate();
        XYSdk.init(this, GAME_ID, false);
    }
}
