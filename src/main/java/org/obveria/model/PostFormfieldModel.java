package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of a layer's form. options lists the choices of a selection, and value is the post's
 * current value when the form edits a post.
 */
public class PostFormfieldModel implements Serializable {

	private String field_id;
	private String label;
	private String type;
	private boolean mandatory;
	private ArrayList<String> options;
	/**
	 * When false, a date field takes no day after today.
	 */
	private boolean future_date_allowed;
	private String value;

	public String getField_id() {
		return field_id;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public boolean isFuture_date_allowed() {
		return future_date_allowed;
	}

	public String getValue() {
		return value;
	}
}
