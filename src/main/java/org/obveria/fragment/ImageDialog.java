/*
 * Shows one image from a URL in a dialog placed near the top of the screen and covering most of
 * it. The URL comes from the arguments and is read in onAttach, before onCreateDialog sizes the
 * window and onCreateView loads the image with Picasso.
 */
package org.obveria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.obveria.R;
import org.obveria.util.ProgressBarUtil;

/**
 * This fragment is used to display image in dialog.
 */
public class ImageDialog extends DialogFragment
{
    private Activity mActivity;
    private String mImageUrl;
    private Handler handler;
    public static DialogFragment mFragment;

    @Override
    public void onAttach(Activity activity) {
        // Dismisses any progress dialog still on screen before the image appears.
        ProgressBarUtil.dismissProgressDialog();
        super.onAttach(activity);
        mActivity = activity;
        // Arguments must be set before attach; without an image_url key the URL is an empty
        // string.
        if (getArguments().containsKey("image_url")) {
            mImageUrl = getArguments().getString("image_url");
        } else {
            mImageUrl = "";
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_custom_layout);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window sits 150 pixels below the top and is 90% wide by 80% tall, so a 1080 x 1920
        // screen gives 972 x 1536.
        lp.x = 0;
        lp.y = 150;
        lp.width = (int) (width * 0.9);
        lp.height = (int) (height * 0.8);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;    //top center
        // Assigning replaces the window's existing flags. FLAG_NOT_TOUCH_MODAL lets touches
        // outside reach the windows behind, and FLAG_DIM_BEHIND dims them.
        lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_view, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Picasso loads the image asynchronously and shows the launcher icon while loading and if
        // the load fails.
        Picasso.with(getActivity())
                .load(Uri.parse(mImageUrl))
                .placeholder(R.drawable.ic_launcher_obveria)
                .error(R.drawable.ic_launcher_obveria)
                .into(imageView);
        return view;
    }
}
