package org.obveria.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Callback method to be invoked when a Group item in Navigation drawer is clicked
 *
 */
public interface GroupItemClickListener {
    /**
     *
     * @param groupPosition the group position of clicked group item
     * @param groupExpandable   boolean value to check whether the group is expandable or not
     * @param view the view of group item
     * @param parent the parent view group
     */
	public void onGroupClick(int groupPosition,boolean groupExpandable,View view,ViewGroup parent);
}
