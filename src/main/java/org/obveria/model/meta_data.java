package org.obveria.model;

/**
 * Paging details for list responses. Fields missing from the JSON keep Java defaults: 0 for ints
 * and false for booleans.
 */
public class meta_data  {

	  private int current_page;
	  private int total_entries;
	  private int total_pages;
	  private boolean first_page;
	  private boolean last_page;
	  /**
	   * previous_page and next_page are 0 when missing, so 0 cannot be told apart from no page.
	   */
	  private int previous_page;
	  private int next_page;
	  /**
	   * True when the requested page lies past the last page.
	   */
	  private boolean out_of_bounds;
	  /**
	   * Index of the page's first entry; it is 0 when missing.
	   */
	  private int offset;
	  /**
	   * Counts of posts in total and on the current page; both are 0 when missing.
	   */
	  private int posts_count;
	private int current_page_posts_count;

	  public int getPosts_count() {
		return posts_count;
	}
	public void setPosts_count(int posts_count) {
		this.posts_count = posts_count;
	}
	public int getCurrent_page_posts_count() {
		return current_page_posts_count;
	}
	public void setCurrent_page_posts_count(int current_page_posts_count) {
		this.current_page_posts_count = current_page_posts_count;
	}

	  /**
	   * @return The current_page
	   */
	public int getCurrent_page() {
	    return current_page;
	  }

	  /**
	   * 
	   * @param current_page
	   * The current_page
	   */
	  public void setCurrent_page(int current_page) {
	    this.current_page = current_page;
	  }

	  /**
	   * @return The total_entries
	   */
	  
	  public int getTotal_entries() {
	    return total_entries;
	  }

	  /**
	   * 
	   * @param total_entries
	   * The total_entries
	   */
	  public void setTotal_entries(int total_entries) {
	    this.total_entries = total_entries;
	  }

	  /**
	   * @return The total_pages
	   */
	  
	  public int getTotal_pages() {
	    return total_pages;
	  }

	  /**
	   * 
	   * @param total_pages
	   * The total_pages
	   */
	  public void setTotal_pages(int total_pages) {
	    this.total_pages = total_pages;
	  }

	  /**
	   * @return The first_page
	   */
	  
	  public boolean isFirst_page() {
	    return first_page;
	  }

	  /**
	   * 
	   * @param first_page
	   * The first_page
	   */
	  public void setFirst_page(boolean first_page) {
	    this.first_page = first_page;
	  }

	  /**
	   * @return The last_page
	   */
	  
	  public boolean isLast_page() {
	    return last_page;
	  }

	  /**
	   * 
	   * @param last_page
	   * The last_page
	   */
	  public void setLast_page(boolean last_page) {
	    this.last_page = last_page;
	  }

	  /**
	   * @return The previous_page
	   */
	  
	  public int getPrevious_page() {
	    return previous_page;
	  }

	  /**
	   * 
	   * @param previous_page
	   * The previous_page
	   */
	  public void setPrevious_page(int previous_page) {
	    this.previous_page = previous_page;
	  }

	  /**
	   * @return The next_page
	   */
	  
	  public int getNext_page() {
	    return next_page;
	  }

	  /**
	   * 
	   * @param next_page
	   * The next_page
	   */
	  public void setNext_page(int next_page) {
	    this.next_page = next_page;
	  }

	  /**
	   * @return The out_of_bounds
	   */
	  
	  public boolean isOut_of_bounds() {
	    return out_of_bounds;
	  }

	  /**
	   * 
	   * @param out_of_bounds
	   * The out_of_bounds
	   */
	  public void setOut_of_bounds(boolean out_of_bounds) {
	    this.out_of_bounds = out_of_bounds;
	  }

	  /**
	   * @return The offset
	   */
	  
	  public int getOffset() {
	    return offset;
	  }

	  /**
	   * 
	   * @param offset
	   * The offset
	   */
	  public void setOffset(int offset) {
	    this.offset = offset;
	  }
	}
