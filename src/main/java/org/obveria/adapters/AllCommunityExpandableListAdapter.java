/*
 * Binds a paged list of community rows, each a string map with keys such as id, type, title,
 * description, category and image, into an expandable list where every group has one child holding
 * three action buttons. Group views show the community summary and avatar. The child's buttons
 * open details, load the community's templates, or offer login, post, pending or join, chosen from
 * the stored token, the community type and the id lists kept in UtilMethods. Most outcomes are
 * posted as Messages to the Handler given at construction, with the group position in arg1. The
 * template lookup instead comes back through onTaskCompleted, which reads the fields mCommunityId,
 * mCommunityType and mCommunityName, shared by all rows.
 */
package org.obveria.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import org.obveria.util.RoundImageView;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.GetAllTemplateForSelectedCommunityApi;
import org.obveria.webservices.JoinApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;

/**
 * Implements OnTaskCompleteCallBack so that the template request started by showTemplateList
 * reports back to this adapter; Constant supplies JOIN_API and the CONNECTION_ error codes used
 * below.
 */
public class AllCommunityExpandableListAdapter extends BaseExpandableListAdapter implements OnTaskCompleteCallBack,
        Constant {
    /**
     * Kept as an Activity rather than a plain Context because the post and template buttons call
     * startActivityForResult on it, so their results return to this Activity.
     */
    private Activity _context;
    /**
     * These codes are sent as Message.what to mHandler; each message also carries the group
     * position in arg1, except NO_POSTS from processApiResponse and the codes from the
     * adapter-level onErrorOccur, which leave arg1 at 0.
     */
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    public static final int LOGIN = 2;
    public static final int NO_POSTS = 3;
    public static final int ABOUT = 4;
    public static final int NO_NETWORK = 5;
    public static final int JOIN_REQUEST_SENT_AGAIN = 6;
    /**
     * Used both for MapFormActivity and for ShowAllTemplateActivity, so onActivityResult receives
     * the same request code from either screen.
     */
    private final int REQUEST_CODE_FOR_POST_BTN = 7;
    private UserSelectedAllCommunityApi mSelectedCommunityApi;
    private GetAllTemplateForSelectedCommunityApi mGetAllTemplateForSelectedCommunity;
    /**
     * An empty or null token is what makes the action button show login for a community that is
     * not open.
     */
    private String mTokenValue;
    /**
     * One map per group; setData clears it for the first page and appends every later page.
     */
    private ArrayList<HashMap<String, String>> _customRowDetailItem = new ArrayList<HashMap<String, String>>();
    private Handler mHandler;
    private String mCommunityId;
    private String mCommunityName, mCommunityType;
    /**
     * Only the most recently inflated child view is tracked here; getGroupView repaints it white
     * on every group bind.
     */
    private View childView;
    /**
     * Type of the row last bound by getChildView, read while choosing the action button for that
     * same bind.
     */
    String communityType;

    /**
     * Reads the token once from the user details in ObveriaDB; setData reads it again on every
     * page, so a login made later is picked up there.
     */
    public AllCommunityExpandableListAdapter(Activity context, Handler handler) {
        super();
        _context = context;
        if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
            mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        } else {
            // An empty string keeps TextUtils.isEmpty true, so non-open communities show the login
            // action.
            mTokenValue = "";
        }
        this.mHandler = handler;
    }

    /**
     * Paging works as clear-then-append for the first page and append-only afterwards: with rows
     * A, B, setData([C], false) gives A, B, C, and setData([D], true) then gives D. A null page
     * only clears, or does nothing when isFirstPage is false.
     */
    public void setData(ArrayList<HashMap<String, String>> customRowDetailItem, boolean isFirstPage) {
        if (isFirstPage) {
            _customRowDetailItem.clear();
        }
        if (customRowDetailItem != null) {
            _customRowDetailItem.addAll(customRowDetailItem);
        }
        // The token is read again here without a fallback; TextUtils.isEmpty in getChildView
        // treats null the same as empty.
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        // The child carries no data object; getChildView reads the group's row map directly.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds the one child of a group. Each listener captures groupPosition, and every bind sets
     * each button's text, color and listener again, so a recycled view never keeps the actions of
     * the row it showed before.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        String details = UtilMethods.getStringResource(R.string.expand__lbl__details);
        String viewPosts = UtilMethods.getStringResource(R.string.expand__lbl__view_post);
        final String post = UtilMethods.getStringResource(R.string.expand__lbl__post);
        String login = UtilMethods.getStringResource(R.string.expand__lbl__login);
        String join = UtilMethods.getStringResource(R.string.expand__lbl__join);
        final String pending = UtilMethods.getStringResource(R.string.expand__lbl__pending);

        communityType = _customRowDetailItem.get(groupPosition).get("type");
        Log.e("Comm", communityType);
        // mCommunityName is shared by the whole adapter, not kept per row, so it holds the title
        // of whichever group's child was bound last; the buttons set it again from their own row.
        mCommunityName = _customRowDetailItem.get(groupPosition).get("title");

        // A new view is inflated only when the list offers none to recycle, and only then is it
        // remembered in childView.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fragment_expandable_item, null);
            childView = convertView;
        }

        // Details button: online, it shows the progress dialog and hands the row to
        // performAboutClick, which dismisses the dialog and posts ABOUT. Offline, it posts
        // NO_NETWORK with the group position.
        Button btnZero = (Button) convertView.findViewById(R.id.list_item_button_zero);
        btnZero.setText(details);
        btnZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilMethods.isOnline()) {
                    ProgressBarUtil.showProgressDialog(_context);

                    // The same row map is passed in and is also looked up again by position inside
                    // performAboutClick.
                    performAboutClick(_customRowDetailItem.get(groupPosition), groupPosition);
                } else {
                    final Message m = new Message();
                    m.what = NO_NETWORK;
                    m.arg1 = groupPosition;
                    mHandler.sendMessage(m);
                }
            }
        });

        // Starts the template request for this community; the answer arrives in onTaskCompleted
        // under request id NO_POSTS and ends in processApiResponse.
        Button btnOne = (Button) convertView.findViewById(R.id.list_item_button_one);
        btnOne.setText(viewPosts);
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilMethods.isOnline()) {
                    ProgressBarUtil.showProgressDialog(_context);
                    // The id, type and name are captured on click, not at bind time, so the
                    // template list always opens for the row whose button was pressed.
                    mCommunityId = _customRowDetailItem.get(groupPosition).get("id");
                    mCommunityType = _customRowDetailItem.get(groupPosition).get("type");
                    mCommunityName = _customRowDetailItem.get(groupPosition).get("title");
                    showTemplateList(mCommunityId);
                } else {
                    final Message m = new Message();
                    m.what = NO_NETWORK;
                    m.arg1 = groupPosition;
                    mHandler.sendMessage(m);
                }
            }
        });

        // Declared final so that the join callback below can switch this same button to pending
        // once the request succeeds.
        final Button btnTwo = (Button) convertView.findViewById(R.id.list_item_button_two);
        // set text as post if user logged in or login if not
        if (TextUtils.isEmpty(mTokenValue) && !("open".equalsIgnoreCase(communityType))) {
            // Chosen when no token is held and the community is not open. For example, an empty
            // token with type closed gives login, while type open skips to the next branch
            // whatever the token.
            btnTwo.setText(login);
            btnTwo.setTextColor(UtilMethods.getColorResource(R.color.color_secondary));
            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (UtilMethods.isOnline()) {
                        ProgressBarUtil.showProgressDialog(_context);
                        Message m = new Message();
                        m.arg1 = groupPosition;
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
        } else if (UtilMethods.mGroupOwner != null
                && UtilMethods.mGroupOwner.contains(_customRowDetailItem.get(groupPosition).get("id")) || ("open".equalsIgnoreCase(communityType))) {
            // Reached when the row id is in UtilMethods.mGroupOwner or the community is open.
            // Because && binds tighter than ||, this reads as (owner list present and containing
            // the id) or open, so an open community lands here even when the owner list is null.
            btnTwo.setText(post);
            btnTwo.setTextColor(UtilMethods.getColorResource(R.color.blue_link));
            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (UtilMethods.isOnline()) {
                        ProgressBarUtil.showProgressDialog(_context);
                        // Opens the posting form with the row's id and title;
                        // startActivityForResult sends the result back to _context under
                        // REQUEST_CODE_FOR_POST_BTN.
                        Intent mapFormActivity = new Intent(_context, MapFormActivity.class);
                        mapFormActivity.putExtra("community_id", _customRowDetailItem.get(groupPosition).get("id"));
                        mapFormActivity.putExtra("community_name", _customRowDetailItem.get(groupPosition).get("title"));
                        _context.startActivityForResult(mapFormActivity, REQUEST_CODE_FOR_POST_BTN);
                    } else {
                        Message m = new Message();
                        m.what = NO_NETWORK;
                        m.arg1 = groupPosition;
                        mHandler.sendMessage(m);
                    }
                }
            });
        } else if (UtilMethods.mGroupMember != null
                && UtilMethods.mGroupMember.contains(_customRowDetailItem.get(groupPosition).get("id")) || ("open".equalsIgnoreCase(communityType))) {
            // Members of a non-open community get the same post action as owners.
            btnTwo.setText(post);
            btnTwo.setTextColor(UtilMethods.getColorResource(R.color.blue_link));
            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilMethods.isOnline()) {
                        ProgressBarUtil.showProgressDialog(_context);
                        Intent mapFormActivity = new Intent(_context, MapFormActivity.class);
                        mapFormActivity.putExtra("community_id", _customRowDetailItem.get(groupPosition).get("id"));
                        mapFormActivity.putExtra("community_name", _customRowDetailItem.get(groupPosition).get("title"));
                        _context.startActivityForResult(mapFormActivity, REQUEST_CODE_FOR_POST_BTN);
                    } else {
                        Message m = new Message();
                        m.what = NO_NETWORK;
                        m.arg1 = groupPosition;
                        mHandler.sendMessage(m);
                    }
                }
            });
            // set text as join request pending
        } else if ((UtilMethods.mGroupRequestedFor != null
                && UtilMethods.mGroupRequestedFor.contains(_customRowDetailItem.get(groupPosition).get(
                "id")) || ("open".equalsIgnoreCase(communityType)))) {
            // A join request for this id is already recorded. Setting the listener to null makes
            // the button inert, and this matters because a recycled view may still hold a join or
            // post listener.
            btnTwo.setText(pending);
            btnTwo.setTextColor(UtilMethods.getColorResource(R.color.gray_link));
            btnTwo.setOnClickListener(null);
        } else {
            // Fallback for a user with a token whose id is in none of the owner, member or
            // requested lists.
            btnTwo.setText(join);
            btnTwo.setTextColor(UtilMethods.getColorResource(R.color.color_secondary));
            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (UtilMethods.isOnline()) {
                        ProgressBarUtil.showProgressDialog(_context);
                        // A new JoinApi is created per click with the row id. It completes through
                        // the anonymous callback below, not through this adapter's own
                        // onTaskCompleted.
                        final JoinApi joinApi = new JoinApi(_context, _customRowDetailItem.get(groupPosition).get("id"));
                        joinApi.executeRequest(JOIN_API, new OnTaskCompleteCallBack() {

                            @Override
                            public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
                                ProgressBarUtil.dismissProgressDialog();
                                CommentModel commentModel = joinApi.getResponse();
                                String joinRequestFirstTime = _context.getResources().getString(
                                        R.string.join_request_first_time);
                                // Success needs the status to equal the join_request_first_time
                                // string, ignoring case, and no error; any other status posts
                                // FAILURE with the group position.
                                if (commentModel.getStatus().equalsIgnoreCase(joinRequestFirstTime) && commentModel.getError() == null) {

                                    Message m = new Message();
                                    m.what = SUCCESS;
                                    m.arg1 = groupPosition;
                                    mHandler.sendMessage(m);
                                    // Adding the id to mGroupRequestedFor makes every later bind
                                    // of this row take the pending branch.
                                    UtilMethods.mGroupRequestedFor.add(_customRowDetailItem.get(groupPosition).get(
                                            "id"));
                                    // The button is changed right away through mHandler.post, so
                                    // the change runs on the Handler's thread and does not wait
                                    // for the list to rebind.
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            btnTwo.setText(pending);
                                            btnTwo.setTextColor(UtilMethods.getColorResource(R.color.gray_link));
                                            // v is the clicked button itself, so this removes the
                                            // join listener and a second tap sends nothing.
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
                            public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
                                ProgressBarUtil.dismissProgressDialog();
                                Message m = new Message();

                                // Each known connection error code is forwarded unchanged as
                                // Message.what with the group position; any other code is sent as
                                // 9999.
                                switch (responseCode) {
                                    case CONNECTION_CLIENT_PROTOCOL_EXCEPTION: {
                                        m.what = CONNECTION_CLIENT_PROTOCOL_EXCEPTION;
                                        m.arg1 = groupPosition;
                                        mHandler.sendMessage(m);
                                        break;
                                    }
                                    case CONNECTION_IO_EXCEPTION: {
                                        m.what = CONNECTION_IO_EXCEPTION;
                                        m.arg1 = groupPosition;
                                        mHandler.sendMessage(m);
                                        break;
                                    }
                                    case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION: {
                                        m.what = CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION;
                                        m.arg1 = groupPosition;
                                        mHandler.sendMessage(m);
                                        break;
                                    }
                                    case CONNECTION_CERTIFICATE_EXCEPTION: {
                                        m.what = CONNECTION_CERTIFICATE_EXCEPTION;
                                        m.arg1 = groupPosition;
                                        mHandler.sendMessage(m);
                                        break;
                                    }
                                    case CONNECTION_NETWORK_NOT_AVAILABLE: {
                                        m.what = CONNECTION_NETWORK_NOT_AVAILABLE;
                                        m.arg1 = groupPosition;
                                        mHandler.sendMessage(m);
                                        break;
                                    }
                                    default: {
                                        m.what = 9999;
                                        m.arg1 = groupPosition;
                                        mHandler.sendMessage(m);
                                        break;
                                    }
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
     * Starts a UserSelectedAllCommunityApi request for the given community, with request id
     * NO_POSTS and this adapter as callback; nothing is sent when the id is null.
     */
    private void showPosts(String userSelectedCommunity) {
        Log.d("TAG", "showPosts : " + userSelectedCommunity);
        ProgressBarUtil.showProgressDialog(_context);
        if (userSelectedCommunity != null) {
            try {
                mSelectedCommunityApi = new UserSelectedAllCommunityApi(_context, userSelectedCommunity);
                mSelectedCommunityApi.executeRequest(NO_POSTS, this);
            } catch (NumberFormatException n) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * The API object is kept in a field because onTaskCompleted reads the response from that field
     * rather than from its responseObject argument. Exceptions thrown while building or starting
     * the request are caught and dropped.
     */
    private void showTemplateList(String userSelectedCommunity) {
        Log.d("TAG", "showPosts : " + userSelectedCommunity);
        ProgressBarUtil.showProgressDialog(_context);
        if (userSelectedCommunity != null) {
            try {
                mGetAllTemplateForSelectedCommunity = new GetAllTemplateForSelectedCommunityApi(_context, userSelectedCommunity);
                mGetAllTemplateForSelectedCommunity.executeRequest(NO_POSTS, this);
            } catch (NumberFormatException n) {
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosititon) {
        // Every group has exactly one child: the button row built by getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _customRowDetailItem.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return _customRowDetailItem.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a community header: white background when expanded and list_row_color when collapsed,
     * an open or closed icon from the type, then title, description, category and avatar. When
     * there are no rows, it returns null.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View rowView = null;
        if (_customRowDetailItem.size() > 0) {
            HashMap<String, String> newsFeedDetailItem = _customRowDetailItem
                    .get(groupPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.mycommunity_listview_row, null);
            }

            // Only one child view is tracked, so only the last inflated child is repainted white
            // here.
            if (childView != null) {

                childView.setBackgroundColor(_context.getResources().getColor(R.color.white));
            }
            if (isExpanded) {
                // Expanding a group makes it the current community.
                mCommunityId = newsFeedDetailItem.get("id");
                // The expanded header is painted white, the same color as its child row below it.
                convertView.setBackgroundColor(_context.getResources().getColor(R.color.white));
            } else {

                convertView.setBackgroundColor(_context.getResources().getColor(R.color.list_row_color));
            }

            ImageView mTxtCommunity = (ImageView) convertView.findViewById(R.id.mycomm_community_type);
            // Any type other than open, null included, gets the closed icon.
            if ("open".equalsIgnoreCase(newsFeedDetailItem.get("type"))) {

                mTxtCommunity.setImageResource(R.drawable.ic_open);
            } else {

                mTxtCommunity.setImageResource(R.drawable.ic_close);
            }
            TextView community_customlistview_title = (TextView) convertView
                    .findViewById(R.id.mycomm_community_title);
            community_customlistview_title.setText(newsFeedDetailItem.get("title"));

            TextView community_customlistview_desc = (TextView) convertView
                    .findViewById(R.id.mycomm_community_desc);
            community_customlistview_desc.setText(newsFeedDetailItem.get("description"));

            TextView community_customlistview_category = (TextView) convertView
                    .findViewById(R.id.mycomm_community_category);
            community_customlistview_category.setText(newsFeedDetailItem.get("category"));

            RoundImageView community_customlistview_image = (RoundImageView) convertView
                    .findViewById(R.id.mycomm_community_image);

            // A load starts only for rows with an image key. The path is appended to a fixed base
            // URL, and the launcher icon serves both as placeholder and as error image.
            if (newsFeedDetailItem.get("image") != null) {
                Picasso.with(_context)
                        .load(Uri.parse("http://community-portal.example/" + newsFeedDetailItem.get("image")))
                        .placeholder(R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria)
                        .into(community_customlistview_image);
            }
            rowView = convertView;
        }
        return rowView;
    }

    /**
     * Ids are positions, so they change whenever setData clears and refills the rows.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the row map in UtilMethods.mAboutResponseMap for the code that handles ABOUT, then
     * posts ABOUT with the group position. The progress dialog shown by the caller is dismissed on
     * every path. A null row, or one whose id is the empty string, only dismisses the dialog.
     */
    private void performAboutClick(HashMap<String, String> newsFeedRowDetailItem, int groupPosition) {
        if (newsFeedRowDetailItem != null && !"".equalsIgnoreCase(newsFeedRowDetailItem.get("id"))) {

            try {
                ProgressBarUtil.dismissProgressDialog();
                if (newsFeedRowDetailItem != null) {
                    UtilMethods.mAboutResponseMap = _customRowDetailItem.get(groupPosition);
                    Message m = new Message();
                    m.arg1 = groupPosition;
                    m.what = ABOUT;
                    mHandler.sendMessage(m);
                }
            } catch (Exception e) {

            }
        } else {
            ProgressBarUtil.dismissProgressDialog();
        }
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        // Handles only completions tagged NO_POSTS and ignores other ids. The response is taken
        // from mGetAllTemplateForSelectedCommunity, and a null response leads to no further step.
        switch (requestId) {
            case NO_POSTS:
                if (mGetAllTemplateForSelectedCommunity.getResponse() != null) {
                    processApiResponse(mGetAllTemplateForSelectedCommunity.getResponse(), NO_POSTS);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        // Uses the same error mapping as the join callback but sets arg1 to 0, because this shared
        // callback does not know which row started the request.
        ProgressBarUtil.dismissProgressDialog();
        Message m = new Message();

        switch (responseCode) {
            case CONNECTION_CLIENT_PROTOCOL_EXCEPTION: {
                m.what = CONNECTION_CLIENT_PROTOCOL_EXCEPTION;
                m.arg1 = 0;
                mHandler.sendMessage(m);
                break;
            }
            case CONNECTION_IO_EXCEPTION: {
                m.what = CONNECTION_IO_EXCEPTION;
                m.arg1 = 0;
                mHandler.sendMessage(m);
                break;
            }
            case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION: {
                m.what = CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION;
                m.arg1 = 0;
                mHandler.sendMessage(m);
                break;
            }
            case CONNECTION_CERTIFICATE_EXCEPTION: {
                m.what = CONNECTION_CERTIFICATE_EXCEPTION;
                m.arg1 = 0;
                mHandler.sendMessage(m);

                break;
            }
            case CONNECTION_NETWORK_NOT_AVAILABLE: {
                m.what = CONNECTION_NETWORK_NOT_AVAILABLE;
                m.arg1 = 0;
                mHandler.sendMessage(m);
                break;

            }
            default: {
                m.what = 9999;
                m.arg1 = 0;
                mHandler.sendMessage(m);
                break;
            }
        }
    }

    /**
     * Dismisses the dialog and keeps the whole response in
     * UtilMethods.mGetAllTemplateForSelectedCommunityResponse. For NO_POSTS it then either posts
     * NO_POSTS, with no row position, when the template list is empty, or opens
     * ShowAllTemplateActivity.
     */
    public void processApiResponse(GetAllTemplateForSelectedCommunityResponse allTemplateForSelectedCommunityResponse, int responseId) {
        ProgressBarUtil.dismissProgressDialog();

        if (allTemplateForSelectedCommunityResponse != null) {
            UtilMethods.mGetAllTemplateForSelectedCommunityResponse = allTemplateForSelectedCommunityResponse;
            switch (responseId) {
                case NO_POSTS:
                    ArrayList<TemplateList> templateListModel = allTemplateForSelectedCommunityResponse.getTemplates();
                    if (templateListModel.isEmpty() || templateListModel.size() <= 0) {

                        Message m = new Message();
                        m.what = NO_POSTS;
                        mHandler.sendMessage(m);

                    } else {
                        // The id, type and name come from the adapter fields as they stand when
                        // the response arrives. mCommunityId is also written by getGroupView
                        // whenever a group is bound expanded.
                        Intent intent = new Intent(_context, ShowAllTemplateActivity.class);
                        Bundle b = new Bundle();
                        // The list is stored as Serializable inside a nested bundle under
                        // all_templates, so the receiver must read that bundle first and then
                        // template_list.
                        b.putSerializable("template_list", templateListModel);
                        b.putString("community_id", mCommunityId);
                        b.putString("community_type", mCommunityType);
                        b.putString("community_name", mCommunityName);
                        intent.putExtra("all_templates", b);
                        _context.startActivityForResult(intent, REQUEST_CODE_FOR_POST_BTN);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
