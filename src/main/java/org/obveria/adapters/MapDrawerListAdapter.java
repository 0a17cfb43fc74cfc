/*
 * Shows posts as rows, where each post is a map of string fields under the key constants below.
 * Each row displays the post description, the community name and the template name. A view is
 * inflated only when no recycled view is given, and the three TextViews are looked up again on
 * every bind because there is no ViewHolder.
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

public class MapDrawerListAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, String>> searchPostPageList;
	private static LayoutInflater inflater = null;
	private Activity mActivity;

	/**
	 * Map keys shared with code that builds or reads the post maps; only the description and the
	 * two name keys are read here.
	 */
	public  static final String LATITUDE 		= "lat";
	public  static final String LONGITUDE 		= "lon";
	public  static final String ZOOM 			= "zoom";
	public  static final String POST_ID 		= "post_id";
	public  static final String POST_DESC 		= "post_desc";
	public  static final String COMMUNITY_ID    = "community_id";
	public  static final String COMMUNITY_NAME 	= "community_name";
	public  static final String TEMPLATE_NAME 	= "template_name";

	public MapDrawerListAdapter(Activity a, ArrayList<HashMap<String, String>> postLocations) {
		this.mActivity = a;
		this.searchPostPageList = postLocations;

		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return searchPostPageList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// The map is fetched before any view work, so position must be inside the list.
		HashMap<String, String> postDetailItem = searchPostPageList.get(position);

		if (convertView == null)
			vi = inflater.inflate(R.layout.adapter_search_post_row, null);

		
		TextView post_row_desc 		= (TextView) vi.findViewById(R.id.search_post_desc);
		TextView post_row_template 	= (TextView) vi.findViewById(R.id.search_post_template);
		TextView post_row_community	= (TextView) vi.findViewById(R.id.search_post_community);
		
		post_row_desc.setText(postDetailItem.get(POST_DESC));
		// Values are trimmed and prefixed, for example " Parks " becomes "in Parks"; if the key is
		// missing, get returns null and trim throws NullPointerException.
		post_row_template.setText("in "+postDetailItem.get(COMMUNITY_NAME).trim());
		// The template name goes into the view named search_post_community, with the prefix "as ".
		post_row_community.setText("as "+postDetailItem.get(TEMPLATE_NAME).trim());
		
		return vi;
	}

}
