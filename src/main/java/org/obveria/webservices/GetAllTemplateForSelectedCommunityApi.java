/*
 * Requests template_info.json for one community with a GET request and keeps the reply parsed into
 * a response model. Unlike most of these calls, it sends the base class's default headers,
 * attaches no query map and carries no token. onFinished parses and stores the body, then notifies
 * the callback set in executeRequest.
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
import org.obveria.model.GetAllTemplateForSelectedCommunityResponse;

public class GetAllTemplateForSelectedCommunityApi extends APIBaseClass {

    private GetAllTemplateForSelectedCommunityResponse mGetAllTemplateForSelectedCommunityResponse;
    private static final String TAG = GetAllTemplateForSelectedCommunityApi.class.getName();
    /**
     * The default "1" is always replaced by the constructor's argument.
     */
    private String mCommunityId = "1";
    private Context mContext;

    public GetAllTemplateForSelectedCommunityApi(Context context, String communityId) {

        mContext = context;
        mCommunityId = communityId;
    }

    @Override
    protected HashMap<String, String> createRequestData() {

        return null;
    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {

        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        // For community 5, the URL ends in community/5/template_info.json.
        String url = "https://service.example//api/v2/community/" + mCommunityId + "/template_info.json";
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestTypeId);

        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        // getHeader supplies Accept-Language en, a JSON Content-type and a utf-8 Accept-Charset;
        // no query map is attached to this request.
        connectionRequest.setHeaders(getHeader());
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
                mGetAllTemplateForSelectedCommunityResponse = gson.fromJson(connectionResponse.getResponseString(), GetAllTemplateForSelectedCommunityResponse.class);
                // Called after the assignment, so getResponse returns the new model inside the
                // callback.
                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException e) {
                e.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                // A body that Gson cannot parse is reported through onErrorOccur with the HTTP
                // response code.
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }
        } else if (connectionResponse != null) {
            onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
        }
    }

    public GetAllTemplateForSelectedCommunityResponse getResponse() {
        return mGetAllTemplateForSelectedCommunityResponse;
    }

}
