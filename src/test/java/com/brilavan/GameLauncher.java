/*
 * Starts the game activity under Robolectric and a PointsServer on the port that the manifest's
 * integral URL names. It then runs the main looper for 600 ms so that delayed work from launch has
 * fired, and prints the screen view, lifecycle state, key state, volume, Wi-Fi SSID and redeem
 * page. Finally it reports ten points, polls until the server holds them, prints them, and closes
 * the activity and the server.
 */
package com.brilavan;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.brilavan.cocos2dxbridge.Cocos2dxWbActivity;
import com.brilavan.game.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import points.PointsServer;

/**
 * The README's start: launches the game screen under Robolectric with the points server running,
 * prints what it shows and holds, then closes it. Not part of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        ActivityController<Cocos2dxWbActivity> controller = Robolectric.buildActivity(Cocos2dxWbActivity.class).setup();
        Cocos2dxWbActivity activity = controller.get();
        GameManager game = activity.gameManager;
        // The server must listen on the port that integralUrl names, since the activity sends the
        // points there.
        PointsServer server = new PointsServer(Uri.parse(game.integralUrl).getPort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        System.out.println("Screen:       " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        System.out.println("Lifecycle:    " + activity.getLifecycle().getCurrentState());
        System.out.println("Keys enabled: " + game.getKeyEnable());
        System.out.println("Music volume: " + activity.getMusicVolume());
        System.out.println("Wi-Fi SSID:   " + activity.getWifiSSID());
        System.out.println("Redeem:       " + activity.redeemEnable() + " at " + game.integralUrl + "redeem");
        activity.reportIntegral("{\"points\":10}");
        Poll.until(() -> !server.integrals.isEmpty());
        System.out.println("Points kept by the server: " + server.integrals);

        // Closing drives pause, stop and destroy, so the last line prints DESTROYED.
        controller.close();
        server.server.stop(0);
        System.out.println("Closed:       " + activity.getLifecycle().getCurrentState());
    }
}
