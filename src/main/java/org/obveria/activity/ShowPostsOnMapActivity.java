/*
 * Replaces the base screen's loadPost with a fetch of the post by its id while a progress dialog
 * shows. On success, the post is stored in UtilMethods.mPostResponseModel and its shape is chosen
 * from its point list. The base class's showPost then adds the map fragment with the extras built
 * from it. On failure, an alert shows instead of the map.
 */
package org.obveria.activity;

import com.google.android.gms.maps.model.LatLng;

import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PostResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SelectedCommunityPostApi;

/**
 * The post of PostInfoActivity on a map. MapPostFragment draws the post held in
 * UtilMethods.mPostResponseModel, so the post ("post_id") is fetched first, as SearchPostFragment
 * does before it opens MapPostActivity.
 */
public class ShowPostsOnMapActivity extends MapPostActivity implements OnTaskCompleteCallBack {

    private SelectedCommunityPostApi mSelectedCommunityPostApi;

    @Override
    protected void loadPost() {
        String token = ObveriaDB.getInstance().getUserDetails().get("token");
        ProgressBarUtil.showProgressDialog(this);
        // A missing token is sent as an empty string.
        mSelectedCommunityPostApi = new SelectedCommunityPostApi(this, getIntent().getStringExtra("post_id"), token != null ? token : "");
        mSelectedCommunityPostApi.executeRequest(Constant.POST_RESPONSE, this);
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        final PostResponseModel postResponseModel = mSelectedCommunityPostApi.getResponse();
        // The fragment work is posted to the UI thread rather than run on the callback's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before showPost, so MapPostFragment finds this post in the shared field.
                UtilMethods.mPostResponseModel = postResponseModel;
                // Any points mean a line or polygon, and its points are passed on; none means a
                // single point built from lat and lon. Example: three points give isPolyline true
                // and a null point.
                boolean isPolyline = postResponseModel.getLatlngs().size() > 0;
                showPost(getDataToStart(getIntent().getStringExtra("post_id"), getIntent().getStringExtra("community_name"),
                        getIntent().getStringExtra("community_id"), getIntent().getStringExtra("post_label"), isPolyline,
                        postResponseModel.getLatlngs(), isPolyline ? null : new LatLng(postResponseModel.getLat(), postResponseModel.getLon())));
            }
        });
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();
                UtilMethods.displayAlertDialogBox(getString(R.string.app_name), getString(R.string.default_message), Constant.ONE_BUTTON, ShowPostsOnMapActivity.this, "Ok");
            }
        });
    }
}
