package org.obveria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.obveria.model.FormData;

public class PostInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context mContext;
	private final ArrayList<FormData> mData;

	public PostInfoAdapter(Context context, ArrayList<FormData> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}
}
