package org.obveria.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.LoginDialog;
import org.obveria.fragment.PostCommentFragment;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PostResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SelectedCommunityPostApi;

/**
 * The comments of one post (PostCommentFragment). "post_data" is the post itself from the map
 * screens; from PostInfoActivity it is another model, so the post is loaded by its "post_id".
 * A signed-out user is offered the login dialog, which brings this screen back (singleTop) with no
 * extras: onNewIntent is left as it is, so the first intent and the screen are kept.
 */
public class CommentViewActivity extends BaseActivity implements OnTaskCompleteCallBack {

    private SelectedCommunityPostApi mSelectedCommunityPostApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActionBarTitle(getIntent().getStringExtra("title"));
        // A recreated activity gets its fragment and the login dialog back from the fragment
        // manager, so nothing is added again.
        if (savedInstanceState != null)
            return;

        // This is null or empty when nobody is signed in.
        String token = ObveriaDB.getInstance().getUserDetails().get("token");
        Serializable postData = getIntent().getSerializableExtra("post_data");
        // A missing extra fails this test too, so the post is then fetched by its id.
        if (postData instanceof PostResponseModel) {
            showComments((PostResponseModel) postData);
        } else {
            ProgressBarUtil.showProgressDialog(this);
            // A missing token is sent as "" so the post can still load for a signed-out user.
            mSelectedCommunityPostApi = new SelectedCommunityPostApi(this, getIntent().getStringExtra("post_id"),
                    token == null ? "" : token);
            mSelectedCommunityPostApi.executeRequest(Constant.POST_RESPONSE, this);
        }
        // The dialog opens over the comments or the loading screen; the post loads either way.
        if (TextUtils.isEmpty(token)) {
            LoginDialog overlay = new LoginDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("from_screen", LoginDialog.COMMENT_ACTIVITY);
            overlay.setArguments(bundle);
            overlay.show(getSupportFragmentManager(), "LoginDialog");
        }
    }

    private void showComments(PostResponseModel post) {
        PostCommentFragment fragment = new PostCommentFragment();
        Bundle args = new Bundle();
        args.putString("post_id", getIntent().getStringExtra("post_id"));
        args.putSerializable("post_data", post);
        fragment.setArguments(args);
        // The answer can come after the state is saved, where commit() would throw.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        ProgressBarUtil.dismissProgressDialog();
        // With no post in the answer, the screen stays empty and shows no message.
        if (mSelectedCommunityPostApi.getResponse() != null)
            showComments(mSelectedCommunityPostApi.getResponse());
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        ProgressBarUtil.dismissProgressDialog();
        UtilMethods.displayAlertDialogBox(getString(R.string.app_name), getString(R.string.default_message), Constant.ONE_BUTTON, this, "Ok");
    }
}
