package org.obveria.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import org.obveria.interfaces.ChildItemClickListener;
import org.obveria.model.SearchPostsModel;

public class SearchPostListViewAdapter extends BaseExpandableListAdapter {

	private final ArrayList<SearchPostsModel> mPosts;

	public SearchPostListViewAdapter(Activity activity, ArrayList<SearchPostsModel> posts,
			ChildItemClickListener childItemClickListener) {
		mPosts = posts;
	}

	@Override
	public int getGroupCount() {
		return mPosts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mPosts.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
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
		return null;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
