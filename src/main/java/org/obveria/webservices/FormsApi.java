/*
 * Requests a community's template.json resource with a GET, optionally with a token, and keeps the
 * reply parsed into a form response model. executeRequest stores the callback and sends the
 * request. onFinished parses the body, stores it and notifies the callback, and getResponse
 * returns the stored model.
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
import org.obveria.model.FormResponseModel;

public class FormsApi extends APIBaseClass {

    private FormResponseModel formResponseModel;
    private static final String TAG = FormsApi.class.getName();
    /**
     * Starts as "0", but the constructor always overwrites it with its argument, even when that
     * argument is null.
     */
    private String communityId="0";

    private Context mContext;
    private String mTokenValue;

    /**
     * The arguments come in the order context, community id, token.
     */
    public FormsApi(Context context, String comunityId,String tokenvalue) {
        mContext = context;
        communityId=comunityId;
        mTokenValue=tokenvalue;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        HashMap<String, String> param = new HashMap<String, String>();
        // Only a null token is skipped; an empty string is still sent, as "token" with an empty
        // value.
        if(mTokenValue!=null){
            param.put("token",mTokenValue);
        }
        return param;
    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        // For community 9, the URL is built as community/9/template.json and is logged before
        // sending.
        String url =  "https://service.example//api/v3/community/" + communityId + "/template.json";
        Log.v(TAG,"Form Api "+url);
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
                formResponseModel = gson.fromJson(connectionResponse.getResponseString(), FormResponseModel.class);

                // Reached only after the model is assigned, so the callback can already read it
                // through getResponse.
                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException e) {
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception e) {
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }
        } else if (connectionResponse != null) {
            onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
        }
    }

    public FormResponseModel getResponse() {
        return formResponseModel;
    }
}
