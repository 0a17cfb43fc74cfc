/*
 * Requests a community's posts for one template, limited to a map area given by its south-west and
 * north-east corners, and keeps the parsed UserSelectedCommunityResponseModel. createRequestData
 * puts the template id and the four corner values into the query map. executeRequest adds that map
 * to a GET with headers from getHeader and hands it to the shared ConnectionPool. onFinished
 * parses the body and reports to the stored callback, and getResponse returns the model
 * afterwards.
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

public class UserSelectedAllCommunityForSelectedTemplateApi  extends APIBaseClass {

    private static final String TAG = UserSelectedAllCommunityForSelectedTemplateApi.class.getName();
    private Context mContext;
    private String mCommunityId = "1";
    private UserSelectedCommunityResponseModel mUserSelectedCommunityResponseModel;
    private String mTemplateID;
    /**
     * Corner coordinates are kept as strings and sent exactly as given, with no parsing or range
     * check. sw_lat/sw_lon mark one corner and ne_lat/ne_lon the opposite one.
     */
    private String sw_lat;
    private String sw_lon;
    private String ne_lat;
    private String ne_lon;

    public UserSelectedAllCommunityForSelectedTemplateApi(Context context,String communityId, String templeteId, String sw_lat, String sw_lon, String ne_lat, String ne_lon){
        this.mContext = context;
        this.mCommunityId = communityId;
        this.mTemplateID = templeteId;
        this.sw_lat= sw_lat;
        this.sw_lon= sw_lon;
        this.ne_lat= ne_lat;
        this.ne_lon= ne_lon;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        // Values go in as given, so a null argument is stored as a null value under its key.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("template", mTemplateID);
        params.put("sw_lat", sw_lat);
        params.put("sw_lon", sw_lon);
        params.put("ne_lat", ne_lat);
        params.put("ne_lon", ne_lon);

        return params;

    }

    @Override
    public void executeRequest(int requestCode, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        // No page suffix or token is added. With community "5", the path ends in
        // /community/5/posts.json.
        String url = "https://platform.example//api/v4/community/"+mCommunityId+"/posts.json";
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
                mUserSelectedCommunityResponseModel = gson.fromJson(connectionResponse.getResponseString(), UserSelectedCommunityResponseModel.class);
                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());

            } catch (JsonParseException je) {
                je.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception je) {
                // Other exceptions are only logged, leaving the callback uncalled.
                je.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }


        } else {
            //Error Handling
            if (connectionResponse != null) {
                // Only a non-null response reaches onErrorOccur; a null one produces no callback.
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            }

        }
    }

    public UserSelectedCommunityResponseModel getResponse() {
        return mUserSelectedCommunityResponseModel;
    }
}
