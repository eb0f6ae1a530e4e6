/*
 * Polls a condition between short sleeps, draining the main looper each time so callbacks posted
 * from other threads get to run.
 */
package com.renvotra.boboiboy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (at most 5 s), for answers that arrive from other threads. */
public final class AppApiAwait {

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs either way, and a timeout never throws, which leaves failure to the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
