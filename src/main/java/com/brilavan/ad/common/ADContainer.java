/*
 * A FrameLayout subclass with only the context constructor; it adds no behaviour.
 */
package com.brilavan.ad.common;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 广告容器：原生广告放置在其中
 */
public class ADContainer extends FrameLayout {
    public ADContainer(Context context) {
        super(context);
    }
}
