package com.brilavan.core.common.img;

import java.io.IOException;

/**
 * Posted to the handler so that onLoadFail for a failed getPictureBitmap download does not run on
 * OkHttp's callback thread.
 */
public class SizedFailureTask implements Runnable {
    public final SizedCallback owner;
    public final IOException exception;

    public SizedFailureTask(SizedCallback owner, IOException e) {
        this.owner = owner;
        this.exception = e;
    }

    @Override
    public void run() {
        owner.listener.onLoadFail(owner.url, "Get PictureBitmap exception1:=" + exception.getMessage());
    }
}
