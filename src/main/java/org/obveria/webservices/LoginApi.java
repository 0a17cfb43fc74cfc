/*
 * Signs a user in. The constructor keeps the email and password, and executeRequest sends a POST
 * to the sign-in endpoint with the credentials carried in headers, passing it to the shared
 * ConnectionPool. onFinished parses the reply into a SignInUserModel for getResponse. onFinished
 * uses the callback stored by executeRequest to report success, or the response code on error, so
 * executeRequest has to run first.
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

public class LoginApi extends APIBaseClass {
	private String mUsername, mPassword;
	private SignInUserModel signInUserModel;
	private static final String TAG = LoginApi.class.getName();
	private Context mContext;

	public LoginApi(Context mContext, String mUserName, String mPassWord) {
		this.mContext = mContext;
		this.mUsername = mUserName;
		this.mPassword = mPassWord;
	}
    //Create Request data for login api
	@Override
	protected HashMap<String, String> createRequestData() {
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("user[email]", mUsername);
		valuesMap.put("user[password]", mPassword);

		return valuesMap;
	}

	@Override
	public void executeRequest(int mRequestId,
			OnTaskCompleteCallBack onTaskCompleteCallBack) {
		this.onTaskCompleteCallBack = onTaskCompleteCallBack;
		String requestUrl = "https://api.example//api/v2/users/signin.json";
		ConnectionRequest<LoginApi> connectionRequest = new ConnectionRequest<LoginApi>(
				requestUrl, this, mRequestId);
		connectionRequest.setmContext(mContext);
		connectionRequest.setHttpMethod(Constants.HttpMethod.POST);
		connectionRequest.setHeaders(getUserCredentialHeader());
		ConnectionPool.getInstance().executeRequest(connectionRequest);
	}

	@Override
	public void onFinished(ConnectionResponse cntResponse) {
		// A null response calls neither callback method, and a response with an error message is
		// reported with its response code. Exceptions other than parse errors are only logged, and
		// neither callback method runs.
		if (cntResponse != null && cntResponse.getErrorMessage() == null) {
			Gson gsonResponse = new Gson();
			Log.v(TAG, cntResponse.getResponseString());
			try {
				// The callback runs only after a successful parse; a parse failure reaches the caller
				// as an error.
				signInUserModel = gsonResponse.fromJson(
						cntResponse.getResponseString(), SignInUserModel.class);
				onTaskCompleteCallBack.onTaskCompleted(this,
						cntResponse.getRequestId());
			} catch (JsonParseException e) {
				e.printStackTrace();
				Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
				onTaskCompleteCallBack.onErrorOccur(this, cntResponse.getResponseCode());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
			}
		} else if (cntResponse != null) {
			onTaskCompleteCallBack.onErrorOccur(this,
					cntResponse.getResponseCode());
		}
	}

	public SignInUserModel getResponse() {
		// Null until a response has been parsed successfully.
		return signInUserModel;
	}

	private HashMap<String, String> getUserCredentialHeader() {
		try {
			// A null username or password throws here, and the generic catch turns that into a
			// null header map.
			byte[] username = mUsername.getBytes("UTF-8");
			byte[] password = mPassword.getBytes("UTF-8");

			HashMap<String, String> requestHashMap = new HashMap<String, String>();

			// Base64.DEFAULT wraps long output and ends it with a newline, so every newline is
			// removed to keep the header value on one line. For example, "ab" encodes to "YWI=\n"
			// and is sent as "YWI=".
			requestHashMap.put("un",
					Base64.encodeToString(username, Base64.DEFAULT).replace("\n", ""));
			requestHashMap.put("up",
					Base64.encodeToString(password, Base64.DEFAULT).replace("\n", ""));
			requestHashMap.put("Accept-Language",
					"en");
			requestHashMap.put("Content-type",
					"application/json");
			requestHashMap.put("Accept-Charset",
					"utf-8");
			return requestHashMap;
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

}
