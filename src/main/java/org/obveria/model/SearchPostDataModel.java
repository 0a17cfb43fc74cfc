package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One field of a post: its label (name), type and value, or values for a multi selection.
 */
public class SearchPostDataModel implements Serializable {
	private String name;
	private String value;
	private String type;
	private String small_thumbnail;
	private List<String> values = new ArrayList<String>();
	private int order;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getSmall_thumbnail() {
		return small_thumbnail;
	}

	public List<String> getValues() {
		return values;
	}

	public int getOrder() {
		return order;
	}
}
