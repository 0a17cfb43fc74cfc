package org.obveria.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.obveria.R;
import org.obveria.interfaces.ChildItemClickListener;
import org.obveria.model.ChildPost;
import org.obveria.model.SearchPostsModel;

/**
 * Post search results: one group per post (label, community, layer) and one child per post of its
 * thread. Group clicks are left to the list; child clicks go to the listener, which may be null.
 */
public class SearchPostListViewAdapter extends BaseExpandableListAdapter {

	private final Activity mActivity;
	private final ArrayList<SearchPostsModel> mPosts;
	private final ChildItemClickListener mChildItemClickListener;

	/**
	 * The list is held by reference, so pages the caller appends show after notifyDataSetChanged.
	 */
	public SearchPostListViewAdapter(Activity activity, ArrayList<SearchPostsModel> posts,
			ChildItemClickListener childItemClickListener) {
		mActivity = activity;
		mPosts = posts;
		mChildItemClickListener = childItemClickListener;
	}

	@Override
	public int getGroupCount() {
		return mPosts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every post must carry a children list, empty rather than null, or this call throws.
		return mPosts.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mPosts.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mPosts.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list keeps no state by id
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.adapter_search_post_row, null);
		}
		SearchPostsModel post = mPosts.get(groupPosition);
		((TextView) convertView.findViewById(R.id.search_post_desc)).setText(post.getLabel());
		((TextView) convertView.findViewById(R.id.search_post_community)).setText("in " + post.getCommunity_name());
		((TextView) convertView.findViewById(R.id.search_post_template)).setText("as " + post.getTemplate());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
			View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.row_post_list_child_item, null);
		}
		// Held in a final local so the listener can pass the row it was set on.
		final View childView = convertView;
		// Set on every bind, so a recycled row reports the position it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChildItemClickListener != null) {
					mChildItemClickListener.onChildClick(groupPosition, childPosition, isLastChild, childView, parent);
				}
			}
		});
		ChildPost child = mPosts.get(groupPosition).getChildren().get(childPosition);
		((TextView) convertView.findViewById(R.id.created_by_tt)).setText("Created by : " + child.getCreated_by());
		TextView createdOn = (TextView) convertView.findViewById(R.id.created_date_tt);
		// A UTC time such as 2016-05-02T10:30:00.000Z is shown in the device's time zone.
		try {
			// The 'Z' is a literal, so the time zone comes from setTimeZone and not from the text.
			// A value with an offset such as +02:00 does not parse.
			DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The output uses the device's zone and locale. For example, 2016-05-02T10:30:00.000Z
			// shows as 02 May, 2016 04:00 PM at UTC+5:30.
			createdOn.setText(new SimpleDateFormat("dd MMM, yyyy hh:mm a").format(utcFormat.parse(child.getCreated_on())));
		} catch (Exception e) {
			// Any failure, including a null or differently shaped date, shows the raw text
			// instead.
			createdOn.setText(child.getCreated_on());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
