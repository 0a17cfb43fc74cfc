package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post found by a search, with its child posts.
 */
public class SearchPostsModel implements Serializable {
	private String id;
	private String template_id;
	/** The layer (template) name. */
	private String template;
	private String label;
	private String created_by;
	private String created_on;
	private String community_id;
	private String community_name;
	private ArrayList<ChildPost> children = new ArrayList<ChildPost>();

	public String getId() {
		return id;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public String getTemplate() {
		return template;
	}

	public String getLabel() {
		return label;
	}

	public String getCreated_by() {
		return created_by;
	}

	public String getCreated_on() {
		return created_on;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public ArrayList<ChildPost> getChildren() {
		return children;
	}
}
