package org.obveria.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.obveria.model.PostFormTemplateModel;

public class TemplateListAdapter extends ArrayAdapter<PostFormTemplateModel> {

	public TemplateListAdapter(Context context, int resource, ArrayList<PostFormTemplateModel> templates) {
		super(context, resource, templates);
	}
}
