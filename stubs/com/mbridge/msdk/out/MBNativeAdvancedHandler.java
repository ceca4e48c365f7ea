/*
 * Stand-in for the Mintegral ad SDK's native advanced handler; no ad service is reached. A load with
 * an empty unit id fails, any other succeeds. getAdViewGroup() is a RelativeLayout, a plain grey
 * placeholder at least as large as setNativeViewSize says; a click on it reports onClick, and
 * onResume() after a load reports the impression once. Callbacks arrive on the main looper.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MBNativeAdvancedHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private final RelativeLayout adViewGroup;
    private NativeAdvancedAdListener listener;
    private boolean ready;
    private boolean impressed;

    public MBNativeAdvancedHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(unitId);
        adViewGroup = new RelativeLayout(context);
        adViewGroup.setBackgroundColor(0xFFE0E0E0);
        adViewGroup.setOnClickListener(v -> listener.onClick(ids));
    }

    public void setNativeViewSize(int width, int height) {
        adViewGroup.setMinimumWidth(width);
        adViewGroup.setMinimumHeight(height);
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
    }

    public void setPlayMuteState(int state) {
    }

    public void autoLoopPlay(int mode) {
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(ids.getUnitId())) {
                listener.onLoadFailed(ids, "unit id is empty");
            } else {
                ready = true;
                impressed = false;
                listener.onLoadSuccessed(ids);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void onResume() {
        if (ready && !impressed) {
            impressed = true;
            handler.post(() -> listener.onLogImpression(ids));
        }
    }

    public void onPause() {
    }

    public void release() {
        ready = false;
    }
}
