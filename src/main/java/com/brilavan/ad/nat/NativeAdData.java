package com.brilavan.ad.nat;

import android.content.Context;

import com.brilavan.ad.common.ADParam;

/**
 * The native data an agent builds for the ADParam whose ad it loaded.
 */
public class NativeAdData extends NativeData {
    public final Context context;
    public final ADParam adParam;

    public NativeAdData(Context context, ADParam adParam) {
        this.context = context;
        this.adParam = adParam;
    }
}
