package org.obveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the replacement server (stubs/server) once per JVM on -Dserver.ip and resets its state
 * to the seed data on every call. It is loaded through the system class loader so that every
 * Robolectric sandbox talks to the same running server.
 */
public final class TestServer {

    private TestServer() {
    }

    public static void start() {
        try {
            Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("start", String.class).invoke(null, System.getProperty("server.ip", "127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    /**
     * Lets the main looper run (its clock advancing with the wait, so delayed posts run too) until
     * the condition holds or 10 seconds have passed; answers the condition.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }
}
