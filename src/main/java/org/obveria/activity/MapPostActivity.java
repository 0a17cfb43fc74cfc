package org.obveria.activity;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

import org.obveria.model.PolylinePoint;

public class MapPostActivity extends BaseActivity {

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
		bundle.putBoolean("isPolyline", isPolyline);
		bundle.putSerializable("polyline_points", (Serializable) latlngs);
		bundle.putParcelable("point", point);
		return bundle;
	}
}
