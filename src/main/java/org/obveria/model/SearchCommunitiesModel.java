package org.obveria.model;

import java.io.Serializable;

/**
 * One community found by a search.
 */
public class SearchCommunitiesModel implements Serializable {
	private String id;
	private String name;
	private String description;
	private String no_mappers;
	private String total_members;
	private String no_posts;
	private String category;
	private String image;
	private String type;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getNo_mappers() {
		return no_mappers;
	}

	public String getTotal_members() {
		return total_members;
	}

	public String getNo_posts() {
		return no_posts;
	}

	public String getCategory() {
		return category;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}
}
