/*
 * Shows a bottom-anchored dialog with a post's label, author and comment count, and a tap on it
 * can open PostInfoActivity. onCreateDialog reads every value from the arguments and sets the
 * count, arrow and clickability by which screen opened it; onStart then stretches the window to
 * full width. A tap forwards the post values to PostInfoActivity for a result, and
 * onActivityResult passes two result codes up to the host activity.
 */
package org.obveria.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.obveria.R;
import org.obveria.activity.PostInfoActivity;
import org.obveria.util.Constant;

public class PostDetailDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * The simple class name serves as the log tag and is also sent to PostInfoActivity as
	 * "screen_name".
	 */
	private static final String TAG = PostDetailDialogFragment.class
			.getSimpleName();
	/**
	 * Used as the request code for PostInfoActivity; onActivityResult checks only the result code,
	 * not this value.
	 */
	private static final int ADDING_CHILD_POST_REQUEST_CODE = 1005;

	private String communityId;
	private String communityType;
	private String label;
	private String createdBy;
	private String commentsCount;
	private String screenName;
	private String postId;
	private String communityName;
	private String fromScreen;
	private String templateId;
	private String latestChildPostId;
	private String flowType;

	private TextView mCommentsTv;
	private String postIcon;

	private RelativeLayout mPostInfoDialog;
	TextView mPostLabel;
	TextView mPostCreatedBy;

	@Override
	public void onStart() {
		super.onStart(); // super.onStart() is where dialog.show() is actually
							// called on the underlying dialog, so we have to do
							// it after this point
		if (getDialog() == null) {
			Log.e("Dialog", "Dialog is null somehow");
		} else {
			// The window layout is set here rather than in onCreateDialog, because the base
			// onStart is what shows the dialog.
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.BOTTOM;
		
			// Full screen width with content height; together with BOTTOM gravity the dialog sits
			// at the bottom edge.
			window.setLayout(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setAttributes(params);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.post_detail_dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// A transparent window background lets the layout's own background show.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// Every value is read as a String; a missing key gives null.
		label = getArguments().getString("post_label");
		createdBy = getArguments().getString("post_created_by");
		commentsCount = getArguments().getString("post_comment_count");
		screenName = getArguments().getString("screen_name");
		fromScreen = getArguments().getString("from_screen");
		postId = getArguments().getString("selected_post_id");
		communityId = getArguments().getString("community_id");
		communityName = getArguments().getString("community_name");
		communityType = getArguments().getString("community_type");
		templateId = getArguments().getString("template_id");
		latestChildPostId = getArguments().getString("latest_child_post_id");
		flowType = getArguments().getString("flow_type");
		postIcon = getArguments().getString("post_icon");
		Log.v(TAG, "screenName " + screenName);
		Log.v(TAG, "postId " + postId);
		Log.v(TAG, "latestChildPostId " + latestChildPostId);

		mPostInfoDialog = (RelativeLayout) dialog
				.findViewById(R.id.post_info_dialog);
		// Setting a listener also makes the view clickable, which is what the branches below rely
		// on when they leave clickability unchanged.
		mPostInfoDialog.setOnClickListener(PostDetailDialogFragment.this);
		mCommentsTv = (TextView) dialog.findViewById(R.id.comments_tv);
		ImageView arrowIv = (ImageView) dialog.findViewById(R.id.arrow_iv);
		mPostLabel = (TextView) dialog.findViewById(R.id.post_label_tv);
		mPostLabel.setText(label);
		mPostCreatedBy = (TextView) dialog.findViewById(R.id.post_created_by_tv);
		mPostCreatedBy.setTextSize(17.0f);

		mPostCreatedBy.setText("Created by : " + createdBy);

		// Checked in order: screen_name "PostListActivity", then from_screen "PostInfoActivity",
		// then screen_name "MapFormFragment", all ignoring case. If none matches, or the count is
		// empty, the count and arrow keep their layout defaults.
		if ((!TextUtils.isEmpty(screenName)
				&& screenName.equalsIgnoreCase("PostListActivity"))) {
			if (!TextUtils.isEmpty(commentsCount)) {
				// A count that is not an integer makes parseInt throw NumberFormatException. "3"
				// shows "3" with the arrow; "0" hides the count.
				int count = Integer.parseInt(commentsCount);
				if (count > 0) {
					mCommentsTv.setVisibility(View.VISIBLE);
					mCommentsTv.setText(commentsCount);
					arrowIv.setVisibility(View.VISIBLE);
				} else {
					mCommentsTv.setVisibility(View.GONE);
				}
				mPostInfoDialog.setClickable(true);
			}
		} else if ((!TextUtils.isEmpty(fromScreen) && fromScreen
				.equalsIgnoreCase("PostInfoActivity"))) {
			if (!TextUtils.isEmpty(commentsCount)) {
				int count = Integer.parseInt(commentsCount);
				if (count > 0) {
					mCommentsTv.setVisibility(View.VISIBLE);
					mCommentsTv.setText(commentsCount);
					arrowIv.setVisibility(View.VISIBLE);
				} else {
					mCommentsTv.setVisibility(View.GONE);
				}
				// Clicks are disabled for this case, so onClick never launches PostInfoActivity
				// from here.
				mPostInfoDialog.setClickable(false);
			}
		} else if (!TextUtils.isEmpty(screenName)
				&& screenName.equalsIgnoreCase("MapFormFragment")) {
			if (!TextUtils.isEmpty(commentsCount)) {
				int count = Integer.parseInt(commentsCount);
				if (count > 0) {
					mCommentsTv.setVisibility(View.VISIBLE);
					mCommentsTv.setText(commentsCount);
					arrowIv.setVisibility(View.VISIBLE);
				} else {
					mCommentsTv.setVisibility(View.GONE);
					// Unlike the other cases, the map case shows the arrow even when there are no
					// comments.
					arrowIv.setVisibility(View.VISIBLE);
				}
				mPostInfoDialog.setClickable(true);
			}
		}

		// Show the popup dialog
		dialog.show();
		return dialog;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_info_dialog:
			// Without a screen_name the post info opens. From ShowPostsOnMapFragment, the first
			// tap removes the listener, so later taps do nothing.
			if (!"ShowPostsOnMapFragment".equalsIgnoreCase(screenName)) {

				Intent postInfo = new Intent(getActivity(),
						PostInfoActivity.class);
				postInfo.putExtra("selected_post_id", postId);
				postInfo.putExtra("post_label", label);
				postInfo.putExtra("post_created_by", createdBy);
				postInfo.putExtra("community_id", communityId);
				postInfo.putExtra("community_name", communityName);
				postInfo.putExtra("community_type", communityType);
				// The target activity receives this class's simple name as "screen_name", not the
				// caller's value.
				postInfo.putExtra("screen_name", TAG);
				postInfo.putExtra("template_id", templateId);
				postInfo.putExtra("latest_child_post_id", latestChildPostId);
				postInfo.putExtra("flow_type", flowType);
				postInfo.putExtra("post_icon", postIcon);
				// Launched from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(postInfo,
						ADDING_CHILD_POST_REQUEST_CODE);
			} else {
				mPostInfoDialog.setOnClickListener(null);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "SHOWPOSTSFRAGMENT = onActivityResult requestCode - "
				+ requestCode + ", resultCode - " + resultCode + ", data - "
				+ data);
		// Only these two result codes are passed to the host activity, without any data Intent;
		// every other result is ignored.
		if (resultCode == Constant.ADDING_CHILD_POST_SUCCESS_RESULT_CODE) {
			getActivity().setResult(Constant.ADDING_CHILD_POST_SUCCESS_RESULT_CODE);
		} else if (resultCode == Constant.ADD_MORE_POST_RESULT_CODE) {
			getActivity().setResult(Constant.ADD_MORE_POST_RESULT_CODE);
		}
	}

}
