package com.elvivio.zjt;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the back-end replacement once and waits for the app's asynchronous calls. */
public abstract class ServerTestBase {
    protected static final BackendServer server = BackendServer.ensureStarted();

    /** Runs the main looper until the condition holds, as replies arrive from OkHttp threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
