/*
 * Runs on the handler after SizedCallback decodes a download. A non-null bitmap is first saved and
 * cached under its URL, so later requests for that URL hit the cache, and only then is it
 * delivered.
 */
package com.brilavan.core.common.img;

import android.graphics.Bitmap;

/**
 * 更新到主线程通知图片完成
 */
public class DeliverBitmapTask implements Runnable {
    public final SizedCallback owner;
    public final Bitmap bitmap;

    public DeliverBitmapTask(SizedCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            PictureLoader.saveBitmap(owner.loader, owner.context, owner.url, bitmap);
            owner.listener.onLoadSuccess(owner.url, bitmap);
        } else {
            owner.listener.onLoadFail(owner.url, "Bitmap is null");
        }
    }
}
