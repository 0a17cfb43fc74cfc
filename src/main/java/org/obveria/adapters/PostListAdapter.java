/*
 * Shows posts as expandable groups whose children are that post's child posts. Each group row
 * shows the label, creator, template, an icon and one badge, which gives either the child count or
 * the comment count. Each child row shows its creator, a creation time converted from UTC to the
 * device zone, a comment badge and an alternating background. Child clicks go to the
 * ChildItemClickListener with the positions and view. The adapter reads the list it was given
 * directly, so each bind reflects the caller's current entries.
 */
package org.obveria.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.obveria.R;
import org.obveria.interfaces.ChildItemClickListener;
import org.obveria.model.ChildPost;
import org.obveria.model.PostListResponse;

public class PostListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<PostListResponse> mPostList;
    private ChildItemClickListener mChildItemClickListener;

    /**
     * Keeps a reference to the caller's list rather than copying it.
     */
    public PostListAdapter(Context context, ArrayList<PostListResponse> postList,
            ChildItemClickListener childItemClickListener) {
        this.mContext = context;
        this.mPostList = postList;
        this.mChildItemClickListener = childItemClickListener;
    }

    @Override
    public int getGroupCount() {
        return mPostList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's child count is the size of its children list.
        return mPostList.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPostList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child position itself rather than the ChildPost.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and not stable across changes to the list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Binds a post group row, reusing convertView when one is offered.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_post_list_group, null);
        }
        String title = mPostList.get(groupPosition).getLabel();
        String createdBy = mPostList.get(groupPosition).getCreated_by();
        String postTemplate = mPostList.get(groupPosition).getTemplate();
        int noOfChild = mPostList.get(groupPosition).getChildren().size();
        String commentsCount = mPostList.get(groupPosition).getComments_count();
        // A null or empty count stays 0. A non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        int noOfComments = 0;
        if (!TextUtils.isEmpty(commentsCount))
            noOfComments = Integer.parseInt(commentsCount);
        TextView postTitle = (TextView) convertView.findViewById(R.id.post_title);
        TextView postCreatedBy = (TextView) convertView.findViewById(R.id.post_created_by);
        TextView postLayer = (TextView) convertView.findViewById(R.id.post_layer);
        TextView count = (TextView) convertView.findViewById(R.id.count_tv);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.post_or_comment_img);
        ImageView postIcon = (ImageView) convertView.findViewById(R.id.post_img);
        // The icon name is appended to a fixed base address. The launcher drawable is shown while
        // loading and on error.
        Picasso.with(mContext)
                .load(Uri.parse("http://images.example/" + mPostList.get(groupPosition).getIcon()))
                .placeholder(R.drawable.ic_launcher_obveria)
                .error(R.drawable.ic_launcher_obveria)
                .into(postIcon);
        // Children take priority over comments. For example, 2 children and 5 comments show the
        // post icon with 2. No children and 5 comments show the comment icon with 5. Neither hides
        // both views with GONE, so they take no space.
        if (noOfChild >= 1 && noOfComments >= 1) {
            imageView.setVisibility(View.VISIBLE);
            count.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_post);
            count.setText("" + noOfChild);
        } else if (noOfComments >= 1) {
            imageView.setVisibility(View.VISIBLE);
            count.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_comment_icon);
            count.setText(commentsCount);
        } else if (noOfChild >= 1) {
            imageView.setVisibility(View.VISIBLE);
            count.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_post);
            count.setText("" + noOfChild);
        } else {
            imageView.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
        }

        postTitle.setText(title);
        postCreatedBy.setText("Created by : " + createdBy);

        postLayer.setText("Layer : " + postTemplate);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
            View convertView, final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_post_list_child_item, null);
        }
        // The inner listener needs a final copy of the view. The listener is set again on each
        // bind, so a reused row reports its current group and child positions.
        final View finalConvertView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildItemClickListener.onChildClick(groupPosition, childPosition, isLastChild, finalConvertView,
                        parent);
            }
        });
        ArrayList<ChildPost> childPosts = mPostList.get(groupPosition).getChildren();
        String createdBy = childPosts.get(childPosition).getCreated_by();
        String createdOn = childPosts.get(childPosition).getCreated_on();
        String commentsCount = childPosts.get(childPosition).getComments_count();
        int count = 0;
        if (!TextUtils.isEmpty(commentsCount))
            count = Integer.parseInt(commentsCount);
        TextView childPostCreatedBy = (TextView) convertView.findViewById(R.id.created_by_tt);
        TextView childPostCreatedOn = (TextView) convertView.findViewById(R.id.created_date_tt);
        ImageView childPostCommentsImg = (ImageView) convertView.findViewById(R.id.comment_img);
        TextView childPostCommentsCount = (TextView) convertView.findViewById(R.id.count_tv);

        try {
            // Parses a UTC timestamp with milliseconds and a literal Z. It then formats the time
            // as day, short month, year and 12-hour time with AM/PM in the device's default zone.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(createdOn);

            DateFormat localFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
            localFormat.setTimeZone(TimeZone.getDefault());
            childPostCreatedOn.setText(localFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        childPostCreatedBy.setText("Created by : " + createdBy);
        // The comment badge appears only for one or more comments. Otherwise both views are GONE.
        if (count >= 1) {
            childPostCommentsImg.setVisibility(View.VISIBLE);
            childPostCommentsCount.setVisibility(View.VISIBLE);
            childPostCommentsImg.setImageResource(R.drawable.ic_comment_icon);
            childPostCommentsCount.setText(commentsCount);
        } else {
            childPostCommentsImg.setVisibility(View.GONE);
            childPostCommentsCount.setVisibility(View.GONE);
        }

        // Odd positions are white and even ones, including the first at 0, use template_row_color.
        // So positions 0 and 2 are tinted, while 1 and 3 are white.
        if (childPosition % 2 == 1) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.template_row_color));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

}
