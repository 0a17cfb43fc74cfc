package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post with its fields, comments and geometry.
 */
public class PostResponseModel implements Serializable {
	private String id;
	private List<SearchPostDataModel> data = new ArrayList<SearchPostDataModel>();
	private List<PostCommentsModel> comments = new ArrayList<PostCommentsModel>();
	private String comments_count;
	private ArrayList<PolylinePoint> latlngs = new ArrayList<PolylinePoint>();
	private double lat;
	private double lon;
	private String layer_type;
	private String community;
	private String community_id;
	private boolean editable;

	public String getId() {
		return id;
	}

	public List<SearchPostDataModel> getData() {
		return data;
	}

	public List<PostCommentsModel> getComments() {
		return comments;
	}

	public String getComments_count() {
		return comments_count;
	}

	public ArrayList<PolylinePoint> getLatlngs() {
		return latlngs;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getLayer_type() {
		return layer_type;
	}

	public String getCommunity() {
		return community;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public boolean getEditable() {
		return editable;
	}
}
