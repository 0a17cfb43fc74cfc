package org.obveria.model;

import java.io.Serializable;

/**
 * One layer (template) of a community, with its post count.
 */
public class TemplateList implements Serializable {
	private String id;
	private String name;
	private String description;
	private String icon;
	private int post_count;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public int getPost_count() {
		return post_count;
	}
}
