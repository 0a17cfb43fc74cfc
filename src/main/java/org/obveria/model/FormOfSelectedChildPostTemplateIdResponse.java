package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post's fields for the post info screen, whether the user may add to it, its comment count
 * and geometry.
 */
public class FormOfSelectedChildPostTemplateIdResponse implements Serializable {
	private ArrayList<FormData> data = new ArrayList<FormData>();
	private boolean can_edit;
	/**
	 * An int here, while ChildPost keeps its count as text.
	 */
	private int comments_count;
	/**
	 * Starts empty, so a post without vertices gives an empty list rather than null.
	 */
	private ArrayList<PolylinePoint> latlngs = new ArrayList<PolylinePoint>();

	public ArrayList<FormData> getData() {
		return data;
	}

	public boolean isCan_edit() {
		return can_edit;
	}

	public int getComments_count() {
		return comments_count;
	}

	public ArrayList<PolylinePoint> getLatlngs() {
		return latlngs;
	}
}
