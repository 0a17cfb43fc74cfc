/*
 * Shows one post in a dialog holding a two-page ViewPager: page 0 is PostDetailFragment and page 1
 * PostCommentFragment, each given the same post_id, community_id and post_data taken from the
 * dialog's arguments at attach. The window sits near the top, 90% of the screen wide and 80% high,
 * and lets touches outside it pass to the window behind while dimming it. The pages live in the
 * child fragment manager, so they belong to this dialog.
 */
package org.obveria.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.obveria.R;
import org.obveria.model.PostResponseModel;
import org.obveria.util.ProgressBarUtil;

@SuppressLint("ValidFragment") public class FragmentDialog extends DialogFragment
{
    private Activity mActivity;
    private ViewPager viewPager;
    private SectionsPagerAdapter sectionsPagerAdapter;
    public static DialogFragment mFragment = null;
    private Handler handler;
    /**
     * Copied from the arguments in onAttach, before the adapter asks for any page, and handed to
     * both pages.
     */
    private String mPostId, mCommunityId;
    private PostResponseModel mPostResponseModel;
    @Override
    public void onAttach(Activity activity)
    {
        // Closes any progress dialog still showing from the screen that opened this one.
        ProgressBarUtil.dismissProgressDialog();
        super.onAttach(activity);
        // The arguments must be set before showing; post_data must hold a PostResponseModel, as it
        // is cast to one.
        mPostId = getArguments().getString("post_id");
        mCommunityId = getArguments().getString("community_id");
        mPostResponseModel = (PostResponseModel) getArguments().getSerializable("post_data");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        // A new plain Dialog is built; whatever the superclass call made is not used.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_custom_layout);
        DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 0;
        // With TOP gravity, y is a 150-pixel offset down from the top edge.
        lp.y = 150;
        lp.width = (int) (width * 0.9);
        // Example: on a 1080 by 1920 screen the window is 972 by 1536 pixels, starting 150 pixels
        // down, so it ends at 1686.
        lp.height = (int) (height * 0.8);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The flags are assigned, not combined, so they replace the window's existing flags.
        // NOT_TOUCH_MODAL sends touches outside the dialog to the windows behind it; DIM_BEHIND
        // dims them.
        lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dailog, container, false);
        // With the child fragment manager the pages are nested in this dialog and go away with it.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        return view;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            Bundle bundle;
            if (position == 0)
            {
                /****PostDetailFragment****/
                fragment = new PostDetailFragment();
                bundle = new Bundle();
                bundle.putString("post_id", mPostId);
                bundle.putString("community_id", mCommunityId);
                bundle.putSerializable("post_data", mPostResponseModel);
                Log.i("post", "" + mPostResponseModel);
                fragment.setArguments(bundle);
            }
            else if (position == 1)
            {
                /****PostCommentFragment****/
                fragment = new PostCommentFragment();
                bundle = new Bundle();
                bundle.putString("post_id", mPostId);
                bundle.putString("community_id", mCommunityId);
                bundle.putSerializable("post_data", mPostResponseModel);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            // Must match the two branches of getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles follow the page order; any other position gives null.
            String title = null;

            switch (position)
            {
                case 0:
                    title = "Details";
                    break;
                case 1:
                    title = "Comments";
                    break;
            }
            return title;
        }
    }
}
