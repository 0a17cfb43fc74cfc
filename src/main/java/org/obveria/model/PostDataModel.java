package org.obveria.model;

import java.io.Serializable;

/**
 * Result of submitting a post; error is set when the server rejects it.
 */
public class PostDataModel implements Serializable{
	private String status;

	  /**
	   * @return The status
	   */
	  
	  public String getStatus() {
	    return status;
	  }
	  /**
	   * 
	   * @param status
	   * The status
	   */
	  public void setStatus(String status) {
	    this.status = status;
	  }
	
	/**
	 * When true, the post will not show until it has been approved.
	 */
	private boolean post_moderation_required;

	  /**
	   * @return The post_moderation_required
	   */
	  
	  public boolean isPost_moderation_required() {
	    return post_moderation_required;
	  }

	  /**
	   * 
	   * @param post_moderation_required
	   * The post_moderation_required
	   */
	  public void setPost_moderation_required(boolean post_moderation_required) {
	    this.post_moderation_required = post_moderation_required;
	  }
	  
	  private String error;

	  /**
	   * @return The error
	   */
	  
	  public String getError() {
	    return error;
	  }

	  /**
	   * 
	   * @param error
	   * The error
	   */
	  public void setError(String error) {
	    this.error = error;
	  }

}
