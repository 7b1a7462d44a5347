/*
 * Drives the example game end to end. GameApp initialises the SDK against a PlatformServer started
 * once for the class, then GameActivity starts. The player grants the phone-state permission,
 * accepts the agreement and closes the notice. The SDK's auto-login screen then logs in the
 * one-key account and hands the player to the game. Each step is printed, so the run reads as a
 * transcript of the flow.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.xy.common.xysdk.server.PlatformServer;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.example.GameActivity;
import com.xy.example.GameApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Runs the example game (example/) against the platform server stand-in: mvn -B test -Dtest=ExampleRun */
@Config(application = GameApp.class)
public class ExampleRun extends SdkTest {
    private static PlatformServer boot;

    @BeforeClass
    public static void serveTheLaunch() throws Exception {
        boot = PlatformServer.start(); // GameApp.onCreate (XYSdk.init) asks it for the config
    }

    @AfterClass
    public static void stopBoot() {
        boot.stop();
    }

    @Test
    public void playerAgreesAndIsLoggedInWithTheOneKeyAccount() throws Exception {
        // A fresh latch with count 1; the wait below takes a count of 0 as the SDK having finished
        // initialising.
        XYLoginCenter.instance().initCountDownLatch = new CountDownLatch(1); // as at launch
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // The first started activity is the SDK's permission request; taking it off the queue
        // leaves the later peek to see only the auto-login screen.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("SDK asks: " + ask.getAction() + " -> the player allows it");
        // Robolectric shows no permission dialog, so the grant is delivered straight to the game
        // activity with the SDK's request code.
        game.onRequestPermissionsResult(XYSdk.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> lastDialog() != null && XYLoginCenter.instance().initCountDownLatch.getCount() == 0);
        System.out.println("agreement: " + dialogText(lastDialog()) + " -> 同意");
        // Both the agreement and the notice dialog close through the same view id: the first click
        // accepts, the second closes.
        click(lastDialog(), "xyyou_tv_cancel_dialog");
        System.out.println("notice: " + dialogText(lastDialog()) + " -> 关闭");
        click(lastDialog(), "xyyou_tv_cancel_dialog");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent auto = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("SDK opens " + auto.getComponent().getShortClassName() + " with the one-key account " + server.accountNames());
        // Robolectric records the SDK's intent without starting it, so the auto-login activity is
        // built from that intent by hand.
        Robolectric.buildActivity(XYAutoLoginActivity.class, auto).setup();
        waitFor(() -> XYSdk.userInfo != null);
        // Two seconds of main-looper time let the posts that follow login run, including the game
        // callback and the dialog printed below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(game.player);
        System.out.println("game receives: uid " + game.player.id + ", name " + game.player.uname + ", token " + game.player.token);
        System.out.println("then the SDK shows: " + dialogText(lastDialog()));
        // Ends the game activity's lifecycle so its pause, stop and destroy hooks run before the
        // test returns.
        controller.pause().stop().destroy();
    }
}
