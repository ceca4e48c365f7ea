/*
 * Stand-in for the Mintegral ad SDK's interstitial handler; no ad service is reached. A load with an
 * empty unit id fails, any other succeeds. show() puts up a plain Dialog holding a placeholder ad:
 * its showing reports show success, a click on it the ad click, its dismissal the close. Callbacks
 * arrive on the main looper.
 */
package com.mbridge.msdk.out;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class MBInterstitialHandler {
    private final Context context;
    private final MBridgeIds ids;
    private InterstitialListener listener;

    public MBInterstitialHandler(Context context, Map<String, Object> map) {
        this.context = context;
        this.ids = new MBridgeIds((String) map.get("unit_id"));
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(ids.getUnitId())) {
                listener.onInterstitialLoadFail(ids, "unit id is empty");
            } else {
                listener.onInterstitialLoadSuccess(ids);
            }
        });
    }

    public void show() {
        TextView ad = new TextView(context);
        ad.setText("Interstitial ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF1565C0);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> listener.onInterstitialAdClick(ids));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(600, 400));
        dialog.setOnShowListener(d -> listener.onInterstitialShowSuccess(ids));
        dialog.setOnDismissListener(d -> listener.onInterstitialClosed(ids));
        dialog.show();
    }
}
