/*
 * Supplies a list view with one row per AllCommunityModel entry. getView inflates
 * infinite_listview_row only when no recycled view is passed in, looks up the title, description
 * and category TextViews, and stores them in a ViewHolder set as the row's tag. A recycled view is
 * returned unchanged.
 */
package org.obveria.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.obveria.R;
import org.obveria.model.AllCommunityModel;

public class GroupsListViewAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private Activity mActivity;
	private List<AllCommunityModel> viewData;

	public Boolean isStickyPinVisible = false;

	public GroupsListViewAdapter(Activity a,
			List<AllCommunityModel> all_community_detail_data) {
		mActivity = a;
		this.viewData = all_community_detail_data;
		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return viewData.size();
	}

	/**
	 * Returns the position itself rather than the model, so callers must index their own list to
	 * get the data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView mGroupTitle, mGroupDescriptiom, mGroupCategory;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Only a fresh inflate builds a holder; a non-null convertView is reused as it is.
		if (convertView == null) {

			vi = inflater.inflate(R.layout.infinite_listview_row, null);
			ViewHolder holder = new ViewHolder();

			holder.mGroupTitle = (TextView) vi.findViewById(R.id.community_title);
			holder.mGroupDescriptiom = (TextView) vi.findViewById(R.id.community_desc);
			holder.mGroupCategory = (TextView) vi.findViewById(R.id.community_category);

			vi.setTag(holder);
		}

		return vi;
	}

}
