/*
 * Shows and hides a single process-wide KProgressHUD that the user can cancel, labelled with the
 * app's progress string. showProgressDialog reuses the HUD while it is showing and otherwise
 * builds a new one for the given context. dismissProgressDialog closes it and clears the
 * reference, and isShowing reports its state.
 */
package org.obveria.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.allevio.android.util.Log;

import org.obveria.R;

public class ProgressBarUtil {

    /**
     * There is one shared HUD for the whole process, and it is tied to the context from its
     * creation until it is dismissed or cancelled.
     */
    private static KProgressHUD progressDialog;

    private final static String TAG = ProgressBarUtil.class.getSimpleName();

    public static void showProgressDialog(Context context) {
        Log.d(TAG, "showProgressDialog");
        try {
            // A cancelled HUD stays referenced but is no longer showing, so the next call replaces
            // it with a new one built on the new context.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new KProgressHUD(context);
                progressDialog.setCancellable(true);
                progressDialog.setLabel(context.getString(R.string.progress_lable));
            }
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void dismissProgressDialog() {
        Log.d(TAG, "dismissProgressDialog");
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isShowing() {
        return progressDialog != null ? progressDialog.isShowing() : false;
    }
}
