/*
 * Renders each TemplateList entry as a list row with an icon, a name, a description, a post count
 * and a checkbox, and tracks which template ids are checked. getView inflates a row or reuses a
 * recycled one, keeping the row's child views in a ViewHolder stored as the row's tag. Clicking a
 * checkbox adds or removes that row's template id in selectedTemplates, then passes the whole list
 * and the row's icon URL to the DataTransferInterface callback. The selection is held in the
 * adapter rather than in the row views, so every bind restores a recycled row's checked state from
 * it.
 */
package org.obveria.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allevio.android.util.Log;

import java.util.ArrayList;

import org.obveria.R;
import org.obveria.model.TemplateList;

public class GetAllTemplateAdapter extends ArrayAdapter<TemplateList>{

	private static LayoutInflater mLayoutInflator; 
	private ArrayList<TemplateList> mTemplateList;
	private Context mContext;
	private static final String TAG = GetAllTemplateAdapter.class.getSimpleName();
	private DataTransferInterface mDataTransferInterface;
	/**
	 * Ids of checked templates, in the order they were checked; the same list object is handed to
	 * setValues on every click.
	 */
	private ArrayList<String> selectedTemplates = new ArrayList<String>();
	/**
	 * Callback that receives the current selection and the icon URL of the row that was just
	 * clicked.
	 */
	public interface DataTransferInterface {
		void setValues(ArrayList<String> temList, String templateIcon);
	}
	public GetAllTemplateAdapter(Context context, int textViewResourceId,
			ArrayList<TemplateList> templateList,
			DataTransferInterface dataTransferInterface) {
		super(context, textViewResourceId, templateList);
		this.mContext = context;
		this.mTemplateList = templateList;
		this.mDataTransferInterface = dataTransferInterface;
		this.mLayoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public TemplateList getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Built from the item's icon path; used both to load the image and as the callback's icon
		// argument.
		final String iconUrl = "http://server.example/" + mTemplateList.get(position).getIcon();
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				vi = mLayoutInflator.inflate(R.layout.row_all_template_list,
						null);
				holder = new ViewHolder();
				holder.icon = (ImageView) vi.findViewById(R.id.template_img);
				holder.templateName = (TextView) vi
						.findViewById(R.id.template_name_tv);
				holder.templateDesc = (TextView) vi
						.findViewById(R.id.template_desc_tv);
				holder.templatePostCount = (TextView) vi
						.findViewById(R.id.template_post_count_tv);
				holder.templatePostCountImg = (ImageView) vi
						.findViewById(R.id.post_img);
				holder.checkBox = (CheckBox)vi.findViewById(R.id.template_check);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			final ViewHolder holder1 = holder;
			// A recycled row may still show the previous item's check state, so the state is
			// recomputed from selectedTemplates on each bind.
			holder.checkBox.setChecked(selectedTemplates.contains(mTemplateList.get(position).getId()));
			// Replaced on every bind so that a click acts on this position rather than on the item
			// the row held before; onClick reads isChecked after the toggle, so checked means add
			// and unchecked means remove.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String templateId = mTemplateList.get(position).getId();
					Log.v(TAG, "templateId "+ templateId);
					if(holder1.checkBox.isChecked()) {
						selectedTemplates.add(templateId);
					} else {
						selectedTemplates.remove(templateId);
					}
					mDataTransferInterface.setValues(selectedTemplates, iconUrl);
				}
			});
			// Shows the launcher icon while the image loads and again if the load fails.
			Picasso.with(mContext).load(iconUrl)
			.placeholder(R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria).into(holder.icon);
					

			String templateNameValue = mTemplateList.get(position).getName();
			String templateDescValue = mTemplateList.get(position)
					.getDescription();
			int templatePostCount = mTemplateList.get(position).getPost_count();
			Log.i(TAG, "templatePostCount " + templatePostCount);
			// The count and its image show only for one or more posts; zero hides both with GONE,
			// so they take no space.
			if (templatePostCount >= 1) {
				holder.templatePostCount.setVisibility(View.VISIBLE);
				holder.templatePostCountImg.setVisibility(View.VISIBLE);
			} else {
				holder.templatePostCount.setVisibility(View.GONE);
				holder.templatePostCountImg.setVisibility(View.GONE);
			}

			holder.templateName.setText(templateNameValue);
			holder.templateDesc.setText(templateDescValue);
			holder.templatePostCount.setText(String.valueOf(templatePostCount));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Row tint alternates by position: for example, position 0 gets template_row_color and
		// position 1 is white.
		if (position % 2 == 1) {
			vi.setBackgroundColor(Color.WHITE);
		} else {
			vi.setBackgroundColor(mContext.getResources().getColor(
					R.color.template_row_color));
		}

		return vi;
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {

		public ImageView icon, templatePostCountImg;
		public TextView templateName, templateDesc, templatePostCount;
		public CheckBox checkBox;
	}
	
}
