/*
 * Polls a condition for up to ten seconds, running queued main-looper work before each check and
 * sleeping 20 ms between checks; on expiry it fails the test with timed out.
 */
package com.brilavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work from another thread (OkHttp, TaskManager) has arrived. */
public class Poll {
    public static void until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Idling first lets callbacks posted from background threads run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
