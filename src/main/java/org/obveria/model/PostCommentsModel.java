package org.obveria.model;

import java.io.Serializable;

/**
 * One comment of a post.
 */
public class PostCommentsModel implements Serializable {
	private String description;
	private String created_by;
	private String created_on;

	public String getDescription() {
		return description;
	}

	public String getCreated_by() {
		return created_by;
	}

	public String getCreated_on() {
		return created_on;
	}
}
