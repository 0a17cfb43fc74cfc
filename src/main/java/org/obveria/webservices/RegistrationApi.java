/*
 * Sends a username and password to the sign-in endpoint as a POST and keeps the parsed
 * SignInUserModel. The credentials travel in custom headers and the body is the email id string.
 * executeRequest sends the request through the shared ConnectionPool. onFinished parses the JSON
 * and reports to the stored callback, after which getResponse returns the model.
 */
package org.obveria.webservices;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.connection.ConnectionPool;
import com.allevio.android.util.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SignInUserModel;

//used for sign in
public class RegistrationApi extends APIBaseClass {

    private final String mUsername;
    private final String mPassword;
    private final String mEmailId;
    private static final String TAG = RegistrationApi.class.getName();
    private Context mContext;
    private SignInUserModel signInUserModel;

    public RegistrationApi(Context mContext,String username,String password,String emailId){
        this.mContext = mContext;
        this.mUsername = username;
        this.mPassword = password;
        this.mEmailId = emailId;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        // No query map is built; this request carries its data in headers and the POST body.
        return null;
    }

    @Override
    public void executeRequest(int requestCode, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        String url = "https://platform.example//api/v2/users/signin.json";
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestCode);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.POST);
        connectionRequest.setHeaders(getUserCredentialHeader());
        connectionRequest.setPostString(mEmailId);
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }

    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
            Gson gson = new Gson();
            Log.v(TAG, connectionResponse.getResponseString());
            try {
                signInUserModel = gson.fromJson(connectionResponse.getResponseString(), SignInUserModel.class);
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
                // A null response ends without any callback.
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            }

        }
    }
    /**
     * Base64-encodes the UTF-8 bytes of the username and password into the un and up headers.
     * Base64.DEFAULT ends its output with a newline and wraps long output, so newlines are
     * stripped to keep each value on one header line. For example, "ab" encodes to "YWI=" plus a
     * newline and is sent as "YWI=". A null username or password throws inside the try, and the
     * method returns null instead of a map.
     */
    private HashMap<String, String> getUserCredentialHeader() {
        HashMap<String, String> headerMap = null;
        try {
            byte[] un = mUsername.getBytes("UTF-8");
            byte[] up = mPassword.getBytes("UTF-8");
            headerMap = new HashMap<String, String>();
            headerMap.put("un", Base64.encodeToString(un, Base64.DEFAULT).replace("\n", ""));
            headerMap.put("up", Base64.encodeToString(up, Base64.DEFAULT).replace("\n", ""));
            headerMap.put("Accept-Language", "en");
            headerMap.put("Content-type", "application/json");
            headerMap.put("Accept-Charset", "utf-8");
        } catch (UnsupportedEncodingException e) {
            headerMap = null;
        } catch (Exception e) {
            headerMap = null;
        }

        return headerMap;
    }
    public SignInUserModel getResponse() {
        return signInUserModel;
    }
}
