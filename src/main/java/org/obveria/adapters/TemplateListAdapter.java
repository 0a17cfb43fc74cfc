/*
 * ArrayAdapter over layer templates whose rows always come from the platform simple_list_item_1
 * layout built in getView, whatever resource the constructor receives.
 */
package org.obveria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.obveria.model.PostFormTemplateModel;

/**
 * The layers of the layer chooser, one row with the name each.
 */
public class TemplateListAdapter extends ArrayAdapter<PostFormTemplateModel> {

	public TemplateListAdapter(Context context, int resource, ArrayList<PostFormTemplateModel> templates) {
		super(context, resource, templates);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}
}
