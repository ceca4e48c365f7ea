package com.brilavan.ad.nat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A loaded native ad: how it renders, its media view, and the agent's listener that is told once
 * the media view is placed in a container.
 */
public class NativeData {
    public interface RegisterListener {
        void registerAd(ViewGroup viewGroup, List<View> list, FrameLayout.LayoutParams layoutParams);
    }

    public String renderType;
    public View mediaView;
    public RegisterListener registerListener;

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * 将广告视图放入容器，然后通知注册
     */
    public void registerView(ViewGroup container, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        container.addView(mediaView, layoutParams);
        registerListener.registerAd(container, clickViews, layoutParams);
    }
}
