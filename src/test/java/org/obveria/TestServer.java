package org.obveria;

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
}
