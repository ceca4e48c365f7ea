/*
 * Owns a LifecycleRegistry for a LifecycleOwner and is driven by the activity's callbacks. Each
 * lifecycle method hands its event to the registry, so observers added through getLifecycle see
 * create to destroy in the order the activity reports them. The other callbacks become GameEvents
 * posted on the default EventBus, with their arguments in args.
 */
package com.brilavan.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.greenrobot.eventbus.EventBus;

/**
 * Moves the activity's Lifecycle on each callback, and posts back, window focus, activity result
 * and new intent on EventBus as GameEvents.
 */
public class LifecycleManager {
    public final LifecycleRegistry lifecycleRegistry;

    public LifecycleManager(LifecycleOwner owner) {
        // The registry starts in INITIALIZED, so an observer added before onCreate still receives
        // ON_CREATE.
        lifecycleRegistry = new LifecycleRegistry(owner);
    }

    public Lifecycle getLifecycle() {
        // Observers added here receive the events that the methods below dispatch.
        return lifecycleRegistry;
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public void onStart() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    public void onResume(Activity activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    public void onPause(Activity activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    public void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    public void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    public void onBackPressed() {
        // Only posts the event, so handling back is left to the EventBus subscribers.
        EventBus.getDefault().post(new GameEvent("onBackPressed"));
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        EventBus.getDefault().post(new GameEvent("onWindowFocusChanged", hasFocus));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Args are boxed in the order requestCode, resultCode, data; the activity itself is not
        // included.
        EventBus.getDefault().post(new GameEvent("onActivityResult", requestCode, resultCode, data));
    }

    public void onNewIntent(Activity activity, Intent intent) {
        EventBus.getDefault().post(new GameEvent("onNewIntent", intent));
    }
}
