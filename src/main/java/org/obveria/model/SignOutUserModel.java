package org.obveria.model;

import java.io.Serializable;

/**
 * Answer of sign out; a null message means success.
 */
public class SignOutUserModel implements Serializable {
	private String message;

	public String getMessage() {
		return message;
	}
}
