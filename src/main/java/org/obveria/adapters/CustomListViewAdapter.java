/*
 * Supplies one row per map in a list of string maps to a ListView, inflating infinite_listview_row
 * only when no recycled view is offered. The CUSTOMLIST_ constants name the map keys for community
 * fields such as id, title, type and the counts.
 */
package org.obveria.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.obveria.R;

public class CustomListViewAdapter extends BaseAdapter {
	public static final String  CUSTOMLIST_IMAGE_LINK = "image";
	public static final String CUSTOMLIST_URL = "url";
    public static final String CUSTOMLIST_ID = "id";
    public static final String CUSTOMLIST_USER_ROLE = "role";
    public static final String CUSTOMLIST_TITLE = "title";
    public static final String CUSTOMLIST_DESCRIPTION = "description";
    public static final String CUSTOMLIST_TYPE = "type";
    public static final String CUSTOMLIST_USER_COUNT = "user_count";
    public static final String CUSTOMLIST_MEMBER_COUNT = "total_members";
    public static final String CUSTOMLIST_POST_COUNT = "post_count";
    public static final String CUSTOMLIST_CATEGORY = "category";
    public static final String CUSTOMLIST_CREATED_DATE = "created_date";

    private Activity mActivity;
    private ArrayList<HashMap<String, String>> all_community_detail_data;
    /**
     * The inflater is static, so each new adapter replaces the one shared by all instances with
     * one taken from its own activity.
     */
    private static LayoutInflater inflater = null;
    public Boolean isStickyPinVisible = false;

    public CustomListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> all_community_detail_data) {
        mActivity = activity;
        // The list is kept by reference, so rows the caller adds show once the adapter is notified
        // of the change.
        this.all_community_detail_data = all_community_detail_data;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return all_community_detail_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.infinite_listview_row, null);
        }
        TextView community_customlistview_title = (TextView) vi
                .findViewById(R.id.community_title);
        // Clears any touch listener that a recycled row may still carry on its title.
        community_customlistview_title.setOnTouchListener(null);
        TextView communityDesc = (TextView) vi.findViewById(R.id.community_desc);
        TextView communityCategory = (TextView) vi.findViewById(R.id.community_category);

        return vi;
    }
}
