/*
 * Shows a paged, expandable list of communities loaded from a web API and reacts to the list
 * adapter's events. onAttach resets the page counter and reads the user token, onCreate sends the
 * first page request, and onCreateView builds the list and gives the adapter the message handler,
 * through which join results, login prompts and group clicks come back. Each request names this
 * fragment as its callback, so answers land in onTaskCompleted or onErrorOccur keyed by request
 * id, and list pages go through populateCustomList to the adapter. Scrolling near the end asks for
 * the next page, while a pull or updateData starts again at page 1. isLoading, mCanLoad and the
 * static mPageValue gate and order these requests, and each answer also fills the shared owner,
 * member and requested lists in UtilMethods.
 */
package org.obveria.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.obveria.R;
import org.obveria.activity.GroupDetailsActivity;
import org.obveria.activity.MapActivityNew;
import org.obveria.adapters.AllCommunityExpandableListAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.AllCommunityListResponseModel;
import org.obveria.model.AllCommunityModel;
import org.obveria.model.PostListResponse;
import org.obveria.model.UserSelectedCommunityResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.AllCommunityApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;
import org.obveria.widget.progress.CustomProgress;

/**
 * The fragment is the callback of every API request it sends and the refresh listener of its own
 * swipe layout, so page answers and pulls both arrive here.
 */
public class AllCommunityFragmentNew extends BaseFragment implements OnTaskCompleteCallBack, Constant, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = AllCommunityFragmentNew.class.getSimpleName();
    /**
     * Replaced by every list request, whether it comes from a page load, a refresh or a background
     * reload.
     */
    private AllCommunityApi allCommunityApi;
    private ExpandableListView mContainerView;
    private LayoutInflater mLayoutInflater;
    private View mListviewFooterView;
    private View mNoDataView;
    /**
     * Copied from the last page's meta data; once true, a scroll to the end removes the footer
     * instead of asking for another page.
     */
    private boolean mLastPage = false;
    /**
     * Page number the next list request asks for. Being static, it is one counter shared by every
     * instance of this fragment; onAttach, refreshAll and callAllCommunityApiInBackground set it
     * back to 1.
     */
    private static int mPageValue;
    /**
     * Total pages reported by the last answer; mPageValue stops growing once it equals this.
     */
    private int mMaxPageValue;
    /**
     * True while a list request is outstanding. onAttach sets it before onCreate sends the first
     * page, so the scroll listener cannot ask for a second page until the first has answered or
     * failed.
     */
    private boolean isLoading;
    /**
     * Read from the local database; callAllCommunityApi sends nothing while it is the empty
     * string.
     */
    private String mTokenValue;
    private CustomProgress progressView;
    /**
     * Short lock on scroll paging: onScroll clears it when it fires and ENABLE_LOAD_MORE sets it
     * again 300 ms later, so a burst of scroll events makes at most one attempt.
     */
    private boolean mCanLoad = true;
    /**
     * Taken from the "first_pull" preference, which defaults to true; while true the pull hint
     * stays visible, and the first online pull clears both.
     */
    private boolean isFirstPull;
    SwipeRefreshLayout mPullRefresh;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * fragment; it only runs ENABLE_LOAD_MORE.
     */
    private Handler mHandler = new Handler();
    private Runnable ENABLE_LOAD_MORE = new Runnable() {
                @Override
                public void run() {
                        mCanLoad = true;
                    }
            };
    private TextView mTvFirstPull;
    /**
     * Holds the detail request sent by performListClick; onTaskCompleted reads its answer.
     */
    private UserSelectedAllCommunityApi mSelectedCommunityApi;
    /**
     * The login dialog last shown by showPopUp.
     */
    LoginDialog overlay;
    private AllCommunityExpandableListAdapter listAdapter;
    /**
     * Receives UI events from the list adapter, which gets this handler in onCreateView. Codes: 0
     * join failed, 1 joined, 2 login needed, 3 no posts, 4 open group details, 5 no network, 6
     * join pending, CONNECTION_* network or protocol errors. Any other value shows the default
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message first stops the progress ring, so whatever the adapter reports, the
            // spinner ends before any dialog appears.
            if (progressView != null) {
                progressView.stop();
            }

            switch (msg.what) {
                case AllCommunityExpandableListAdapter.FAILURE:
                    UtilMethods.displayAlertDialogBox(mContext.getResources().getString(R.string.app_name), UtilMethods.getStringResource(R.string.grp__detail__lbl__join_failure), ONE_BUTTON, mContext, "Ok", null);
                    break;

                case AllCommunityExpandableListAdapter.SUCCESS:
                    UtilMethods.displayAlertDialogBox(mContext.getResources().getString(R.string.app_name), UtilMethods.getStringResource(R.string.grp__detail__lbl__join_success), ONE_BUTTON, mContext, "Ok", null);
                    break;

                case AllCommunityExpandableListAdapter.LOGIN:
                    showPopUp();
                    break;
                case AllCommunityExpandableListAdapter.NO_POSTS:
                    adviseUserNoResults();
                    break;

                case AllCommunityExpandableListAdapter.ABOUT:
                    // Opens group details with no extras; the intent carries no group.
                    Intent intent = new Intent(mContext, GroupDetailsActivity.class);
                    startActivity(intent);

                    break;

                case AllCommunityExpandableListAdapter.NO_NETWORK:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.no_network_message), ONE_BUTTON, mActivity, "Ok");
                    break;
                case AllCommunityExpandableListAdapter.JOIN_REQUEST_SENT_AGAIN:
                    UtilMethods.displayAlertDialogBox(mContext.getResources().getString(R.string.app_name),
                            UtilMethods.getStringResource(R.string.grp__detail__lbl__join_pending), ONE_BUTTON, mContext, "Ok", null);
                    break;
                // The CONNECTION_* branches give the same texts as onErrorOccur, so a network
                // failure reads alike whether it reaches the screen through this handler or
                // through an API callback.
                case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException", ONE_BUTTON, mActivity, "Ok");
                    break;
                case CONNECTION_IO_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!", ONE_BUTTON, mActivity, "Ok");
                    break;
                case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException", ONE_BUTTON, mActivity, "Ok");
                    break;
                case CONNECTION_CERTIFICATE_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception", ONE_BUTTON, mActivity, "Ok");
                    break;
                case CONNECTION_NETWORK_NOT_AVAILABLE:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Please check your internet connectivity.", ONE_BUTTON, mActivity, "Ok");
                    break;
                case CONNECTION_TIMEOUT_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Some issue with network, please refresh!.", ONE_BUTTON, mActivity, "Ok");
                    break;
                default:
                    // Unlike the default in onErrorOccur, this falls back to the default_message
                    // string resource.
                    UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.default_message), ONE_BUTTON, mActivity, "Ok");
                    break;
            }

        }
    } ;

    /**
     * Fragments need a public no-argument constructor, as the system uses it to re-create them
     * after a process or configuration restart.
     */
    public AllCommunityFragmentNew() {
        //Default constructor
    }

    /**
     * Runs before onCreate, so the page counters, the loading flag and the token are ready when
     * onCreate sends the first request.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.i(TAG, "On - onAttach");
        if (!UtilMethods.checkPlayServices(mActivity)) {
            int requestCode = 11111;
            int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            GooglePlayServicesUtil.getErrorDialog(statusCode, mActivity, requestCode, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        // Setting the static counter here also resets it for any other live instance of this
        // fragment.
        mPageValue = 1;
        mMaxPageValue = 1;
        isLoading = true;
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        Log.v(TAG, "All Community Token loaded");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "On - onCreate");
        // The first page is requested before onCreateView runs, so it can be in flight while the
        // list and adapter are still being built.
        callAllCommunityApi(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "On - onCreateView");
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        isFirstPull = SharedPreferencesUtil.getInstance().getBooleanValue("first_pull", true);
        mLayoutInflater = mActivity.getLayoutInflater();
        // Inflated with no parent so it can be added to the list as a footer; it is kept in a
        // field because onScroll and populateCustomList add and remove it.
        mListviewFooterView = mLayoutInflater.inflate(R.layout.customlistview_footerbtn, null);
        // This view is only ever added, as a list header, by the OK button of showAlertDialog.
        mNoDataView = mLayoutInflater.inflate(R.layout.no_data_view, null);
        mTvFirstPull = (TextView) view.findViewById(R.id.list_refresh_msg);
        if (isFirstPull) {
            mTvFirstPull.setVisibility(View.VISIBLE);
        }
        mContainerView = (ExpandableListView) view.findViewById(R.id.expandable_list);
        // The adapter gets handler, so its join, login and click events reach handleMessage on the
        // thread that built the fragment.
        listAdapter = new AllCommunityExpandableListAdapter(mActivity, handler);
        // The footer goes in before setAdapter because older Android versions only accept footers
        // added before an adapter is set.
        mContainerView.addFooterView(mListviewFooterView);
        mContainerView.setAdapter(listAdapter);
        progressView = (CustomProgress) view.findViewById(R.id.dy_form_ring);
        mPullRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mPullRefresh.setColorSchemeResources(R.color.color_secondary,
                R.color.color_accent);
        mPullRefresh.setOnRefreshListener(this);
        mContainerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //no op
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("TAG", "onScroll called : visible item :" + visibleItemCount + ", totalitem :" + totalItemCount);
                // The last child is null while the list shows no rows, for instance before the
                // first page arrives, and then no paging is tried.
                View lastChild = mContainerView.getChildAt(mContainerView.getChildCount() - 1);
                if (!isLoading && listAdapter != null &&
                        lastChild != null) {
                    // Paging triggers when the last visible row reaches (or, with a page that fits
                    // on the screen, passes) the second-to-last group. For example, with 20 groups
                    // and 5 rows visible from position 14, 14 + 5 == 20 - 1, so the next page is
                    // requested. Footer and child rows are counted in visibleItemCount, so
                    // expanding a group shifts when this fires.
                    if (mContainerView != null && firstVisibleItem + visibleItemCount >= listAdapter.getGroupCount() - 1 && mCanLoad) {
                        // Cleared at once so the many onScroll calls of one fling send no second
                        // request; ENABLE_LOAD_MORE sets it again at the end of this block.
                        mCanLoad = false;
                        //if on the last page, don't load anymore
                        mListviewFooterView.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        // The footer is still attached when the first page failed: it is added once.
                        if (mContainerView.getFooterViewsCount() == 0)
                            mContainerView.addFooterView(mListviewFooterView);
                        if (!mLastPage) {
                            // Set with the request so that onScroll and refreshAll ignore further
                            // calls. The requestId 1 branch of onTaskCompleted and onErrorOccur clear
                            // it again, as does callAllCommunityApi when it sends nothing.
                            isLoading = true;
                            callAllCommunityApi(false);
                        } else {
                            // On the last page the footer goes and nothing is sent.
                            mContainerView.removeFooterView(mListviewFooterView);
                        }

                        // Posted whether or not a request went out, so paging is re-armed 300 ms
                        // after each trigger; isLoading still holds it off until the answer.
                        mHandler.postDelayed(ENABLE_LOAD_MORE, 300);
                    }
                }

            }
        });
        // Returning false lets ExpandableListView do its own expand or collapse on a group click.
        mContainerView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                return false;
            }
        });
        // Keeps one group open at a time: expanding a new group collapses the one opened before
        // it. previousGroup starts at -1, which is the value collapseGroup gets on the first
        // expansion.
        mContainerView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                Log.d("MMM", "onGroupExpand");
                // Each expansion drops the detail model that processApiResponse stores in
                // UtilMethods.
                UtilMethods.mCommunityResponseModel = null;
                if (groupPosition != previousGroup) {
                    mContainerView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });
        mContainerView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        // Returning false leaves child clicks unhandled by this listener.
        mContainerView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                return false;
            }
        });

        return view;
    }

    /**
     * Starts again from page 1 and sends that request at once, marking isLoading first; while a
     * request is outstanding the call does nothing, so a pull during a page load is dropped.
     */
    public void refreshAll(Boolean showLoader) {
        if (!isLoading) {
            if (UtilMethods.isOnline()) {
                mPageValue = 1;
                // A new request object replaces the old one, and onTaskCompleted reads only
                // answers from the one held here.
                allCommunityApi = new AllCommunityApi(mActivity, mTokenValue, mPageValue);
                isLoading = true;
                allCommunityApi.executeRequest(ALL_COMMUNITY, this);
            } else {

                // Below Ice Cream Sandwich the local dialog is used, whose OK button adds the
                // no-data header; newer versions show the shared alert.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    showAlertDialog(mContext.getResources().getString(R.string.no_network_message));
                else
                    UtilMethods.displayAlertDialogBox(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.no_network_message), ONE_BUTTON, mActivity, "Ok");


            }
        }

    }


    /**
     * Asks for page mPageValue and does nothing while mContext is null. Callers that need it set
     * isLoading before calling; when nothing can be sent it is cleared here.
     */
    public void callAllCommunityApi(Boolean showLoader) {
        if (mContext != null) {
            // The request needs a network and a token other than the empty string; otherwise the
            // no-network alert is shown, also when the only problem is the empty token.
            if (UtilMethods.isOnline() && !("").equalsIgnoreCase(mTokenValue)) {
                allCommunityApi = new AllCommunityApi(mActivity, mTokenValue, mPageValue);
                allCommunityApi.executeRequest(ALL_COMMUNITY, this);
            } else {
                // No request is in flight, so a later pull or scroll may try again.
                isLoading = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    showAlertDialog(mContext.getResources().getString(R.string.no_network_message));
                else
                    UtilMethods.displayAlertDialogBox(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.no_network_message), ONE_BUTTON, mActivity, "Ok");

            }
        }
    }

    /**
     * Dismisses any progress dialog, then builds the alert inside handler.post, so the dialog is
     * made on the thread that built the fragment even when called from the worker thread of
     * callAllCommunityApiInBackground.
     */
    private void showAlertDialog(final String textToShow) {
        ProgressBarUtil.dismissProgressDialog();

        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.app_name).setMessage(textToShow)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each OK adds the no-data view as one more list header.
                                mContainerView.addHeaderView(mNoDataView);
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
    }

    /**
     * View work here goes through runOnUiThread, as the callback is treated as possibly arriving
     * off the UI thread.
     */
    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        if (progressView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.stop();
                }
            });
        }
        switch (requestId) {
            case ALL_COMMUNITY:
                // Only the answer of the request that allCommunityApi holds now is read; an older
                // page-1 request that a later refresh replaced is dropped.
                if (responseObject != allCommunityApi)
                    break;
                // Cleared before the answer is read, so an answer carrying a message or an error
                // still lets the next pull or scroll send a request.
                isLoading = false;
                AllCommunityListResponseModel allCommunityListResponseModel = allCommunityApi.getResponse();
                // Rows are shown and the page advanced only when the answer has no message and an
                // empty error; otherwise the page stays the same and the next attempt asks for it
                // again.
                if (allCommunityListResponseModel.getMessage() == null) {
                    ArrayList<String> tmp = new ArrayList<String>();
                    if (TextUtils.isEmpty(allCommunityListResponseModel.getError())) {
                        for (int i = 0; i < allCommunityListResponseModel.getCommunities().length; i++) {

                            tmp.add(allCommunityListResponseModel.getCommunities()[i].getId());
                        }
                        mMaxPageValue = allCommunityListResponseModel.getMeta_data().getTotal_pages();
                        mLastPage = allCommunityListResponseModel.getMeta_data().isLast_page();
                        // The page is passed before it is incremented, so populateCustomList sees
                        // the number of the page just received and flags page 1 to the adapter.
                        populateCustomList(allCommunityListResponseModel, mPageValue);
                        // With 3 total pages, answers for pages 1, 2 and 3 leave mPageValue at 2,
                        // 3 and 3, so the counter never passes the last page.
                        if (mMaxPageValue != mPageValue) {
                            mPageValue++;
                        }
                        // Ids from owner_of, member_of and requested_for go into the shared lists
                        // in UtilMethods; nothing here clears them, so they keep ids from earlier
                        // pages and refreshes.
                        for (int i = 0; i < allCommunityListResponseModel.getOwner_of().size(); i++) {
                            UtilMethods.mGroupOwner.addAll(allCommunityListResponseModel.getOwner_of());

                        }
                        for (String str : UtilMethods.mGroupOwner) {
                            Log.v(TAG, "AllCommunityFragment :allCommunityListResponseModel:mGroupOwner: " + str);
                        }

                        for (int i = 0; i < allCommunityListResponseModel.getMember_of().size(); i++) {
                            UtilMethods.mGroupMember.addAll(allCommunityListResponseModel.getMember_of());
                        }
                        for (String str : UtilMethods.mGroupMember) {
                            Log.v(TAG, " AllCommunityFragment :allCommunityListResponseModel:mGroupMember: " + str);
                        }
                        for (int i = 0; i < allCommunityListResponseModel.getRequested_for().size(); i++) {
                            UtilMethods.mGroupRequestedFor.addAll(allCommunityListResponseModel.getRequested_for());
                        }
                        for (String str : UtilMethods.mGroupRequestedFor) {
                            Log.v(TAG, " AllCommunityFragment :allCommunityListResponseModel:mGroupRequestedFor: " + str);
                        }
                    }
                }

                // If the swipe spinner is still on, it is stopped and a short toast confirms the
                // refresh.
                if (mPullRefresh.isRefreshing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefresh.setRefreshing(false);
                            Toast.makeText(mContext, UtilMethods.getStringResource(R.string.toast_refresh_complete), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
            case COMMUNITY_RESPONSE:
                // Response to the request started by performListClick under COMMUNITY_RESPONSE.
                if (mSelectedCommunityApi.getResponse() != null) {
                    processApiResponse(mSelectedCommunityApi.getResponse());
                }
                break;

        }
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        // The failed request is no longer in flight, so a later pull or scroll may try again.
        isLoading = false;
        // A screen the user has left shows nothing.
        if (progressView != null && getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.stop();
                    // Maps the failure code to one alert text; any other code gets a generic retry
                    // message.
                    switch (responseCode) {
                        case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException", ONE_BUTTON, mActivity, "Ok");
                            break;
                        case CONNECTION_IO_EXCEPTION:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!", ONE_BUTTON, mActivity, "Ok");
                            break;
                        case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException", ONE_BUTTON, mActivity, "Ok");
                            break;
                        case CONNECTION_CERTIFICATE_EXCEPTION:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception", ONE_BUTTON, mActivity, "Ok");
                            break;
                        case CONNECTION_NETWORK_NOT_AVAILABLE:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Please check your internet connectivity.", ONE_BUTTON, mActivity, "Ok");
                            break;
                        case CONNECTION_TIMEOUT_EXCEPTION:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Some issue with network, please refresh!.", ONE_BUTTON, mActivity, "Ok");
                            break;
                        default:
                            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Unknown error occured, please try again!", ONE_BUTTON, mActivity, "Ok");
                    }
                }
            });
        }

    }


    /**
     * Flattens one community into the string map handed to the adapter, under fixed keys such as
     * "id" and "title". The id is joined to "" so it is stored as text, and a null id becomes
     * "null"; the other fields are stored as returned, nulls included.
     */
    public HashMap<String, String> populateCustomListItems(AllCommunityModel allCommunityModel) {

        HashMap<String, String> newsFeed_Items = new HashMap<String, String>();

        newsFeed_Items.put("id", "" + allCommunityModel.getId());
        newsFeed_Items.put("title", allCommunityModel.getTitle());
        newsFeed_Items.put("description", allCommunityModel.getDescription());
        newsFeed_Items.put("user_count", allCommunityModel.getTotal_users());
        newsFeed_Items.put("post_count", allCommunityModel.getTotal_posts());
        newsFeed_Items.put("total_members", allCommunityModel.getTotal_members());
        newsFeed_Items.put("category", allCommunityModel.getCategory());
        newsFeed_Items.put("image", allCommunityModel.getImage());
        newsFeed_Items.put("created_date", allCommunityModel.getCreated_on());
        newsFeed_Items.put("type", allCommunityModel.getType());
        return newsFeed_Items;
    }

    /**
     * Turns one page of communities into row maps on the calling thread, then hands them to the
     * adapter on the UI thread with a flag that is true only for page 1.
     */
    public void populateCustomList(final AllCommunityListResponseModel allCommunityListResponseModel,
                                   final int currentPage) {

        List<AllCommunityModel> newsFeedData = Arrays.asList(allCommunityListResponseModel.getCommunities());

        if (null != newsFeedData) {
            final int listViewSize = newsFeedData.size();
            final ArrayList<HashMap<String, String>> newsFeeds = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < listViewSize; i++) {
                HashMap<String, String> newsFeed_Items = populateCustomListItems(newsFeedData.get(i));
                // Adding newsFeed_items to newsFeedsdata
                newsFeeds.add(newsFeed_Items);
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allCommunityListResponseModel != null) {
                        // The footer is removed whenever a page arrives; onScroll adds it back
                        // when it asks for the next one.
                        mContainerView.removeFooterView(mListviewFooterView);
                        listAdapter.setData(newsFeeds, currentPage == 1);
                        if (progressView != null) {
                            progressView.stop();
                        }
                    }
                }
            });

        }
    }

    /**
     * Sends a detail request for the row's "id", whose answer is handled under COMMUNITY_RESPONSE
     * in onTaskCompleted. A null map or an id equal to the empty string sends nothing.
     */
    private void performListClick(HashMap<String, String> newsFeedRowDetailItem) {
        // Try to retrieve community id to load community detail data for that id.
        if (newsFeedRowDetailItem != null && !"".equalsIgnoreCase(newsFeedRowDetailItem.get("id"))) {

            String userSelectedCommunity = newsFeedRowDetailItem.get("id");
            try {
                mSelectedCommunityApi = new UserSelectedAllCommunityApi(mActivity, userSelectedCommunity);
                mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
            } catch (NumberFormatException objNumberFormatException) {

            } catch (Exception objException) {

            }
        }
    }

    /**
     * Stores the detail model in UtilMethods, gathers each post's position keyed by its label and
     * opens the map screen with them; a community without posts gets the no-results dialog
     * instead.
     */
    public void processApiResponse(UserSelectedCommunityResponseModel communityResponseModel) {
        HashMap<String, LatLng> hashMap = new HashMap<String, LatLng>();
        if (communityResponseModel != null) {
            UtilMethods.mCommunityResponseModel = communityResponseModel;
            List<PostListResponse> communityPostsModel = communityResponseModel.getPosts();

            for (int i = 0; i < communityPostsModel.size(); i++) {
                LatLng latLng = new LatLng(communityPostsModel.get(i).getLat(), communityPostsModel.get(i).getLon());
                // Posts that share a label keep only the last position: labels A, B, A give a map
                // of two entries, while no_of_posts below still says 3.
                hashMap.put(communityPostsModel.get(i).getLabel(), latLng);
            }

            // Both checks are true together only for an empty post list, since any post adds at
            // least one entry.
            if (hashMap.isEmpty() || !(communityPostsModel.size() > 0)) {
                adviseUserNoResults();
                return;
            }

            Intent intent = new Intent(mContext, MapActivityNew.class);
            intent.putExtra("title", communityResponseModel.getName());
            intent.putExtra("no_of_posts", "" + communityResponseModel.getPosts().size());
            // HashMap is Serializable, so the map travels through the Serializable overload of
            // putExtra.
            intent.putExtra("hashMap", hashMap);
            mActivity.startActivity(intent);

        }

    }

    /**
     * Stops the progress ring before the no-posts dialog so both are not shown together.
     */
    private void adviseUserNoResults() {
        if (progressView != null) {
            progressView.stop();
        }
        UtilMethods.displayNoResults(getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.dialogue__msg_no_posts), mContext, "OK", 1, null);
    }

    /**
     * Opens the login dialog with from_screen set to LoginDialog.ALL_COMMUNITY in its arguments,
     * under the tag "LoginDialog" that is also looked up for an earlier copy. It is reached
     * through the adapter's LOGIN message.
     */
    public void showPopUp() {
        Log.i(TAG, "Login Popup shown");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        overlay = new LoginDialog();
        Bundle arg = new Bundle();
        arg.putInt("from_screen", LoginDialog.ALL_COMMUNITY);
        overlay.setArguments(arg);
        Log.i("ACFN", "aagaya");
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("LoginDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        overlay.show(fm, "LoginDialog");
    }

    /**
     * Waits one second on the UI thread, hides the spinner and, only when online, hides the
     * first-pull hint for good and reloads from page 1 through refreshAll; offline, the pull just
     * ends.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefresh.setRefreshing(false);
                if (UtilMethods.isOnline()) {
                    if (isFirstPull) {
                        SharedPreferencesUtil.getInstance().setBooleanValue("first_pull", false);
                        mTvFirstPull.setVisibility(View.GONE);
                    }
                    refreshAll(false);
                }
            }
        }, 1000);
    }

    /**
     * An empty or missing adapter means nothing is shown yet, so the current mPageValue is
     * requested through callAllCommunityApi; otherwise page 1 is reloaded on a worker thread.
     */
    public void updateData() {
        if (UtilMethods.isOnline()) {
            if (listAdapter == null || listAdapter.getGroupCount() <= 0) {
                callAllCommunityApi(true);
            } else {
                callAllCommunityApiInBackground();
            }
        }
    }

    public void callAllCommunityApiInBackground() {
        // The token is read again here, so one saved after onAttach is used.
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        // Set on the calling thread before the worker starts, so the request built in run asks for
        // page 1.
        mPageValue = 1;
        // executeRequest and the offline alert both run on this new thread; showAlertDialog posts
        // its dialog to handler.
        Thread callAllCommunityApiInBackground = new Thread(new Runnable() {
            @Override
            public void run() {
                if (UtilMethods.isOnline() && !("").equalsIgnoreCase(mTokenValue)) {
                    allCommunityApi = new AllCommunityApi(mActivity, mTokenValue, mPageValue);
                    allCommunityApi.executeRequest(ALL_COMMUNITY, AllCommunityFragmentNew.this);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        showAlertDialog(mContext.getResources().getString(R.string.no_network_message));
                    else
                        UtilMethods.displayAlertDialogBox(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.no_network_message), ONE_BUTTON, mActivity, "Ok");

                }
            }
        });
        callAllCommunityApiInBackground.start();
    }

    /**
     * This and the remaining lifecycle overrides only log the step after calling the superclass.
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
