/*
 * Holds one search result: lists of matching communities and posts, a meta_data paging record,
 * error and message text, and three string lists named owner_of, member_of and requested_for.
 * Unlike the other response models here it does not implement Serializable, so Java object
 * serialization refuses it. Every field is null until its setter runs, and each getter returns the
 * stored object itself.
 */
package org.obveria.model;

import java.util.ArrayList;

public class SearchResponseModel {
	private ArrayList<SearchCommunitiesModel> communities;
	private ArrayList<SearchPostsModel> posts;
	/**
	 * The type and the field share one name; Java tells them apart by position.
	 */
	private meta_data meta_data;
	private String error;
	private String message;
	private ArrayList<String> owner_of;
	private ArrayList<String> member_of;
	private ArrayList<String> requested_for;
	public ArrayList<SearchCommunitiesModel> getCommunities() {
		return communities;
	}
	public void setCommunities(ArrayList<SearchCommunitiesModel> communities) {
		this.communities = communities;
	}
	public ArrayList<SearchPostsModel> getPosts() {
		return posts;
	}
	public void setPosts(ArrayList<SearchPostsModel> posts) {
		this.posts = posts;
	}
	public meta_data getMeta_data() {
		return meta_data;
	}
	public void setMeta_data(meta_data meta_data) {
		this.meta_data = meta_data;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public ArrayList<String> getOwner_of() {
		return owner_of;
	}
	public void setOwner_of(ArrayList<String> owner_of) {
		this.owner_of = owner_of;
	}
	public ArrayList<String> getMember_of() {
		return member_of;
	}
	public void setMember_of(ArrayList<String> member_of) {
		this.member_of = member_of;
	}
	public ArrayList<String> getRequested_for() {
		return requested_for;
	}
	public void setRequested_for(ArrayList<String> requested_for) {
		this.requested_for = requested_for;
	}

}
