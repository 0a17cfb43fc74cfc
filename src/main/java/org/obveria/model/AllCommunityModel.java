/*
 * Read-only holder for one community's listing data, with a getter for each field and no setters.
 * Every value, counts and creation time included, is a String, so callers parse numbers
 * themselves. Being Serializable, it can be carried whole in an Intent or Bundle extra.
 */
package org.obveria.model;

import java.io.Serializable;

/**
 * One community of the explore list.
 */
public class AllCommunityModel implements Serializable {
	private String id;
	private String title;
	private String description;
	private String total_users;
	private String total_posts;
	private String total_members;
	private String category;
	private String image;
	private String created_on;
	private String type;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getTotal_users() {
		return total_users;
	}

	public String getTotal_posts() {
		return total_posts;
	}

	public String getTotal_members() {
		return total_members;
	}

	public String getCategory() {
		return category;
	}

	public String getImage() {
		return image;
	}

	public String getCreated_on() {
		return created_on;
	}

	public String getType() {
		return type;
	}
}
