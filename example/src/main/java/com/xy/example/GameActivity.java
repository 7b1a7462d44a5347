/*
 * Shows how a game hosts the SDK. The Application starts it once, and this activity registers a
 * login listener and then passes creation, permission results, resume, pause and destroy on to
 * XYSdk. The login result arrives later through XYLoginCenter.callback and is kept in player,
 * which stays null until then.
 */
package com.xy.example;

import android.app.Activity;
import android.os.Bundle;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.callback.LoginCallback;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCenter;

/** The game's main Activity: hands its lifecycle to the SDK, which shows its screens and logs the player in. */
public class GameActivity extends Activity {
    /** The player, once the SDK has logged them in. */
    public XYUserInfo player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before XYSdk.onCreate, because that call can lead to a login whose success is
        // reported through this static field.
        XYLoginCenter.callback = new LoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo user) {
                player = user; // the game now plays as user.id, checked with its server by user.token
            }
        };
        XYSdk.onCreate(this); // asks for READ_PHONE_STATE; the answer starts agreement, notice and login
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XYSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XYSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XYSdk.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XYSdk.onDestroy(this);
    }
}
