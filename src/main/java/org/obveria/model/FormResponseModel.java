/*
 * Same message-plus-templates pair as the list-based response, but the templates sit in a plain
 * array that the setter stores without copying.
 */
package org.obveria.model;

import java.io.Serializable;

public class FormResponseModel implements Serializable{
	private String message;
	private PostFormTemplateModel[] templates;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public PostFormTemplateModel[] getTemplates() {
		return templates;
	}
	public void setTemplates(PostFormTemplateModel[] templates) {
		this.templates = templates;
	}

  

}
