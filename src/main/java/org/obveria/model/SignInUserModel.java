package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of sign in (and sign up): name and token on success, status/message/error on failure, and
 * the ids of the communities the user owns, belongs to or asked to join.
 */
public class SignInUserModel implements Serializable {
	private int status;
	private String message;
	private String error;
	private String name;
	private String token;
	private ArrayList<String> owner_of = new ArrayList<String>();
	private ArrayList<String> member_of = new ArrayList<String>();
	private ArrayList<String> requested_for = new ArrayList<String>();

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getError() {
		return error;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	public ArrayList<String> getOwner_of() {
		return owner_of;
	}

	public ArrayList<String> getMember_of() {
		return member_of;
	}

	public ArrayList<String> getRequested_for() {
		return requested_for;
	}
}
