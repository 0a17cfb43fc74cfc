/*
 * Position as lat and lon doubles, which are 0 when never set, plus a vertex list that starts
 * empty rather than null.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post's position and vertices.
 */
public class CommunityPostsModel implements Serializable {
	private List<PolylinePoint> latlngs = new ArrayList<PolylinePoint>();
	private double lat;
	private double lon;

	public List<PolylinePoint> getLatlngs() {
		return latlngs;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
