package org.obveria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LoginApi;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
            // Loading through the system class loader gives every sandbox the same ApiServer class
            // and so one server. Initialising it runs its static set-up here.
            Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("start", String.class).invoke(null, System.getProperty("server.ip", "127.0.0.1"));
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown inside start, ends up here.
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    /**
     * Lets the main looper run (its clock advancing with the wait, so delayed posts run too) until
     * the condition holds or 10 seconds have passed; answers the condition.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, so 10 seconds. A condition that already holds returns
        // without idling the looper at all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The sleep gives the request threads real time; idleFor then advances the looper
            // clock by the same amount.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more, so a condition met during the last round still counts.
        return condition.getAsBoolean();
    }

    /** Runs the web-service call as the app does and waits for its answer; fails on an error. */
    public static <T extends APIBaseClass> T call(T api, int requestId) throws InterruptedException {
        // 0 means no answer yet, -1 means success, and any other value is the request code of the
        // error.
        final int[] result = {0};
        api.executeRequest(requestId, new OnTaskCompleteCallBack() {
            public void onTaskCompleted(APIBaseClass baseClass, int requestCode) { result[0] = -1; }
            public void onErrorOccur(APIBaseClass baseClass, int requestCode) { result[0] = requestCode; }
        });
        // Its result is ignored: after a timeout result stays 0, and the check below fails with
        // "answered 0".
        waitUntil(() -> result[0] != 0);
        if (result[0] != -1) {
            throw new AssertionError("request " + requestId + " answered " + result[0]);
        }
        return api;
    }

    /**
     * Signs in through LoginApi and keeps the name and token where LoginDialog keeps them (the
     * only user_details row, and the preferences); answers the token.
     */
    public static String signIn(String user, String password) throws InterruptedException {
        SignInUserModel signedIn = call(new LoginApi(RuntimeEnvironment.getApplication(), user, password),
                Constant.LOGIN_API).getResponse();
        // Deleting first keeps the new row the only one in the table.
        ObveriaDB.getInstance().deleteUserDetailsTable();
        ObveriaDB.getInstance().insertUserDetails(signedIn.getName(), signedIn.getToken());
        SharedPreferencesUtil.getInstance().setStringValue("name", signedIn.getName());
        SharedPreferencesUtil.getInstance().setStringValue("token", signedIn.getToken());
        return signedIn.getToken();
    }

    /** Turns the device's Wi-Fi and mobile data on or off, as UtilMethods.isOnline reads them. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks get the same state. The last two arguments mark the network as available
        // and connected only when online is true.
        NetworkInfo.DetailedState state = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, online));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, online));
    }
}
