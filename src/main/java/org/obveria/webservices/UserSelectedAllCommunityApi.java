/*
 * Fetches one community by id with a GET and keeps the parsed UserSelectedCommunityResponseModel.
 * executeRequest builds the URL from the community id, attaches headers from getHeader and no
 * query map, and hands the request to the shared ConnectionPool. onFinished parses the body and
 * calls the stored callback, after which getResponse returns the model.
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
import org.obveria.model.UserSelectedCommunityResponseModel;

public class UserSelectedAllCommunityApi extends APIBaseClass {

    private static final String TAG = UserSelectedAllCommunityApi.class.getName();
    private Context mContext;
    /**
     * The sole constructor overwrites this default, so the id used is whatever the caller passes,
     * null included.
     */
    private String mCommunityId = "1";
    private UserSelectedCommunityResponseModel mUserSelectedCommunityResponseModel;

    public UserSelectedAllCommunityApi(Context context,String communityId) {

        this.mContext = context;
        this.mCommunityId = communityId;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        // No query parameters; the id travels in the path.
        return null;
    }

    @Override
    public void executeRequest(int requestCode, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        // With id "7", the path ends in /community/7.json.
        String url = "https://platform.example//api/v2/community/"+mCommunityId+".json";
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestCode);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setHeaders(getHeader());

        ConnectionPool.getInstance().executeRequest(connectionRequest);

    }


    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                mUserSelectedCommunityResponseModel = gson.fromJson(connectionResponse.getResponseString(), UserSelectedCommunityResponseModel.class);
                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());

            } catch (JsonParseException je) {
                je.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception je) {
                // Other exceptions are only logged and no callback fires, so a caller waiting on
                // this request hears nothing.
                je.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }


        } else {
            //Error Handling
            if (connectionResponse != null) {
                // A null response also ends without any callback.
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            }

        }
    }
    public UserSelectedCommunityResponseModel getResponse() {
        return mUserSelectedCommunityResponseModel;
    }



}
