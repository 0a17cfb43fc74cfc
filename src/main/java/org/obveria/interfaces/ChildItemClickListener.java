package org.obveria.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Callback method to be invoked when a Child item in Navigation drawer is clicked
 *
 */
public interface ChildItemClickListener {
    /**
     *
     * @param groupPosition the group position of clicked child item
     * @param childPosition the child position of clicked child item
     * @param isClickable   boolean value to check whether the item is clickable or not
     * @param view the view of child item
     * @param parent the parent view group
     */
    public void onChildClick(int groupPosition,int childPosition,boolean isClickable,View view,ViewGroup parent);
	
}
