/*
 * Shows the signed-in user's communities as a paged expandable list. onCreate asks for the first
 * page, and each MY_COMMUNITY response is turned into one string map per community and passed to
 * the adapter. A flag passed with the list is true only for page 1. More pages are requested by
 * scrolling near the end, and pull-to-refresh starts again from page 1; isLoading, mCanLoad and
 * mLastPage decide whether a request may go out, and mPageValue moves forward after each page. The
 * same response also fills the owner, member and requested-for id lists kept in UtilMethods.
 * Login, community detail and adapter messages come back through onTaskCompleted, onErrorOccur and
 * the handler, which show dialogs or open the map or details screens.
 */
package org.obveria.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.obveria.R;
import org.obveria.activity.GroupDetailsActivity;
import org.obveria.activity.MapActivityNew;
import org.obveria.adapters.MyCommunityExpandableListAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.MyCommunityListResponseModel;
import org.obveria.model.MyCommunityModel;
import org.obveria.model.PostListResponse;
import org.obveria.model.SignInUserModel;
import org.obveria.model.UserSelectedCommunityResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.RoundImageView;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LoginApi;
import org.obveria.webservices.MyCommunityApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;
import org.obveria.widget.progress.CustomProgress;

/**
 * Gets web-service results through OnTaskCompleteCallBack and pull gestures through
 * OnRefreshListener. Every request is sent with this fragment as its callback.
 */
public class MyCommunityFragmentNew extends BaseFragment implements OnTaskCompleteCallBack, Constant, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MyCommunityFragmentNew.class.getSimpleName();
    /**
     * The next page number to request. It is static, so every instance of this fragment shares it,
     * and onAttach sets it back to 1.
     */
    private static int mPageValue;
    /**
     * The total_pages value from the last list response. mPageValue only moves forward while it
     * differs from this value.
     */
    private int mMaxPageValue;
    private boolean isLoading;
    /**
     * onTaskCompleted reads the list result from this field and not from its responseObject
     * argument. The field must therefore still hold the request that has just finished.
     */
    private MyCommunityApi myCommunityApi;
    /**
     * Holds the community detail request started by a row click. Its result is read back for
     * request id COMMUNITY_RESPONSE.
     */
    private UserSelectedAllCommunityApi mSelectedCommunityApi;
    /**
     * Holds the login request started from onResume. Its result is read back for request id
     * LOGIN_API.
     */
    private LoginApi loginApi;

    SwipeRefreshLayout mPullRefresh;
    /**
     * The session token sent with list requests. It is read in onAttach and updateData and
     * replaced after a successful login. When it is an empty string, callMyCommunityApi sends
     * nothing and shows the no-network alert.
     */
    private String mTokenValue;
    private View mNoDataView;
    private ExpandableListView mContainerView;

    private TextView mDataView;
    private LinearLayout mExpandableParent;
    private MyCommunityExpandableListAdapter listAdapter;
    private CustomProgress progressView;
    /**
     * Read from the "first_pull" preference, which defaults to true. onRefresh writes false to the
     * preference on the first online pull.
     */
    private boolean isFirstPull;

    private LayoutInflater mLayoutInflater;
    /**
     * Loading row at the bottom of the list. It is removed once a page has been handed to the
     * adapter, or when the last page is reached, and the scroll listener adds it back when needed.
     */
    private View mListviewFooterView;
    /**
     * Copied from the response's is_last_page flag. Once it is true, reaching the bottom removes
     * the footer and sends no request.
     */
    private boolean mLastPage = false;

    /**
     * Cleared when the scroll listener fires and set back by ENABLE_LOAD_MORE 300 ms later.
     * Between those two points, further onScroll calls do nothing.
     */
    private boolean mCanLoad = true;
    private Handler mHandler = new Handler();
    /**
     * Posted through mHandler so that load-more is opened again after the delay.
     */
    private Runnable ENABLE_LOAD_MORE = new Runnable() {
        @Override
        public void run() {
            mCanLoad = true;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "On - onAttach");
        // The page counter is static and may still hold a value from an earlier instance, so each
        // attach starts again at page 1 of 1.
        mPageValue = 1;
        mMaxPageValue = 1;
        // Starts true so the scroll listener cannot start a load-more before the first list
        // response arrives. A list response, a failed request or a request not sent sets it back
        // to false.
        isLoading = true;
        // The token comes from the user-details map in the local database, under the key "token".
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        // Only whether a token exists is logged, never its value.
        Log.v(TAG, "My Community Token " + (TextUtils.isEmpty(mTokenValue) ? "missing" : "present"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "On - onCreate");
        // The request is sent only when a token is stored. By this point onAttach has already set
        // mTokenValue and page 1.
        if ((ObveriaDB.getInstance().getUserDetails().get("token")) != null) {
            callMyCommunityApi(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "On - onCreateView");
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        isFirstPull = SharedPreferencesUtil.getInstance().getBooleanValue("first_pull", true);
        // The footer and the no-data view are inflated with no parent, so that the list can attach
        // and detach them itself.
        mLayoutInflater = getActivity().getLayoutInflater();
        mListviewFooterView = mLayoutInflater.inflate(R.layout.customlistview_footerbtn, null);
        mNoDataView = mLayoutInflater.inflate(R.layout.no_data_view, null);

        mExpandableParent = (LinearLayout) view.findViewById(R.id.parent);
        mExpandableParent.setVisibility(View.VISIBLE);

        mDataView = (TextView) view.findViewById(R.id.no_item_view);
        // The first-login message is loaded and styled here but starts hidden.
        mDataView.setText(UtilMethods.getStringResource(R.string.my_group_first_login_msg));
        mDataView.setTextColor(getResources().getColor(R.color.color_black_light));
        mDataView.setVisibility(View.GONE);


        mContainerView = (ExpandableListView) view.findViewById(R.id.expandable_list);
        mContainerView.setVisibility(View.VISIBLE);

        // The adapter gets this fragment's handler, so that join results, login prompts and
        // similar events come back to the handler below as messages.
        listAdapter = new MyCommunityExpandableListAdapter(mActivity, handler);
        // The footer is added before setAdapter, because older platform list views accept header
        // and footer views only before the adapter is set.
        mContainerView.addFooterView(mListviewFooterView);
        mContainerView.setAdapter(listAdapter);

        mPullRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mPullRefresh.setColorSchemeResources(R.color.color_secondary, R.color.color_accent);
        mPullRefresh.setOnRefreshListener(this);

        mContainerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("TAG", "onScroll called : visible item :" + visibleItemCount + ", totalitem :" + totalItemCount);
                // This is null while the list has no laid-out children, and a null child blocks
                // the load.
                View lastChild = mContainerView.getChildAt(mContainerView.getChildCount() - 1);
                // Worked example: with 10 groups, firstVisibleItem 0 and 9 visible items, 0 + 9 ==
                // 10 - 1, so a load triggers; so does a page that fits on the screen. mCanLoad and isLoading together keep repeated
                // onScroll calls from sending several requests.
                if (!isLoading && listAdapter != null && lastChild != null && mContainerView != null
                        && (firstVisibleItem + visibleItemCount >= (listAdapter.getGroupCount() - 1))
                        && mCanLoad) {
                    mCanLoad = false;

                    mListviewFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // The footer is still attached when the first page failed: it is added once.
                    if (mContainerView.getFooterViewsCount() == 0)
                        mContainerView.addFooterView(mListviewFooterView);
                    if (!mLastPage) {
                        // Marks a request in flight. It is cleared in onTaskCompleted for request id
                        // 2, in onErrorOccur, or at once when no request is sent.
                        isLoading = true;
                        callMyCommunityApi(false);
                    } else {
                        // On the last page the loading row is taken away, so the list ends without
                        // a spinner.
                        mContainerView.removeFooterView(mListviewFooterView);
                    }

                    /**
                     * Delay 300ms to re-enable the load more
                     *
                     * When the scroll reach the bottom, if the fetched data does not falls in the screen the list view is calling
                     * the onScroll multiple times. but we need to load data only once when ever the scroll reached in bottom.
                     *
                     * Thats why following code is used.
                     */
                    mHandler.postDelayed(ENABLE_LOAD_MORE, 300);
                }
            }
        });
        mContainerView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour in place.
                return false;
            }
        });
        //var for storing state of group expand
        mContainerView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Only one group stays open at a time. If group 2 is expanded while group 0 is open,
            // group 0 is collapsed and 2 is remembered.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Each expand clears the shared detail model that processApiResponse stores.
                UtilMethods.mCommunityResponseModel = null;
                if (groupPosition != previousGroup)
                    mContainerView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        mContainerView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        mContainerView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
        return view;
    }

    /**
     * Pull-to-refresh path. It restarts from page 1 so the response is passed to
     * populateCustomList as page 1. It does nothing while another list request is still marked as
     * loading, and marks its own request so that a scroll does not ask for a page meanwhile.
     */
    public void refreshAll(Boolean showLoader) {
        if (!isLoading) {
            if (UtilMethods.isOnline()) {
                mPageValue = 1;
                myCommunityApi = new MyCommunityApi(mActivity, mTokenValue, mPageValue);
                isLoading = true;
                myCommunityApi.executeRequest(MY_COMMUNITY, this);
            } else {
                // Before ICE_CREAM_SANDWICH the local dialog is used, and its OK button finishes
                // the host activity. Later versions use the shared one-button dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    showAlertDialog(getActivity().getResources().getString(R.string.no_network_message));
                } else {
                    UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                            getActivity().getResources().getString(R.string.no_network_message),
                            ONE_BUTTON, getActivity(), "Ok");
                }
            }
        }

    }

    /**
     * Requests the current mPageValue page, tagged with request id MY_COMMUNITY. showLoader has no effect in
     * the shown code. A detached fragment (no activity) skips the call entirely.
     */
    public void callMyCommunityApi(Boolean showLoader) {
        if (getActivity() != null) {
            // An empty token is handled like being offline: nothing is sent and the alert is
            // shown.
            if (UtilMethods.isOnline() && !"".equalsIgnoreCase(mTokenValue)) {
                if (showLoader) {
                }
                // The request is built with the page number as it is now. onTaskCompleted later
                // hands that same number to populateCustomList before advancing it.
                myCommunityApi = new MyCommunityApi(mActivity, mTokenValue, mPageValue);
                myCommunityApi.executeRequest(MY_COMMUNITY, this);
            } else {
                // No request is in flight, so a later pull or scroll may try again.
                isLoading = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    showAlertDialog(getActivity().getResources().getString(R.string.no_network_message));
                } else {
                    UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                            getActivity().getResources().getString(R.string.no_network_message),
                            ONE_BUTTON, getActivity(), "Ok");
                }
            }
        }
    }

    /**
     * Builds an alert from the given text and posts it through the handler, so it is shown on the
     * handler's thread. Pressing OK finishes the host activity.
     */
    private void showAlertDialog(final String textToShow) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(textToShow)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "On - onResume");
        // The && binds tighter than the ||, so this means: the token is empty, and either the
        // owner list is non-null and empty or the member list is non-null and empty. Example:
        // token "" with an empty owner list triggers a login, while a non-empty token never does.
        if (("".equalsIgnoreCase(mTokenValue)) && (UtilMethods.mGroupOwner != null && UtilMethods.mGroupOwner.isEmpty() ||
                UtilMethods.mGroupMember != null && UtilMethods.mGroupMember.isEmpty())) {
            // The stored login username and password are sent again to get a fresh token.
            final String username = ObveriaDB.getInstance().getUserCredential().get("login_username");
            final String password = ObveriaDB.getInstance().getUserCredential().get("login_password");
            callLoginApi(false, username, password);
        }
    }


    /**
     * Login result comes back as request id LOGIN_API. Offline, only an alert is shown and nothing is
     * retried.
     */
    public void callLoginApi(Boolean showLoader, String username, String password) {
        if (UtilMethods.isOnline()) {

            // The request is kept in loginApi so that onTaskCompleted can read its
            // SignInUserModel.
            loginApi = new LoginApi(mActivity, username, password);
            loginApi.executeRequest(LOGIN_API, this);
        } else {
            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                    getActivity().getResources().getString(R.string.no_network_message),
                    ONE_BUTTON, getActivity(), "Ok", null);
        }
    }

    /**
     * Request ids: MY_COMMUNITY is the community list page, COMMUNITY_RESPONSE is the selected-community detail, LOGIN_API is login.
     */
    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        switch (requestId) {
            case MY_COMMUNITY:
                // The flag is cleared before the body is checked, so a response carrying a message
                // or an error also lets later requests go out.
                isLoading = false;
                MyCommunityListResponseModel myCommunityListResponseModel = myCommunityApi.getResponse();
                // A non-null message skips all list and shared-list updates. Only the refresh
                // spinner handling below still runs.
                if (myCommunityListResponseModel.getMessage() == null) {
                    ArrayList<String> tmp = new ArrayList<String>();
                    // An empty or null error string counts as success.
                    if (TextUtils.isEmpty(myCommunityListResponseModel.getError())) {
                        int i;
                        for (i = 0; i < myCommunityListResponseModel.getCommunities().length; i++) {
                            tmp.add(myCommunityListResponseModel.getCommunities()[i].getId());
                        }

                        // Worked example with total_pages 3: page 1 is shown and mPageValue
                        // becomes 2, then 3. At 3 the values are equal, so it stays 3, and
                        // mLastPage then stops further scroll requests.
                        mMaxPageValue = myCommunityListResponseModel.getMeta_data().getTotal_pages();
                        mLastPage = myCommunityListResponseModel.getMeta_data().isLast_page();
                        // mPageValue is passed before it is advanced, so the adapter learns which
                        // page these rows belong to.
                        populateCustomList(myCommunityListResponseModel, mPageValue);
                        if (mMaxPageValue != mPageValue) {
                            mPageValue += 1;
                        }

                        /** Updating the centralized object in UtilMethods ****/
                        for (i = 0; i < myCommunityListResponseModel.getOwner_of().size(); i++) {
                            UtilMethods.mGroupOwner.addAll(myCommunityListResponseModel.getOwner_of());
                        }
                        for (String str : UtilMethods.mGroupOwner) {
                            Log.v(TAG, "My Community : mycommResponseModel:mGroupOwner: " + str);
                        }

                        for (i = 0; i < myCommunityListResponseModel.getMember_of().size(); i++) {
                            UtilMethods.mGroupMember.addAll(myCommunityListResponseModel.getMember_of());
                        }
                        for (String str : UtilMethods.mGroupMember) {
                            Log.v(TAG, "My Community : mycommResponseModel:mGroupMember: " + str);
                        }

                        for (i = 0; i < myCommunityListResponseModel.getRequested_for().size(); i++) {
                            UtilMethods.mGroupRequestedFor.addAll(myCommunityListResponseModel.getRequested_for());
                        }
                        for (String str : UtilMethods.mGroupRequestedFor) {
                            Log.v(TAG, " My Community : mycommResponseModel:mGroupRequestedFor : " + str);
                        }
                    }
                }
                // If a pull is still showing its spinner, the spinner is stopped and a toast is
                // shown on the UI thread. This happens whatever the body held.
                if (mPullRefresh.isRefreshing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefresh.setRefreshing(false);
                            Toast.makeText(getActivity(), UtilMethods.getStringResource(R.string.toast_refresh_complete), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;

            case COMMUNITY_RESPONSE:
                // When the detail response is null, the click has no visible result.
                if (mSelectedCommunityApi.getResponse() != null) {
                    processApiResponse(mSelectedCommunityApi.getResponse());
                }
                break;


            // On login success the shared owner, member and requested lists are cleared of the
            // previous user's and filled the same way as for request id MY_COMMUNITY. Then the community list
            // is fetched with the new token, kept in mTokenValue.
            case LOGIN_API:
                final SignInUserModel signInUserModel = loginApi.getResponse();
                // A non-null error is shown in a dialog posted through the handler, and no list
                // request follows.
                if (signInUserModel.getError() != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                                    signInUserModel.getError(),
                                    ONE_BUTTON, getActivity(), "Ok", null);
                        }
                    });

                } else {
                    int i;
                    // Each shared list is cleared before it is refilled, so ids from the previous
                    // user are gone.
                    UtilMethods.mGroupOwner.clear();
                    for (i = 0; i < signInUserModel.getOwner_of().size(); i++) {
                        UtilMethods.mGroupOwner.addAll(signInUserModel.getOwner_of());
                    }
                    for (String str : UtilMethods.mGroupOwner) {
                        Log.v(TAG, "MyCommunityFragment : SignoutModel :mGroupOwner: " + str);
                    }

                    UtilMethods.mGroupMember.clear();
                    for (i = 0; i < signInUserModel.getMember_of().size(); i++) {
                        UtilMethods.mGroupMember.addAll(signInUserModel.getMember_of());
                    }
                    for (String str : UtilMethods.mGroupMember) {
                        Log.v(TAG, "MyCommunityFragment : SignoutModel :mGroupMember " + str);
                    }

                    UtilMethods.mGroupRequestedFor.clear();
                    for (i = 0; i < signInUserModel.getRequested_for().size(); i++) {
                        UtilMethods.mGroupRequestedFor.addAll(signInUserModel.getRequested_for());
                    }
                    for (String str : UtilMethods.mGroupRequestedFor) {
                        Log.v(TAG, "MyCommunityFragment : SignoutModel :mGroupRequestedFor : " + str);
                    }
                    // The new token replaces the old one before the list request, which is built
                    // from mTokenValue.
                    mTokenValue = signInUserModel.getToken();
                    callMyCommunityApi(false);
                }
                break;
        }
    }


    @Override
    public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {
        // The failed request is no longer in flight, so a later pull or scroll may try again.
        isLoading = false;
        // A screen the user has left shows nothing.
        if (getActivity() == null)
            return;
        // Error dialogs are posted to the UI thread because this callback may arrive from a
        // background thread. The CONNECTION_* codes get specific texts; any other code gets a generic
        // one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (responseCode) {
                    case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "ClientProtocolException",
                                ONE_BUTTON, getActivity(), "Ok");
                        break;

                    case CONNECTION_IO_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Failed connecting to Obveria server! Please try again later!",
                                ONE_BUTTON, getActivity(), "Ok");
                        break;

                    case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "UnsupportedEncodingException", ONE_BUTTON, getActivity(), "Ok");
                        break;

                    case CONNECTION_CERTIFICATE_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "SSL Certificate Exception", ONE_BUTTON, getActivity(), "Ok");
                        break;

                    case CONNECTION_NETWORK_NOT_AVAILABLE:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Please check your internet connectivity.", ONE_BUTTON, getActivity(), "Ok");
                        break;

                    case CONNECTION_TIMEOUT_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Some issue with network, please refresh!.", ONE_BUTTON, getActivity(), "Ok");
                        break;

                    default:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Unknown error occured, please try again!", ONE_BUTTON, getActivity(), "Ok");
                        break;
                }
            }
        });
    }

    /***************** Success handling ********************/
    ArrayList<HashMap<String, String>> temp_newsFeed_List;

    /**
     * Copies one community into a string map. The keys are the names that
     * populateDynamicNewsFeedList reads back. Because of the + "" on the id, a null id becomes the
     * text "null" and not null.
     */
    public HashMap<String, String> populateCustomListItems(MyCommunityModel myCommunityModel) {
        HashMap<String, String> newsFeed_Items = new HashMap<String, String>();

        newsFeed_Items.put("id", myCommunityModel.getId() + "");
        newsFeed_Items.put("title", myCommunityModel.getName());
        newsFeed_Items.put("description", myCommunityModel.getDescription());
        newsFeed_Items.put("role", myCommunityModel.getRole());
        newsFeed_Items.put("user_count", myCommunityModel.getTotal_users());
        newsFeed_Items.put("total_members", myCommunityModel.getTotal_members());
        newsFeed_Items.put("post_count", myCommunityModel.getTotal_posts());
        newsFeed_Items.put("category", myCommunityModel.getCategory());
        newsFeed_Items.put("image", myCommunityModel.getImage());
        newsFeed_Items.put("created_date", myCommunityModel.getCreated_on());
        newsFeed_Items.put("type", myCommunityModel.getType());
        return newsFeed_Items;
    }


    public void populateCustomList(final MyCommunityListResponseModel myCommunityListResponseModel, final int currentPage) {

        // The maps are built on whichever thread delivered the response. Only the footer removal
        // and the adapter update run on the UI thread.
        List<MyCommunityModel> newsFeedData = Arrays.asList(myCommunityListResponseModel.getCommunities());
        if (newsFeedData != null) {
            int listViewSize = newsFeedData.size();
            final ArrayList<HashMap<String, String>> newsFeeds = new ArrayList<>();
            for (int i = 0; i < listViewSize; i++) {
                HashMap<String, String> newsFeed_Items = populateCustomListItems(newsFeedData.get(i));
                newsFeeds.add(newsFeed_Items);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myCommunityListResponseModel != null) {
                        // The footer comes off once a page is shown, and the scroll listener adds
                        // it back on the next load.
                        mContainerView.removeFooterView(mListviewFooterView);
                        // The second argument is true only when currentPage is 1. This is how the
                        // adapter can tell a fresh first page from a later one.
                        listAdapter.setData(newsFeeds, (currentPage == 1));

                        if (progressView != null) {
                            progressView.stop();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one row view from a community map: title, description, counts, category and image.
     * The map is stored as the view's tag so that a click can send its id to performListClick. The
     * row is then added to the list view.
     */
    public void populateDynamicNewsFeedList(final HashMap<String, String> customRowDetailItem) {

        View rowView = mLayoutInflater.inflate(R.layout.infinite_listview_row, null);

        TextView community_customlistview_title = (TextView) rowView.findViewById(R.id.community_title);
        community_customlistview_title.setText(customRowDetailItem.get("title"));

        TextView community_customlistview_desc = (TextView) rowView.findViewById(R.id.community_desc);
        community_customlistview_desc.setText(customRowDetailItem.get("description"));

        TextView community_customlistview_user_count = (TextView) rowView.findViewById(R.id.community_user_count);
        // The counts are shown with a suffix added. For example, a user_count of "12" shows as "12
        // Users".
        community_customlistview_user_count.setText(customRowDetailItem.get("user_count") + " Users");

        TextView community_customlistview_post_count = (TextView) rowView.findViewById(R.id.community_post_count);
        community_customlistview_post_count.setText(customRowDetailItem.get("post_count") + " Posts");

        TextView community_customlistview_category = (TextView) rowView.findViewById(R.id.community_category);
        community_customlistview_category.setText("Category : " + customRowDetailItem.get("category"));

        RoundImageView roundImageView = (RoundImageView) rowView.findViewById(R.id.community_image);
        // Picasso loads the image URL and shows the launcher icon both while loading and if
        // loading fails.
        Picasso.with(mActivity)
                .load(Uri.parse(customRowDetailItem.get("image")))
                .placeholder(R.drawable.ic_launcher_obveria)
                .error(R.drawable.ic_launcher_obveria)
                .into(roundImageView);

        // The click listener reads the map back from the tag rather than holding its own reference
        // to it.
        rowView.setTag(customRowDetailItem);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof HashMap) {
                    performListClick((HashMap<String, String>) v.getTag());
                }
            }
        });
        mContainerView.addView(rowView);
    }

    private void performListClick(HashMap<String, String> newsFeedRowDetailItem) {
        // Rows with an empty id are ignored. The detail request is tagged as request id COMMUNITY_RESPONSE.
        if (newsFeedRowDetailItem != null && !"".equalsIgnoreCase(newsFeedRowDetailItem.get("id"))) {
            String userSelectedCommunity = (newsFeedRowDetailItem).get("id");
            // Any exception while building or sending the detail request is caught, and the click
            // then has no effect.
            try {
                mSelectedCommunityApi = new UserSelectedAllCommunityApi(mActivity, userSelectedCommunity);
                mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
            } catch (NumberFormatException ex) {
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds a map from each post's label to its latitude and longitude, and opens the map screen
     * with the community name, the post count and that map. When there are no posts, the
     * no-results dialog is shown instead. A label that repeats keeps only its last position. For
     * example, three posts with two distinct labels give two entries, while no_of_posts is still
     * "3".
     */
    public void processApiResponse(UserSelectedCommunityResponseModel communityResponseModel) {
        HashMap<String, LatLng> hashMap = new HashMap<>();

        if (communityResponseModel != null) {
            // The full detail model is stored in a shared UtilMethods field, and onGroupExpand
            // clears it again.
            UtilMethods.mCommunityResponseModel = communityResponseModel;
            List<PostListResponse> communityPostsModel = communityResponseModel.getPosts();
            for (int i = 0; i < communityPostsModel.size(); i++) {
                LatLng latLng = new LatLng(communityPostsModel.get(i).getLat(), communityPostsModel.get(i).getLon());
                hashMap.put(communityPostsModel.get(i).getLabel(), latLng);
            }
            // Both checks must pass before the map screen opens. An empty post list leads to the
            // no-results dialog.
            if (!hashMap.isEmpty() && communityResponseModel.getPosts().size() > 0) {
                Intent intent = new Intent(getActivity(), MapActivityNew.class);
                intent.putExtra("title", communityResponseModel.getName());
                intent.putExtra("no_of_posts", "" + communityResponseModel.getPosts().size());
                intent.putExtra("hashMap", hashMap);
                mActivity.startActivity(intent);
            } else {
                adviseUserNoResults();
            }
        }
    }

    /**
     * Shows the no-posts message with a single OK button.
     */
    private void adviseUserNoResults() {
        UtilMethods.displayNoResults(getResources().getString(R.string.app_name),
                getActivity().getResources().getString(R.string.dialogue__msg_no_posts),
                getActivity(), "OK", 1, null);
    }


    /**
     * Handles messages posted by the adapter: join success or failure, a login prompt, no posts,
     * opening details and no network. It also handles the connection error codes. It is bound to
     * the thread that creates the fragment. Any other code shows the default message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyCommunityExpandableListAdapter.FAILURE:
                    UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                            UtilMethods.getStringResource(R.string.grp__detail__lbl__join_failure),
                            ONE_BUTTON, getActivity(), "Ok", null);
                    break;

                case MyCommunityExpandableListAdapter.SUCCESS:
                    UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                            UtilMethods.getStringResource(R.string.grp__detail__lbl__join_success),
                            ONE_BUTTON, getActivity(), "Ok", null);
                    break;

                case MyCommunityExpandableListAdapter.LOGIN:
                    showPopUp();
                    break;

                case MyCommunityExpandableListAdapter.NO_POSTS:
                    adviseUserNoResults();
                    break;

                case MyCommunityExpandableListAdapter.ABOUT:
                    // GroupDetailsActivity is started with no extras.
                    Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
                    MyCommunityFragmentNew.this.startActivity(intent);
                    break;

                case MyCommunityExpandableListAdapter.NO_NETWORK:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            getActivity().getResources().getString(R.string.no_network_message), ONE_BUTTON, getActivity(), "Ok");
                    break;

                // These connection codes get the same texts as in onErrorOccur, but here they
                // arrive as handler messages.
                case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            "ClientProtocolException", ONE_BUTTON, getActivity(), "Ok");
                    break;
                case CONNECTION_IO_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            "Failed connecting to Obveria server! Please try again later!", ONE_BUTTON, getActivity(), "Ok");
                    break;
                case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            "UnsupportedEncodingException", ONE_BUTTON, getActivity(), "Ok");
                    break;
                case CONNECTION_CERTIFICATE_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            "SSL Certificate Exception", ONE_BUTTON, getActivity(), "Ok");
                    break;
                case CONNECTION_NETWORK_NOT_AVAILABLE:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            "Please check your internet connectivity.", ONE_BUTTON, getActivity(), "Ok");
                    break;

                case CONNECTION_TIMEOUT_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            "Some issue with network, please refresh!.", ONE_BUTTON, getActivity(), "Ok");
                    break;

                default:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                            getActivity().getResources().getString(R.string.default_message), ONE_BUTTON, getActivity(), "Ok");
                    break;
            }
        }
    };

    /**
     * Opens LoginDialog with from_screen set to LoginDialog.MY_COMMUNITY, so the dialog receives
     * the screen that opened it.
     */
    public void showPopUp() {
        Log.i(TAG, "My group popup");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        LoginDialog overlay = new LoginDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("from_screen", LoginDialog.MY_COMMUNITY);
        overlay.setArguments(bundle);
        overlay.show(fm, "LoginDialog");
    }

    /**
     * Opens AboutDialog with from_screen set to AboutDialog.ALL_COMMUNITY.
     */
    public void showAboutPopUp() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AboutDialog overlay = new AboutDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("from_screen", AboutDialog.ALL_COMMUNITY);
        overlay.setArguments(bundle);
        overlay.show(fm, "AboutDialog");
    }

    @Override
    public void onRefresh() {
        /**
         * Handle the callbacks
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefresh.setRefreshing(false);
                if (UtilMethods.isOnline()) {
                    if (isFirstPull)
                        SharedPreferencesUtil.getInstance().setBooleanValue("first_pull", false);
                    refreshAll(false);
                }
            }
        }, 1000);

    }

    /**
     * Reads the token again and reloads. If the list already has groups, the request runs on a
     * background thread; otherwise callMyCommunityApi runs, which can show the offline or
     * empty-token alert. When offline, nothing happens.
     */
    public void updateData() {
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        if (UtilMethods.isOnline()) {
            if (listAdapter != null && listAdapter.getGroupCount() > 0) {
                callMyCommunityApiInBackground();
            } else {
                callMyCommunityApi(true);
            }
        }
    }

    /**
     * Sends the list request from a new thread using the current mPageValue, not page 1. After
     * page 1 of 3 has loaded, this asks for page 2. It leaves isLoading unchanged.
     */
    private void callMyCommunityApiInBackground() {
        Thread callMyCommunityApiInBackground = new Thread(new Runnable() {
            public void run() {
                if (UtilMethods.isOnline() && !"".equalsIgnoreCase(mTokenValue)) {
                    myCommunityApi = new MyCommunityApi(mActivity, mTokenValue, mPageValue);
                    myCommunityApi.executeRequest(MY_COMMUNITY, MyCommunityFragmentNew.this);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        showAlertDialog(getActivity().getResources().getString(R.string.no_network_message));
                    } else {
                        UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                                getActivity().getResources().getString(R.string.no_network_message),
                                ONE_BUTTON, getActivity(), "Ok");
                    }
                }
            }
        });
        callMyCommunityApiInBackground.start();
    }

    /**
     * This and the remaining lifecycle overrides only call the superclass and log their name.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "On - onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "On - onStart");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "On - onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "On - onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "On - onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "On - onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "On - onDetach");
    }


}
