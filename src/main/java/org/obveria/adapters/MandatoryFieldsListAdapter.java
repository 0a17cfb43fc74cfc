/*
 * Shows a list of field names, one per row, with each name's first letter upper-cased. Rows are
 * inflated once and reuse a ViewHolder kept in the row's tag.
 */
package org.obveria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.obveria.R;

public class MandatoryFieldsListAdapter extends ArrayAdapter<String>{

	private static LayoutInflater mLayoutInflator = null; 
	private ArrayList<String> mMandatoryFields;
	private Context mContext;
	
	public MandatoryFieldsListAdapter(Context context, int textViewResourceId,
			ArrayList<String> mandatoryFields) {
		super(context, textViewResourceId, mandatoryFields);
		this.mContext = context;
		this.mMandatoryFields = mandatoryFields;
		this.mLayoutInflator =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// Reads the size of the list given to the constructor, which is the same list passed to
		// the superclass.
		return mMandatoryFields.size();
	}

	@Override
	public String getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				vi = mLayoutInflator.inflate(R.layout.row_mandatory_fields,
						null);
				holder = new ViewHolder();
				holder.fieldName = (TextView) vi.findViewById(R.id.field_name_tv);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			// For example, "email" becomes "Email"; an empty name makes substring(0, 1) throw, the
			// catch below ignores it, and the row keeps whatever text it had before.
			String fieldName = mMandatoryFields.get(position);
			// Capitalise the first letter of the field name
			String formattedFieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
			holder.fieldName.setText(formattedFieldName);

		} catch (Exception e) {
			
		}
		return vi;
	}
	
	/**
	 * Caches the row's single TextView so that reused rows skip the view lookup.
	 */
	public static class ViewHolder {
		public TextView fieldName;
	}
}
