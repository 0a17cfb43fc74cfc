package org.obveria.model;

import java.io.Serializable;

/**
 * One field of a post as shown on the post info screen: its label (name), type and value, with
 * the image path in small_thumbnail for an image field.
 */
public class FormData implements Serializable {
	private String name;
	private String type;
	/**
	 * May hold "</br>" line breaks, which PostInfoAdapter turns into newlines.
	 */
	private String value;
	/**
	 * A path and not a full URL. PostInfoAdapter puts the image host in front of it.
	 */
	private String small_thumbnail;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getSmall_thumbnail() {
		return small_thumbnail;
	}
}
