/*
 * Serializable holder for one community-list result: an array of community entries, a meta_data
 * paging record, three string lists (owner_of, member_of, requested_for), and message and error
 * text. Every field starts null and is filled only through its setter. Getters hand back the
 * stored array or list itself, not a copy, so changes made through a returned reference show up in
 * this object.
 */
package org.obveria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AllCommunityListResponseModel implements Serializable {
	   private AllCommunityModel[] communities;

	    /**
	     * The field shares its type's name; Java reads the first meta_data as the type and the
	     * second as the field name.
	     */
	    private meta_data meta_data;
	    
	    private ArrayList<String> owner_of;
	    
	    private ArrayList<String> member_of;
	    
	    private ArrayList<String> requested_for;
	    
	    private String message,error;
	    
	    /**
	     * @return The communities
	     */
	    public AllCommunityModel[] getCommunities() {
	        return communities;
	    }

	    /**
	     * 
	     * @param communities
	     * The communities
	     */
	    public void setCommunities(AllCommunityModel[] communities) {
	        this.communities = communities;
	    }

		public meta_data getMeta_data() {
			return meta_data;
		}

		public void setMeta_data(meta_data meta_data) {
			this.meta_data = meta_data;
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

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}
}
