package com.meldenor.app2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Base of the app's tests: the backend stand-in runs with its seed data, and the main looper is driven by hand. */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
