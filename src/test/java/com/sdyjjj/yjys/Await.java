package com.sdyjjj.yjys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: work done on other threads reports back through it. */
public final class Await {
    private Await() {
    }

    /** The next screen the activity starts, once it has started one (its work runs on other threads). */
    public static Activity next(Activity from) {
        // peek leaves the intent in place, so AppStart.next still finds it.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppStart.next(from);
    }

    public static void until(BooleanSupplier condition) {
        // A 10 s real-time limit, after which the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // idle runs tasks already due without moving the clock. The sleep lets other threads
            // post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
