/*
 * Posts a user's comment on one post and keeps the parsed reply. The constructor captures the
 * context, token, post id and comment body. executeRequest builds the URL from the post id and
 * token, attaches an Authorization header, sets the body as a raw POST string and sends it.
 * onFinished parses the reply into a model, stores it and then notifies the callback.
 */
package org.obveria.webservices;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.connection.ConnectionPool;
import com.allevio.android.util.Constants;

import java.util.HashMap;

import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.CommentModel;

public class CommentApi extends APIBaseClass {

    private CommentModel commentModel;
    private static final String TAG = CommentApi.class.getName();

    private Context mContext;
    private String mTokenValue;
    private String mCommentData;
    private String mPostId;

    /**
     * The third argument is the post id and the fourth is the comment body, which is sent
     * unchanged as the POST string.
     */
    public CommentApi(Context context, String tokenvalue, String post_id, String userCommentData) {

        mContext = context;
        mTokenValue = tokenvalue;
        mCommentData = userCommentData;
        mPostId = post_id;

    }

    @Override
    protected HashMap<String, String> createRequestData() {
        // Not used by this POST request, whose data is the comment string set in executeRequest.
        return null;
    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;

        // For post id 42 and token abc, the URL ends in post/42/comment.json?token=abc.
        String  url = "https://service.example//api/v2/post/" + mPostId + "/comment.json?token=" + mTokenValue;

        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestTypeId);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.POST);
        connectionRequest.setHeaders(getUserTokenHeader());
        // The comment string is sent as-is as the whole body, and the headers from
        // getUserTokenHeader declare it as application/json.
        connectionRequest.setPostString(mCommentData);
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        // Success requires a non-null response without an error message; a response with an error
        // message goes to onErrorOccur with its response code.
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                commentModel = gson.fromJson(connectionResponse.getResponseString(), CommentModel.class);

                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException e) {
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }
        } else if (connectionResponse != null) {
            onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
        }
    }

    public CommentModel getResponse() {
        return commentModel;
    }

    /**
     * Holds the same three headers as getHeader in the base class, plus an Authorization header in
     * the form "Token token=" followed by the stored token.
     */
    private HashMap<String, String> getUserTokenHeader() {
        HashMap<String, String> headerHasMap=null;
        try {
             headerHasMap = new HashMap<String, String>();
            headerHasMap.put("Authorization", "Token token=" + mTokenValue);
            headerHasMap.put("Accept-Language", "en");
            headerHasMap.put("Content-type", "application/json");
            headerHasMap.put("Accept-Charset", "utf-8");
        } catch (Exception ex) {
            headerHasMap = null;
        }
        return headerHasMap;
    }

}
