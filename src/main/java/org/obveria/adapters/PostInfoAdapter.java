/*
 * RecyclerView adapter that inflates row_post_details for each FormData and decides on every bind
 * whether the text view or the image view shows. The list passed in is kept by reference and
 * indexed directly by position.
 */
package org.obveria.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.obveria.R;
import org.obveria.model.FormData;

/**
 * One row per field of a post: the field name over its value ("-" when empty), or the picture of
 * an image field. A null list shows no rows.
 */
public class PostInfoAdapter extends RecyclerView.Adapter<PostInfoAdapter.ViewHolder> {

	private final Context mContext;
	private final ArrayList<FormData> mData;

	public PostInfoAdapter(Context context, ArrayList<FormData> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_post_details, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		FormData field = mData.get(position);
		holder.name.setText(field.getName());
		// A field counts as an image only when its type is "image", ignoring case, and it has a
		// thumbnail path. An image field without a path falls through to the text branches and
		// shows its value or "-".
		boolean image = "image".equalsIgnoreCase(field.getType()) && !TextUtils.isEmpty(field.getSmall_thumbnail());
		// Both visibilities are set on every bind because holders are recycled: a row that last
		// showed an image must hide it again when it now shows text.
		holder.value.setVisibility(image ? View.GONE : View.VISIBLE);
		holder.image.setVisibility(image ? View.VISIBLE : View.GONE);
		if (image) {
			// Same image host as the map panel rows.
			Picasso.with(mContext).load(Uri.parse("http://media.example/" + field.getSmall_thumbnail()))
					.placeholder(R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria).into(holder.image);
		} else if (TextUtils.isEmpty(field.getValue())) {
			holder.value.setText("-");
		} else {
			// Each literal </br> in the value becomes a line break, so "a</br>b" shows on two
			// lines.
			holder.value.setText(field.getValue().replaceAll("<\\/br>", "\n"));
		}
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows, so onBindViewHolder, which reads mData without a null
		// check, is never called for it.
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Looks up the three views once per inflated row, so binding does not search the row again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name, value;
		final ImageView image;

		ViewHolder(View row) {
			super(row);
			name = (TextView) row.findViewById(R.id.post_row_title);
			value = (TextView) row.findViewById(R.id.post_row_desc);
			image = (ImageView) row.findViewById(R.id.post_row_image);
		}
	}
}
