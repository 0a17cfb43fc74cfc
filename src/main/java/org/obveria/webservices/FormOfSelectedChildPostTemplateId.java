/*
 * Fetches one post from the v3 post endpoint with a GET request and keeps the reply parsed into a
 * response model. executeRequest stores the callback, puts the post id in the path and the token
 * in the query, and sends the request. onFinished parses the body, stores it and notifies the
 * callback, and getResponse returns what was stored.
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
import org.obveria.model.FormOfSelectedChildPostTemplateIdResponse;

public class FormOfSelectedChildPostTemplateId extends APIBaseClass {

    private static final String TAG = FormOfSelectedChildPostTemplateId.class.getName();
    private Context mContext;
    private String mPostId;
    private String mTokenValue;
    /**
     * Null until onFinished parses a body.
     */
    private FormOfSelectedChildPostTemplateIdResponse formResponseModel;

    public FormOfSelectedChildPostTemplateId(Context mContext, String mPostId, String mTokenValue) {
        this.mContext = mContext;
        this.mPostId = mPostId;
        this.mTokenValue = mTokenValue;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        HashMap<String, String> param = new HashMap<String, String>();
        // Both null and empty tokens are left out, so with no token the query map is empty.
        if (mTokenValue != null && !mTokenValue.equalsIgnoreCase("")) {
            param.put("token", mTokenValue);
        }
        return param;

    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        // For post id 42, the URL ends in post/42.json.
        String url = "https://service.example//api/v3/post/" + mPostId + ".json";

        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestTypeId);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setGetMapvalue(createRequestData());
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        // Success requires a non-null response without an error message. A response with an error
        // message goes to onErrorOccur with its response code.
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                formResponseModel = gson.fromJson(connectionResponse.getResponseString(), FormOfSelectedChildPostTemplateIdResponse.class);

                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException e) {
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                // A body that Gson cannot parse goes to onErrorOccur with the response code, which
                // is the same callback used for server errors.
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception e) {
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }
        } else if (connectionResponse != null) {
            onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
        }
    }

    public FormOfSelectedChildPostTemplateIdResponse getResponse() {
        return formResponseModel;
    }
}
