/*
 * Serializable page of post results: an ArrayList of PostListResponse entries plus a meta_data
 * record carrying paging details such as current page, totals and next page.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PostListForSelectedTemplatesResponse implements Serializable{
	private ArrayList<PostListResponse> posts;
	private meta_data meta_data;
	
	
	public ArrayList<PostListResponse> getPosts() {
		return posts;
	}



	public void setPosts(ArrayList<PostListResponse> posts) {
		this.posts = posts;
	}



	public meta_data getMeta_data() {
		return meta_data;
	}



	public void setMeta_data(meta_data meta_data) {
		this.meta_data = meta_data;
	}

	

}
