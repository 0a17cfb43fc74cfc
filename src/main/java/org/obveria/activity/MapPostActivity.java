package org.obveria.activity;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

import org.obveria.R;
import org.obveria.fragment.MapPostFragment;
import org.obveria.model.PolylinePoint;

/**
 * One post on a map (MapPostFragment), for the post that UtilMethods.mPostResponseModel holds.
 */
public class MapPostActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setActionBarTitle(getIntent().getStringExtra("community_name"));
		// Subclasses change where the post comes from by overriding loadPost.
		loadPost();
	}

	/**
	 * The Intent already carries the extras of getDataToStart.
	 */
	protected void loadPost() {
		showPost(getIntent().getExtras());
	}

	protected void showPost(Bundle data) {
		MapPostFragment mapPostFragment = new MapPostFragment();
		mapPostFragment.setArguments(data);
		getSupportFragmentManager().beginTransaction().add(R.id.framePostsMap, mapPostFragment).commit();
	}

	/**
	 * The extras of this screen, as MapPostFragment reads them: a line or polygon carries its
	 * points, a point post its position.
	 */
	public static Bundle getDataToStart(String postId, String communityName, String communityId,
			String postLabel, boolean isPolyline, List<PolylinePoint> latlngs, LatLng point) {
		Bundle bundle = new Bundle();
		bundle.putString("post_id", postId);
		bundle.putString("community_name", communityName);
		bundle.putString("community_id", communityId);
		bundle.putString("post_label", postLabel);
		// This tells the fragment which to read: polyline_points for a line or polygon, point for
		// a point post.
		bundle.putBoolean("isPolyline", isPolyline);
		// The list must be a Serializable type such as ArrayList, or this cast throws.
		bundle.putSerializable("polyline_points", (Serializable) latlngs);
		// This is null for a line or polygon.
		bundle.putParcelable("point", point);
		return bundle;
	}
}
