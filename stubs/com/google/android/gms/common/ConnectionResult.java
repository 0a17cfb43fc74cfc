/* Stand-in for Google Play services (written for this app): the outcome of a connection; the
 * stand-in client never fails, so there is never a resolution. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    /**
     * Always false here, unlike the real class, which reports a pending resolution.
     */
    public boolean hasResolution() {
        return false;
    }

    /** Nothing to resolve, so nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
