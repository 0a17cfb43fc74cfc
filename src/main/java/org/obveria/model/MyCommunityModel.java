/*
 * Read-only holder for one community as the user sees it. It has the same listing fields as
 * AllCommunityModel, except that the title is called name, plus a role string. Every value is a
 * String, counts included; the class is Serializable and has no setters.
 */
package org.obveria.model;

import java.io.Serializable;

/**
 * One community that the user owns or belongs to.
 */
public class MyCommunityModel implements Serializable {
	private String id;
	private String name;
	private String description;
	private String role;
	private String total_users;
	private String total_members;
	private String total_posts;
	private String category;
	private String image;
	private String created_on;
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

	public String getRole() {
		return role;
	}

	public String getTotal_users() {
		return total_users;
	}

	public String getTotal_members() {
		return total_members;
	}

	public String getTotal_posts() {
		return total_posts;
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
