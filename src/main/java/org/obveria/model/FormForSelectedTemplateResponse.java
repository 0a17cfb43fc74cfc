/*
 * Serializable pair of a message string and an ArrayList of PostFormTemplateModel templates; both
 * start null, and the getter returns the stored list, not a copy.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FormForSelectedTemplateResponse implements Serializable{
	private String message;
	private ArrayList<PostFormTemplateModel> templates;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public ArrayList<PostFormTemplateModel> getTemplates() {
		return templates;
	}
	public void setTemplates(ArrayList<PostFormTemplateModel> templates) {
		this.templates = templates;
	}

}
