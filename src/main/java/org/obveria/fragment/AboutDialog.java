/*
 * Shows a community's details (title, description, user and post counts, category and image) in a
 * titleless dialog 90% of the screen wide, read from the shared map UtilMethods.mAboutResponseMap
 * when the view is created. The dialog also takes API replies: a LOGIN_API reply shows either the
 * server's error or a "Welcome" alert, and that alert's OK button navigates according to the
 * from_screen code read from the arguments at attach. Dialog work from callbacks is posted through
 * a Handler made in onCreateView, so the view must exist before a reply arrives.
 */
package org.obveria.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.obveria.R;
import org.obveria.activity.MainActivity;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.RoundImageView;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LoginApi;

@SuppressLint("ValidFragment") public class AboutDialog extends DialogFragment implements
        OnTaskCompleteCallBack
{
    public static DialogFragment mFragment = null;
    private RoundImageView roundImageView;
    private TextView community_customlistview_title, community_customlistview_desc, community_customlistview_user_count,
            community_customlistview_post_count, community_customlistview_category;
    private Activity mActivity;
    /**
     * Screen code taken from the from_screen argument; it picks where the welcome alert's OK
     * button leads.
     */
    private int mScreen;
    private LoginApi loginApi;
    /**
     * Values of mScreen. ALL_COMMUNITY, MAP_POST and any unknown code all return to MainActivity;
     * MY_COMMUNITY and SEARCH swap in a fragment instead.
     */
    public static final int ALL_COMMUNITY = 1;
    public static final int MY_COMMUNITY = 2;
    public static final int SEARCH = 3;
    public static final int MAP_POST = 4;
    /**
     * Created on the UI thread in onCreateView; runnables posted to it run there, where the alert
     * dialogs are built.
     */
    private Handler handler;

    @Override
    public void onAttach(Activity activity)
    {
        // Any progress dialog left from the screen that opened this one is closed as soon as the
        // dialog attaches.
        ProgressBarUtil.dismissProgressDialog();
        super.onAttach(activity);
        mActivity = activity;
        // Arguments must be set before the dialog is shown. A Bundle without from_screen gives 0,
        // which matches no constant and takes the default branch.
        mScreen = getArguments().getInt("from_screen");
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
        lp.y = 0;
        // The window is 90% of the screen width, truncated: on a 1080-pixel-wide screen, 1080 *
        // 0.9 = 972 pixels. Height follows the content.
        lp.width = (int) (width * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_about, container, false);
        // Must exist before onTaskCompleted or showAlertDialog run, since both post through it.
        handler = new Handler();
        community_customlistview_title = (TextView) view.findViewById(R.id.community_title);
        community_customlistview_desc = (TextView) view.findViewById(R.id.community_desc);
        community_customlistview_user_count = (TextView) view.findViewById(R.id.community_user_count);
        community_customlistview_post_count = (TextView) view.findViewById(R.id.community_post_count);
        community_customlistview_category = (TextView) view.findViewById(R.id.community_category);
        roundImageView = (RoundImageView) view.findViewById(R.id.community_image);
        // When the shared map is null every text keeps the layout's own value and no image is
        // loaded.
        populateAboutScreen(UtilMethods.mAboutResponseMap);
        return view;
    }

    /**
     * Copies the map's title, description, user_count, post_count, category and image entries into
     * the views found in onCreateView, so it must run after them. A missing count key prints as
     * "null Users" or "null Posts", because string concatenation turns null into "null".
     */
    public void populateAboutScreen(HashMap<String, String> newsFeedDetailItem)
    {
        if (newsFeedDetailItem != null)
        {
            community_customlistview_title.setText(newsFeedDetailItem.get("title"));
            community_customlistview_desc.setText(newsFeedDetailItem.get("description"));
            community_customlistview_user_count.setText(newsFeedDetailItem.get("user_count") + " Users");
            community_customlistview_post_count.setText(newsFeedDetailItem.get("post_count") + " Posts");
            community_customlistview_category.setText("Category : " + newsFeedDetailItem.get("category"));
            // Picasso loads the image URL asynchronously into the round view, showing the launcher
            // icon while loading and again if the load fails.
            Picasso.with(getActivity()).load(Uri.parse(newsFeedDetailItem.get("image"))).placeholder(
                    R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria).into(roundImageView);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onTaskCompleted(final APIBaseClass responseObject, int requestId)
    {
        // The progress dialog is closed for every reply, whatever its request id.
        ProgressBarUtil.dismissProgressDialog();
        switch (requestId)
        {
            // LOGIN_API is the one passed to executeRequest for the login call. The response is
            // read from responseObject, the LoginApi that answered: no field of this dialog holds it.
            case Constant.LOGIN_API:
                final SignInUserModel signInUserModel = ((LoginApi) responseObject).getResponse();
                // A non-null error means the sign-in failed; its text is shown as a one-button
                // alert instead of the welcome.
                if (signInUserModel.getError() != null)
                {
                    // Posted to the UI-thread handler, so the alert is built there even when the
                    // reply comes on another thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string
                                    .app_name), signInUserModel.getError(), Constant.ONE_BUTTON, getActivity(),
                                    "Ok", null);
                        }
                    });
                }
                else
                {
                    // Success shows the user's name, and OK on that alert then moves on to the
                    // screen chosen by mScreen.
                    showAlertDialog("Welcome " + signInUserModel.getName());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode)
    {

    }

    /**
     * Dismisses any progress dialog and posts the building of an alert with textToShow; its OK
     * button runs the navigation below and then closes this dialog in each branch.
     */
    private void showAlertDialog(final String textToShow)
    {
        ProgressBarUtil.dismissProgressDialog();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name).setMessage(textToShow).setPositiveButton("OK", new DialogInterface
                        .OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Example: a from_screen of 2 replaces the main container with
                        // MyCommunityFragmentNew, while 1, 4 or 0 reopen MainActivity.
                        switch (mScreen)
                        {
                            case ALL_COMMUNITY:
                                Intent all_comm_intent = new Intent(getActivity(), MainActivity.class);
                                // CLEAR_TOP brings an existing MainActivity back by finishing the
                                // activities above it in the task, instead of stacking a new copy.
                                all_comm_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                        .FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getActivity().startActivity(all_comm_intent);
                                getDialog().dismiss();
                                break;
                            case MY_COMMUNITY:
                                MyCommunityFragmentNew communitiesFragment = new MyCommunityFragmentNew();
                                // Added to the back stack so Back returns to the screen that was
                                // in R.id.container.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id
                                        .container, communitiesFragment).addToBackStack(null).commit();
                                getDialog().dismiss();
                                break;
                            case MAP_POST:
                                Intent map_post_intent = new Intent(getActivity(), MainActivity.class);
                                map_post_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                        .FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getActivity().startActivity(map_post_intent);
                                getDialog().dismiss();
                                break;
                            case SEARCH:
                                SearchPageViewerFragment searchFragment = new SearchPageViewerFragment();
                                Bundle bundle = new Bundle();
                                // The search text is taken from the shared
                                // UtilMethods.mSearchString and passed on as search_key.
                                bundle.putString("search_key", UtilMethods.mSearchString);
                                searchFragment.setArguments(bundle);
                                // Uses R.id.search_container, so this case needs an activity whose
                                // layout has that container.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id
                                        .search_container, searchFragment).addToBackStack(null).commit();
                                getDialog().dismiss();
                                break;
                            default:
                                // Same MainActivity return as ALL_COMMUNITY and MAP_POST, reached
                                // by any other mScreen value, including 0.
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getActivity().startActivity(intent);
                                getDialog().dismiss();
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
}
