/*
 * Shows a community's templates from the intent's Bundle above an expandable list of their posts.
 * Each change of ticked templates clears the posts and asks for page 1, and the scroll listener
 * asks for the next page when the list's end comes into view. mPostListApi is non-null only while
 * a request runs, so it also works as a busy flag. Each reply appends its posts and updates the
 * page counters, and an error stops paging.
 */
package org.obveria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;

import org.obveria.R;
import org.obveria.adapters.GetAllTemplateAdapter;
import org.obveria.adapters.PostListAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.ChildItemClickListener;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PostListForSelectedTemplatesResponse;
import org.obveria.model.PostListResponse;
import org.obveria.model.TemplateList;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.PostListForSelectedTemplatesApi;

/**
 * The layers (templates) of one community, from the Bundle "all_templates". Ticking layers lists
 * their posts, a page at a time as the list scrolls to its end; a post or child post opens
 * PostInfoActivity.
 */
public class ShowAllTemplateActivity extends BaseActivity implements GetAllTemplateAdapter.DataTransferInterface,
        OnTaskCompleteCallBack, ChildItemClickListener {

    /**
     * Read from the Bundle once and passed on to every PostInfoActivity this screen opens.
     */
    private String mCommunityId, mCommunityName, mCommunityType;
    private ArrayList<String> mSelectedTemplates = new ArrayList<>();
    /**
     * Shared with PostListAdapter, so it is cleared and filled in place rather than replaced.
     */
    private ArrayList<PostListResponse> mPosts = new ArrayList<>();
    private PostListAdapter mPostListAdapter;
    private PostListForSelectedTemplatesApi mPostListApi;
    /**
     * Both stay 0 until a page arrives; paging goes on while mCurrentPage < mTotalPages. Example:
     * after page 2 of 5, reaching the end loads page 3.
     */
    private int mCurrentPage, mTotalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_template);

        Bundle bundle = getIntent().getBundleExtra(Constant.ALL_TEMPLATES);
        // Unchecked cast: the Bundle must hold an ArrayList of TemplateList under this key.
        ArrayList<TemplateList> templates = (ArrayList<TemplateList>) bundle.getSerializable(Constant.TEMPLATE_LIST);
        mCommunityId = bundle.getString("community_id");
        mCommunityName = bundle.getString("community_name");
        mCommunityType = bundle.getString("community_type");
        setActionBarTitle(mCommunityName);

        ((ListView) findViewById(R.id.template_lv)).setAdapter(new GetAllTemplateAdapter(this, 0, templates, this));

        ExpandableListView postList = (ExpandableListView) findViewById(R.id.post_list);
        mPostListAdapter = new PostListAdapter(this, mPosts, this);
        postList.setAdapter(mPostListAdapter);
        // A post opens its info; a post with child posts also expands to list them.
        postList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                openPostInfo(mPosts.get(groupPosition), null);
                // Returning false lets the list still expand or collapse the group after the info
                // screen starts.
                return false;
            }
        });
        postList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This runs on every scroll callback, including the layout pass right after a page
                // shows, and the null check stops a second request while one is pending. Example:
                // with 10 rows and 3 visible from row 7, 7 + 3 >= 10, so the next page loads.
                if (mPostListApi == null && mCurrentPage < mTotalPages && firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadPosts(mCurrentPage + 1);
            }
        });
    }

    @Override
    public void setValues(ArrayList<String> temList, String templateIcon) {
        // Copied, so later changes to the passed list do not alter the templates used in requests.
        mSelectedTemplates = new ArrayList<>(temList);
        mPosts.clear();
        // Resetting both counters stops paging until page 1 answers.
        mCurrentPage = mTotalPages = 0;
        mPostListAdapter.notifyDataSetChanged();
        // With nothing ticked, no request is made and the list stays empty.
        if (!mSelectedTemplates.isEmpty())
            loadPosts(1);
        else
            mPostListApi = null;
    }

    private void loadPosts(int page) {
        ProgressBarUtil.showProgressDialog(this);
        // The page travels as a query suffix, such as "?page=3".
        mPostListApi = new PostListForSelectedTemplatesApi(this, mCommunityId, mSelectedTemplates,
                ObveriaDB.getInstance().getUserDetails().get("token"), "?page=" + page);
        mPostListApi.executeRequest(Constant.POST_OF_SELECTED_TEMPLATE, this);
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        ProgressBarUtil.dismissProgressDialog();
        // Cleared first, so the scroll listener may ask for more once the counters below are set.
        mPostListApi = null;
        PostListForSelectedTemplatesResponse response = ((PostListForSelectedTemplatesApi) responseObject).getResponse();
        // The server's page numbers replace the local ones, so the next request asks for
        // current_page + 1.
        mCurrentPage = response.getMeta_data().getCurrent_page();
        mTotalPages = response.getMeta_data().getTotal_pages();
        mPosts.addAll(response.getPosts());
        mPostListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        ProgressBarUtil.dismissProgressDialog();
        mPostListApi = null;
        // Zero total pages stops scroll paging until a new selection asks for page 1.
        mTotalPages = 0;
        UtilMethods.displayAlertDialogBox(getString(R.string.app_name), getString(R.string.default_message), Constant.ONE_BUTTON, this, "Ok");
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition, boolean isClickable, View view, ViewGroup parent) {
        PostListResponse post = mPosts.get(groupPosition);
        // A child row opens the same info screen with the parent post's details plus the child's
        // id.
        openPostInfo(post, post.getChildren().get(childPosition).getId());
    }

    /**
     * childPostId is null when a post row is tapped.
     */
    private void openPostInfo(PostListResponse post, String childPostId) {
        Intent intent = new Intent(this, PostInfoActivity.class);
        intent.putExtra("parent_post_id", post.getId());
        intent.putExtra("child_post_id", childPostId);
        intent.putExtra("template_id", post.getTemplate_id());
        intent.putExtra("community_id", mCommunityId);
        intent.putExtra("community_name", mCommunityName);
        intent.putExtra("community_type", mCommunityType);
        intent.putExtra("post_label", post.getLabel());
        intent.putExtra("post_created_by", post.getCreated_by());
        intent.putExtra("post_icon", post.getIcon());
        startActivity(intent);
    }
}
