/*
 * Renders a post's comments as rows in a vertical container and lets a logged-in user add a
 * comment. onAttach reads the post model and id from the arguments, and onCreateView draws the
 * first list from that model without any network call. The button handler wraps the typed text as
 * JSON and sends it through callCommentApi. A successful comment response triggers
 * callPostDetailsApi, whose response redraws the list from fresh data and reports the new count.
 * Both response branches post UI work through the Handler created in onCreateView, so they rely on
 * onCreateView having run first.
 */
package org.obveria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.CommentModel;
import org.obveria.model.PostCommentsModel;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostDataModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.CommentApi;
import org.obveria.webservices.SelectedCommunityPostApi;
import org.obveria.widget.progress.CustomProgress;

/**
 * Shows a post's comments and posts new ones. POST_RESPONSE reloads the post with its comments and
 * COMMENT_API posts a comment. Responses for both arrive in onTaskCompleted.
 */
public class PostCommentFragment extends BaseFragment implements
        OnTaskCompleteCallBack {
	
	
    /**
     * getName gives the fully qualified class name, so log lines carry the package as well as the
     * class.
     */
    private static final String TAG =
            PostCommentFragment.class.getName();

    /**
     * The activity's inflater; addrow and addEmptyRow inflate rows with it and no parent, then add
     * them to the container by hand.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Each render clears this container first, so it only ever holds the rows of the latest
     * comment list.
     */
    private LinearLayout mContainerView;
    private ScrollView mScrollView;
    private EditText mEditText;
    private Button mCommentButton;
    private CustomProgress progressView;
    /**
     * Kept as a field because onTaskCompleted reads its response for COMMENT_API; every send
     * replaces it with a new instance.
     */
    private CommentApi mCommentApi;
    
    private String mUsername;
    /**
     * Read from the "post_id" argument and used both to post a comment and to refetch the post
     * afterwards.
     */
    private String mPostId;
    private String mUserComment;
    private HashMap<String, SearchPostDataModel> mSearchPostData;


    /**
     * Comes from the "post_data" argument and only drives the first render in onCreateView.
     */
    private PostResponseModel mPostResponseModel;
    /**
     * Kept as a field so onTaskCompleted can read the POST_RESPONSE result from the same instance
     * that sent the request.
     */
    private SelectedCommunityPostApi mSelectedCommunityPostApi;
    /**
     * Holds the comments from the latest refetch; the posted Runnable reads this field when it
     * runs, not when it is posted.
     */
    private List<PostCommentsModel> commentsListData;

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * thread running onCreateView.
     */
    private Handler handler;

    public PostCommentFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Dismiss progress bar when loading screen.
        ProgressBarUtil.dismissProgressDialog();

        // The arguments must carry "post_data" and "post_id"; if no arguments Bundle was set,
        // getArguments() returns null and this throws.
        mPostResponseModel = (PostResponseModel) getArguments().getSerializable("post_data");
        mPostId = getArguments().getString("post_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	
    	// Created here rather than in a field initializer, so it is bound to the looper of the
    	// thread running onCreateView.
    	handler = new Handler();
    	

        View view = inflater.inflate(R.layout.fragment_post_comments,
                container, false);

        mLayoutInflater =
                getActivity()
                .getLayoutInflater();


        mContainerView =
                (LinearLayout) view
                .findViewById(R.id.linear_list_container);
        mContainerView.setVisibility(View.VISIBLE);

        if (mContainerView != null) {
            mContainerView.removeAllViews();
            // The initial list comes from the model passed in the arguments; the server is only
            // queried after a comment is posted.
            populateDynamicLayout(mContainerView,
            mPostResponseModel);
        }

        mScrollView =
                (ScrollView) view
                .findViewById(R.id.comment_scroll);

        mEditText =
                (EditText) view
                .findViewById(R.id.user_comment_edit_text);
        mCommentButton =
                (Button) view
                .findViewById(R.id.comment_btn);

        mCommentButton
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	mUserComment = mEditText.getText().toString();
                
                // Login check: the stored token must be non-null and non-empty, otherwise the user
                // is only shown a login alert.
                if(ObveriaDB.getInstance()
                        .getUserDetails().get("token")!=null && !"".equalsIgnoreCase(ObveriaDB.getInstance()
                                .getUserDetails().get("token")) ){
                    
                	// Only an empty string is rejected; text made of spaces passes and is sent as
                	// is.
                	if(!"".equalsIgnoreCase(mUserComment)){
                    try {
                    	// For typed text "Nice" this builds the body
                    	// {"comment":{"description":"Nice"}}.
                    	JSONObject comments = new JSONObject();
                    	
                        comments.putOpt("description",
                                mUserComment);
                    	
                    	JSONObject comment = new JSONObject();
                    	comment.put("comment", comments);
                    	
                        // The JSON is serialized here; callCommentApi only forwards the string to
                        // CommentApi.
                        callCommentApi(comment.toString());


                    } 
                    catch (JSONException e) {
                        Log.v(TAG, "<<<<< JSON >>>>>");
                        e.printStackTrace();
                    }
                    catch(Exception e){
                        Log.v(TAG, "<<<<< OTHER >>>>>");
                        e.printStackTrace();
                    }
                	}
                	else{
                		
                		UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                				"This Field Cannot be Empty.", Constant.ONE_BUTTON,getActivity(), "Ok", null);
                		
                	}

                }else{
                    
                		UtilMethods.displayAlertDialogBox(getActivity().getResources().getString(R.string.app_name),
                				"You Need to Login to Post Comments.", Constant.ONE_BUTTON,getActivity(), "Ok", null);            		
                	
                }
            }
        });
        
        // Dismissed again after the view is built, in case a spinner was shown after onAttach.
        ProgressBarUtil.dismissProgressDialog();
        return view;
    }


    /**
     * The spinner is shown before the network check. On the offline path it is dismissed before
     * the alert.
     */
    private void callCommentApi(String userCommentData) {
        ProgressBarUtil.showProgressDialog(getActivity());
        if (UtilMethods.isOnline()) {

            // The field is cleared as soon as the request goes out, before any response;
            // mUserComment still holds the text.
            mEditText.setText("");
            // Reads the token again; the click handler has already checked it is non-empty.
            mCommentApi = new CommentApi(getActivity(), ObveriaDB.getInstance()
                    .getUserDetails().get("token"), mPostId, userCommentData);
            // The result arrives in onTaskCompleted under COMMENT_API, or in onErrorOccur on
            // failure.
            mCommentApi.executeRequest(Constant.COMMENT_API,this);

        }
        else {
            ProgressBarUtil.dismissProgressDialog();
            UtilMethods
            .displayAlertDialogBox(
                    getActivity()
                    .getResources()
                    .getString(
                            R.string.app_name),
                            getActivity()
                            .getResources()
                            .getString(
                                    R.string.no_network_message),
                                    Constant.ONE_BUTTON,
                                    getActivity(),
                                    "Ok");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replaces everything in the container with one placeholder row.
     */
    private void addEmptyRow(LinearLayout containerView,String textToShow,Boolean isDividerVisible) {
        if (containerView != null) {
            containerView.removeAllViews();
        }

        View rootView =
                mLayoutInflater.inflate(R.layout.view_no_comment, null);

        TextView title =
                (TextView) rootView
                .findViewById(R.id.comment_text_row);
        // The text is wrapped in an h1 element and parsed as HTML, so any markup in textToShow is
        // interpreted.
        title.setText(Html.fromHtml("<html><body><p><h1>"
                + textToShow + "</h1></p></body></html>"));
        // Callers pass false here because the placeholder is the only row.
        if(!isDividerVisible){
        	rootView.findViewById(R.id.horizontal_divider_three).setVisibility(View.GONE);
        }
        containerView.addView(rootView);
    }

    /**
     * Overload that takes the whole post model; onCreateView uses it for the first render.
     */
    public void populateDynamicLayout(LinearLayout containerView, PostResponseModel postResponseModel) {

        if (containerView != null) {
            containerView.removeAllViews();
        }

        List<PostCommentsModel> commentsListData = postResponseModel.getComments();

        // getComments() must not return null, because size() is called here before the loop's own
        // null test.
        if (commentsListData.size() == 0) {
            addEmptyRow(containerView,"Be the first to Comment",false);
        }
        else {
        	for (int i = 0; commentsListData != null
                    && i < commentsListData.size(); i++) {
        		
        		// Only the last index hides its divider: with 3 comments, rows 0 and 1 show one
        		// and row 2 does not.
        		Boolean isDividerVisible = true;
                
                if (i == commentsListData.size() - 1) {
                    isDividerVisible = false;
                }
        		
                // Comments with an empty description get no row; the divider rule still uses the
                // raw index, so if the last comment is skipped, the last row drawn keeps its
                // divider.
                if (!commentsListData.get(i).getDescription().isEmpty()) {

                    // Both branches add the same row, so a comment with an empty author still
                    // appears, with a blank name.
                    if (!commentsListData.get(i).getCreated_by()
                            .isEmpty()) {
                    	addrow(containerView, commentsListData.get(i), i, isDividerVisible);
                    }
                    else {
                    	addrow(containerView, commentsListData.get(i), i, isDividerVisible);
                    }

                }

            }
        }
        
    }
    
    
	/**
	 * Overload taking a bare list; onTaskCompleted calls it after a refetch, so it also dismisses
	 * the spinner.
	 */
	public void populateDynamicLayout(LinearLayout containerView,
			List<PostCommentsModel> commentsListData) {
		
		ProgressBarUtil.dismissProgressDialog();
		
		if (containerView != null) {
			containerView.removeAllViews();
		}

		// The list must be non-null here too; an empty list shows the same placeholder as the
		// first render.
		if (commentsListData.size() == 0) {
			addEmptyRow(containerView,"Be the first to Comment",false);
		} else {
			for (int i = 0; commentsListData != null
					&& i < commentsListData.size(); i++) {

				Boolean isDividerVisible = true;

				if (i == commentsListData.size() - 1) {
					isDividerVisible = false;
				}

				if (!commentsListData.get(i).getDescription().isEmpty()) {

					if (!commentsListData.get(i).getCreated_by().isEmpty()) {

						addrow(containerView, commentsListData.get(i), i,
								isDividerVisible);

					} else {

						addrow(containerView, commentsListData.get(i), i,
								isDividerVisible);

					}
				}
			}
		}
	}

	/**
	 * Builds one comment row from the model's author, date and description and appends it to the
	 * container.
	 */
	private void addrow(LinearLayout containerView,
			PostCommentsModel commentsData, int position,
			Boolean isDividerVisible) {

		// Create a new row to be added
		View rootView = mLayoutInflater.inflate(R.layout.comment_row_vew, null);

		TextView comment_user_name = (TextView) rootView
				.findViewById(R.id.comment_user_name);
		// setTextSize(float) takes scaled pixels, so the name is 20sp.
		comment_user_name.setTextSize(20.0f);
		comment_user_name.setText(commentsData.getCreated_by());

		TextView comment_post_date = (TextView) rootView
				.findViewById(R.id.comment_post_date);
		comment_post_date.setText(commentsData.getCreated_on());

		TextView comment_content = (TextView) rootView
				.findViewById(R.id.comment_content);

		// The pattern matches a literal backslash followed by n, not a newline character: text
		// "a\nb" written as those two characters becomes "a<br/>b".
		String commentHtml = commentsData.getDescription().replaceAll("\\\\n",
				"<br/>");
		// The description is parsed as HTML, so tags in a comment are rendered.
		comment_content.setText(Html.fromHtml("<html><body><p> " + commentHtml
				+ " </p></body></html>"));

		if (!isDividerVisible) {
			rootView.findViewById(R.id.horizontal_divider_three).setVisibility(
					View.GONE);
		}
		containerView.addView(rootView);
	}
    
    
    /**
     * When offline this returns without a request, a spinner or an alert.
     */
    public void callPostDetailsApi(String postId, Boolean showLoader) {
        if (UtilMethods.isOnline()) {
        	
        	if(showLoader){
        		ProgressBarUtil.showProgressDialog(getActivity());
        	}

            // A null token still fetches the post, with an empty string as the token.
            if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
                mSelectedCommunityPostApi =
                        new SelectedCommunityPostApi(getActivity(), postId,
                                ObveriaDB.getInstance()
                                .getUserDetails().get("token"));
                // The result arrives in onTaskCompleted under POST_RESPONSE.
                mSelectedCommunityPostApi.executeRequest(Constant.POST_RESPONSE,PostCommentFragment.this);
            }
            else {
                mSelectedCommunityPostApi =
                        new SelectedCommunityPostApi(getActivity(), postId, "");
                mSelectedCommunityPostApi.executeRequest(Constant.POST_RESPONSE,PostCommentFragment.this);
            }
        }

    }
    
    
    
    /**
     * Dispatches on the request id passed to executeRequest; each branch reads the response from
     * the matching API field.
     */
    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {

        // hide progress bar when the response arrives.
        ProgressBarUtil.dismissProgressDialog();

        switch (requestId) {
        case Constant.POST_RESPONSE: {
        	
        	PostResponseModel postResponseModel =
                    mSelectedCommunityPostApi.getResponse();

			// When getData() is null the list is not redrawn and no count is reported.
			if (postResponseModel.getData() != null) {

				// Stored in the field so the Runnable reads this list when it runs.
				commentsListData = postResponseModel.getComments();

				// View updates and the broadcast go through the Handler so they run on the thread
				// that created it in onCreateView.
				handler.post(new Runnable() {
					@Override
					public void run() {

		            	populateDynamicLayout(mContainerView, commentsListData);
		            	// The new count goes back to PostInfoActivity (result 1006) and to the map
		            	// screens (local broadcast).
		            	Intent count = new Intent("comment_count").putExtra("comment_count", commentsListData.size());
		            	// The count is the size of the whole fetched list, including comments
		            	// skipped for an empty description.
		            	LocalBroadcastManager.getInstance(mActivity).sendBroadcast(count);
		            	mActivity.setResult(Constant.ADD_COMMENTS_SUCCESS_RESULT_CODE, count);
					}
				});		

        	
        }
			
		}
        break;

        case Constant.COMMENT_API: {

            CommentModel commentModel = mCommentApi.getResponse();
            // A null error means success: the post is refetched with the spinner shown, and the
            // list is redrawn when that response comes.
            if(commentModel.getError() ==null){
            	callPostDetailsApi(mPostId,true);
            }else{
            	commentModel.getError().replaceAll("\\{", "");
            	// The alert is posted to the Handler because it touches views and a dialog.
            	handler.post(new Runnable() {
                    @Override
                    public void run() {

                    	ProgressBarUtil.dismissProgressDialog();
                    	// The user may have left the screen before the answer came.
                    	if (getActivity() == null) {
                    		return;
                    	}

        				// The same message is shown for any server error; the error text itself is
        				// not displayed.
        				UtilMethods.displayAlertDialogBox(getActivity()
        						.getResources().getString(R.string.app_name),
        						"Failed saving the record.\n Comments should be more than 10 charecters long.", Constant.ONE_BUTTON, 
        						getActivity(), "Ok");
                    	
                    }
            	});

            }
        }
        break;

        default:
            break;
        }


    }

    /**
     * Opens a FragmentDialog, passing the post id, community id and post model as arguments under
     * "post_id", "community_id" and "post_data".
     */
    public void showPopUp(String communityId, String postId, final PostResponseModel postResponseModel) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentDialog overlay = new FragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("post_id",postId);
        bundle.putString("community_id",communityId);
        bundle.putSerializable("post_data", postResponseModel);
        overlay.setArguments(bundle);
        overlay.show(fm, "FragmentDialog");

    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {
    	
        // Alerts and spinner changes must run on the UI thread. Once the user has left the screen
        // only the spinner is dismissed.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                
                // Each known connection error code gets its own fixed message; any other code
                // shows the default_message string.
                switch (responseCode) {

                // The exception type is shown to the user by name.
                case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources()
                            .getString(R.string.app_name),
                            "ClientProtocolException",
                            Constant.ONE_BUTTON,
                            getActivity(),
                            "Ok");
                    break;

                case Constant.CONNECTION_IO_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources()
                            .getString(R.string.app_name),
                            "Failed connecting to Obveria server! Please try again later!",
                            Constant.ONE_BUTTON,
                            getActivity(),
                            "Ok");
                    break;

                case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources()
                            .getString(R.string.app_name),
                            "UnsupportedEncodingException",
                            Constant.ONE_BUTTON,
                            getActivity(),
                            "Ok");
                    break;

                case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
                    UtilMethods.displayAlertDialogBox(getResources()
                            .getString(R.string.app_name),
                            "SSL Certificate Exception",
                            Constant.ONE_BUTTON,
                            getActivity(),
                            "Ok");

                    break;

                case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
                    UtilMethods.displayAlertDialogBox(getResources()
                            .getString(R.string.app_name),
                            "Please check your internet connectivity.",
                            Constant.ONE_BUTTON,
                            getActivity(),
                            "Ok");

                    break;

                default:

                    UtilMethods.displayAlertDialogBox(getResources()
                            .getString(R.string.app_name),
                            getActivity()
                            .getResources()
                            .getString(
                                    R.string.default_message),
                                    Constant.ONE_BUTTON,
                                    getActivity(),
                                    "Ok");

                    break;
                }
            }
        });
    }
}
