package com.brilavan.core.common.img;

import android.graphics.Bitmap;

/**
 * 缓存图片任务完；
 */
public class DeliverCachedTask implements Runnable {
    public final CacheWorker owner;
    public final Bitmap bitmap;

    public DeliverCachedTask(CacheWorker owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // bitmap is null if the cached file could not be decoded.
        if (bitmap != null) {
            owner.listener.onLoadSuccess(owner.key, bitmap);
        } else {
            owner.listener.onLoadFail(owner.key, "Bitmap is null");
        }
    }
}
