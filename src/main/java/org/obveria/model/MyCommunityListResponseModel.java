/*
 * Read-only response holder: message and error strings, the page's communities as an array, a
 * meta_data object, and three string lists for the owner, member and requested relations. The
 * three lists start empty, so they are non-null unless replaced; the communities array has no
 * default and may be null.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's communities plus the user's relation to communities.
 */
public class MyCommunityListResponseModel implements Serializable {
	private String message;
	private String error;
	private MyCommunityModel[] communities;
	private meta_data meta_data;
	private ArrayList<String> owner_of = new ArrayList<String>();
	private ArrayList<String> member_of = new ArrayList<String>();
	private ArrayList<String> requested_for = new ArrayList<String>();

	public String getMessage() {
		return message;
	}

	public String getError() {
		return error;
	}

	public MyCommunityModel[] getCommunities() {
		return communities;
	}

	public meta_data getMeta_data() {
		return meta_data;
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
