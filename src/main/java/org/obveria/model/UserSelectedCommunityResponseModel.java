package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A community with its posts.
 */
public class UserSelectedCommunityResponseModel implements Serializable {
	private String name;
	private ArrayList<PostListResponse> posts = new ArrayList<PostListResponse>();

	public String getName() {
		return name;
	}

	public ArrayList<PostListResponse> getPosts() {
		return posts;
	}
}
