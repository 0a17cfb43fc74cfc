/*
 * Shows a list of communities, each held as a map of strings, as an expandable list. Each group
 * row shows the community's title, description, category, an open or closed icon and an image.
 * Each group has exactly one child row with three buttons. The Details button and any offline
 * click post Message codes to the caller's Handler, and the Post button starts MapFormActivity.
 * The View posts button requests the community's templates. That response returns through
 * onTaskCompleted into processApiResponse, which either opens ShowAllTemplateActivity or posts
 * NO_POSTS. Request errors reach the Handler through onErrorOccur. The id, type and name fields
 * carry the clicked row from the button click to the asynchronous response.
 */
package org.obveria.adapters;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.obveria.R;
import org.obveria.activity.MainActivity;
import org.obveria.activity.MapFormActivity;
import org.obveria.activity.ShowAllTemplateActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.GetAllTemplateForSelectedCommunityResponse;
import org.obveria.model.TemplateList;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.RoundImageView;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.GetAllTemplateForSelectedCommunityApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;

/**
 * Acts both as the list adapter and as the callback that every request started here is given. It
 * reads the request and error codes from Constant.
 */
public class MyCommunityExpandableListAdapter extends BaseExpandableListAdapter implements OnTaskCompleteCallBack,
        Constant {

    /**
     * These are the Message.what codes sent to mHandler. FAILURE is sent in arg1 instead, by
     * onErrorOccur.
     */
    public static final int ABOUT = 4;
    public static final int FAILURE = 0;
    public static final int LOGIN = 2;
    public static final int NO_NETWORK = 5;
    public static final int NO_POSTS = 3;
    public static final int SUCCESS = 1;

    /**
     * This request code goes with the ShowAllTemplateActivity launch, so the hosting activity can
     * match the result it gets back.
     */
    private final int REQUEST_CODE_FOR_POST_BTN = 7;
    private Activity _context;
    /**
     * Points at the most recently inflated child view. It is not set when a child view is reused.
     * getGroupView resets its background to white.
     */
    private View childView;
    /**
     * Set to the position of the expanded group each time that group's row is bound.
     */
    private int groupPosition = 0;
    /**
     * The backing rows. The keys read here are id, type, title, description, category and image.
     */
    private ArrayList<HashMap<String, String>> _customRowDetailItem = new ArrayList<HashMap<String, String>>();
    private UserSelectedAllCommunityApi mSelectedCommunityApi;
    private String mCommunityId;
    private String mCommunityName;
    private String mCommunityType;
    private Handler mHandler;
    private String mTokenValue;
    private GetAllTemplateForSelectedCommunityApi mGetAllTemplateForSelectedCommunity;
    private ArrayList<Integer> mMemberOfCommunity;
    private ArrayList<Integer> mOwnerOfCommunity;

    /**
     * Reads the token from ObveriaDB user details and falls back to an empty string when it is
     * absent. Every status message from the adapter goes to the handler given here.
     */
    public MyCommunityExpandableListAdapter(Activity context, Handler handler) {
        this._context = context;
        if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
            mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        } else {
            mTokenValue = "";
        }
        mHandler = handler;
    }

    /**
     * With clearList false the rows are appended to the current list. With clearList true and null
     * data the list is simply emptied. Either way the view is refreshed.
     */
    public void setData(ArrayList<HashMap<String, String>> newsData, boolean clearList) {
        if (clearList) {
            this._customRowDetailItem.clear();
        }
        if (newsData != null) {
            this._customRowDetailItem.addAll(newsData);
        }
        notifyDataSetChanged();
    }

    /**
     * Children carry no data object. The child view reads straight from its group's row map.
     */
    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        return null;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The three buttons capture the final groupPosition. Their listeners are replaced on every
     * bind, so a reused view always acts on the row it currently shows.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final String details = UtilMethods.getStringResource(R.string.expand__lbl__details);
        final String viewPosts = UtilMethods.getStringResource(R.string.expand__lbl__view_post);
        String post = UtilMethods.getStringResource(R.string.expand__lbl__post);
        final String login = UtilMethods.getStringResource(R.string.expand__lbl__login);
        final String join = UtilMethods.getStringResource(R.string.expand__lbl__join);
        // These fields are overwritten by whichever group's child was bound last, not the one
        // whose button is clicked later; the View posts and Post buttons set them again from their
        // own row before use.
        this.mCommunityId = this._customRowDetailItem.get(groupPosition).get("id");
        this.mCommunityType = this._customRowDetailItem.get(groupPosition).get("type");
        this.mCommunityName = this._customRowDetailItem.get(groupPosition).get("title");
        // The view is inflated only when there is nothing to reuse. The button text and listeners
        // below are set again on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_expandable_item, null);
            childView = convertView;
        }
        Button btnZero = (Button) convertView.findViewById(R.id.list_item_button_zero);
        btnZero.setText(details);
        // When online, the dialog is shown and performAboutClick dismisses it at once. When
        // offline, NO_NETWORK is posted with the group position in arg1.
        btnZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilMethods.isOnline()) {
                    ProgressBarUtil.showProgressDialog(_context);
                    performAboutClick(_customRowDetailItem.get(groupPosition), groupPosition);
                } else {
                    Message m = new Message();
                    m.what = NO_NETWORK;
                    m.arg1 = groupPosition;
                    mHandler.sendMessage(m);
                }
            }
        });
        Button btnOne = (Button) convertView.findViewById(R.id.list_item_button_one);
        btnOne.setText(viewPosts);

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shown here is dismissed in processApiResponse or onErrorOccur, once
                // the template request finishes.
                if (UtilMethods.isOnline()) {
                    ProgressBarUtil.showProgressDialog(_context);
                    // Refreshes the fields from the captured group just before the request, so
                    // they match the clicked row even if another child was bound since.
                    mCommunityId = _customRowDetailItem.get(groupPosition).get("id");
                    mCommunityType = _customRowDetailItem.get(groupPosition).get("type");
                    mCommunityName = _customRowDetailItem.get(groupPosition).get("title");
                    showTemplateList(mCommunityId);
                } else {
                    Message m = new Message();
                    m.what = NO_NETWORK;
                    m.arg1 = groupPosition;
                    mHandler.sendMessage(m);
                }
            }
        });
        Button btnTwo = (Button) convertView.findViewById(R.id.list_item_button_two);
        btnTwo.setText(post);
        btnTwo.setTextColor(UtilMethods.getColorResource(R.color.blue_link));

        // Unlike View posts, this button reads id and title straight from its own row rather than
        // from the shared fields.
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilMethods.isOnline()) {
                    ProgressBarUtil.showProgressDialog(_context);
                    Intent intent = new Intent(_context, MapFormActivity.class);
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

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is always exactly one child, the button row, whatever the row data holds.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._customRowDetailItem.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._customRowDetailItem.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false. After setData, ids follow the new
        // order rather than the communities.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Binds one community row. A recycled view also gets its background colour reset here.
        HashMap<String, String> newsFeedDetailItem = this._customRowDetailItem.get(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mycommunity_listview_row, null);
        }

        // Every group bind turns the last inflated child view white again, whichever group it
        // belongs to.
        if (childView != null) {
            childView.setBackgroundColor(_context.getResources().getColor(R.color.white));
        }

        // An expanded group records its position and id and turns white. A collapsed group uses
        // list_row_color.
        if (isExpanded) {
            this.groupPosition = groupPosition;
            mCommunityId = newsFeedDetailItem.get("id");
            convertView.setBackgroundColor(_context.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(_context.getResources().getColor(R.color.list_row_color));
        }

        ImageView mTxtCommunity = (ImageView) convertView.findViewById(R.id.mycomm_community_type);
        // The match ignores case. Any other type, null included, shows the closed icon.
        if ("open".equalsIgnoreCase(newsFeedDetailItem.get("type"))) {
            mTxtCommunity.setImageResource(R.drawable.ic_open);
        } else {
            mTxtCommunity.setImageResource(R.drawable.ic_close);
        }

        TextView community_customlistview_title = (TextView) convertView.findViewById(R.id.mycomm_community_title);
        community_customlistview_title.setText(newsFeedDetailItem.get("title"));

        TextView community_customlistview_desc = (TextView) convertView.findViewById(R.id.mycomm_community_desc);
        community_customlistview_desc.setText(newsFeedDetailItem.get("description"));

        TextView community_customlistview_category = (TextView) convertView.findViewById(R.id.mycomm_community_category);
        community_customlistview_category.setText(newsFeedDetailItem.get("category"));

        RoundImageView roundImageView = (RoundImageView) convertView.findViewById(R.id.mycomm_community_image);
        // A load starts only when the row has an image key. The name is appended to a fixed base
        // address, and the launcher drawable serves as both placeholder and error image. With no
        // key the ImageView is left as it was.
        if (newsFeedDetailItem.get("image") != null) {
            Picasso
                    .with(_context)
                    .load(Uri.parse("http://images.example/" + newsFeedDetailItem.get("image")))
                    .placeholder(R.drawable.ic_launcher_obveria)
                    .error(R.drawable.ic_launcher_obveria)
                    .into(roundImageView);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Skips rows whose id is the empty string; a missing id still passes. Request id
     * COMMUNITY_RESPONSE is the same one onTaskCompleted treats as the template request, so a
     * response here would be read from the template API field instead.
     */
    private void performListClick(HashMap<String, String> newsFeedRowDetailItem) {
        // Any exception thrown while building or sending the request is caught and dropped, so no
        // Handler message follows.
        if (newsFeedRowDetailItem != null && !"".equalsIgnoreCase(newsFeedRowDetailItem.get("id"))) {
            String userSelectedCommunity = newsFeedRowDetailItem.get("id");
            try {
                mSelectedCommunityApi = new UserSelectedAllCommunityApi(this._context, userSelectedCommunity);
                mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
            } catch (NumberFormatException e) {
            } catch (Exception e) {

            }
        }
    }

    /**
     * The dialog is shown before the null check. The request is sent only for a non-null id.
     */
    private void showPosts(String userSelectedCommunity) {
        ProgressBarUtil.showProgressDialog(this._context);
        if (userSelectedCommunity != null) {
            try {
                mSelectedCommunityApi = new UserSelectedAllCommunityApi(this._context, userSelectedCommunity);
                mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
            } catch (NumberFormatException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * The response arrives in onTaskCompleted under request id COMMUNITY_RESPONSE, which processes
     * it as a template list.
     */
    private void showTemplateList(String userSelectedCommunity) {
        Log.d("TAG", "showPosts : " + userSelectedCommunity);
        ProgressBarUtil.showProgressDialog(this._context);
        if (userSelectedCommunity != null) {
            try {
                // Building or sending the request can throw. Either exception is swallowed, and
                // nothing is posted.
                mGetAllTemplateForSelectedCommunity = new GetAllTemplateForSelectedCommunityApi(this._context,
                        userSelectedCommunity);
                mGetAllTemplateForSelectedCommunity.executeRequest(COMMUNITY_RESPONSE, this);
            } catch (NumberFormatException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Casts the context to MainActivity, so this adapter only works inside that activity. Only
     * request id COMMUNITY_RESPONSE is handled, and it always reads the template API field
     * regardless of which request finished.
     */
    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        ((MainActivity) _context).hideLoader();
        switch (requestId) {
            case COMMUNITY_RESPONSE:
                // A null response is skipped, so nothing opens and no message is posted.
                if (mGetAllTemplateForSelectedCommunity.getResponse() != null) {
                    processApiResponse(mGetAllTemplateForSelectedCommunity.getResponse(), COMMUNITY_RESPONSE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Each of the five known connection codes is echoed as Message.what, with arg1 set to FAILURE.
     * Any other code is sent as 9999.
     */
    @Override
    public void onErrorOccur(APIBaseClass objApibase, int respCode) {
        ProgressBarUtil.dismissProgressDialog();
        // One Message is built, and exactly one branch below sends it.
        Message m = new Message();
        switch (respCode) {
            case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                m.what = CONNECTION_CLIENT_PROTOCOL_EXCEPTION;
                m.arg1 = FAILURE;
                mHandler.sendMessage(m);

                break;
            case CONNECTION_IO_EXCEPTION:
                m.what = CONNECTION_IO_EXCEPTION;
                m.arg1 = FAILURE;
                mHandler.sendMessage(m);

                break;
            case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                m.what = CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION;
                m.arg1 = FAILURE;
                mHandler.sendMessage(m);

                break;
            case CONNECTION_CERTIFICATE_EXCEPTION:
                m.what = CONNECTION_CERTIFICATE_EXCEPTION;
                m.arg1 = FAILURE;
                mHandler.sendMessage(m);

                break;
            case CONNECTION_NETWORK_NOT_AVAILABLE:
                m.what = CONNECTION_NETWORK_NOT_AVAILABLE;
                m.arg1 = FAILURE;
                mHandler.sendMessage(m);

                break;
            default:
                m.what = 9999;
                m.arg1 = FAILURE;
                mHandler.sendMessage(m);

                break;
        }
    }

    /**
     * Stores the response in UtilMethods before branching, so it is kept even when the list turns
     * out empty.
     */
    public void processApiResponse(GetAllTemplateForSelectedCommunityResponse objResponse, int calledApiId) {
        ProgressBarUtil.dismissProgressDialog();
        if (objResponse != null) {
            UtilMethods.mGetAllTemplateForSelectedCommunityResponse = objResponse;
            switch (calledApiId) {
                case COMMUNITY_RESPONSE:
                    ArrayList<TemplateList> templateListModel = objResponse.getTemplates();
                    // Both checks test for a non-empty list. For example, three templates open
                    // ShowAllTemplateActivity, while zero templates post NO_POSTS.
                    if (!templateListModel.isEmpty() && templateListModel.size() > 0) {
                        Intent intent = new Intent(_context, ShowAllTemplateActivity.class);
                        // The Bundle carries the template list plus the id, type and name taken
                        // from the shared fields. It is attached under all_templates and started
                        // with REQUEST_CODE_FOR_POST_BTN.
                        Bundle b = new Bundle();
                        b.putSerializable("template_list", templateListModel);
                        b.putString("community_id", this.mCommunityId);
                        b.putString("community_type", this.mCommunityType);
                        b.putString("community_name", this.mCommunityName);
                        intent.putExtra("all_templates", b);
                        _context.startActivityForResult(intent, REQUEST_CODE_FOR_POST_BTN);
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
     * The dialog is dismissed in both branches. A row whose id is the empty string posts nothing.
     */
    private void performAboutClick(HashMap<String, String> newsFeedRowDetailItem, int groupPosition) {
        if (newsFeedRowDetailItem != null && !"".equalsIgnoreCase(newsFeedRowDetailItem.get("id"))) {
            try {
                ProgressBarUtil.dismissProgressDialog();
                if (newsFeedRowDetailItem != null) {
                    // The whole row map is stored in UtilMethods before ABOUT is posted. This lets
                    // the handler read the community details along with the group position in
                    // arg1.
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
}
