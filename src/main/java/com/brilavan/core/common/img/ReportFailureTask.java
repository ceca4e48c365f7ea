/*
 * Posted to the handler by FileCallback.onFailure. It reports the failed URL to the listener, with
 * the exception's message after a fixed prefix.
 */
package com.brilavan.core.common.img;

import java.io.IOException;

public class ReportFailureTask implements Runnable {
        public final FileCallback owner;
        public final IOException exception;

        public ReportFailureTask(FileCallback owner, IOException e) {
            this.owner = owner;
            this.exception = e;
        }

        @Override
        public void run() {
            owner.listener.onLoadFail(owner.url, "Get PictureBitmap exception1:=" + exception.getMessage());
        }
    }
