/*
 * Serializable wrapper around one ArrayList of PendingPost entries; the getter returns that same
 * list, null until set.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflinePostList implements Serializable {
private ArrayList<PendingPost> postList;

public ArrayList<PendingPost> getPostList() {
	return postList;
}

public void setPostList(ArrayList<PendingPost> postList) {
	this.postList = postList;
}



}
