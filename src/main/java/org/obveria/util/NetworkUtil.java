/*
 * Answers whether the device has usable connectivity, using ConnectivityManager network
 * information. isOnline checks Wi-Fi and mobile networks by type, whichever is active.
 * isValidConnection checks only the active network and accepts it through three private checks
 * tried in order: Wi-Fi, mobile, then any other type. The USE_ flags gate which transports count,
 * and the transport questions at the end return fixed answers.
 */
package org.obveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.allevio.android.util.Log;

public class NetworkUtil {

    /**
     * Fixed switches read by the validity checks; with all of them true, a connected Wi-Fi
     * network, any listed mobile subtype and any other connected type are accepted.
     */
    public static final boolean USE_MOBILE_EDGE = true;
    public static final boolean USE_MOBILE_GPRS = true;
    public static final boolean USE_MOBILE_3G = true;
    public static final boolean USE_WIFI = true;
    public static final boolean USE_OTHER = true;

    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * True if either a Wi-Fi or a mobile network is connected, whichever one is active; Wi-Fi is
     * checked first.
     */
    public static boolean isOnline(ConnectivityManager cm) {
        return isWifiAvailable(cm) || isMobileDataAvailable(cm);
    }

    public static boolean isWifiAvailable(ConnectivityManager cm) {
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No null check on cm here, unlike isMobileDataAvailable; a device without Wi-Fi has no
        // netInfo.
        return netInfo != null && netInfo.isConnected();
    }

    public static boolean isMobileDataAvailable(ConnectivityManager cm) {
        boolean isMobileConnected = false;
        if (cm != null) {
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            isMobileConnected = netInfo != null && netInfo.isConnected();
        }
        return isMobileConnected;
    }

    private static boolean isValidWifiConnection(NetworkInfo ni) {
        boolean isValid = false;
        if (USE_WIFI) {
            if (ni != null) {
                int type = ni.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    State state = ni.getState();
                    isValid = (state == State.CONNECTED);
                }
            }
        }
        return isValid;
    }

    private static boolean isValidMobileConnection(NetworkInfo ni) {
        boolean isValid = false;
        if (ni != null) {
            int type = ni.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                int subtype = ni.getSubtype();
                Log.d(TAG, "Current mobile connection subtype = " + subtype);
                State state = ni.getState();
                if (state == State.CONNECTED) {
                    // default
                    boolean ok = false;
                    // UMTS and every higher subtype constant pass with no flag. EDGE, GPRS and
                    // UNKNOWN pass through USE_MOBILE_EDGE, USE_MOBILE_GPRS and USE_MOBILE_3G
                    // respectively, and any other value leaves ok false.
                    if (subtype >= TelephonyManager.NETWORK_TYPE_UMTS) {
                        ok = true;
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                        ok = USE_MOBILE_EDGE;
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS) {
                        ok = USE_MOBILE_GPRS;
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        // unknown subtype
                        ok = USE_MOBILE_3G;
                    }
                    isValid = ok;
                }
            }
        }
        return isValid;
    }

    /**
     * Covers any connected type other than mobile and Wi-Fi, such as Ethernet or Bluetooth
     * tethering.
     */
    private static boolean isValidOtherConnection(NetworkInfo ni) {
        final boolean isValid;
        if (USE_OTHER) {
            isValid = (ni != null
                    && ni.getType() != ConnectivityManager.TYPE_MOBILE
                    && ni.getType() != ConnectivityManager.TYPE_WIFI
                    && ni.getState() == State.CONNECTED
                    );
        } else {
            // Other connections disabled
            isValid = false;
        }
        return isValid;
    }

    public static boolean isValidConnection(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isValidConnection(connectivityManager);
    }

    /**
     * getActiveNetworkInfo gives null when no network is active; that null is passed on, and each
     * of the three checks returns false for it.
     */
    public static boolean isValidConnection(ConnectivityManager connectivityManager) {
        final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return isValidConnection(ni);
    }

    /**
     * The first check that returns true ends the evaluation.
     */
    public static boolean isValidConnection(NetworkInfo ni) {
        return isValidWifiConnection(ni)
                || isValidMobileConnection(ni)
                || isValidOtherConnection(ni);
    }

    /**
     * The four transport answers are constants with no runtime check: UDP is enabled, TCP and TLS
     * are not, and IPv6 is not used.
     */
    public static boolean isTCPEnabled() {
        return false;
    }

    public static boolean isTLSEnabled() {
        return false;
    }

    public static boolean isUDPEnabled() {
        return true;
    }

    public static boolean useIPv6() {
        return false;
    }
}
