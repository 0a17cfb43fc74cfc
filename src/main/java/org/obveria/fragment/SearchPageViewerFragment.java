/*
 * Runs a two-tab search screen in which a text field and a button start a query, and the selected
 * pager tab decides whether groups or posts are asked for. Every way of searching (the button, the
 * keyboard search action, the Enter key and changing tabs) ends in callSearchApi. That method
 * reads the current tab to pick the search type, shows a progress dialog and sends the request
 * with this fragment as callback. onTaskCompleted stores the response in static fields of
 * UtilMethods and asks the matching child fragment to refresh, while onErrorOccur shows an alert
 * chosen by the error code. Those static fields and the static query are cleared in onDestroy.
 */
package org.obveria.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allevio.android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.obveria.R;
import org.obveria.adapters.BaseViewPagerAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SearchResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SearchApi;
import org.obveria.widget.FloatingEditText;
import org.obveria.widget.SlidingTabLayout;

/**
 * This is a fragment viewpager class to display search result.
 *
 */

public class SearchPageViewerFragment extends BaseFragment implements
		OnTaskCompleteCallBack, Constant {
	private static final String TAG = SearchPageViewerFragment.class
			.getSimpleName();
	private ImageButton mSearchButton;
	public FloatingEditText mSearchEditText;
	/**
	 * Last query; after a search whose text held spaces it keeps the encoded form, e.g.
	 * "red%20shoes".
	 */
	private String mSearchString;
	private SlidingTabLayout mPagerTabStrip;
	private ViewPager mViewPager;
	private Vector<View> mPages;
	private ListView mCommunityListView;
	private ListView mPostListView;

	private BaseViewPagerAdapter adapter;
	private LinearLayout mContainerView;
	private LayoutInflater mLayoutInflater;
	private SearchApi mSearchApi;
	/**
	 * Page number sent with each request; set to 1 in onCreate and not changed in this class.
	 */
	private int mPageValue;
	private int mMaxPageValue;
	private boolean isLoading;
	private String OK_TEXT;
	private String encodedSpace = "%20";
	/**
	 * Either "Group" or "Post", chosen again for every request from the current tab.
	 */
	private String search_type;
	/**
	 * Created in onCreateView, so showAlertDialog and populateListView may only be called after
	 * the view exists; their posted runnables run on the thread that created it.
	 */
	private Handler mHandler;
    /**
     * User token read from the local database and passed with every search request.
     */
    private String mTokenValue;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.i(TAG, "SearchPageViewerFragment onAttach");
		// Without arguments the query is empty, so tab changes trigger no search until the user
		// searches.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSearchString = getArguments().getString("search_key");
		} else {
			mSearchString = "";
		}
        // The token is read here and again in onCreate; the later read is the value used by
        // requests.
        mTokenValue=ObveriaDB.getInstance().getUserDetails().get("token");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "SearchPageViewerFragment onCreate");
		mPageValue = 1;
		mMaxPageValue = 1;
		isLoading = true;
        mTokenValue=ObveriaDB.getInstance().getUserDetails().get("token");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {

        mHandler=new Handler();
		Log.i(TAG, "SearchPageViewerFragment onCreateView");

		View view = inflater.inflate(R.layout.fragment_search_page_viewer,
				container, false);
		mLayoutInflater = getActivity().getLayoutInflater();
		OK_TEXT = UtilMethods.getStringResource(R.string.button_text_ok);
		mSearchEditText = (FloatingEditText) view
				.findViewById(R.id.fragment_search_edit_text);
		// The field is prefilled only when arguments exist, so a fragment without them starts
		// blank.
		if (getArguments() != null) {
			mSearchEditText.setText(mSearchString);
		}

		mSearchButton = (ImageButton) view
				.findViewById(R.id.fragment_search_button);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// The adapter holds the community fragment at index 0 and the post fragment at index 1;
		// populateListView looks fragments up by these indexes.
		adapter = new BaseViewPagerAdapter(getActivity(),
				getFragmentManager(), addFragmentView());
		mViewPager.setAdapter(adapter);
		mPagerTabStrip = (SlidingTabLayout) view
				.findViewById(R.id.sliding_tabs);

		mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Both branches do the same work; the tab-specific part is decided inside
						// callSearchApi from mViewPager.getCurrentItem(), so selecting a tab with
						// a stored query re-runs it for that tab's type.
						if (position == 0) {
							if (!TextUtils.isEmpty(mSearchString)) {
								mSearchEditText.setText(mSearchString);
								// Spaces are sent as %20, e.g. "red shoes" becomes "red%20shoes",
								// and the encoded text is stored back in mSearchString.
								if (mSearchString.contains(" ")) {
									mSearchString = mSearchString.replaceAll(
											" ", encodedSpace);

								}
								callSearchApi(mSearchString);
							}
						} else {
							if (!TextUtils.isEmpty(mSearchString)) {
								mSearchEditText.setText(mSearchString);
								if (mSearchString.contains(" ")) {
									mSearchString = mSearchString.replaceAll(
											" ", encodedSpace);

								}
								callSearchApi(mSearchString);
							}
						}

					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// Every tab uses the secondary colour for its indicator; a divider colour of 0 is fully
		// transparent.
		mPagerTabStrip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.color_secondary);
			}

			@Override
			public int getDividerColor(int position) {
				return 0;
			}
		});

		// Titles follow the order of addFragmentView: groups first, then posts.
		String[] mTabNameArray = new String[3];
		mTabNameArray[0] = getResources().getString(R.string.groups);
		mTabNameArray[1] = getResources().getString(R.string.posts);
		mPagerTabStrip.setPageTitle(Arrays.asList(mTabNameArray));

		mPagerTabStrip.setViewPager(mViewPager);
		// Setting the tab after the strip is bound to the pager starts the screen on the groups
		// tab.
		setCurrentTab(0);

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Either the custom ime_search id or the standard search action starts a search,
				// and the event is reported as handled.
				if (actionId == R.id.ime_search || actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});

		mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Enter key is pressed
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					performSearch();
					handled = true;
				}

				return handled;
			}
		});
		return view;
	}

	/**
	 * Add the Fragment to view pager
	 */
	private List<Fragment> addFragmentView() {
		Log.i(TAG, "SearchPageViewerFragment addFragmentView");
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		// The add order fixes the tab indexes: community results at 0, post results at 1.
		SearchCommunityFragment searchCommunityFragment = new SearchCommunityFragment();
		fragmentList.add(searchCommunityFragment);

		SearchPostFragment searchPostFragment = new SearchPostFragment();
		fragmentList.add(searchPostFragment);

		return fragmentList;
	}

	/**
	 * Set the tab for ViewPager
	 * 
	 * @param selectedTab -
	 *            index of the tab to select
     */
	private void setCurrentTab(final int selectedTab) {
		Log.i(TAG, "SearchPageViewerFragment setCurrentTab");
		mViewPager.setCurrentItem(selectedTab);
	}

	/**
	 * Validates the search text and starts a search
	 */
	private void performSearch() {
		Log.i(TAG, "SearchPageViewerFragment performSearch");
		// A blank or whitespace-only field shows a validation error on the field and sends no
		// request.
		if (mSearchEditText.getText().toString() == null
				|| "".equalsIgnoreCase(mSearchEditText.getText()
						.toString().trim())) {
			mSearchEditText.setValidateResult(false,
					UtilMethods.getStringResource(R.string.search__msg_search_error));
		} else {
			// The trimmed raw text goes to UtilMethods first; when online, callSearchApi then
			// overwrites it with the encoded text. For "  red shoes " the request gets
			// "red%20shoes", while offline UtilMethods keeps "red shoes".
			UtilMethods.mSearchString = mSearchEditText.getText()
					.toString().trim();
			mSearchString = mSearchEditText.getText()
					.toString().trim();
			if (mSearchString.contains(" ")) {
				mSearchString = mSearchString.replaceAll(" ", "%20");
			}
			callSearchApi(mSearchString);

		}
	}

	public void callSearchApi(final String stringToSearch) {
		Log.i(TAG, "SearchPageViewerFragment callSearchApi");
		// The pager position chooses the type: 0 gives "Group", any other position gives "Post".
		final int currentPage = mViewPager.getCurrentItem();
		Log.i("Current page--", "" + currentPage);
		if (UtilMethods.isOnline()) {
			UtilMethods.mSearchString = stringToSearch;
			ProgressBarUtil.showProgressDialog(mActivity);
			if (currentPage == 0) {
				search_type = "Group";
			} else {
				search_type = "Post";
			}

            // A new SearchApi is built for each request and kept in the field because
            // onTaskCompleted reads the response from mSearchApi.
            mSearchApi = new SearchApi(mActivity, stringToSearch, search_type, mPageValue,mTokenValue);
			// SEARCH_RESPONSE is passed as the search request; errors report their own codes
			// (CONNECTION_*) to onErrorOccur, not this id.
			mSearchApi.executeRequest(SEARCH_RESPONSE, this);
		} else {
			// Offline, no request is made; before Ice Cream Sandwich a local dialog is shown,
			// otherwise the shared helper dialog.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				showAlertDialog(getActivity().getResources().getString(
						R.string.no_network_message));
			} else {
				UtilMethods.displayAlertDialogBox(getActivity().getResources()
						.getString(R.string.app_name), getActivity()
						.getResources()
						.getString(R.string.no_network_message), ONE_BUTTON,
						getActivity(), "Ok");
			}
		}
	}

	/**
	 * show the alert dialog
	 *
	 * @param textToShow - message to display
     */
	private void showAlertDialog(final String textToShow) {

		// The progress dialog is dismissed first, and building the alert is posted to mHandler so
		// it runs on the handler's thread.
		ProgressBarUtil.dismissProgressDialog();

		mHandler.post(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.app_name)
						.setMessage(textToShow)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Pressing OK closes the hosting activity, not just the dialog.
								getActivity().finish();
							}
						});
				final AlertDialog alert = builder.create();

				alert.show();
			}
		});
	}

	@Override
	public void onTaskCompleted(final APIBaseClass responseObject,
			final int requestId) {
		Log.i(TAG, "SearchPageViewerFragment onTaskCompleted");

		try {
			// The callback's thread is not assumed, so the response is read and the UI updated on
			// the main thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchResponseModel searchResponseModel = mSearchApi
							.getResponse();
					// The progress dialog of callSearchApi goes whatever the response holds.
					ProgressBarUtil.dismissProgressDialog();
					// A response with communities counts as a group result even if it also holds
					// posts; posts are used only when communities is null, and a response with
					// neither is dropped.
					if (searchResponseModel != null) {
						// A response with communities is treated as a group result even if it also
						// holds posts. Posts are used only when communities is null, and a
						// response with neither is dropped.
						if (searchResponseModel.getCommunities() != null) {

							UtilMethods.mGroupSearchResponseModel = searchResponseModel;
							populateListView(true, searchResponseModel);
						} else if (searchResponseModel.getPosts() != null) {
							UtilMethods.mPostSearchResponseModel = searchResponseModel;
							populateListView(false, searchResponseModel);
						}


					}
				}
			});
		} catch (Exception e) {
			// Only exceptions raised while posting the runnable are caught here, such as a null
			// activity after detach; exceptions inside run() happen later on the UI thread.
			e.printStackTrace();
		}
	}

	public void hideKeypad() {
		// Nothing happens before the search field exists; otherwise the soft keyboard bound to the
		// field's window is hidden.
		if (mSearchEditText != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					mSearchEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Refreshes the result list of the matching tab
	 *
	 * @param searchResponseModel -
	 *            it contains the response object of search api
     */
	public void populateListView(final boolean isCommunity,
			final SearchResponseModel searchResponseModel) {
		Log.i(TAG, "SearchPageViewerFragment populateListView");
		// Dismissing again covers callers other than onTaskCompleted.
		ProgressBarUtil.dismissProgressDialog();

		if (searchResponseModel != null) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					// isCommunity picks the index: true gives 0 and
					// SearchCommunityFragment.refresh(), false gives 1 and
					// SearchPostFragment.refresh().
					Fragment fragment = adapter
							.getFragmentAtPosition(isCommunity ? 0 : 1);

					if (fragment != null) {
						if (isCommunity) {
							// The instanceof checks skip the refresh if the adapter holds some
							// other fragment at that index.
							if (fragment instanceof SearchCommunityFragment) {
								SearchCommunityFragment searchCommunityFragment = (SearchCommunityFragment) fragment;
								searchCommunityFragment.refresh();

							}
						} else {
							if (fragment instanceof SearchPostFragment) {
								SearchPostFragment searchPostFragment = (SearchPostFragment) fragment;
								searchPostFragment.refresh(searchPostFragment);

							}
						}
					}

					// The adapter is notified even when no child fragment was refreshed.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onErrorOccur(final APIBaseClass responseObject,
			final int requestId) {
		Log.i(TAG, "SearchPageViewerFragment onErrorOccur");
		// The progress dialog is dismissed before the activity check, so it is removed even for a
		// detached fragment.
		ProgressBarUtil.dismissProgressDialog();
		// A screen the user has left shows nothing.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Proceed to handle the error exception
				switch (requestId) {
				case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
					UtilMethods.displayAlertDialogBox(
							getResources().getString(R.string.app_name),
							"ClientProtocolException", ONE_BUTTON, getActivity(),
							OK_TEXT);
					break;
				case CONNECTION_IO_EXCEPTION:
					UtilMethods
							.displayAlertDialogBox(
									getResources().getString(
											R.string.app_name),
									"Failed connecting to Examplecorp server! Please try again later!",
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
							"SSL Certificate Exception", ONE_BUTTON, getActivity(),
							OK_TEXT);
					break;
				case CONNECTION_NETWORK_NOT_AVAILABLE:
					UtilMethods.displayAlertDialogBox(
							getResources().getString(R.string.app_name),
							"Please check your internet connectivity.", ONE_BUTTON,
							getActivity(), OK_TEXT);
					break;

				default:
					UtilMethods
							.displayAlertDialogBox(
									getResources().getString(
											R.string.app_name),
									getActivity().getResources().getString(
											R.string.default_message), ONE_BUTTON,
									getActivity(), OK_TEXT);
					break;
				}

			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "SearchPageViewerFragment onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "SearchPageViewerFragment onPause");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "SearchPageViewerFragment onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "SearchPageViewerFragment onDestroy");
		Log.v(TAG, "Search Pager On Destroy");
		// Clearing the static results and query keeps a later search screen from starting with
		// this screen's data.
		UtilMethods.mGroupSearchResponseModel = null;
		UtilMethods.mPostSearchResponseModel = null;
		UtilMethods.mSearchString = null;
	}
}
