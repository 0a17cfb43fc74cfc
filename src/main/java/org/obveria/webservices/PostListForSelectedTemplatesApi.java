/*
 * Fetches one page of posts for a community, filtered by a list of template ids, and keeps the
 * parsed result. A caller builds the object, calls executeRequest with a request code and
 * callback, and reads getResponse once onTaskCompleted fires. executeRequest builds a GET URL from
 * the community id and page suffix, adds headers from getHeader and the query map from
 * createRequestData, and hands the request to the shared ConnectionPool. onFinished parses the
 * body with Gson into the response field, then reports success or error through the stored
 * callback.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PostListForSelectedTemplatesResponse;

public class PostListForSelectedTemplatesApi  extends APIBaseClass{

    private final String mTokenValue;
    /**
     * Query-string suffix appended straight onto the URL. A value passed to the second constructor
     * must carry its own leading question mark, e.g. "?page=3". With community "5" and the default
     * suffix, the path ends in /community/5/posts.json?page=1.
     */
    private String mPage = "?page=1";
    private static final String TAG = PostListForSelectedTemplatesApi.class.getName();
    private Context mContext;
    private String mCommunityId = "1";
    private ArrayList<String> mTemplateID;
    private PostListForSelectedTemplatesResponse mPostListForSelectedTemplatesResponse;

    public PostListForSelectedTemplatesApi(Context context, String community_id, ArrayList<String> templete_id,String tokenValue){
        this.mContext = context;
        mCommunityId = community_id;
        mTemplateID = templete_id;
        mTokenValue = tokenValue;
    }
    public PostListForSelectedTemplatesApi(Context context, String community_id, ArrayList<String> templete_id,String tokenValue,String pageUrl){
        this.mContext = context;
        mCommunityId = community_id;
        mTemplateID = templete_id;
        mTokenValue = tokenValue;
        mPage = pageUrl;
    }

    @Override
    protected HashMap<String, String> createRequestData()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        // Appends each id followed by a comma, then trims the last comma: ["3","7","9"] builds
        // "3,7,9," and ends as "3,7,9". An empty list leaves "", and template is still sent with
        // that empty value. The list must not be null, or the loop throws.
        String templeteString ="";//only ids are here
        for(String id: mTemplateID){
            templeteString = templeteString+id+",";
        }
        if(templeteString.endsWith(",")) {
            templeteString = templeteString.substring(0,templeteString.length()-1);
        }

        Log.v(TAG,"template "+templeteString);
        params.put("template", templeteString);
        // A null token leaves the key out of the query entirely.
        if(mTokenValue!=null)
        params.put("token",mTokenValue);
        return params;

    }

    @Override
    public void executeRequest(int requestCode, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        // Stored first because onFinished reports through this field.
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        String url = "https://platform.example//api/v4/community/"+mCommunityId+"/posts.json"+mPage;
        Log.v(TAG, "Info URL is " + url);
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestCode);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setHeaders(getHeader());
        connectionRequest.setGetMapvalue(createRequestData());
        ConnectionPool.getInstance().executeRequest(connectionRequest);

    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                    mPostListForSelectedTemplatesResponse = gson.fromJson(connectionResponse.getResponseString(), PostListForSelectedTemplatesResponse.class);
                    onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());

            } catch (JsonParseException je) {
                je.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception je) {
                je.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }


        } else {
            //Error Handling
            if (connectionResponse != null) {
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            }

        }
    }

    public PostListForSelectedTemplatesResponse getResponse() {
        return mPostListForSelectedTemplatesResponse;
    }

}
