package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

public class UIConmentUtil {
    /**
     * 从父布局中移除 view
     */
    public static void removeView(View view) {
        // Null views and views without a ViewGroup parent are ignored, so detached views pass
        // through untouched.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
