package org.obveria.model;

import java.io.Serializable;

/**
 * A post form template. fields lists the inputs the form shows.
 */
public class PostFormTemplateModel implements Serializable {

	private String id;

	private String name;
	private boolean require_post_moderation;
	/**
	 * When true, the template accepts no new posts.
	 */
	private boolean disallow_new_post;

	public boolean isDisallow_new_post() {
		return disallow_new_post;
	}

	public void setDisallow_new_post(boolean disallow_new_post) {
		this.disallow_new_post = disallow_new_post;
	}

	/**
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return The name
	 */

	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The require_post_moderation
	 */

	public boolean isRequire_post_moderation() {
		return require_post_moderation;
	}

	/**
	 * @param require_post_moderation
	 *            The require_post_moderation
	 */
	public void setRequire_post_moderation(boolean require_post_moderation) {
		this.require_post_moderation = require_post_moderation;
	}

	/**
	 * @return The fields
	 */

	public PostFormfieldModel[] getFields() {
		return fields;
	}

	/**
	 * @param fields
	 *            The fields
	 */
	public void setFields(PostFormfieldModel[] fields) {
		this.fields = fields;
	}

	private PostFormfieldModel[] fields;

}
