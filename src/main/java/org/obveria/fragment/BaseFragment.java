package org.obveria.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base class of the app's fragments: keeps the host activity and context, set in onAttach before
 * a subclass's own onAttach body runs.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Set right after super.onAttach, so a subclass can use both fields once its own super
        // call returns.
        mActivity = getActivity();
    }
}
