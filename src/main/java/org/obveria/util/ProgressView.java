/*
 * Shows one shared CustomProgress view at a time through static methods. The constructor only
 * stores the context in a static field, so an instance must be created before showProgressView,
 * and a later instance changes the context for all callers.
 */
package org.obveria.util;

import android.content.Context;

import org.obveria.R;
import org.obveria.widget.progress.CustomProgress;

public class ProgressView {

    private static Context mContext;
    private static CustomProgress mProgressView;

    public ProgressView(Context context) {
        mContext = context;
    }

    public static void showProgressView() {
        try {
            // A second show while a view exists does nothing, so calls do not stack.
            if (null == mProgressView) {
                mProgressView = new CustomProgress(mContext);
                mProgressView.applyStyle(R.style.ColorsCircularProgressDrawableStyle);
                mProgressView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressView() {
        try {
            if (null != mProgressView) {
                // The reference is cleared, so a later show builds and starts a new view.
                mProgressView.stop();
                mProgressView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
