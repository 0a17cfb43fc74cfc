/*
 * Serializable wrapper around a single ArrayList of TemplateList entries, null until set and
 * returned by reference.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAllTemplateForSelectedCommunityResponse implements Serializable{
	private ArrayList<TemplateList> templates;

	public ArrayList<TemplateList> getTemplates() {
		return templates;
	}
	public void setTemplates(ArrayList<TemplateList> templates) {
		this.templates = templates;
	}
	

}
