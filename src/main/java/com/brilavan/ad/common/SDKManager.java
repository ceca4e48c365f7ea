/*
 * Holds one shared activity reference, obtained through SingletonParent, so ad code can reach the
 * activity and its Application.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;

import com.brilavan.core.common.pattern.SingletonParent;

/**
 * Keeps the activity the ad agents work in; GameManager.initContext sets it.
 */
public class SDKManager extends SingletonParent {
    public Activity currentActivity;

    public static SDKManager getInstance() {
        return (SDKManager) SingletonParent.getInstance(SDKManager.class);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Throws NullPointerException if called before currentActivity has been set.
     */
    public Application getApplication() {
        return currentActivity.getApplication();
    }
}
