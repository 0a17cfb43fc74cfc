package org.obveria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.obveria.R;
import org.obveria.activity.MapPostActivity;
import org.obveria.activity.PostInfoActivity;
import org.obveria.adapters.SearchPostListViewAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.ChildItemClickListener;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.ChildPost;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostsModel;
import org.obveria.model.SearchResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SearchApi;
import org.obveria.webservices.SelectedCommunityPostApi;

/*
 * Shows post search results in an expandable list and loads further result pages while scrolling.
 */
public class SearchPostFragment extends ListFragment implements OnTaskCompleteCallBack, Constant,
        ChildItemClickListener {

    private static final String TAG = SearchPostFragment.class.getSimpleName();

    private Activity mActivity;
    private Fragment mSearchPostFragment;
    private ArrayList<SearchPostsModel> mSearchPostsList;
    private ArrayList<SearchPostsModel> mModifiedSearchPostsList;
    private ExpandableListView mPostList;
    ArrayList<HashMap<String, String>> mPostListData;

    private Bundle mArgs;
    private SelectedCommunityPostApi mSelectedPostApi;
    private Handler handler;
    private String mPostId;
    private String postLabel;
    private TextView textView;
    private String OK_TEXT;
    private String mTokenValue;
    private String mSearchString;
    private int mMaxPageValue;
    private boolean mLastPage;
    private SearchApi mSearchApi;
    private LayoutInflater mLayoutInflater;
    private View mListviewFooterView;
    private int mPageValue = 2;
    private boolean mCanLoad = true;
    // True while a page request is in flight, so a slow page is not requested twice.
    private boolean isLoading;
    private SearchPostListViewAdapter searchPostListViewAdapter;
    private static final String EXTRA_PARENT_POST_ID = "parent_post_id";

    // For expanding and collapsing the expandable listview
    private int prev = -1;

    /**
     * Keep the hosting activity and create the handler used for UI posts.
     * 
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        handler = new Handler();
    }

    /**
     * Get the current search string and the search results here.
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchString = UtilMethods.mSearchString;
        Log.i("Search String", ">>>>>>>>>>>>>>>>>>> " + mSearchString);
        // When no earlier search result is stored, mModifiedSearchPostsList stays null.
        // onCreateView then sets no adapter and shows neither the list nor the empty view.
        if (UtilMethods.mPostSearchResponseModel != null) {
            mSearchPostsList = UtilMethods.mPostSearchResponseModel.getPosts();
            mModifiedSearchPostsList = addParentAsChild(mSearchPostsList);
        }
    }

    /**
     * <p>
     * Add the parent as a child of a parent post for display as a parent in explandable listview's parent, and duplicate entry of
     * parent as a child of itself as further thread post is displayed in sub list view
     * </p>
     * 
     * @param postList
     *            posts data returned by api
     * @return new posts data along with duplicate child
     */
    private ArrayList<SearchPostsModel> addParentAsChild(final ArrayList<SearchPostsModel> postList) {
        // The list passed in is modified in place and returned. A post with no children gets
        // nothing, so it stays a plain group that opens directly on click. A post with children
        // gets itself appended as the last child. This gives the thread's root post a row of its
        // own in the sub list.
        for (int i = 0; i < postList.size(); i++) {
            // Calling addParentAsChild twice on the same list appends a second parent copy, so
            // each post list must pass through it only once.
            if (postList.get(i).getChildren().size() > 0) {
                ChildPost parentAsChild = new ChildPost();
                parentAsChild.setId(postList.get(i).getId());
                parentAsChild.setCreated_by(postList.get(i).getCreated_by());
                parentAsChild.setCreated_on(postList.get(i).getCreated_on());
                postList.get(i).getChildren().add(parentAsChild);
            }
        }
        return postList;
    }

    /**
     * Set the layout, the list and its listeners
     * 
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate a layout and locate the data container
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        mLayoutInflater = getActivity().getLayoutInflater();
        mListviewFooterView = mLayoutInflater.inflate(R.layout.customlistview_footerbtn, null);
        mListviewFooterView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mPostList = (ExpandableListView) rootView.findViewById(android.R.id.list);
        // The footer is not selectable, so a tap on it does not reach onListItemClick, which reads a post row.
        mPostList.addFooterView(mListviewFooterView, null, false);
        textView = (TextView) rootView.findViewById(R.id.no_item_view);
        OK_TEXT = UtilMethods.getStringResource(R.string.button_text_ok);

        mPostList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("TAG", "onScroll called : visible item :" + visibleItemCount + ", totalitem :" + totalItemCount);
                View lastChild = mPostList.getChildAt(mPostList.getChildCount() - 1);
                // When the last response reported exactly one total page, no further page is
                // requested. mMaxPageValue stays 0 until the first page response arrives here, so
                // this check does not block scroll loading before then.
                if (mMaxPageValue != 1) {
                    if (searchPostListViewAdapter != null && lastChild != null && mPostList != null) {

                        // The trigger fires when the visible range reaches or passes one row short
                        // of the group count. mCanLoad stops
                        // repeated onScroll callbacks for the same position from starting several
                        // page requests at once, and isLoading a second request while a page is on
                        // its way.
                        if (firstVisibleItem + visibleItemCount >= searchPostListViewAdapter.getGroupCount() - 1 && mCanLoad && !isLoading) {
                            mCanLoad = false;
                            // The footer is added unless it is still attached (onCreateView adds it
                            // too). On the last page it is removed at once; otherwise it is removed
                            // when the page response is applied on the handler thread.
                            if (mPostList.getFooterViewsCount() == 0)
                                mPostList.addFooterView(mListviewFooterView, null, false);
                            if (!mLastPage) {
                                if (mSearchString != null && !TextUtils.isEmpty(mSearchString)) {
                                    Log.i("Search String is ", mSearchString);
                                }
                                callSearchApi(false, mSearchString, mPageValue);
                            } else {
                                mPostList.removeFooterView(mListviewFooterView);
                            }
                            // Loading is allowed again after a fixed 300 ms; a page still on its
                            // way keeps isLoading set until its response or error arrives.
                            handler.postDelayed(ENABLE_LOAD_MORE, 300);
                        }
                    }
                }
            }
        });

        // Show the search results if there are any, otherwise the empty view
        if (mModifiedSearchPostsList != null) {
            if (mModifiedSearchPostsList.size() > 0) {
                mPostList.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // The child click listener is the fragment handed to refresh(). If refresh() has
                // not been called before this view is created, the adapter receives null.
                searchPostListViewAdapter = new SearchPostListViewAdapter(mActivity,
                        mModifiedSearchPostsList, (ChildItemClickListener) mSearchPostFragment);
                mPostList.setAdapter(searchPostListViewAdapter);
                mPostList.setSelection(0);

                mPostList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Only one group is kept expanded. Expanding a new group collapses the
                        // previously expanded one, and prev records the open group.
                        if (prev != -1 && prev != groupPosition) {
                            mPostList.collapseGroup(prev);
                            prev = groupPosition;
                        } else if (prev == groupPosition) {
                            prev = groupPosition;
                        } else {
                            // This branch runs only while prev is -1, so collapseGroup is called
                            // with -1 on the first expansion.
                            mPostList.collapseGroup(prev);
                            prev = groupPosition;
                        }
                    }
                });

                mPostList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // A group with no children opens the post details directly. The click is
                        // still reported as unhandled by returning false, so the list keeps its
                        // default expand handling.
                        if (mModifiedSearchPostsList.get(groupPosition).getChildren().size() == 0) {
                            String groupId = mModifiedSearchPostsList.get(groupPosition).getId();
                            String templateId = mModifiedSearchPostsList.get(groupPosition).getTemplate_id();
                            String postLabel = mModifiedSearchPostsList.get(groupPosition).getLabel();
                            String postCreatedBy = mModifiedSearchPostsList.get(groupPosition).getCreated_by();
                            String communityId = mModifiedSearchPostsList.get(groupPosition).getCommunity_id();
                            String communityName = mModifiedSearchPostsList.get(groupPosition).getCommunity_name();
                            Intent intent = new Intent(getActivity(), PostInfoActivity.class);
                            intent.putExtra(EXTRA_PARENT_POST_ID, groupId);
                            intent.putExtra("template_id", templateId);
                            intent.putExtra("community_id", communityId);
                            intent.putExtra("community_name", communityName);
                            intent.putExtra("post_label", postLabel);
                            intent.putExtra("post_created_by", postCreatedBy);
                            startActivity(intent);

                        }
                        return false;
                    }
                });

            } else {
                textView.setVisibility(View.VISIBLE);
                mPostList.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * call API... To load the more records...
     * 
     * @param stringToSearch
     * @param currentPage
     */
    public void callSearchApi(Boolean showLoader, String stringToSearch, int currentPage) {
        if (UtilMethods.isOnline()) {
            // The search string is stored globally before the request is sent, so a newly created
            // fragment picks it up in onCreate.
            UtilMethods.mSearchString = stringToSearch;
            String search_type = "Post";

            mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
            mSearchApi = new SearchApi(mActivity, stringToSearch, search_type, currentPage, mTokenValue);

            // SEARCH_RESPONSE routes the response to the paging branch of onTaskCompleted. Request id
            // POST_RESPONSE is used for single post fetches.
            isLoading = true;
            mSearchApi.executeRequest(SEARCH_RESPONSE, this);
        } else {
            // Below API level 14, the local dialog is shown instead, and confirming it finishes
            // the hosting activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                showAlertDialog(getActivity().getResources().getString(R.string.no_network_message));
            } else {
                UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                        getActivity().getResources().getString(R.string.no_network_message), ONE_BUTTON, getActivity(), "Ok");
            }
        }
    }

    /**
     * Shows the given message in a dialog that closes the activity when confirmed.
     */
    private void showAlertDialog(final String textToShow) {
        // Posting to the handler lets the dialog be shown from callers that are not on the thread
        // that created the handler.
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name).setMessage(textToShow)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Here we can perform some action on an individual list item on the list is clicked. For this a particular item is fetched and
     * using the internal details, a particular post is fetched and posted data is populated on the the next screen
     * 
     * @param ListView
     * @param View
     * @param int to hold the id of the item in the list
     * @param long hold the item id details
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final TextView tv = (TextView) v.findViewById(R.id.search_post_desc);
        postLabel = tv.getText().toString();
        // The row id is used as an index into mPostListData. That list must be filled and aligned
        // with the row ids before any row click arrives.
        performListClick(mPostListData.get((int) id));
    }

    /**
     * Performs the list click operation. It checks for the ID of the post which was clicked. If it is not empty, it fetches the
     * details of the post
     * 
     */
    private void performListClick(HashMap<String, String> postDetailItem) {
        // An empty post id is ignored. With no stored token, the request is sent with an empty
        // token instead.
        if (postDetailItem != null && !"".equalsIgnoreCase(postDetailItem.get("post_id"))) {
            mPostId = postDetailItem.get("post_id");
            try {
                if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
                    mSelectedPostApi = new SelectedCommunityPostApi(mActivity, mPostId, ObveriaDB.getInstance()
                            .getUserDetails().get("token"));
                    mSelectedPostApi.executeRequest(POST_RESPONSE, this);
                } else {
                    mSelectedPostApi = new SelectedCommunityPostApi(mActivity, mPostId, "");
                    mSelectedPostApi.executeRequest(POST_RESPONSE, this);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the map for a fetched post, or appends a further page of search results to the list
     * 
     * @param responseObject
     * @param requestId
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onTaskCompleted(final APIBaseClass responseObject, final int requestId) {
        switch (requestId) {
        case POST_RESPONSE: {
            // The response is read from the stored API object, not from responseObject. A later
            // request replaces mSelectedPostApi, so only the most recently started fetch is read
            // here.
            if (mSelectedPostApi.getResponse() != null) {
                processApiResponse(mSelectedPostApi.getResponse());
            }

            break;
        }
        case SEARCH_RESPONSE: {
            isLoading = false;
            // mSearchApi is replaced on every page request. An overlapping response therefore
            // reads whichever request was started last.
            final SearchResponseModel searchResponseModel = mSearchApi.getResponse();
            ArrayList<String> tmp = new ArrayList<String>();
            if (searchResponseModel != null) {
                for (int i = 0; i < searchResponseModel.getPosts().size(); i++) {
                    tmp.add(searchResponseModel.getPosts().get(i).getId());

                }

                mMaxPageValue = searchResponseModel.getMeta_data().getTotal_pages();
                mLastPage = searchResponseModel.getMeta_data().isLast_page();

                // mPageValue starts at 2 because the first page of results is loaded before this
                // fragment is created. It stops advancing once it equals the reported total. For
                // example, with 4 total pages it goes 2, 3, 4 and then stays at 4.
                if (mMaxPageValue != mPageValue) {
                    mPageValue++;
                }

                final ArrayList<SearchPostsModel> searchPostsList = new ArrayList<SearchPostsModel>();
                for (int i = 0; i < searchResponseModel.getPosts().size(); i++) {
                    searchPostsList.add(searchResponseModel.getPosts().get(i));
                }

                // List and adapter changes are posted to the handler so they run on the thread
                // that created it, which is the one attaching the fragment.
                handler.post(new Runnable() {
                    public void run() {
                        mPostList.removeFooterView(mListviewFooterView);
                        // addParentAsChild changes the response's own post objects, appending a
                        // parent copy to each post that has children, before they join the shown
                        // list. Only the posts appended from this page are changed.
                        ArrayList<SearchPostsModel> list = addParentAsChild(searchResponseModel.getPosts());
                        mModifiedSearchPostsList.addAll(list);
                        searchPostListViewAdapter.notifyDataSetChanged();

                    }
                });
            }
            break;
        }
        }
    }

    /**
     * Handles the exceptions thrown while retrieving the posts using an API
     * 
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onErrorOccur(final APIBaseClass responseObject, final int responseCode) {
        // The progress dialog is dismissed before the error is shown. The UI work runs on the
        // activity's UI thread because error callbacks may arrive from elsewhere; a screen the user
        // has left shows nothing.
        isLoading = false;
        ProgressBarUtil.dismissProgressDialog();
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (responseCode) {

                // The CONNECTION_* codes but the timeout map to fixed messages. Any other request id falls back to the
                // default message resource.
                case CONNECTION_CLIENT_PROTOCOL_EXCEPTION: {
                    UtilMethods.displayAlertDialogBox(
                            SearchPostFragment.this.getResources().getString(R.string.app_name),
                            "ClientProtocolException", ONE_BUTTON, getActivity(), OK_TEXT);
                    return;
                }

                case CONNECTION_IO_EXCEPTION: {
                    UtilMethods.displayAlertDialogBox(
                            SearchPostFragment.this.getResources().getString(R.string.app_name),
                            "Failed connecting to Obveria server! Please try again later!", ONE_BUTTON, getActivity(), OK_TEXT);
                    return;
                }

                case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION: {
                    UtilMethods.displayAlertDialogBox(
                            SearchPostFragment.this.getResources().getString(R.string.app_name),
                            "UnsupportedEncodingException", ONE_BUTTON, getActivity(), OK_TEXT);
                    return;
                }

                case CONNECTION_CERTIFICATE_EXCEPTION: {
                    UtilMethods.displayAlertDialogBox(
                            SearchPostFragment.this.getResources().getString(R.string.app_name),
                            "SSL Certificate Exception", ONE_BUTTON, getActivity(), OK_TEXT);
                    return;
                }

                case CONNECTION_NETWORK_NOT_AVAILABLE: {
                    UtilMethods.displayAlertDialogBox(
                            SearchPostFragment.this.getResources().getString(R.string.app_name),
                            "Please check your internet connectivity.", ONE_BUTTON, getActivity(), OK_TEXT);
                    return;
                }

                default: {
                    UtilMethods.displayAlertDialogBox(
                            SearchPostFragment.this.getResources().getString(R.string.app_name),
                            getActivity().getResources().getString(R.string.default_message), ONE_BUTTON, getActivity(), OK_TEXT);
                    return;
                }
                }

            }
        });
    }

    /**
     * Sets the child click listener fragment, resets paging and refreshes the list
     * 
     * @param f
     */
    public void refresh(Fragment f) {
        // Paging restarts at page 2, and the page count and last-page flag are cleared. The current
        // rows are kept; the adapter is only told to redraw them.
        mSearchPostFragment = f;
        mPageValue = 2;
        mMaxPageValue = 0;
        mLastPage = false;
        if (searchPostListViewAdapter != null) {
            searchPostListViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Opens the fetched post on the map
     * 
     * @param postResponseModel
     */
    public void processApiResponse(PostResponseModel postResponseModel) {
        if (postResponseModel != null) {

            UtilMethods.mPostResponseModel = postResponseModel;

            boolean isPolyline;

            // A non-empty list of points is treated as a polyline. Only a post without points gets
            // a single LatLng built from its lat and lon, and otherwise latLng stays null.
            if (postResponseModel.getLatlngs().size() > 0) {

                isPolyline = true;
            } else {

                isPolyline = false;
            }

            Intent intent = new Intent(getActivity(), MapPostActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MapPostActivity in the task and closes
            // the activities above it, instead of stacking another map screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LatLng latLng = null;
            if (!isPolyline) {

                latLng = new LatLng(postResponseModel.getLat(), postResponseModel.getLon());
            }

            // postLabel is the text taken from the last clicked row in onListItemClick. It is not
            // the label from the response.
            Bundle data = MapPostActivity.getDataToStart(mPostId, postResponseModel.getCommunity(),
                    postResponseModel.getCommunity_id(), postLabel, isPolyline, postResponseModel.getLatlngs(), latLng);

            intent.putExtras(data);

            mActivity.startActivity(intent);
        }
    }

    /**
     * Allows loading of the next page again
     */
    private final Runnable ENABLE_LOAD_MORE = new Runnable() {
        @Override
        public void run() {

            mCanLoad = true;
        }
    };

    @Override
    public void onChildClick(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String groupId = mModifiedSearchPostsList.get(groupPosition).getId();
        // childPosition can point at the appended parent copy. In that case, childPostId equals
        // groupId.
        String childPostId = mModifiedSearchPostsList.get(groupPosition).getChildren().get(childPosition).getId();
        String templateId = mModifiedSearchPostsList.get(groupPosition).getTemplate_id();
        String postLabel = mModifiedSearchPostsList.get(groupPosition).getLabel();
        String postCreatedBy = mModifiedSearchPostsList.get(groupPosition).getCreated_by();
        String communityId = mModifiedSearchPostsList.get(groupPosition).getCommunity_id();
        String communityName = mModifiedSearchPostsList.get(groupPosition).getCommunity_name();
        Intent intent = new Intent(getActivity(), PostInfoActivity.class);
        intent.putExtra(EXTRA_PARENT_POST_ID, groupId);
        intent.putExtra("child_post_id", childPostId);
        intent.putExtra("template_id", templateId);
        intent.putExtra("community_id", communityId);
        intent.putExtra("community_name", communityName);
        intent.putExtra("post_label", postLabel);
        intent.putExtra("post_created_by", postCreatedBy);
        startActivity(intent);
    }
}
