/*
 * Shows group search results in an expandable list and loads further pages as the user scrolls
 * near the end. onCreate takes the first-page communities and search text from static fields in
 * UtilMethods. onCreateView converts the communities to maps with populateCustomListItems and
 * gives them to the adapter. The scroll listener calls callSearchApi, whose SearchApi reports to
 * onTaskCompleted or onErrorOccur; onTaskCompleted updates the paging fields, merges group ids
 * into shared UtilMethods collections and appends rows through the handler. The adapter sends
 * result codes to the same handler, which shows join alerts, the login pop-up, the no-results
 * notice or error dialogs.
 */
package org.obveria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obveria.R;
import org.obveria.activity.GroupDetailsActivity;
import org.obveria.adapters.SearchCommunityExpandableListAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SearchCommunitiesModel;
import org.obveria.model.SearchResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SearchApi;
import org.obveria.widget.progress.CustomProgress;

/**
 * Acts as the callback for its own SearchApi requests; the Constant interface supplies
 * SEARCH_RESPONSE, ONE_BUTTON and the CONNECTION_* codes used unqualified below.
 */
public class SearchCommunityFragment extends Fragment implements Constant,
		OnTaskCompleteCallBack {

	/**
	 * Login dialog most recently created by showPopUp, which makes this fragment its target.
	 */
	LoginDialog overlay;
	private Activity mActivity;
	/**
	 * First-page communities from the stored search response; when no response was stored this
	 * stays null and onCreateView builds no list.
	 */
	private List<SearchCommunitiesModel> mSearchCommunitiesList;
	private SearchCommunityExpandableListAdapter listAdapter;
	private ExpandableListView communityList;
	private String mTokenValue;
	private SearchApi mSearchApi;
	private TextView textView;
	/**
	 * Total page count from the latest response. It is 0 until a response arrives and is reset to
	 * 0 by refresh; the scroll listener does nothing while it equals 1.
	 */
	private int mMaxPageValue;
	/**
	 * Total result count from the latest response; once the list holds at least this many items,
	 * scrolling removes the footer.
	 */
	private int mTotalEntries = 0;
	/**
	 * Set from the latest response; when true, a scroll near the end removes the footer instead of
	 * requesting another page.
	 */
	private boolean mLastPage = false;
	private LayoutInflater mLayoutInflater;
	/**
	 * Next page number to request. It starts at 0 unless refresh sets it to 2, and it only moves
	 * forward in onTaskCompleted.
	 */
	private int mPageValue;
	/**
	 * Map form of the first page, built once in onCreateView; later pages go straight to the
	 * adapter.
	 */
	private ArrayList<HashMap<String, String>> mCommunityListData;
	private String mSearchString;
	private static final String TAG = SearchCommunityFragment.class
			.getSimpleName();
	/**
	 * Footer row used as the loading indicator; it is added when a page is requested and removed
	 * when rows arrive or no more pages remain.
	 */
	private View mListviewFooterView;
	private LinearLayout linearLayout;
	/**
	 * Set in onCreateView, so handler cases that use it need the view to have been created.
	 */
	private String OK_TEXT;
	/**
	 * Only looked up when the first page has results, so it stays null for an empty or missing
	 * first page; every use outside callSearchApi checks for null.
	 */
	private CustomProgress progressView;

	/**
	 * Cleared when a load starts and set again by ENABLE_LOAD_MORE.
	 */
	private boolean mCanLoad = true;
	// True while a page request is in flight, so a slow page is not requested twice.
	private boolean isLoading;

	// Request code for the login dialog
	private static final int LOGIN_REQUEST_CODE = 1;

	/* Handlers updates the ui */
	private Handler handler = new Handler() {

		// Every message first stops the progress view; msg.what then chooses the reaction, with
		// adapter codes and connection error codes sharing one switch.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// dismissing the progress bar
			if (progressView != null)
				progressView.stop();

			switch (msg.what) {
			case SearchCommunityExpandableListAdapter.FAILURE:
				// The alert is queued on this same handler, so it appears after the current
				// message has finished.
				handler.post(new Runnable() {

					@Override
					public void run() {

						UtilMethods.displayAlertDialogBox(
								getActivity().getResources().getString(
										R.string.app_name),
								UtilMethods
										.getStringResource(R.string.grp__detail__lbl__join_failure),
								ONE_BUTTON, getActivity(), "Ok", null);

					}
				});
				break;
			case SearchCommunityExpandableListAdapter.SUCCESS:
				handler.post(new Runnable() {

					@Override
					public void run() {

						UtilMethods.displayAlertDialogBox(
								getActivity().getResources().getString(
										R.string.app_name),
								UtilMethods
										.getStringResource(R.string.grp__detail__lbl__join_success),
								ONE_BUTTON, getActivity(), "Ok", null);

					}
				});
				break;
			case SearchCommunityExpandableListAdapter.LOGIN:
				// Display the pop-up to register or login
				showPopUp();
				break;
			case SearchCommunityExpandableListAdapter.NO_POSTS:
				handler.post(new Runnable() {

					@Override
					public void run() {

						adviseUserNoResults();
					}
				});
				break;
			// Opens the group details screen with no extras attached to the intent.
			case SearchCommunityExpandableListAdapter.ABOUT:
				Intent intent = new Intent(getActivity(),
						GroupDetailsActivity.class);
				startActivity(intent);
				break;
			// this particular error shows no network message.
			case SearchCommunityExpandableListAdapter.NO_NETWORK:

				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						getActivity().getResources().getString(
								R.string.no_network_message), ONE_BUTTON, getActivity(),
						OK_TEXT);

				break;

			// The CONNECTION_* codes repeat the onErrorOccur cases but use OK_TEXT, which is only
			// set once onCreateView has run.
			case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						"ClientProtocolException", ONE_BUTTON, getActivity(), OK_TEXT);

				break;

			case CONNECTION_IO_EXCEPTION:
				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						"Failed connecting to Obveria server! Please try again later!",
						ONE_BUTTON, getActivity(), OK_TEXT);

				break;

			case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						"UnsupportedEncodingException", ONE_BUTTON, getActivity(),
						OK_TEXT);

				break;

			case CONNECTION_CERTIFICATE_EXCEPTION:
				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						"SSL Certificate Exception", ONE_BUTTON, getActivity(), OK_TEXT);

				break;

			case CONNECTION_NETWORK_NOT_AVAILABLE:
				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						"Please check your internet connectivity.", ONE_BUTTON,
						getActivity(), OK_TEXT);

				break;

			// Any code not listed above shows the generic default message.
			default:
				UtilMethods.displayAlertDialogBox(
						getResources().getString(R.string.app_name),
						getActivity().getResources().getString(
								R.string.default_message), ONE_BUTTON, getActivity(),
						OK_TEXT);

				break;
			}

		}
	};

	/**
	 * Posted 300 ms after a load starts; it only reopens the mCanLoad gate, while isLoading still
	 * holds off requests until the response or error arrives.
	 */
	private Runnable ENABLE_LOAD_MORE = new Runnable() {
		public void run() {
			mCanLoad = true;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		// The activity is kept for building the adapter and SearchApi, which need it outside the
		// UI callbacks.
		mActivity = activity;
		// Reads the token once at attach; a later login only reaches the adapter through
		// updateToken in onResume or onActivityResult.
		mTokenValue = ObveriaDB.getInstance().getUserDetails()
				.get("token");
		Log.v(TAG, "Search Group Token " + mTokenValue);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Copies the static search text; callSearchApi writes it back on each request, so the two
		// stay the same.
		mSearchString = UtilMethods.mSearchString;
		Log.i("Search String", ">>>>>>>>>>>>>>>>>>> " + mSearchString);

		// With no stored response the list field stays null and no rows are shown.
		if (UtilMethods.mGroupSearchResponseModel != null) {
			mSearchCommunitiesList = UtilMethods.mGroupSearchResponseModel
					.getCommunities();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// inflate the layout xml, we get returned the root-view
		View rootView = inflater.inflate(R.layout.search_fragment_expandable_list,
				container, false);
		textView = (TextView) rootView.findViewById(R.id.no_item_view);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.parent);
		mLayoutInflater = getActivity().getLayoutInflater();
		mListviewFooterView = mLayoutInflater.inflate(
				R.layout.customlistview_footerbtn, null);
		communityList = (ExpandableListView) rootView
				.findViewById(R.id.expandable_list);
		// Inflated without a parent, the footer has no list layout params, so they are set here
		// before it is added.
		mListviewFooterView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Added before setAdapter, which older Android versions require for list header and footer
		// views.
		communityList.addFooterView(mListviewFooterView);
		OK_TEXT = UtilMethods.getStringResource(R.string.button_text_ok);
		communityList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Used only to skip loading until the list has laid out at least one child.
				View lastChild = communityList
						.getChildAt(communityList.getChildCount() - 1);

				// A single-page result needs no paging. Because mMaxPageValue is 0 before any
				// response, scrolling through the first page can still trigger a load.
				if (mMaxPageValue != 1) {

					// Example: with 25 total entries and 26 items in the list (rows plus footer),
					// the footer is removed.
					if (mTotalEntries <= totalItemCount) {

						communityList.removeFooterView(mListviewFooterView);
					}

					// Is the bottom item visible & not loading more already ?
					// Load more !

					if (listAdapter != null && lastChild != null
							&& communityList != null) {
						Log.d("TAG", "visible item :" + visibleItemCount
								+ ", totalitem :" + totalItemCount
								+ ", firstVisibleItem" + firstVisibleItem
								+ ", mCanload" + mCanLoad + ", groupcount"
								+ listAdapter.getGroupCount() + " mLastPage : "
								+ mLastPage + " mSearchString : "
								+ mSearchString + " mPageValue : " + mPageValue);
						// Loading triggers once first + visible reaches group count minus one.
						// Example: 10 groups, first 5, visible 4 gives 9 and loads; so does a
						// page that fits on the screen.
						if ((firstVisibleItem + visibleItemCount) >= listAdapter
								.getGroupCount() - 1) {

							// mCanLoad is cleared before the request and restored by
							// ENABLE_LOAD_MORE 300 ms later, so repeated onScroll calls in that
							// window do not start duplicate requests; isLoading holds off a
							// further request until the response or error arrives.
							if (mCanLoad && !isLoading) {
								// The gate is closed before anything else, so onScroll calls that
								// come while this one runs cannot start a second load.
								mCanLoad = false;
								// The footer is shown as a loading row until onTaskCompleted
								// removes it.
								communityList
										.addFooterView(mListviewFooterView);
								if (!mLastPage) {
									if (!TextUtils.isEmpty(mSearchString)) {
										Log.i("Search String is ",
												mSearchString);
										// mPageValue is only advanced in onTaskCompleted, which is
										// why isLoading waits for the response.
										callSearchApi(false, mSearchString,
												mPageValue);
									}

								} else {
									// No more pages: the footer just added is taken away again,
									// and no request is sent.
									communityList
											.removeFooterView(mListviewFooterView);
								}
								handler.postDelayed(ENABLE_LOAD_MORE, 300);
							}
						}
					}
				}
			}

		});
		// Returning false leaves the default expand and collapse behaviour in place.
		communityList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return false;
					}
				});
		communityList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Keeps one group open at a time. For example, opening group 2 and then group
					// 5 collapses group 2; reopening an already open group collapses nothing.
					int previousGroup = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						if (groupPosition != previousGroup)
							communityList.collapseGroup(previousGroup);
						previousGroup = groupPosition;
					}
				});

		communityList
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});

		// Returning false lets the list handle child clicks in its default way.
		communityList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						return false;
					}
				});
		if (mSearchCommunitiesList != null) {

			mCommunityListData = populateCustomListItems(mSearchCommunitiesList);

			// Show the list when there are results, otherwise the empty view
			if (mCommunityListData.size() > 0) {
				linearLayout.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				// Initializing the Adapter
				listAdapter = new SearchCommunityExpandableListAdapter(
						mActivity, handler);

				// Setting Group data list to Adapter class
				listAdapter.addData(mCommunityListData, true);
				// The adapter reports join results, login needs and other events through the
				// handler it was given.
				communityList.setAdapter(listAdapter);
				// set the index to 0
				communityList.setSelection(0);
				// Only this branch finds the progress view, which is why error dialogs in
				// onErrorOccur need a non-empty first page.
				progressView = (CustomProgress) rootView
						.findViewById(R.id.dy_form_ring);

			} else {
				linearLayout.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}

		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every return to the screen, so a token saved by a login elsewhere reaches the
		// adapter.
		if (listAdapter != null) {
			listAdapter.updateToken();
			listAdapter.notifyDataSetChanged();
		}

		Log.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Method to get populate community search data
	 * 
	 * @param searchCommunitiesList
	 *            the communities to convert
	 * 
	 * @return ArrayList<HashMap<String, String>>
	 */
	public ArrayList<HashMap<String, String>> populateCustomListItems(
			List<SearchCommunitiesModel> searchCommunitiesList) {
		// Closes any shared progress dialog before converting. Each community becomes one map
		// under the fixed keys the adapter reads, in list order; id, user_count and post_count are
		// turned into strings by concatenation. An empty input gives an empty list.
		ProgressBarUtil.dismissProgressDialog();
		ArrayList<HashMap<String, String>> communityListData = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < searchCommunitiesList.size(); i++) {
			// Map holding the fields of one community
			HashMap<String, String> newsFeed_Items = new HashMap<String, String>();
			newsFeed_Items.put("id", ""
					+ searchCommunitiesList.get(i).getId());
			newsFeed_Items.put("title",
					searchCommunitiesList.get(i).getName());
			newsFeed_Items.put("description",
					searchCommunitiesList.get(i).getDescription());
			newsFeed_Items.put("user_count", ""
					+ searchCommunitiesList.get(i).getNo_mappers());
			newsFeed_Items.put("total_members", searchCommunitiesList
					.get(i).getTotal_members());

			newsFeed_Items.put("post_count", ""
					+ searchCommunitiesList.get(i).getNo_posts());
			newsFeed_Items.put("category", searchCommunitiesList
					.get(i).getCategory());
			newsFeed_Items.put("image", searchCommunitiesList.get(i)
					.getImage());
			newsFeed_Items.put("type", searchCommunitiesList.get(i)
					.getType());
			// Adding the map for each community
			communityListData.add(newsFeed_Items);

		}
		return communityListData;
	}

	/**
	 * Method to get send request to server according to search string.
	 * 
	 * @param showLoader
	 *            whether to show the progress view
	 * @param stringToSearch
	 *            the search text
	 * @param currentPage
	 *            the page to request
	 */
	public void callSearchApi(Boolean showLoader, String stringToSearch,
			int currentPage) {

		// The request only goes out when the device is online and the token is not an empty
		// string; otherwise the no-network message is shown.
		if (UtilMethods.isOnline()) {
			if (!"".equalsIgnoreCase(mTokenValue)) {
				if (showLoader)
					progressView.start();

				// Keeps the shared search text in step with this request.
				UtilMethods.mSearchString = stringToSearch;
				String search_type = "Group";
				// The search type is fixed to groups, and the page number goes with each request.
				mSearchApi = new SearchApi(mActivity, stringToSearch,
						search_type, currentPage, mTokenValue);
				// Set before executeRequest, so a callback that runs during that call can still
				// clear it.
				isLoading = true;
				mSearchApi.executeRequest(SEARCH_RESPONSE, this);
			}else{
				// Before Ice Cream Sandwich the local dialog is used, and its OK button closes the
				// activity; newer versions use the shared UtilMethods dialog.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					showAlertDialog(getActivity().getResources().getString(R.string.no_network_message));
				}else{
					UtilMethods.displayAlertDialogBox(getActivity().getResources()
							.getString(R.string.app_name), getActivity()
							.getResources().getString(R.string.no_network_message), ONE_BUTTON,
							getActivity(), "Ok");
				}

			}
		}else{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				showAlertDialog(getActivity().getResources().getString(R.string.no_network_message));
			}else{
				UtilMethods.displayAlertDialogBox(getActivity().getResources()
						.getString(R.string.app_name), getActivity()
						.getResources().getString(R.string.no_network_message), ONE_BUTTON,
						getActivity(), "Ok");
			}
		}
	}

	/**
	 * Dismisses any shared progress dialog, then posts the alert through the handler so it is
	 * built on the handler's thread.
	 */
	private void showAlertDialog(final String textToShow){
		ProgressBarUtil.dismissProgressDialog();

		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.app_name)
				.setMessage(textToShow)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closing the dialog also finishes the host activity.
								getActivity().finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/****
	 * Login pop-up methods to launch if user is not logged in
	 * 
	 */
	public void showPopUp() {

		// Shows the login dialog with the search screen as its origin, under the tag
		// "LoginDialog".
		FragmentManager fm = getActivity().getSupportFragmentManager();
		overlay = new LoginDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("from_screen", LoginDialog.SEARCH);
		overlay.setArguments(bundle);

		Log.i("ACFN", "aagaya");

		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("LoginDialog");
		if (prev != null) {
			ft.remove(prev);
		}

		overlay.show(fm, "LoginDialog");
		// Makes this fragment the target with LOGIN_REQUEST_CODE, so the dialog can report back to
		// onActivityResult here.
		overlay.setTargetFragment(this, LOGIN_REQUEST_CODE);
	}

	/**
	 * Refreshes the adapter's token after returning from the login dialog.
	 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (listAdapter != null) {
			listAdapter.updateToken();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops both the local progress view and any shared progress dialog before showing the
	 * no-results notice.
	 */
	private void adviseUserNoResults() {

		if (progressView != null) {
			progressView.stop();
		}
		ProgressBarUtil.dismissProgressDialog();
		UtilMethods.displayNoResults(
				getResources().getString(R.string.app_name),
				getActivity().getResources().getString(
						R.string.dialogue__msg_no_posts), getActivity(),
				"OK", 1, null);
	}

	/******
	 * Shows the about dialog
	 */
	public void showAboutPopUp() {
		// Opens the about dialog marked as coming from the all-communities screen.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AboutDialog overlay = new AboutDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("from_screen", AboutDialog.ALL_COMMUNITY);
		overlay.setArguments(bundle);
		overlay.show(fm, "AboutDialog");
	}

	/**
	 * Resets paging to page 2, since page 1 is the result set already passed in through
	 * UtilMethods, clears the page count and clears the list.
	 */
	public void refresh() {
		mPageValue = 2;
		// A page count of 0 keeps the scroll listener active until a new response sets the real
		// count.
		mMaxPageValue = 0;
		mLastPage = false;
		if (listAdapter != null)
			listAdapter.clearData();
	}

	@Override
	public void onTaskCompleted(APIBaseClass apiBaseClass, int requestId) {

		// Cleared first, so the next scroll can request again even if the response has no
		// communities.
		isLoading = false;
		if (progressView != null) {
			// The progress view is stopped on the UI thread, because Android views must be changed
			// there.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressView.stop();
				}
			});
		}

		// The response is read from mSearchApi, which holds the request made most recently.
		SearchResponseModel searchResponseModel = mSearchApi
				.getResponse();
		ArrayList<String> tmp = new ArrayList<String>();
		// A null response or a missing community list changes nothing else, and the footer stays
		// in place.
		if (searchResponseModel != null
				&& searchResponseModel.getCommunities() != null) {

			for (int i = 0; i < searchResponseModel.getCommunities().size(); i++) {

				tmp.add(searchResponseModel.getCommunities().get(i).getId());
			}

			// Paging fields come from the response meta data; the next onScroll reads them.
			mMaxPageValue = searchResponseModel.getMeta_data().getTotal_pages();

			mLastPage = searchResponseModel.getMeta_data().isLast_page();

			mTotalEntries = searchResponseModel.getMeta_data().getTotal_entries();

			Log.v(TAG, "Post :L Search  "
					+ searchResponseModel.getMeta_data().isLast_page());
			// Example: with mPageValue 2 and 5 total pages the next request asks for page 3; once
			// mPageValue equals the page count it no longer advances.
			if (mMaxPageValue != mPageValue) {

				mPageValue++;
			}

			// The ids of groups the user owns, belongs to or has asked to join are merged into
			// static collections in UtilMethods.
			for (int i = 0; i <= searchResponseModel.getOwner_of().size(); i++) {
				UtilMethods.mGroupOwner
						.addAll(searchResponseModel.getOwner_of());
			}
			for (String str : UtilMethods.mGroupOwner) {
				Log.v(TAG,
						"SearchCommunityFragment :searchResponseModel:mGroupOwner: "
								+ str);
			}

			for (int i = 0; i <= searchResponseModel.getMember_of().size(); i++) {
				UtilMethods.mGroupMember.addAll(searchResponseModel
						.getMember_of());
			}
			for (String str : UtilMethods.mGroupMember) {
				Log.v(TAG,
						" SearchCommunityFragment :searchResponseModel:mGroupMember: "
								+ str);
			}

			for (int i = 0; i <= searchResponseModel.getRequested_for().size(); i++) {
				UtilMethods.mGroupRequestedFor.addAll(searchResponseModel
						.getRequested_for());
			}
			for (String str : UtilMethods.mGroupRequestedFor) {
				Log.v(TAG,
						" SearchCommunityFragment :searchResponseModel:mGroupRequestedFor: "
								+ str);
			}

			// The communities are copied into a new list before conversion.
			ArrayList<SearchCommunitiesModel> searchCommunityList = new ArrayList<SearchCommunitiesModel>();

			for (int i = 0; i < searchResponseModel.getCommunities().size(); i++) {
				searchCommunityList.add(searchResponseModel.getCommunities()
						.get(i));
			}
			final
			ArrayList<HashMap<String, String>> data = populateCustomListItems(searchCommunityList);
			// The footer removal and the appended rows are posted through the handler, so the list
			// changes happen on its thread rather than in this callback.
			handler.post(new Runnable() {

				@Override
				public void run() {

					communityList.removeFooterView(mListviewFooterView);
					listAdapter.addData(data, false);

					// The count includes the footer and any expanded children, not only groups.
					int commListSize = communityList.getCount();
					Log.i(TAG, "" + commListSize);
					if (progressView != null) {
						progressView.stop();
					}
				}
			});
		}
	}

	@Override
	public void onErrorOccur(APIBaseClass apibaseClass, final int responseCode) {

		// Errors are only shown when progressView exists, meaning after a non-empty first result,
		// and the user is still on the screen; otherwise they are dropped without any message.
		isLoading = false;
		if (progressView != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressView.stop();

					// The code picks a fixed message for each error; these dialogs use the literal
					// "Ok" rather than OK_TEXT.
					switch (responseCode) {

					case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:

						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"ClientProtocolException",
										ONE_BUTTON,
										getActivity(), "Ok");
						break;

					case CONNECTION_IO_EXCEPTION:

						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"Failed connecting to Obveria server! Please try again later!",
										ONE_BUTTON,
										getActivity(), "Ok");
						break;

					case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:

						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"UnsupportedEncodingException",
										ONE_BUTTON,
										getActivity(), "Ok");
						break;
					case CONNECTION_CERTIFICATE_EXCEPTION:
						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"SSL Certificate Exception",
										ONE_BUTTON,
										getActivity(), "Ok");

						break;

					case CONNECTION_NETWORK_NOT_AVAILABLE:
						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"Please check your internet connectivity.",
										ONE_BUTTON,
										getActivity(), "Ok");
						break;

					// Timeouts have their own message only here; if sent to the handler they would
					// get its default message.
					case CONNECTION_TIMEOUT_EXCEPTION:
						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"Some issue with network, please refresh!.",
										ONE_BUTTON,
										getActivity(), "Ok");
						break;

					default:
						UtilMethods
								.displayAlertDialogBox(
										getResources().getString(
												R.string.app_name),
										"Unknown error occured, please try again!",
										ONE_BUTTON,
										getActivity(), "Ok");

						break;
					}

				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

}
