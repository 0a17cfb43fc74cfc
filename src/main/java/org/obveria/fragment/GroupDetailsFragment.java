/*
 * Shows a group's details (post and member counts, category, description, open or closed icon and
 * header image) from the static about map in UtilMethods, then picks one state for the status area
 * from the stored token and the owner, member and pending lists. onCreateView reads the token and
 * the fragment arguments, then onViewCreated wires the views before displayFAB decides the state,
 * which needs both fabButton and the token. Depending on the state, a tap on the status area opens
 * the login dialog, starts MapFormActivity or sends a join request, and the view button fetches
 * the group's templates. Both web calls report back through onTaskCompleted or onErrorOccur, which
 * dismiss the shared progress dialog and show the outcome.
 */
package org.obveria.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.obveria.R;
import org.obveria.activity.MapFormActivity;
import org.obveria.activity.ShowAllTemplateActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.CommentModel;
import org.obveria.model.GetAllTemplateForSelectedCommunityResponse;
import org.obveria.model.TemplateList;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.GetAllTemplateForSelectedCommunityApi;
import org.obveria.webservices.JoinApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;

/**
 * Open and close group details
 *
 */
public class GroupDetailsFragment extends BaseFragment implements
		OnClickListener, OnTaskCompleteCallBack, Constant {

	private static final String TAG = GroupDetailsFragment.class.getSimpleName();
	LayoutInflater layoutInflater;
	/**
	 * Static, so it outlives a single instance; setFab reads it and relies on onCreateView having
	 * just assigned it for this fragment.
	 */
	private static View view;
	private Button mBtnViewPost;
	private String mTokenValue;
	ImageView mImvGrpType;
	private ImageView mImvHeader;
	private TextView mTxtGroupPostCount, mTxtGroupUserCount,
			mTxtGroupCatLabel, mTxtGroupDescrip, mTxtGroupStatus;
	private RelativeLayout upperContainer, lowerContainer;

	private String mGroupName;
    private GetAllTemplateForSelectedCommunityApi mGetAllTemplateForSelectedCommunity;
	private String mGroupId;

	private UserSelectedAllCommunityApi mSelectedCommunityApi;
	private JoinApi joinApi;
	/**
	 * Request code passed when processApiResponse starts ShowAllTemplateActivity.
	 */
	private final int REQUEST_CODE_FOR_POST_BTN = 7;

	private LinearLayout mStatus;
	private String thisGroupId;
	private ImageView fabButton;
	/**
	 * The about map's id, used by displayFAB, the click handlers and the template request; it
	 * stays null when the map is absent.
	 */
	private String groupID;
	private String groupType;
	private Handler mHandler;
	private ImageView mImvCircleIcon;
	private String groupName;
	private LoginDialog overlay;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		this.layoutInflater = inflater;
		mHandler = new Handler();

		view = inflater.inflate(R.layout.details, container, false);

		// A missing token becomes the empty string, which displayFAB treats as no user logged in.
		if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
			mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
		} else {
			mTokenValue = "";
		}

		// The fragment must have arguments, or getArguments returns null and this line throws.
		// mGroupId is only passed on to ShowAllTemplateActivity, while requests use groupID from
		// the about map.
		mGroupName = getArguments().getString("community_name");
        mGroupId= getArguments().getString("community_id");
		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializeView(view);
	}

	/**
	 * Method to initialize all variables and views
	 */
	private void initializeView(View rootView) {
		// When the static about map is null, the text fields keep their layout defaults and
		// displayFAB never runs, so the status area keeps this fragment's onClick, which does
		// nothing for it.
		HashMap<String, String> newsFeedDetailItem = UtilMethods.mAboutResponseMap;
		mTxtGroupPostCount = (TextView) rootView
				.findViewById(R.id.grp_details_posts);
		mTxtGroupUserCount = (TextView) rootView
				.findViewById(R.id.grp_details_users);
		mTxtGroupCatLabel = (TextView) rootView
				.findViewById(R.id.grp_details_category_label);
		mTxtGroupDescrip = (TextView) rootView
				.findViewById(R.id.grp_details_description);
		mTxtGroupStatus = (TextView) rootView.findViewById(R.id.grp_status);
		mImvHeader = (ImageView) rootView.findViewById(R.id.grp_details_image);
		mBtnViewPost = (Button) rootView.findViewById(R.id.grp_details_btn_view);
		mImvGrpType = (ImageView) rootView.findViewById(R.id.grp_details_type);

		mBtnViewPost.setOnClickListener(this);
		mStatus = (LinearLayout) rootView.findViewById(R.id.status);
		mStatus.setOnClickListener(this);
		// Must run before displayFAB, which hides, shows and sets the image of fabButton.
		setFab();
		if (newsFeedDetailItem != null) {
			thisGroupId = newsFeedDetailItem.get("id");
			groupType = newsFeedDetailItem.get("type");
			groupID = newsFeedDetailItem.get("id");

			// Any type other than "open", including null, gets the closed icon.
			if ("open".equalsIgnoreCase(newsFeedDetailItem.get("type"))) {
				mImvGrpType.setImageResource(R.drawable.ic_open);
			} else {
				mImvGrpType.setImageResource(R.drawable.ic_close);
			}

			// Counts are set as the map's strings, so they appear exactly as received.
			mTxtGroupPostCount.setText(newsFeedDetailItem.get("post_count"));
			mTxtGroupUserCount.setText(newsFeedDetailItem
					.get("total_members"));
			mTxtGroupCatLabel.setText(newsFeedDetailItem.get("category"));
			mTxtGroupDescrip.setText(newsFeedDetailItem
					.get("description"));
			displayFAB();
			// The image value is a path appended to a fixed host; Picasso loads it asynchronously
			// and shows the launcher icon while loading and on failure.
			if (newsFeedDetailItem.get("image") != null) {
				Picasso.with(getActivity())
						.load(Uri.parse("http://groups.example/"
								+ newsFeedDetailItem.get("image")))
						.placeholder(R.drawable.ic_launcher_obveria)
						.error(R.drawable.ic_launcher_obveria)
						.into(mImvHeader);
			}
		}
	}

	/*
	 * Size of containers
	 */
	private void setContainers() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int height = metrics.heightPixels;

		// The top container gets a fifth of the screen height, so a 1920-pixel-tall screen gives
		// 384 pixels; the lower one fills its parent inside a small margin on every side.
		int upperHeight = (int) (height * .20);
		int margin = (int) getResources().getDimension(R.dimen.spacing_small);
		Log.e("SCREEN SIZE", "" + height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, upperHeight);
		upperContainer.setLayoutParams(params);

		RelativeLayout.LayoutParams lowerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lowerParams.setMargins(margin, margin, margin, margin);
		lowerContainer.setLayoutParams(lowerParams);
	}

	/**
	 * Reads from the static view rather than the rootView given to initializeView; both are the
	 * layout inflated in onCreateView.
	 */
	private void setFab() {
		fabButton = (ImageView) view.findViewById(R.id.grp_details_fab_button);
	}

	/**
	 * Method to display the floating action button based on conditions
	 */
	private void displayFAB() {
		// States are tested in order and the first match wins: no token on a non-open group, then
		// owner or open group, then member, then pending request, and otherwise join. Every branch
		// except pending replaces the status area's click listener.
		if ("".equalsIgnoreCase(mTokenValue) && !("open".equalsIgnoreCase(groupType))) {
			/*
			 * No user is logged in.
			 */
			fabButton.setVisibility(View.GONE);
			// The status area becomes a Login tap that opens the login dialog when online and
			// otherwise shows a no-network alert.
			mTxtGroupStatus.setVisibility(View.VISIBLE);
			mTxtGroupStatus.setText("Login");
			mStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						showPopUp();

					} else {
						UtilMethods
								.displayAlertDialogBox(
										UtilMethods
												.getStringResource(R.string.app_name),
										UtilMethods
												.getStringResource(R.string.no_network_message),
										ONE_BUTTON, getActivity(), "OK");
					}
				}
			});
		} else if (UtilMethods.mGroupOwner != null
				&& UtilMethods.mGroupOwner.contains(groupID) || "open".equalsIgnoreCase(groupType)) {

			/*
			 * User is the group's owner.
			 */
			mTxtGroupStatus.setVisibility(View.GONE);
			// Because && binds tighter than ||, an open group reaches this branch whatever the
			// owner list holds, with or without a token.
			fabButton.setVisibility(View.VISIBLE);
			fabButton.setImageResource(R.drawable.add_black);
			mStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						/*
						 * Network is available
						 */
						ProgressBarUtil.showProgressDialog(getActivity());
						// Opens MapFormActivity with the id from the about map and the name from
						// the fragment arguments.
						Intent intent = new Intent(getActivity(),
								MapFormActivity.class);
						intent.putExtra("community_id", groupID);
						intent.putExtra("community_name", mGroupName);
						getActivity().startActivity(intent);
					} else {
						UtilMethods
								.displayAlertDialogBox(
										UtilMethods
												.getStringResource(R.string.app_name),
										UtilMethods
												.getStringResource(R.string.no_network_message),
										ONE_BUTTON, getActivity(), "OK");
					}
				}
			});
		} else if (UtilMethods.mGroupMember != null
				&& UtilMethods.mGroupMember.contains(groupID) || "open".equalsIgnoreCase(groupType)) {
			/*
			 * User is the group's member.
			 */
			mTxtGroupStatus.setVisibility(View.GONE);
			// Same outcome as the owner branch: a member gets the add button, and a tap on the
			// status area opens MapFormActivity.
			fabButton.setVisibility(View.VISIBLE);
			fabButton.setImageResource(R.drawable.add_black);
			mStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						/*
						 * Network is available
						 */
						ProgressBarUtil.showProgressDialog(getActivity());
						Intent intent = new Intent(getActivity(),
								MapFormActivity.class);
						intent.putExtra("community_id", groupID);
						intent.putExtra("community_name", mGroupName);
						getActivity().startActivity(intent);
					} else {
						UtilMethods
								.displayAlertDialogBox(
										UtilMethods
												.getStringResource(R.string.app_name),
										UtilMethods
												.getStringResource(R.string.no_network_message),
										ONE_BUTTON, getActivity(), "OK");
					}

				}

			});
		} else if (UtilMethods.mGroupRequestedFor != null
				&& UtilMethods.mGroupRequestedFor.contains(groupID)|| "open".equalsIgnoreCase(groupType)) {
			/*
			 * User's request for membership is made but administrator hasn't
			 * acted on the request yet.
			 */
			fabButton.setVisibility(View.GONE);
			// No listener is set here, so the status area keeps the fragment's own onClick from
			// initializeView, which does nothing for it.
			mTxtGroupStatus.setVisibility(View.VISIBLE);
			mTxtGroupStatus.setText("Pending");
		} else {
			/*
			 * The user is neither a member nor an administrator of this group.
			 * Hence the join option is shown to enable user to become a member.
			 */
			fabButton.setVisibility(View.GONE);
			mTxtGroupStatus.setVisibility(View.VISIBLE);
			mTxtGroupStatus.setText("Join");
			fabButton.setImageResource(R.drawable.add_black);
			mStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						ProgressBarUtil.showProgressDialog(getActivity());
						// JOIN_API routes the result to the matching case in onTaskCompleted;
						// joinApi is kept in a field so the callback can read its response.
						joinApi = new JoinApi(
								getActivity(), groupID);
						// Passing this fragment as the callback means a failed request arrives in
						// onErrorOccur instead.
						joinApi.executeRequest(
								19,
								GroupDetailsFragment.this);
					} else {
						UtilMethods
								.displayAlertDialogBox(
										UtilMethods
												.getStringResource(R.string.app_name),
										UtilMethods
												.getStringResource(R.string.no_network_message),
										ONE_BUTTON, getActivity(), "OK");
					}

				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// Only the view-posts button is handled. The status area is also registered here in
		// initializeView, but it falls to default until displayFAB swaps its listener.
		int id = v.getId();
		switch (id) {
            case R.id.grp_details_btn_view:
                showTemplateList(groupID);
                break;

            default:
                break;
        }

    }

	/**
	 * CALL ALL TEMPLATE API
	 */
	private void showTemplateList(String groupID) {
		Log.d("TAG", "showPosts : " + groupID);
		// Shown only when a request is made: with groupID null there is none to dismiss it.
		if (groupID != null) {
			ProgressBarUtil.showProgressDialog(mActivity);
			try {
                mGetAllTemplateForSelectedCommunity = new GetAllTemplateForSelectedCommunityApi(
						mActivity, groupID);
                mGetAllTemplateForSelectedCommunity.executeRequest(
                        3, this);
			} catch (NumberFormatException e) {
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onTaskCompleted(APIBaseClass responseObject, int requestId) {

        // Dispatches on the id given to executeRequest; any other id is ignored.
        switch (requestId) {
            case COMMUNITY_RESPONSE: {
                // The response is read from the API object kept in the field rather than from
                // responseObject. processApiResponse acts on it only if the id forwarded here
                // matches its COMMUNITY_RESPONSE case.
                if (mGetAllTemplateForSelectedCommunity.getResponse() != null) {
                    /**
                     * receiving response.
                     */
                    processApiResponse(
                            mGetAllTemplateForSelectedCommunity.getResponse(),
                            3);
                }
                break;
            }
			case JOIN_API:
				// As above, the reply is read from the joinApi field that the join click assigned.
				if (joinApi.getResponse() != null) {
					/*
					 * Receiving response.
					 */
					ProgressBarUtil.dismissProgressDialog();
					final CommentModel commentModel = joinApi.getResponse();
                    // runOnUiThread runs the block at once when already on the UI thread, and
                    // otherwise queues it there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the success or failure alert first, so the user sees it even
                            // when the status stays unchanged.
                            processJoinApiRequest(commentModel);
                            // A refused join (error set) leaves the status as it was.
                            if (commentModel.getError() != null)
                                return;
                            // Adds groupID to the pending set so a later displayFAB and the menu
                            // show "Pending".
                            UtilMethods.mGroupRequestedFor.add(groupID);
                            getActivity().invalidateOptionsMenu();
                            // Posting to the handler made in onCreateView runs the status swap
                            // after the current UI task. The result matches the pending branch of
                            // displayFAB.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fabButton.setVisibility(View.GONE);
                                    mTxtGroupStatus.setVisibility(View.VISIBLE);
                                    mTxtGroupStatus.setText("Pending");
                                }
                            });
                        }
                    });

				}
				break;
		}

	}

	/**
	 * Method to process the response by joinApi call
	 * 
	 * @param commentModel
	 */
	private void processJoinApiRequest(CommentModel commentModel) {
		// Success and failure differ only in the message resource shown.
		if (commentModel.getError() == null) {

			UtilMethods
					.displayAlertDialogBox(
							UtilMethods.getStringResource(R.string.app_name),
							UtilMethods
									.getStringResource(R.string.grp__detail__lbl__join_success),
							ONE_BUTTON, getActivity(), "OK", null);
		} else {
			UtilMethods
					.displayAlertDialogBox(
							UtilMethods.getStringResource(R.string.app_name),
							UtilMethods
									.getStringResource(R.string.grp__detail__lbl__join_failure),
							ONE_BUTTON, getActivity(), "OK", null);
		}

	}

	/**
	 * This method is used to process response of template list API.
	 */
	public void processApiResponse(
			GetAllTemplateForSelectedCommunityResponse allTemplateForSelectedCommunityResponse,
            int responseId) {
		/**
		 * Dismiss progress dialog
		 */
		ProgressBarUtil.dismissProgressDialog();

		// A null response only dismisses the progress dialog. A non-null one is stored in the
		// static UtilMethods field before the response id is checked.
		if (allTemplateForSelectedCommunityResponse != null) {
			UtilMethods.mGetAllTemplateForSelectedCommunityResponse = allTemplateForSelectedCommunityResponse;
			switch (responseId) {
			case COMMUNITY_RESPONSE:
				/**
				 * Receiving template list
				 */
                ArrayList<TemplateList> templateListModel =
                        allTemplateForSelectedCommunityResponse.getTemplates();
                // The two tests are equivalent; an empty list takes the no-results path.
                if (!templateListModel.isEmpty()
                        && templateListModel.size() > 0) {
                    Intent intent = new Intent(mActivity,
                            ShowAllTemplateActivity.class);
                    // The extras are nested in one Bundle under "all_templates". Its id comes from
                    // the fragment arguments, whereas the request used groupID from the about map.
                    Bundle b = new Bundle();
                    b.putSerializable("template_list", templateListModel);
                    b.putString("community_id", mGroupId);
                    b.putString("community_type", groupType);
                    b.putString("community_name", mGroupName);
                    intent.putExtra("all_templates", b);
                    // Started through the host activity, so the result for
                    // REQUEST_CODE_FOR_POST_BTN goes to the activity's onActivityResult rather
                    // than this fragment's.
                    mActivity.startActivityForResult(intent, REQUEST_CODE_FOR_POST_BTN);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adviseUserNoResults();
                        }
                    });
                }
                break;

			}

		}
	}

	@Override
	public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {
		/**
		 * Dismiss progress dialog
		 */
		// A screen the user has left shows nothing.
		if (getActivity() == null)
			return;
        // Dismisses the progress dialog, then maps the failure code to a message; unknown codes
        // get the default string resource.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();

                switch (responseCode) {
                    case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                        UtilMethods
                                .displayAlertDialogBox(
                                        UtilMethods
                                                .getStringResource(R.string.app_name),
                                        "ClientProtocolException",
                                        ONE_BUTTON, getActivity(), "OK");
                        break;

                    case CONNECTION_IO_EXCEPTION:
                        UtilMethods
                                .displayAlertDialogBox(
                                        UtilMethods
                                                .getStringResource(R.string.app_name),
                                        "Failed connecting to Geonet server! Please try again later!",
                                        ONE_BUTTON, getActivity(), "OK");
                        break;

                    case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                        UtilMethods
                                .displayAlertDialogBox(
                                        UtilMethods
                                                .getStringResource(R.string.app_name),
                                        "UnsupportedEncodingException", ONE_BUTTON,
                                        getActivity(), "OK");
                        break;

                    case CONNECTION_CERTIFICATE_EXCEPTION:
                        UtilMethods
                                .displayAlertDialogBox(
                                        UtilMethods
                                                .getStringResource(R.string.app_name),
                                        "SSL Certificate Exception",
                                        ONE_BUTTON, getActivity(), "OK");
                        break;

                    case CONNECTION_NETWORK_NOT_AVAILABLE:
                        UtilMethods
                                .displayAlertDialogBox(
                                        UtilMethods
                                                .getStringResource(R.string.app_name),
                                        "Please check your internet connectivity.",
                                        ONE_BUTTON, getActivity(), "OK");
                        break;

                    default:
                        UtilMethods
                                .displayAlertDialogBox(
                                        UtilMethods
                                                .getStringResource(R.string.app_name),
                                        UtilMethods
                                                .getStringResource(R.string.default_message),
                                        ONE_BUTTON, getActivity(), "OK");
                        break;
                }
            }
        });
	}

	/**
	 * Advice user about there being no results for now and thus no further
	 * processing
	 */
	private void adviseUserNoResults() {
		// Reached from processApiResponse after that method has already dismissed the progress
		// dialog; this shows the no-posts message.
		ProgressBarUtil.dismissProgressDialog();
		UtilMethods.displayNoResults(UtilMethods
				.getStringResource(R.string.app_name), UtilMethods
				.getStringResource(R.string.dialogue__msg_no_posts),
				getActivity(), "OK", 1,
				null);
	}

	public void showPopUp() {
		Log.i(TAG, "Group Fragment popup");
		// Uses the activity's support fragment manager. The dialog gets LoginDialog.ALL_COMMUNITY
		// under from_screen and the tag "LoginDialog", which is how an earlier one is looked up.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		overlay = new LoginDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("from_screen", LoginDialog.ALL_COMMUNITY);
		overlay.setArguments(bundle);
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("LoginDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// show adds the dialog and commits through a transaction of its own.
		overlay.show(fm, "LoginDialog");
	}

}
