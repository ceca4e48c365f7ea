package com.brilavan.core.common.ui;

import android.content.Context;

public class DipUtils {
    /**
     * 像素转 dip
     */
    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the cast rounds to nearest: 151 px at density 2.0 gives 76.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
