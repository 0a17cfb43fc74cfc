/*
 * Loads one post's form over the network and lists its fields in a vertical RecyclerView, then
 * routes the user onward: to the map, to the comments screen, or, after a second template request,
 * to DynamicFormActivity for a child post. onCreate reads the intent extras, wires the views and
 * starts the form request. Both request kinds come back to onTaskCompleted, which switches on the
 * request id and does its UI work on the main thread. The fields formResponse, postId and flowType
 * are filled by onCreate and the first response and then read by later clicks, so the map, comment
 * and add-child actions pass on whatever the last form response held.
 */
package org.obveria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.obveria.R;
import org.obveria.adapters.PostInfoAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.FormData;
import org.obveria.model.FormForSelectedTemplateResponse;
import org.obveria.model.FormOfSelectedChildPostTemplateIdResponse;
import org.obveria.model.PolylinePoint;
import org.obveria.model.PostFormTemplateModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.FormForSelectedTemplateApi;
import org.obveria.webservices.FormOfSelectedChildPostTemplateId;

/**
 * Shows the form fields of a post or child post, its comment count, and an add-child-post button
 * when the server allows editing. Request id FORM_FOR_POST_TEMPLATEID loads the post form and
 * FORM_FOR_SELECTED_TEMPLATE loads the template for a new child post.
 */
public class PostInfoActivity extends BaseActivity implements OnTaskCompleteCallBack, View.OnClickListener {

    /**
     * Also sent as the "screen_name" extra, so the next screens can tell that this activity opened
     * them.
     */
    private static final String TAG = PostInfoActivity.class.getSimpleName();
    /**
     * Field list from the last form response; it stays null until a response arrives, and it is
     * handed to the adapter as it is.
     */
    private ArrayList<FormData> mPostFormData;
    private RecyclerView mRecyclerView;
    private String mCommunityName, mTokenValue;
    /**
     * onTaskCompleted reads the response from this field, not from its responseObject argument.
     * When two form requests run at once, both completions read whichever request object was
     * created last.
     */
    private FormOfSelectedChildPostTemplateId formsApi;
    private FormOfSelectedChildPostTemplateIdResponse formResponse;
    private LinearLayout mContainerView;
    private Handler handler;
    private ImageView mAddChildPostBtn;
    /**
     * Request codes for startActivityForResult. The value 1006 is also compared against the result
     * code in onActivityResult.
     */
    private static final int ADDING_CHILD_POST_REQUEST_CODE = 1005;
    private static final int ADDING_COMMENTS_REQUEST_CODE = 1006;
    /**
     * templateId comes from the intent and is the template looked up when a child post is added.
     * parentPostId is the parent sent on unless the dialog flow overrides it.
     */
    private String templateId, mCommunityId, parentPostId, mPostLabel, mPostCreatedBy;
    private FormForSelectedTemplateApi selectedTemplateFormApi;
    private FormForSelectedTemplateResponse selectedTemplateFormResponse;
    private String mCommunityType;
    /**
     * Stays false until a form response sets it, so a screen without a response never shows the
     * add-child button as editable.
     */
    private boolean mCanEdit;
    private RelativeLayout mCommentsView;
    private TextView mCommentsTv;
    private ImageView mCommentsImg;
    private TextView mCommentsCount;
    /**
     * Server's comment count at load time; onBackPressed compares it with the count the comment
     * screen returns.
     */
    private int commentsCount;
    private String postId;
    /**
     * Set only in the post-detail-dialog flow. When present, the form of this child is loaded
     * instead of the selected post's form.
     */
    private String latestChildPostId;
    private String childPostId;
    /**
     * Null unless opened from the post detail dialog; forwarded unchanged to DynamicFormActivity.
     */
    private String flowType;
    private String screenName;
    private String postIcon;
    private ArrayList<LatLng> mPolyLinePoints = new ArrayList<>();
    /**
     * Rebuilt from the form response each time a template response arrives, then sent as the
     * "polyline_points" parcelable list.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();


    /**
     * Request code for the storage permission prompt; both read and write are asked for in one
     * prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * <p/>
     * If the app does not has permission then the user will be prompted to grant permissions
     */

    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked. If it is granted, no prompt is shown, even for
        // read.
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The prompt is asynchronous. onCreate goes on and loads the form whether or not the
            // user grants it.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up below, or findViewById returns null and the
        // listener calls fail.
        setContentView(R.layout.activity_post_info);


        // Requesting storage permission at runtime.
        verifyStoragePermissions(this);

        // Initialize variable here
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        // A child post id, when present, wins over the parent id for choosing which form to load.
        childPostId = getIntent().getStringExtra("child_post_id");
        Log.v(TAG, "childPostId " + childPostId);
        parentPostId = getIntent().getStringExtra("parent_post_id");
        Log.v(TAG, "parentPostId " + parentPostId);

        templateId = getIntent().getStringExtra("template_id");
        Log.v(TAG, "templateId  " + templateId);
        mCommunityId = getIntent().getStringExtra("community_id");
        mCommunityName = getIntent().getStringExtra("community_name");
        mCommunityType = getIntent().getStringExtra("community_type");
        mPostLabel = getIntent().getStringExtra("post_label");
        mPostCreatedBy = getIntent().getStringExtra("post_created_by");
        screenName = getIntent().getStringExtra("screen_name");
        postIcon = getIntent().getStringExtra("post_icon");

        // Titled with the community name extra, which may be null if the caller did not send it.
        setActionBarTitle(mCommunityName);

        mAddChildPostBtn = (ImageView) findViewById(R.id.add_child_post_btn);
        mAddChildPostBtn.setOnClickListener(this);
        mCommentsView = (RelativeLayout) findViewById(R.id.comments_btn_layout);
        mCommentsTv = (TextView) findViewById(R.id.comments_view);
        mCommentsView.setOnClickListener(this);
        mCommentsImg = (ImageView) findViewById(R.id.comment_img);
        mCommentsCount = (TextView) findViewById(R.id.count_tv);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (RecyclerView) findViewById(R.id.post_info_recyclerView);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The list's size can change as the field content changes, so it is not declared fixed.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setVisibility(View.VISIBLE);


        // TextUtils.isEmpty treats null and "" alike. For example, a missing child_post_id loads
        // the parent's form and makes postId the parent id.
        if (!TextUtils.isEmpty(childPostId)) {
            getFormForChildPostTemplateId(childPostId, mTokenValue);
            postId = childPostId;
        } else {
            getFormForChildPostTemplateId(parentPostId, mTokenValue);
            postId = parentPostId;
        }
        // When opened from the post detail dialog, this replaces postId and issues a second form
        // request. Two requests with id FORM_FOR_POST_TEMPLATEID can then both complete, and the
        // later one decides what the screen shows.
        if (!TextUtils.isEmpty(screenName) && screenName.equalsIgnoreCase("PostDetailDialogFragment")) {
            postId = getIntent().getStringExtra("selected_post_id");
            latestChildPostId = getIntent().getStringExtra("latest_child_post_id");
            flowType = getIntent().getStringExtra("flow_type");
            Log.v(TAG, "postId " + postId);
            Log.v(TAG, "latestChildPostId " + latestChildPostId);
            Log.v(TAG, "flowType " + flowType);
            // For example, with selected_post_id and latest_child_post_id both set, the latest
            // child's form is loaded, while postId stays the selected post. That selected post is
            // then used for comments and as parent_post_id.
            if ((!TextUtils.isEmpty(postId)) && (!TextUtils.isEmpty(latestChildPostId))) {
                getFormForChildPostTemplateId(latestChildPostId, mTokenValue);
            } else {
                getFormForChildPostTemplateId(postId, mTokenValue);
            }
        }
    }


    /**
     * An empty token is sent as "" so the request can still go out without a login.
     */
    private void getFormForChildPostTemplateId(String postId, String tokenValue) {
        // Shown before the online check. On the offline path it is dismissed inside
        // showAlertDialog.
        ProgressBarUtil.showProgressDialog(this);
        if (UtilMethods.isOnline()) {
            if (!TextUtils.isEmpty(tokenValue)) {
                formsApi = new FormOfSelectedChildPostTemplateId(this, postId, tokenValue);
                // The progress dialog shown above is dismissed in onTaskCompleted, or in
                // showAlertDialog on failure.
                formsApi.executeRequest(Constant.FORM_FOR_POST_TEMPLATEID, this);
            } else {
                // The request still goes out, with "" as the token for users who are not logged
                // in.
                formsApi = new FormOfSelectedChildPostTemplateId(this, postId, "");
                formsApi.executeRequest(Constant.FORM_FOR_POST_TEMPLATEID, this);
            }
        } else {
            // Offline: the alert's OK button finishes the activity, so nothing is shown without a
            // network.
            showAlertDialog(getResources().getString(R.string.no_network_message));
        }
    }

    @Override
    public void onTaskCompleted(final APIBaseClass responseObject, final int requestId) {
        // The callback may arrive off the main thread, so every view change below is posted
        // through runOnUiThread.
        ProgressBarUtil.dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new Handler();
                switch (requestId) {
                    // Response of FormOfSelectedChildPostTemplateId
                    case Constant.FORM_FOR_POST_TEMPLATEID:
                        formResponse = formsApi.getResponse();
                        // A null response keeps the previous mCanEdit, commentsCount and field
                        // list, and the adapter is rebuilt from them.
                        if (formResponse != null) {
                            mPostFormData = formResponse.getData();
                            mCanEdit = formResponse.isCan_edit();
                            commentsCount = formResponse.getComments_count();
                        }
                        if (mCanEdit) {
                            mAddChildPostBtn.setVisibility(View.VISIBLE);
                        } else {
                            mAddChildPostBtn.setVisibility(View.GONE);
                        }
                        // The badge shows only for one or more comments. For example, 0 hides both
                        // the icon and the number, and 5 shows the icon with "5".
                        if (commentsCount >= 1) {
                            mCommentsImg.setVisibility(View.VISIBLE);
                            mCommentsImg.setImageResource(R.drawable.ic_comment_icon);
                            mCommentsCount.setVisibility(View.VISIBLE);
                            mCommentsCount.setText(String.valueOf(commentsCount));
                        } else {
                            mCommentsImg.setVisibility(View.GONE);
                            mCommentsCount.setVisibility(View.GONE);
                        }

                        // A new adapter for each response replaces the whole list instead of
                        // updating it.
                        PostInfoAdapter postInfoAdapter = new PostInfoAdapter(PostInfoActivity.this, mPostFormData);
                        mRecyclerView.setAdapter(postInfoAdapter);

                        break;

                    // Response of FormForSelectedTemplateApi
                    case Constant.FORM_FOR_SELECTED_TEMPLATE:
                        selectedTemplateFormResponse = selectedTemplateFormApi.getResponse();
                        // Only the first template in this list is forwarded, as the prefill data.
                        ArrayList<PostFormTemplateModel> templatesResponses = selectedTemplateFormResponse.getTemplates();

                        //here pass data of child posts of selected marker to next Activities
                        Intent addChildPostIntent = new Intent(PostInfoActivity.this, DynamicFormActivity.class);
                        // This loop needs the FORM_FOR_POST_TEMPLATEID response to have arrived first.
                        latLngs.clear();
                        // PolylinePoint lat/lon pairs are turned into LatLng objects so they can
                        // travel as a parcelable list extra.
                        for (PolylinePoint point : formResponse.getLatlngs()) {
                            LatLng latlng = new LatLng(point.getLat(), point.getLon());
                            latLngs.add(latlng);
                        }
                        // In the dialog flow the selected post becomes the parent of the new
                        // child; otherwise the parent id from the intent is used.
                        if (!TextUtils.isEmpty(screenName) && screenName.equalsIgnoreCase("PostDetailDialogFragment")) {
                            addChildPostIntent.putExtra("parent_post_id", postId);
                        } else {
                            addChildPostIntent.putExtra("parent_post_id", parentPostId);
                        }
                        addChildPostIntent.putExtra("prefill_template_data", templatesResponses.get(0));
                        addChildPostIntent.putExtra("post_info_data", formResponse);
                        addChildPostIntent.putExtra("adding_child_post", true);
                        addChildPostIntent.putExtra("screen_name", TAG);
                        addChildPostIntent.putExtra("flow_type", flowType);
                        addChildPostIntent.putParcelableArrayListExtra("polyline_points", latLngs);

                        // The child screen's result comes back to onActivityResult under request
                        // code 1005.
                        startActivityForResult(addChildPostIntent, ADDING_CHILD_POST_REQUEST_CODE);
                        break;
                }
            }
        });
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        // Every error code gets the same generic message, and pressing OK closes this screen.
        showAlertDialog(UtilMethods.getStringResource(R.string.default_message));
    }

    /**
     * OVERRIDE METHOD TO SHOW  menu on ActionBar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Of this menu, only map_button is handled here; other items go to the base class.
        getMenuInflater().inflate(R.menu.post_info_menu, menu);
        return true;
    }

    /**
     * This Override method is called on SELECTION of menu on
     * ActionBar.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        boolean result;
        switch (id) {
            // Intent to ShowPostsOnMapActivity Activity.
            case R.id.map_button:
                result = true;
                Intent intent = new Intent(this, ShowPostsOnMapActivity.class);
                intent.putExtra("community_name", mCommunityName);
                intent.putExtra("community_id", mCommunityId);
                intent.putExtra("community_type", mCommunityType);
                intent.putExtra("screen_name", TAG);
                // formResponse is null if the map is opened before the first form response has
                // arrived.
                intent.putExtra("post_data", formResponse);
                intent.putExtra("post_id", postId);
                intent.putExtra("post_label", mPostLabel);
                intent.putExtra("post_created_by", mPostCreatedBy);
                intent.putExtra("post_icon", postIcon);


                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Intent to other activities.
            case R.id.comments_btn_layout:
                Intent intent = new Intent(this, CommentViewActivity.class);
                intent.putExtra("post_id", postId);
                intent.putExtra("community_id", mCommunityId);
                intent.putExtra("community_type", mCommunityType);
                intent.putExtra("community_name", mCommunityName);
                // The title comes from the "postValue" preference, or "" when that key is unset.
                intent.putExtra("title", SharedPreferencesUtil.getInstance().getStringValue("postValue", ""));
                intent.putExtra("post_data", formResponse);
                startActivityForResult(intent, ADDING_COMMENTS_REQUEST_CODE);
                break;

            case R.id.add_child_post_btn:

                // The child-post screen opens only after the template request completes, in
                // onTaskCompleted.
                downloadFormForTemplate();

                break;
            default:
                break;
        }
    }

    private void downloadFormForTemplate() {
        // Dismissed in onTaskCompleted on success, or in showAlertDialog when offline or on error.
        ProgressBarUtil.showProgressDialog(PostInfoActivity.this);
        if (UtilMethods.isOnline()) {
            // The template is looked up by the template id from the intent. The response arrives
            // as request FORM_FOR_SELECTED_TEMPLATE.
            selectedTemplateFormApi = new FormForSelectedTemplateApi(this, mCommunityId, templateId);
            selectedTemplateFormApi.executeRequest(Constant.FORM_FOR_SELECTED_TEMPLATE, this);
        } else {
            showAlertDialog(getResources().getString(R.string.no_network_message));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "POSTINFO = onActivityResult requestCode - " + requestCode + ", resultCode - " + resultCode + ", data - " + data);
        // Both success codes are passed up to this activity's caller unchanged, and this screen
        // closes, so the caller gets the outcome of the child-post screen directly.
        if (resultCode == Constant.ADDING_CHILD_POST_SUCCESS_RESULT_CODE) {
            setResult(Constant.ADDING_CHILD_POST_SUCCESS_RESULT_CODE);
            finish();
        } else if (resultCode == Constant.ADD_MORE_POST_RESULT_CODE) {
            setResult(Constant.ADD_MORE_POST_RESULT_CODE);
            finish();
        } else if (resultCode == ADDING_COMMENTS_REQUEST_CODE) {
            // The comment screen returns its count in "comment_count", with 0 as the default when
            // the extra is absent. The badge is shown even when that count is 0.
            newCommentsCount = data.getIntExtra("comment_count", 0);
            mCommentsCount.setText(String.valueOf(newCommentsCount));
            mCommentsImg.setVisibility(View.VISIBLE);
            mCommentsCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stays 0 until the comment screen returns a count, so onBackPressed stores false if no count
     * came back.
     */
    private int newCommentsCount;

    @Override
    public void onBackPressed() {

        // For example, a server count of 3 and a returned count of 4 store true, while a returned
        // count of 3 stores false. The flag is written on every back press.
        if (newCommentsCount > commentsCount) {
            SharedPreferencesUtil.getInstance().setBooleanValue("is_comment_added", true);
        } else {
            SharedPreferencesUtil.getInstance().setBooleanValue("is_comment_added", false);
        }
        super.onBackPressed();
    }

    /**
     * This method is used to show alert Dialog with different Texts
     */
    private void showAlertDialog(final String textToShow) {
        // Dismissed first so the alert is not left behind a progress spinner.
        ProgressBarUtil.dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new Handler();
                AlertDialog.Builder builder = new AlertDialog.Builder(PostInfoActivity.this);
                builder.setTitle(R.string.app_name).setMessage(textToShow)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ProgressBarUtil.dismissProgressDialog();
                                // OK finishes the activity, so any failed or offline request ends
                                // this screen.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }
}
