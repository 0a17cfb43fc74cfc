package org.obveria.model;

import java.io.Serializable;

/**
 * Answer of a comment or a join request; a null error means success.
 */
public class CommentModel implements Serializable {
	private String error;
	/**
	 * Success is decided by error alone.
	 */
	private String status;

	public String getError() {
		return error;
	}

	public String getStatus() {
		return status;
	}
}
