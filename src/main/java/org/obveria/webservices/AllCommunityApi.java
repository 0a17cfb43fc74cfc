/*
 * Fetches one page of the community explore list with a GET request and keeps the parsed result
 * for the caller. The caller constructs it with a context, a token and a page number, then calls
 * executeRequest with a callback. When onFinished runs, it parses the JSON body into a model,
 * stores it and notifies that callback. After that, getResponse returns the stored model.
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
import org.obveria.model.AllCommunityListResponseModel;

public class AllCommunityApi extends APIBaseClass {

    /**
     * Null until onFinished parses a body; getResponse returns whatever was stored last.
     */
    private AllCommunityListResponseModel allCommunityListResponseModels;
    private static final String TAG = AllCommunityApi.class.getSimpleName();
    private Context mContext;
    private String mTokenValue;
  private   int mPageValue;

    public AllCommunityApi(Context context, String tokenValue, int pageValue) {
        mContext = context;
        mTokenValue = tokenValue;
        mPageValue=pageValue;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        // The token is optional and is left out of the query when null, but the page is always
        // sent; for example, page 3 becomes the entry "page" = "3".
        HashMap<String, String> param = new HashMap<String, String>();
        if (mTokenValue != null) {
            param.put("token", mTokenValue);
        }
        param.put("page", String.valueOf(mPageValue));
        return param;
    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        // Stored before sending so that onFinished can reach the caller.
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        String url = "https://service.example//api/v2/community/explore.json";

        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestTypeId);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setGetMapvalue(createRequestData());
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        // A response counts as a success only when it is non-null and has no error message. A
        // non-null response with an error message goes to onErrorOccur with its response code
        // instead.
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                allCommunityListResponseModels = gson.fromJson(connectionResponse.getResponseString(), AllCommunityListResponseModel.class);

                // Runs only after the model is stored, so the callback can already read it through
                // getResponse.
                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException e) {
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                e.printStackTrace();
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception e) {
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
                e.printStackTrace();
            }
        } else if (connectionResponse != null) {
            onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
        }
    }

    public AllCommunityListResponseModel getResponse() {
        return allCommunityListResponseModels;
    }
}
