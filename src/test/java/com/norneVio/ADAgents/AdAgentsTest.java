/*
 * Robolectric tests that drive the interstitial and native ad agents against the stubbed Mintegral
 * handlers inside a Cocos2dxWbActivity. Each test calls the agent's load, open and close methods,
 * then reads the AdLiveData events that were posted on the default EventBus. launch() builds the
 * activity and registers the test before each test, and close() reverses both steps. reported()
 * runs the main looper so that the callbacks the stubs posted are delivered, then drains the
 * collected events for the next assertion.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.cocos2dxbridge.Cocos2dxWbActivity;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.game.AdLiveData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAgentsTest {
    private ActivityController<Cocos2dxWbActivity> controller;
    private Cocos2dxWbActivity activity;
    /**
     * Filled only by on() while this test is registered, and emptied by each reported() call.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(AdLiveData data) {
        // Formats events as id:status, adding :msg only when msg is non-empty. For example, a load
        // of id 1 gives "1:loadSuccess", and a failed open of id 2 gives "2:openFail:Interstital
        // picture is not ready".
        events.add(data.adParam.getId() + ":" + data.status + (data.msg.isEmpty() ? "" : ":" + data.msg));
    }

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(Cocos2dxWbActivity.class).setup();
        activity = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        // EventBus.getDefault() is shared across the whole process, so unregistering here keeps
        // this instance from collecting events posted by later tests.
        EventBus.getDefault().unregister(this);
        controller.close();
    }

    /** What was reported since the last call, once the main looper has run. */
    private List<String> reported() {
        // The stub handlers post their load and impression callbacks through a main-looper
        // Handler, so without this idle those events would not appear in the list yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list is copied before it is cleared, so each assertion sees only what arrived since
        // the previous call.
        List<String> reported = new ArrayList<>(events);
        events.clear();
        return reported;
    }

    /**
     * Width and height go in as strings; every test passes "0" except the empty-unit native load,
     * which passes 320 and 50.
     */
    private static ADParam param(int id, String code, String width, String height) {
        HashMap<String, String> params = new HashMap<>();
        params.put("width", width);
        params.put("height", height);
        return new ADParam(id, code, params);
    }

    @Test
    public void interstitialLoadsShowsClicksAndCloses() {
        MVInterstitiaPictureAgent agent = new MVInterstitiaPictureAgent();
        ADParam plaque = param(1, "unit-1", "0", "0");
        agent.loadInterstitial(plaque);
        // A second load before the first one's callback keeps its own handler.
        agent.loadInterstitial(param(6, "unit-6", "0", "0"));
        assertEquals(Arrays.asList("1:loadSuccess", "6:loadSuccess"), reported());
        // Each load is kept under its own param id, so two loads in a row leave two different
        // handler objects.
        assertNotSame(agent.plaqueViewMap.get(1), agent.plaqueViewMap.get(6));

        agent.openInterstitial(plaque);
        assertEquals(Arrays.asList("1:show"), reported());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        // Here the open success is reported after the click, and dismissing the dialog triggers
        // the stub's dismiss listener, which reports the close.
        assertEquals(Arrays.asList("1:clicked", "1:openSuccess", "1:closed"), reported());
    }

    @Test
    public void interstitialOpenBeforeLoadAndEmptyUnitFail() {
        MVInterstitiaPictureAgent agent = new MVInterstitiaPictureAgent();
        agent.openInterstitial(param(2, "unit-2", "0", "0"));
        agent.loadInterstitial(param(3, "", "0", "0"));
        // Opening an ad that never loaded reports openFail followed by closed, while an empty unit
        // code reaches the stub's preload, which fails with "unit id is empty".
        assertEquals(Arrays.asList("2:openFail:Interstital picture is not ready", "2:closed",
                "3:loadFail:unit id is empty"), reported());
    }

    @Test
    public void nativeAdLoadsShowsAndClosesQueuedRequestsInTurn() {
        MVNativeAdvancedAgent agent = new MVNativeAdvancedAgent();
        ADParam first = param(1, "unit-1", "0", "0");
        agent.loadMsg(first);
        assertEquals(Arrays.asList("1:nativeDataLoaded"), reported());
        // Even with width and height given as "0", the agent sizes the ad to 600 by 600; the stub
        // turns that size into the view's minimum dimensions.
        assertEquals(600, agent.mbNativeAdvancedHandler.getAdViewGroup().getMinimumWidth());
        assertEquals(600, agent.mbNativeAdvancedHandler.getAdViewGroup().getMinimumHeight());
        assertNotNull(first.getNativeData());

        // The game's pause and resume reach the handler: the loaded ad logs its impression once.
        controller.pause().resume();
        assertEquals(Arrays.asList("1:show"), reported());

        ADContainer container = new ADContainer(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        agent.openMsg(first, container);
        assertEquals(Arrays.asList("1:openSuccess"), reported());
        assertSame(agent.nativeView, container.getChildAt(0));
        int width = container.getWidth();
        int height = container.getHeight();
        assertTrue(width > 0 && height > 0);
        // Opening stores the container's laid-out size in the "mobivista" preferences; as checked
        // further down, the next load uses that stored size instead of 600.
        assertEquals(width, SPUtil.getInt("mobivista", "yuansWidth", 0));
        assertEquals(height, SPUtil.getInt("mobivista", "yuansHeight", 0));
        agent.nativeView.performClick();
        assertEquals(Arrays.asList("1:clicked"), reported());

        // A request while the ad is shown waits; the close image tears the ad down and loads it.
        ADParam second = param(2, "unit-2", "0", "0");
        agent.loadMsg(second);
        // The empty list shows that the second request is held back while the first ad is on
        // screen.
        assertEquals(Arrays.asList(), reported());
        agent.mClose.performClick();
        // The close image reports closed for the shown ad, then runs the held load, which produces
        // nativeDataLoaded for id 2.
        assertEquals(Arrays.asList("1:closed", "2:nativeDataLoaded"), reported());
        assertEquals(0, container.getChildCount());
        assertEquals(width, agent.mbNativeAdvancedHandler.getAdViewGroup().getMinimumWidth());
        assertEquals(height, agent.mbNativeAdvancedHandler.getAdViewGroup().getMinimumHeight());

        agent.openMsg(second, container);
        // With no pause and resume in between, the impression for id 2 is reported right after the
        // open succeeds.
        assertEquals(Arrays.asList("2:openSuccess", "2:show"), reported());
        agent.closeMsg(second);
        assertEquals(Arrays.asList("2:closed"), reported());
        assertEquals(0, container.getChildCount());
        // closeMsg empties the container and drops the handler reference.
        assertNull(agent.mbNativeAdvancedHandler);
    }

    @Test
    public void nativeCloseImageAndNextLoadFollowTheLatestLoadAndActivity() {
        MVNativeAdvancedAgent agent = new MVNativeAdvancedAgent();
        // Two loads before the first one's callback: the close image closes the one that loaded.
        agent.loadMsg(param(6, "unit-6", "0", "0"));
        agent.loadMsg(param(7, "unit-7", "0", "0"));
        // Both callbacks carry id 7, the latest param, so the close image also reports id 7.
        assertEquals(Arrays.asList("7:nativeDataLoaded", "7:nativeDataLoaded"), reported());
        agent.mClose.performClick();
        assertEquals(Arrays.asList("7:closed"), reported());

        // The activity is destroyed with an ad loaded: the next load is not queued behind it and
        // builds its handler in the new activity.
        agent.loadMsg(param(8, "unit-8", "0", "0"));
        assertEquals(Arrays.asList("8:nativeDataLoaded"), reported());
        controller.destroy();
        controller = Robolectric.buildActivity(Cocos2dxWbActivity.class).setup();
        agent.loadMsg(param(9, "unit-9", "0", "0"));
        assertEquals(Arrays.asList("9:nativeDataLoaded"), reported());
        // The native view is built in the newly created activity, not the destroyed one.
        assertSame(controller.get(), agent.nativeView.getContext());
    }

    @Test
    public void nativeOpenBeforeLoadAndEmptyUnitFail() {
        MVNativeAdvancedAgent agent = new MVNativeAdvancedAgent();
        ADParam unloaded = param(4, "unit-4", "0", "0");
        agent.openMsg(unloaded, new ADContainer(activity));
        // The 320 by 50 size does not matter here: the empty unit code still fails in the stub's
        // load.
        agent.loadMsg(param(5, "", "320", "50"));
        assertEquals(Arrays.asList("4:openFail:Native advanced ad is not ready", "4:closed",
                "5:loadFail:unit id is empty"), reported());
    }
}
