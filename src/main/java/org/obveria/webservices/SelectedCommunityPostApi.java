/*
 * Loads a single post by id as a GET and keeps the parsed PostResponseModel. executeRequest picks
 * the header set from the token, then sends the request through the shared ConnectionPool.
 * onFinished parses the JSON and reports to the stored callback. Here both catch blocks report
 * through onErrorOccur, so if onTaskCompleted itself throws, onErrorOccur follows it.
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
import org.obveria.model.PostResponseModel;

public class SelectedCommunityPostApi extends APIBaseClass {


    private static final String TAG = SelectedCommunityPostApi.class.getName();
    private Context mContext;
    private String mPostid = "1";
    private PostResponseModel mPostResponseModels;
    /**
     * Defaults to the empty string, which selects the plain headers from getHeader.
     */
    private String mTokenValue = "";
    public SelectedCommunityPostApi(Context context, String Postid, String tokenValue) {
        this.mContext = context;
        this.mPostid = Postid;
        this.mTokenValue = tokenValue;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        return null;
    }
    @Override
    public void executeRequest(int requestCode, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        String url = "https://platform.example//api/v2/post/"+mPostid+".json";
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestCode);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        // Only the exact empty string falls back to getHeader(). Any other value, null included,
        // takes the token header, where null is written as "Token token=null".
        if(!"".equalsIgnoreCase(mTokenValue)){
            connectionRequest.setHeaders(getUserTokenHeader());
        }else{
        connectionRequest.setHeaders(getHeader());
        }
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }
    /**
     * Builds the Authorization header as "Token token=" plus the token, e.g. abc gives "Token
     * token=abc", along with language, content type and charset headers. Returns null if the try
     * throws.
     */
    private HashMap<String, String> getUserTokenHeader() {
        HashMap<String, String> headerMap = null;
        try {
            headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", "Token token=" + mTokenValue);
            headerMap.put("Accept-Language", "en");
            headerMap.put("Content-type", "application/json");
            headerMap.put("Accept-Charset", "utf-8");
        } catch (Exception e) {
            headerMap = null;
        }

        return headerMap;
    }
    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
                    Gson gson = new Gson();
                    Log.v(TAG, connectionResponse.getResponseString());
                    try {
                            mPostResponseModels = gson.fromJson(connectionResponse.getResponseString(), PostResponseModel.class);
                        onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());

                    } catch (JsonParseException je) {
                        je.printStackTrace();
                        Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                        onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
                    } catch (Exception je) {
                        // Any other exception is reported with the response code as well, so parse
                        // failures of every exception type reach the caller.
                        je.printStackTrace();
                        Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
                        onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
                    }
        } else {
            //Error Handling
            if (connectionResponse != null) {
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            }
        }
    }

    public PostResponseModel getResponse() {
        return mPostResponseModels;
    }
}
