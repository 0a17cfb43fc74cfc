/*
 * Asks the service for its version information with a GET request and keeps the parsed result.
 * executeRequest stores the callback and sends the request. onFinished parses the JSON body into
 * the model, stores it, and reports either success or the response code on error. getResponse
 * hands the stored model back.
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
import org.obveria.model.AppVersionResponseModel;

public class AppVersionApi extends APIBaseClass {

    /**
     * Stays null until a body has been parsed in onFinished.
     */
    private AppVersionResponseModel appVersionResponseModel;
    private static final String TAG = AppVersionApi.class.getSimpleName();
    private Context mContext;

    public AppVersionApi(Context context) {
        mContext = context;
    }

    @Override
    protected HashMap<String, String> createRequestData() {

        // This call needs no query parameters, so it returns null, and executeRequest passes that
        // null straight to setGetMapvalue.
        return null;
    }

    @Override
    public void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        String url = "https://service.example//api/v2/version.json";
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestTypeId);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setGetMapvalue(createRequestData());
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        // Success means a non-null response with no error message. A response that carries an
        // error message leads to onErrorOccur with its response code instead.
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                appVersionResponseModel = gson.fromJson(connectionResponse.getResponseString(), AppVersionResponseModel.class);

                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException e) {
                Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
                // A body that Gson cannot parse is reported as an error with the HTTP response
                // code, even when the request itself came back without an error message.
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception e) {
                Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
            }
        } else if (connectionResponse != null) {
            onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
        }
    }

    public AppVersionResponseModel getResponse() {
        return appVersionResponseModel;
    }
}
