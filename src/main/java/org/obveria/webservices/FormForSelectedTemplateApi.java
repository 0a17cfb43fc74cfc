/*
 * Loads the form for one template in a community with a GET request and keeps the parsed model.
 * The community id goes into the URL path, and the template id goes into the query map built by
 * createRequestData. onFinished parses the JSON reply, stores it and reports to the callback that
 * executeRequest stored.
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
import org.obveria.model.FormForSelectedTemplateResponse;

public class FormForSelectedTemplateApi extends APIBaseClass {

    private FormForSelectedTemplateResponse formForSelectedTemplateResponse;
    private static final String TAG = FormForSelectedTemplateApi.class.getName();
    private Context mContext;
    private String mTokenValue;
    private String mCommunityId;
    private String mTemplateId;


    /**
     * The second argument is the community id used in the URL path; the third is the template id
     * sent as a query parameter.
     */
    public FormForSelectedTemplateApi(Context context, String communityValue, String templateId) {
        mContext = context;
        mCommunityId = communityValue;
        mTemplateId = templateId;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        // For template id 7, the map holds template=7, and executeRequest hands this map to
        // setGetMapvalue.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("template", mTemplateId);
        return param;
    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        // For community 5, the URL ends in community/5/template.json.
        String url = "https://service.example//api/v3/community/" + mCommunityId + "/template.json";

        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestTypeId);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setGetMapvalue(createRequestData());
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        // A non-null response with an error message is passed to onErrorOccur with its response
        // code; otherwise the body is parsed.
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                formForSelectedTemplateResponse = gson.fromJson(connectionResponse.getResponseString(), FormForSelectedTemplateResponse.class);
                // Notified only after the field is set, so calling getResponse inside the callback
                // returns the new model.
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

    public FormForSelectedTemplateResponse getResponse() {
        return formForSelectedTemplateResponse;
    }
}
