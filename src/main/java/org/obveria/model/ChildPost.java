/*
 * Serializable holder for one child post's id, author, creation time and comment count, all
 * Strings. The time is not parsed here, and comments_count has a getter but, unlike the other
 * three, no setter.
 */
package org.obveria.model;

import java.io.Serializable;

/**
 * A child post listed under its parent.
 */
public class ChildPost implements Serializable {
	private String id;
	private String created_by;
	private String created_on;
	private String comments_count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getCreated_on() {
		return created_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getComments_count() {
		return comments_count;
	}
}
