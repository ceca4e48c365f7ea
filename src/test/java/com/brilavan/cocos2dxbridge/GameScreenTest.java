/*
 * Robolectric tests of the game activity together with GameManager and LifecycleManager. They
 * cover the launch layout and lifecycle dispatch, the key switch around pause and resume, the
 * GameEvents posted for back, focus, results and new intents, the volume, Wi-Fi and redeem
 * queries, the redeem page intent, and the points round trip against a local PointsServer. Each
 * test launches a fresh activity. The after method unregisters the test from EventBus and closes
 * the controller, so no activity or subscriber carries into the next test.
 */
package com.brilavan.cocos2dxbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleRegistry;

import com.brilavan.Poll;
import com.brilavan.game.GameEvent;
import com.brilavan.game.GameManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import points.PointsServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /** Records what the game is handed back for a points request. */
    public static class RecordingActivity extends Cocos2dxWbActivity {
        /**
         * data is set after msg, so once Poll sees data as non-null, msg has already been written.
         */
        public volatile String data;
        public volatile String msg;

        @Override
        public void requestIntegralDataCallCreator(String data, String msg) {
            this.msg = msg;
            this.data = data;
        }
    }

    private ActivityController<? extends Cocos2dxWbActivity> controller;
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(GameEvent event) {
        // Recorded as the name plus Arrays.toString of args, for example
        // onWindowFocusChanged[false].
        events.add(event.name + Arrays.toString(event.args));
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        // Null when a test builds its controller itself, as the first test does.
        if (controller != null) {
            controller.close();
        }
    }

    private <T extends Cocos2dxWbActivity> T launch(Class<T> type) {
        controller = Robolectric.buildActivity(type).setup();
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed.
        return type.cast(controller.get());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launchShowsGameViewAndDispatchesTheLifecycle() {
        ActivityController<Cocos2dxWbActivity> launching = Robolectric.buildActivity(Cocos2dxWbActivity.class);
        Cocos2dxWbActivity activity = launching.get();
        List<Lifecycle.Event> seen = new ArrayList<>();
        // The observer is added before setup, so it also sees ON_CREATE.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> seen.add(event));
        launching.setup();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(EventBus.getDefault().isRegistered(activity));
        assertSame(activity, GameManager.getInstance().activity);
        // Counts the test's own observer plus one more added during setup.
        assertEquals(2, ((LifecycleRegistry) activity.getLifecycle()).getObserverCount());

        launching.pause().stop().destroy();
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME,
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY), seen);
        // Destroy also takes the activity off EventBus.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void keysAreOffWhilePausedAndBack600msAfterResume() {
        Cocos2dxWbActivity activity = launch(Cocos2dxWbActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Lets the delayed key switch-on from launch fire before back is pressed.
        idleFor(600);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        controller.pause();
        // While paused, both key handlers return false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        controller.resume();
        // Resume schedules keys on after 600 ms: still off at 599 ms, on one millisecond later.
        idleFor(599);
        assertFalse(activity.gameManager.getKeyEnable());
        idleFor(1);
        assertTrue(activity.gameManager.getKeyEnable());

        // A pause inside the 600 ms replaces the pending switch-on.
        controller.pause().resume();
        idleFor(300);
        controller.pause();
        idleFor(600);
        // A full 600 ms after the second pause shows that no switch-on survived it.
        assertFalse(activity.gameManager.getKeyEnable());
    }

    @Test
    public void backFocusResultAndNewIntentArePostedAsGameEvents() {
        Cocos2dxWbActivity activity = launch(Cocos2dxWbActivity.class);
        Intent intent = new Intent("game.action");
        // Cleared so that any events posted during launch do not count.
        events.clear();

        activity.onBackPressed();
        activity.onWindowFocusChanged(false);
        activity.onActivityResult(7, Activity.RESULT_OK, intent);
        activity.onNewIntent(intent);

        assertEquals(Arrays.asList("onBackPressed[]", "onWindowFocusChanged[false]",
                "onActivityResult[7, -1, " + intent + "]", "onNewIntent[" + intent + "]"), events);
        // Back reaches the game as an event rather than finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void queriesReadTheVolumeTheWifiAndTheSetting() {
        Cocos2dxWbActivity activity = launch(Cocos2dxWbActivity.class);
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("GameNet");
        // The shadow WifiManager now reports this connection to the activity.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        assertEquals(7, activity.getMusicVolume());
        // Expected without quotes, since getWifiSSID removes any.
        assertEquals("GameNet", activity.getWifiSSID());
        // Holds only if the test app's manifest sets redeem_enable to true.
        assertTrue(activity.redeemEnable());
    }

    @Test
    public void reportedPointsComeBackThroughTheCallbackOrAnError() throws Exception {
        RecordingActivity activity = launch(RecordingActivity.class);
        // Port 0 lets the server choose a free port, read back through getPort; integralUrl keeps
        // the trailing slash that the endpoints are appended to.
        PointsServer server = new PointsServer(0);
        activity.gameManager.integralUrl = "http://localhost:" + server.getPort() + "/";
        try {
            activity.reportIntegral("{\"points\":30}");
            // Waits until the server has stored the report before asking for it back, since both
            // calls are asynchronous.
            Poll.until(() -> !server.integrals.isEmpty());
            activity.getIntegralData();
            Poll.until(() -> activity.data != null);
            // The stored report comes back inside a JSON array, and an empty msg means success.
            assertEquals("[{\"points\":30}]", activity.data);
            assertEquals("", activity.msg);
        } finally {
            // Stopped in finally, so a failing assertion does not leave the port bound.
            server.server.stop(0);
        }

        // Reset so that the next poll waits for a fresh callback; with the server stopped, the GET
        // fails and delivers empty data plus a message.
        activity.data = null;
        activity.getIntegralData();
        Poll.until(() -> activity.data != null);
        assertEquals("", activity.data);
        assertFalse(activity.msg.isEmpty());
    }

    @Test
    public void openIntegralActivityViewsTheRedeemPageOfTheConfiguredServer() {
        Cocos2dxWbActivity activity = launch(Cocos2dxWbActivity.class);
        activity.openIntegralActivity();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The configured integral URL with redeem appended.
        assertEquals("http://localhost:8765/redeem", started.getDataString());
    }
}
