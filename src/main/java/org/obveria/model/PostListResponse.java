package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of a community list; latlngs is empty for a point post.
 */
public class PostListResponse implements Serializable {
	private String id;
	private String label;
	private double lat;
	private double lon;
	private ArrayList<PolylinePoint> latlngs = new ArrayList<PolylinePoint>();
	private String layer_type;
	private String icon;
	private String created_by;
	private String comments_count;
	private String template_id;
	private String template;
	private ArrayList<ChildPost> children = new ArrayList<ChildPost>();

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public ArrayList<PolylinePoint> getLatlngs() {
		return latlngs;
	}

	public String getLayer_type() {
		return layer_type;
	}

	public String getIcon() {
		return icon;
	}

	public String getCreated_by() {
		return created_by;
	}

	public String getComments_count() {
		return comments_count;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public String getTemplate() {
		return template;
	}

	public ArrayList<ChildPost> getChildren() {
		return children;
	}
}
