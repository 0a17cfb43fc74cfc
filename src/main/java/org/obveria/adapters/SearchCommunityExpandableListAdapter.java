/*
 * Binds a list of community rows, each a string map read by keys such as id, title, type,
 * description, category and image, into an expandable list where every group has exactly one
 * child: a row of three action buttons. The header shows the type icon, text and a Picasso-loaded
 * image, while the child's buttons open details, fetch the community's templates, or offer login,
 * post, pending or join depending on the token and the membership sets held in UtilMethods.
 * Outcomes reach the host as Messages on the supplied Handler, with what set to one of the SUCCESS
 * to NO_NETWORK codes or a connection error code, and arg1 usually the group position. The
 * template fetch completes in this adapter's onTaskCompleted, which opens ShowAllTemplateActivity
 * using the community id, type and name stored when the button was clicked. Rows are supplied with
 * addData and removed with clearData, both of which refresh the list.
 */
package org.obveria.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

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
import org.obveria.util.RoundImageView;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.GetAllTemplateForSelectedCommunityApi;
import org.obveria.webservices.JoinApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;

/**
 * Adapter for displaying communities in the search community screen
 */
public class SearchCommunityExpandableListAdapter extends BaseExpandableListAdapter implements
		OnTaskCompleteCallBack,Constant {

	/**
	 * Used to inflate rows, show progress dialogs, build API requests and start activities.
	 */
	private Context _context;
	/**
	 * Backing rows, indexed by group position; each map is read by string keys, and the list
	 * changes only through addData and clearData.
	 */
	private ArrayList<HashMap<String, String>> _customRowDetailItem = new ArrayList<HashMap<String, String>>();
	private UserSelectedAllCommunityApi mSelectedCommunityApi;
	/**
	 * onTaskCompleted reads the response back from this field, so each new template request
	 * replaces the instance whose response will be read.
	 */
	private GetAllTemplateForSelectedCommunityApi mGetAllTemplateForSelectedCommunity;
	private String mCommunityId;
	private String mCommunityName;
	private String mCommunityType;
	private long startTime, endTime, elapsedTime;
	private String communityType;
	/**
	 * Set only when a child row is newly inflated, not when one is recycled; getGroupView resets
	 * its background to white on every header bind.
	 */
	private View childView;
	/**
	 * Host handler; nearly every outcome is sent here as a Message rather than handled in the
	 * adapter.
	 */
	private Handler mHandler;

	/**
	 * Message.what codes: SUCCESS and FAILURE report a join result, LOGIN asks the host to log in,
	 * NO_POSTS reports an empty template list, ABOUT reports a details tap, NO_NETWORK reports
	 * being offline before any request was made.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
	public static final int LOGIN = 2;
	public static final int NO_POSTS = 3;
	public static final int ABOUT = 4;
	public static final int NO_NETWORK = 5;


	/**
	 * An empty string means no logged-in user; getChildView compares against "" to choose the
	 * Login button.
	 */
	private String mTokenValue;

	/**
	 * The token is read during construction, so user details must already be loadable from
	 * ObveriaDB; the list is still empty when updateToken notifies.
	 */
	public SearchCommunityExpandableListAdapter(Context c, Handler handler) {
		this._context = c;
		updateToken();
		mHandler = handler;
	}

	// reload the user token and refresh the list when one is present
	public void updateToken() {
		// A missing "token" entry yields "", which getChildView treats as logged out; a present
		// token also rebinds rows so button two is chosen again.
		if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
			mTokenValue = ObveriaDB.getInstance().getUserDetails()
					.get("token");
			notifyDataSetChanged();
		} else {
			mTokenValue = "";
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// The child row has no data of its own; getChildView reads the group's map instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	/**
	 * Records the group most recently bound as expanded in getGroupView; the getChildView
	 * parameter of the same name shadows it.
	 */
	private int groupPosition = 0;

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		final String details = UtilMethods
				.getStringResource(R.string.expand__lbl__details);
		final String viewPosts = UtilMethods
				.getStringResource(R.string.expand__lbl__view_post);
		final String post = UtilMethods
				.getStringResource(R.string.expand__lbl__post);
		final String login = UtilMethods
				.getStringResource(R.string.expand__lbl__login);
		final String join = UtilMethods
				.getStringResource(R.string.expand__lbl__join);
		final String pending = UtilMethods
				.getStringResource(R.string.expand__lbl__pending);
		// Recycled child rows are rebound below; every button gets a new listener capturing the
		// final groupPosition, so a reused view acts on the row it now shows.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.fragment_expandable_item, null);
			// store the last used child view
			childView = convertView;
		}
		// These shared fields are overwritten every time any child row is bound, so they hold the
		// values of the last row drawn; the buttons read their own row.
		communityType = _customRowDetailItem.get(groupPosition).get(
				"type");
		mCommunityName = _customRowDetailItem.get(groupPosition).get(
				"title");
		Button btnZero = (Button) convertView
				.findViewById(R.id.list_item_button_zero);

		btnZero.setText(details);
		btnZero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time; when offline no request is made and the
				// host gets NO_NETWORK with the group position.
				if (UtilMethods.isOnline()) {
					ProgressBarUtil.showProgressDialog(_context);
					// performAboutClick dismisses this dialog immediately, as no request is made
					// for details.
					performAboutClick(_customRowDetailItem.get(groupPosition), groupPosition);
				} else {
					Message m = new Message();
					m.what = NO_NETWORK;
					m.arg1 = groupPosition;
					mHandler.sendMessage(m);
				}
			}
		});

		Button btnOne = (Button) convertView
				.findViewById(R.id.list_item_button_one);

		btnOne.setText(viewPosts);
		btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethods.isOnline()) {
					ProgressBarUtil.showProgressDialog(_context);
					// The id, type and name are stored in fields because the template response arrives
					// later through onTaskCompleted, and processApiResponse puts them in the
					// bundle.
					mCommunityId = _customRowDetailItem.get(groupPosition).get(
							"id");
					mCommunityType = _customRowDetailItem.get(groupPosition).get(
							"type");
					mCommunityName = _customRowDetailItem.get(groupPosition).get(
							"title");

					// showTemplateList shows the progress dialog again and sends the request; the
					// result arrives in onTaskCompleted.
					showTemplateList(mCommunityId);
				} else {
					Message m = new Message();
					m.what = NO_NETWORK;
					m.arg1 = groupPosition;
					mHandler.sendMessage(m);
				}
			}
		});

		final Button btnTwo = (Button) convertView
				.findViewById(R.id.list_item_button_two);

		// Branch order decides button two: no token and not open gives Login; owner or open gives
		// Post; member gives Post; join requested gives Pending; otherwise Join. Example: token ""
		// with type "private" gives Login, while token "" with type "open" fails the first test
		// and matches the second, so an open row never reaches the member or pending tests.
		if (("".equalsIgnoreCase(mTokenValue))
				&& (!("open".equalsIgnoreCase(communityType)))) {
			// User is not logged in
			btnTwo.setText(login);
			btnTwo.setTextColor(UtilMethods
					.getColorResource(R.color.color_secondary));
			btnTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						ProgressBarUtil.showProgressDialog(_context);

						Message m = new Message();
						m.arg1 = groupPosition;
						// The host decides how to handle the login; only the message and group
						// position are passed.
						m.what = LOGIN;
						mHandler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = NO_NETWORK;
						m.arg1 = groupPosition;
						mHandler.sendMessage(m);
					}

				}
			});
		} else if (((UtilMethods.mGroupOwner != null && UtilMethods.mGroupOwner
				.contains(_customRowDetailItem.get(groupPosition).get(
						"id"))) || "open"
				.equalsIgnoreCase(communityType))) {
			// Community Owner
			btnTwo.setText(post);
			btnTwo.setTextColor(UtilMethods
					.getColorResource(R.color.blue_link));
			btnTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						ProgressBarUtil.showProgressDialog(_context);
						// Post opens MapFormActivity with the row's id and title as the
						// "community_id" and "community_name" extras.
						Intent intent = new Intent(_context,
								MapFormActivity.class);
						intent.putExtra("community_id", _customRowDetailItem.get(groupPosition).get("id"));
						intent.putExtra("community_name", _customRowDetailItem.get(groupPosition).get("title"));
						_context.startActivity(intent);
					} else {
						Message m = new Message();
						m.what = NO_NETWORK;
						m.arg1 = groupPosition;
						mHandler.sendMessage(m);
					}

				}
			});
		} else if ((UtilMethods.mGroupMember != null && UtilMethods.mGroupMember
				.contains(_customRowDetailItem.get(groupPosition).get(
						"id")))
				|| "open".equalsIgnoreCase(communityType)) {
			// Community Member
			btnTwo.setText(post);
			btnTwo.setTextColor(UtilMethods
					.getColorResource(R.color.blue_link));
			btnTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilMethods.isOnline()) {
						ProgressBarUtil.showProgressDialog(_context);
						Intent intent = new Intent(_context,
								MapFormActivity.class);
						intent.putExtra("community_id", _customRowDetailItem.get(groupPosition).get("id"));
						intent.putExtra("community_name", _customRowDetailItem.get(groupPosition).get("title"));
						_context.startActivity(intent);
					} else {
						Message m = new Message();
						m.what = NO_NETWORK;
						m.arg1 = groupPosition;
						mHandler.sendMessage(m);
					}
				}
			});
		} else if ((UtilMethods.mGroupRequestedFor != null && UtilMethods.mGroupRequestedFor
				.contains(_customRowDetailItem.get(groupPosition).get(
						"id")))
				|| "open".equalsIgnoreCase(communityType)) {
			// Join request sent
			btnTwo.setText(pending);
			btnTwo.setTextColor(UtilMethods
					.getColorResource(R.color.gray_link));
			btnTwo.setOnClickListener(null);
		} else {
			// Join request not sent yet
			btnTwo.setText(join);
			btnTwo.setTextColor(UtilMethods
					.getColorResource(R.color.color_secondary));
			btnTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(
						final View v) {
					if (UtilMethods.isOnline()) {
						ProgressBarUtil.showProgressDialog(_context);
						// The join request uses the row's id; the callback reads the result from
						// this joinApi instance rather than from responseObject.
						final JoinApi joinApi = new JoinApi(_context,
								_customRowDetailItem.get(groupPosition).get("id"));
						joinApi.executeRequest(
								JOIN_API,
								new org.obveria.interfaces.OnTaskCompleteCallBack() {

									@Override
									public void onTaskCompleted(
											APIBaseClass responseObject,
											int requestId) {

										ProgressBarUtil.dismissProgressDialog();
										CommentModel commentModel = joinApi
												.getResponse();
										// A null error in the returned CommentModel counts as a
										// successful join request.
										if (commentModel.getError() == null) {
											// error null
											Message m = new Message();
											m.what = SUCCESS;
											m.arg1 = groupPosition;
											mHandler.sendMessage(m);
											// Recording the id in mGroupRequestedFor makes later
											// binds of this row take the Pending branch instead of
											// Join.
											UtilMethods.mGroupRequestedFor.add(_customRowDetailItem
													.get(groupPosition).get("id"));
											// The label change is posted through mHandler; v is
											// the clicked button, so clearing its listener stops a
											// second join request from the same view.
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													btnTwo.setText(pending);
													btnTwo.setTextColor(UtilMethods.getColorResource(R.color.gray_link));
													v.setOnClickListener(null);
												}
											});

										} else {
											Message m = new Message();
											m.what = FAILURE;
											m.arg1 = groupPosition;
											mHandler.sendMessage(m);
										}

									}

									@Override
									public void onErrorOccur(
											APIBaseClass responseObject,
											int responseCode) {
										ProgressBarUtil.dismissProgressDialog();
										Message m = new Message();
										// Each known connection code is forwarded as what with the
										// group position in arg1; any other code is forwarded as
										// 9999.
										switch (responseCode) {
											case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:

												m.what = CONNECTION_CLIENT_PROTOCOL_EXCEPTION;
												m.arg1 = groupPosition;
												mHandler.sendMessage(m);
												break;
											case CONNECTION_IO_EXCEPTION:

												m.what = CONNECTION_IO_EXCEPTION;
												m.arg1 = groupPosition;
												mHandler.sendMessage(m);
												break;
											case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
												m.what = CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION;
												m.arg1 = groupPosition;
												mHandler.sendMessage(m);
												break;
											case CONNECTION_CERTIFICATE_EXCEPTION:

												m.what = CONNECTION_CERTIFICATE_EXCEPTION;
												m.arg1 = groupPosition;
												mHandler.sendMessage(m);
												break;
											case CONNECTION_NETWORK_NOT_AVAILABLE:
												m.what = CONNECTION_NETWORK_NOT_AVAILABLE;
												m.arg1 = groupPosition;
												mHandler.sendMessage(m);
												break;
											default:
												m.what = 9999;
												m.arg1 = groupPosition;
												mHandler.sendMessage(m);
												break;
										}
									}
								});
					} else {
						Message m = new Message();
						m.what = NO_NETWORK;
						m.arg1 = groupPosition;
						mHandler.sendMessage(m);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Fetches the posts of the selected community
	 *
	 */
	private void showPosts(String userSelectedCommunity) {
		// Request id COMMUNITY_RESPONSE is the same one used for the template request, and
		// onTaskCompleted always reads the template API response for it.
		Log.d("TAG", "showPosts : "+userSelectedCommunity);
		ProgressBarUtil.showProgressDialog(_context);

		if (userSelectedCommunity != null) {
			try {
				// The formatter uses a 12-hour hh:mm:ss pattern and is used only for the
				// start-time log line.
				SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss",
						Locale.getDefault());
				startTime = System.currentTimeMillis();
				Log.i("tag", "Start Time for COMMUNITY_RESPONSE "
						+ formatter.format(new Date(startTime)));

				mSelectedCommunityApi = new UserSelectedAllCommunityApi(
						_context, userSelectedCommunity);
				mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
			} catch (NumberFormatException nfe) {

			} catch (Exception e) {

			}

		}
	}
	/**
	 * Fetches the templates of the selected community
	 *
	 */
	private void showTemplateList(String userSelectedCommunity) {
		Log.d("TAG", "showPosts : "+userSelectedCommunity);
		ProgressBarUtil.showProgressDialog(_context);

		if (userSelectedCommunity != null) {
			try {

				mGetAllTemplateForSelectedCommunity =
						new GetAllTemplateForSelectedCommunityApi(
								_context, userSelectedCommunity);
				// onTaskCompleted reads mGetAllTemplateForSelectedCommunity, so the field is
				// assigned before the request is started.
				mGetAllTemplateForSelectedCommunity.executeRequest(COMMUNITY_RESPONSE, this);
			} catch (NumberFormatException nfe) {

			} catch (Exception e) {

			}

		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the action-button row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		// Returns the row map itself.
		return _customRowDetailItem.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return _customRowDetailItem.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Position doubles as id; after clearData or a first-page addData the same id can refer to
		// a different community.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		HashMap<String, String> newsFeedDetailItem = _customRowDetailItem
				.get(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.mycommunity_listview_row, null);
		}
		// childView is reset on every header bind, expanded or not, so the last inflated child row
		// always returns to white.
		if (childView != null) {
			// Reset the color for the previously expanded child view
			childView.setBackgroundColor(_context.getResources().getColor(R.color.white));
		}
		// Expanding a header makes its id the current mCommunityId.
		if (isExpanded) {
			// Change the color of the selected header view
			this.groupPosition = groupPosition;
			mCommunityId = newsFeedDetailItem.get("id");
			convertView.setBackgroundColor(_context.getResources().getColor(R.color.white));
		} else {
			// Use the normal row color for collapsed header views
			convertView.setBackgroundColor(_context.getResources().getColor(R.color.list_row_color));
		}

		ImageView mTxtCommunity = (ImageView) convertView
				.findViewById(R.id.mycomm_community_type);
		// Type "open" gives ic_open; any other type except "private" gives ic_close, e.g.
		// "closed". A "private" row sets no image, so the view keeps whatever drawable it already
		// had.
		if ("open".equalsIgnoreCase(newsFeedDetailItem
				.get("type"))) {
			mTxtCommunity.setImageResource(R.drawable.ic_open);
		} else if (!"private".equalsIgnoreCase(newsFeedDetailItem
				.get("type"))) {
			mTxtCommunity.setImageResource(R.drawable.ic_close);
		}

		TextView community_customlistview_title = (TextView) convertView
				.findViewById(R.id.mycomm_community_title);
		community_customlistview_title.setText(newsFeedDetailItem
				.get("title"));

		TextView community_customlistview_desc = (TextView) convertView
				.findViewById(R.id.mycomm_community_desc);
		community_customlistview_desc.setText(newsFeedDetailItem
				.get("description"));

		TextView community_customlistview_category = (TextView) convertView
				.findViewById(R.id.mycomm_community_category);
		community_customlistview_category.setText(newsFeedDetailItem
				.get("category"));


		RoundImageView roundImageView = (RoundImageView) convertView.findViewById(R.id.mycomm_community_image);
		// The image URL is a fixed base followed by the row's "image" value; the launcher icon is
		// shown while loading and when loading fails.
		Picasso.with(_context).load(Uri.parse("http://community-images.example/"+newsFeedDetailItem.get("image"))).placeholder(R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria)
				.into(roundImageView);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions that change whenever the data is reloaded.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * performClick involves fetching the detail for particular community
	 *
	 */
	private void performListClick(HashMap<String, String> newsFeedRowDetailItem) {

		// Requires a non-null map and an id other than ""; a missing id still passes, because
		// "".equalsIgnoreCase(null) is false.
		if (newsFeedRowDetailItem != null
				&& !"".equalsIgnoreCase(newsFeedRowDetailItem
				.get("id"))) {
			String userSelectedCommunity = newsFeedRowDetailItem
					.get("id");
			
			try {

				mSelectedCommunityApi = new UserSelectedAllCommunityApi(
						_context, userSelectedCommunity);
				mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
			} catch (NumberFormatException nfe) {

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Makes no request: it hides the dialog shown by the Details button, stores the row map in
	 * UtilMethods.mAboutResponseMap for the host to read, then sends ABOUT with the group
	 * position.
	 */
	private void performAboutClick(final HashMap<String, String> newsFeedRowDetailItem, int groupPosition) {
		if (newsFeedRowDetailItem != null
				&& !"".equalsIgnoreCase(newsFeedRowDetailItem
				.get("id"))) {
			String userSelectedCommunity = newsFeedRowDetailItem
					.get("id");
			try {
				ProgressBarUtil.dismissProgressDialog();
				if (newsFeedRowDetailItem != null) {
					// The map is fetched again by index; it is the same entry passed in as
					// newsFeedRowDetailItem.
					UtilMethods.mAboutResponseMap = _customRowDetailItem.get(groupPosition);
					Message m = new Message();
					m.arg1 = groupPosition;
					m.what = ABOUT;
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {

			}
		} else {
			// A null row or empty id only dismisses the dialog, so the host receives no message.
			ProgressBarUtil.dismissProgressDialog();
		}
	}

	/**
	 * Removes all rows and refreshes the list, so every group disappears.
	 */
	public void clearData() {
		_customRowDetailItem.clear();
		notifyDataSetChanged();
	}

	public void addData(
			ArrayList<HashMap<String, String>> customRowDetailItem,
			boolean isFirstPage) {
		// The first page replaces the rows and later pages append. Example: page one with 10 rows,
		// then page two with 10, gives 20 groups; a null list with isFirstPage true leaves the
		// list empty.
		if(isFirstPage) {
			_customRowDetailItem.clear();
		}
		if (null != customRowDetailItem) {
			_customRowDetailItem.addAll(customRowDetailItem);
			int searchCommPageListSize = _customRowDetailItem.size();
			Log.i("Adapter", searchCommPageListSize + "");
		}
		// Notifies even when nothing was added, so a cleared first page still refreshes the list.
		notifyDataSetChanged();
	}

	@Override
	public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
		// Only request id COMMUNITY_RESPONSE is handled. It always reads the template API's
		// response, and a null response leaves the progress dialog showing.
		switch (requestId) {
			case COMMUNITY_RESPONSE:
				// The response is read from the field, not from responseObject.
				if (mGetAllTemplateForSelectedCommunity.getResponse() != null) {
					processApiResponse(mGetAllTemplateForSelectedCommunity.getResponse(),
							COMMUNITY_RESPONSE);

				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
		// Errors from the template or community requests carry arg1 0, since no row position is
		// kept for them.
		ProgressBarUtil.dismissProgressDialog();
		Message m = new Message();
		switch (responseCode) {
			case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:

				m.what = CONNECTION_CLIENT_PROTOCOL_EXCEPTION;
				m.arg1 = 0;
				mHandler.sendMessage(m);

				break;

			case CONNECTION_IO_EXCEPTION:

				m.what = CONNECTION_IO_EXCEPTION;
				m.arg1 = 0;
				mHandler.sendMessage(m);
				break;

			case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:

				m.what = CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION;
				m.arg1 = 0;
				mHandler.sendMessage(m);
				break;

			case CONNECTION_CERTIFICATE_EXCEPTION:
				m.what = CONNECTION_CERTIFICATE_EXCEPTION;
				m.arg1 = 0;
				mHandler.sendMessage(m);
				break;

			case CONNECTION_NETWORK_NOT_AVAILABLE:

				m.what = CONNECTION_NETWORK_NOT_AVAILABLE;
				m.arg1 = 0;
				mHandler.sendMessage(m);
				break;
			default:
				m.what = 9999;
				m.arg1 = 0;
				mHandler.sendMessage(m);
				break;
		}
	}

	/**
	 * Process different api response as per request id
	 *
	 * @param responseObject
	 * @param responseId
	 */
	public void processApiResponse(GetAllTemplateForSelectedCommunityResponse responseObject,
								   int responseId) {
		// Dismiss progress bar and check if there is any error if required
		ProgressBarUtil.dismissProgressDialog();
		HashMap<String, String> communityUserSelectedResponseMap = new HashMap<String, String>();
		if (responseObject != null) {
			// The response is stored in UtilMethods before the template list is checked, so it
			// remains stored even when it holds no templates.
			UtilMethods.mGetAllTemplateForSelectedCommunityResponse = responseObject;
			switch (responseId) {
				case COMMUNITY_RESPONSE:
					ArrayList<TemplateList> templateListModel = responseObject.getTemplates();
					// A non-empty list opens ShowAllTemplateActivity with one Bundle under
					// "all_templates" holding the templates and the stored id, type and name; an
					// empty list sends NO_POSTS with no position.
					if (!templateListModel.isEmpty() && templateListModel.size() > 0) {
						Intent intent = new Intent(_context, ShowAllTemplateActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("template_list",templateListModel);
						b.putString("community_id",mCommunityId);
						b.putString("community_type",mCommunityType);
						b.putString("community_name",mCommunityName);
						intent.putExtra("all_templates",b);
						_context.startActivity(intent);


					} else {
						Message m = new Message();
						m.what = NO_POSTS;
						mHandler.sendMessage(m);
					}

					break;
				default:
					break;
			}
		}
	}

		/**
		 * Dismisses any progress dialog, then shows an alert titled with the app name and the
		 * no-posts message; its OK button only closes the alert.
		 */
		private void adviseUserNoResults() {
		ProgressBarUtil.dismissProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(R.string.app_name)
				.setMessage(
						UtilMethods.getStringResource(R.string.dialogue__msg_no_posts))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
