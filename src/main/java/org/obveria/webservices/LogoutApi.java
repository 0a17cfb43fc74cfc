/*
 * Signs the user out by sending a DELETE to the sign-out endpoint through the shared
 * ConnectionPool, with the token both in the query string and in an Authorization header.
 * onFinished parses the reply into a SignOutUserModel kept for getResponse. It reports through the
 * callback stored by executeRequest, so executeRequest must be called first. The caller supplies
 * the token; it is not read from storage.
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
import org.obveria.model.SignOutUserModel;

public class LogoutApi extends APIBaseClass {
	private String mTokenValue;
	private SignOutUserModel signOutUserModel;
	private Context mContext;
	private static final String TAG = LogoutApi.class.getName();

	public LogoutApi(Context mContext, String mTokenValue) {
		this.mContext = mContext;
		this.mTokenValue = mTokenValue;
	}

	@Override
	protected HashMap<String, String> createRequestData() {
		// No body map is built for this request, because the token travels in the URL and the
		// headers.
		return null;
	}

	@Override
	public void executeRequest(int mRequestId,
			OnTaskCompleteCallBack onTaskCompleteCallBack) {
		this.onTaskCompleteCallBack = onTaskCompleteCallBack;
		// Token "abc" gives ".../signout.json?token=abc".
		String requestUrl = "https://api.example//api/v2/users/signout.json?token="
				+ mTokenValue;
		ConnectionRequest<LogoutApi> connectionRequest = new ConnectionRequest<LogoutApi>(
				requestUrl, this, mRequestId);
		connectionRequest.setmContext(mContext);
		connectionRequest.setHttpMethod(Constants.HttpMethod.DELETE);
		connectionRequest.setHeaders(getUserTokenHeader());
		ConnectionPool.getInstance().executeRequest(connectionRequest);
	}

	@Override
	public void onFinished(ConnectionResponse cntResponse) {
		// A null response reaches neither callback method, and one with an error message goes to
		// onErrorOccur with its response code.
		if (cntResponse != null && cntResponse.getErrorMessage() == null) {
			Gson gsonResponse = new Gson();
			Log.v(TAG, cntResponse.getResponseString());
			try {
				// Only parsed responses reach onTaskCompleted; parse errors are logged without a
				// stack trace and reach the caller through onErrorOccur.
				signOutUserModel = gsonResponse.fromJson(
						cntResponse.getResponseString(),
						SignOutUserModel.class);
				onTaskCompleteCallBack.onTaskCompleted(this,
						cntResponse.getRequestId());
			} catch (JsonParseException e) {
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

	public SignOutUserModel getResponse() {
		// Null until onFinished has parsed a reply.
		return signOutUserModel;
	}

	private HashMap<String, String> getUserTokenHeader() {
		try {
			HashMap<String, String> requestHashMap = new HashMap<String, String>();
			// For token "abc" the header value is "Token token=abc". Unlike the join and post
			// requests, this one adds no bare token header.
			requestHashMap.put("Authorization", "Token token="
					+ mTokenValue);
			requestHashMap.put("Accept-Language",
					"en");
			requestHashMap.put("Content-type",
					"application/json");
			requestHashMap.put("Accept-Charset",
					"utf-8");

			return requestHashMap;
		} catch (Exception e) {
			return null;
		}
	}

}
