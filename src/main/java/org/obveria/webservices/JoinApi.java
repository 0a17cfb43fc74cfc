/*
 * Joins a community for the stored user. The constructor reads the user's token from the local
 * database, and executeRequest builds a POST to that community's join endpoint with token headers
 * and hands it to the shared ConnectionPool. onFinished parses the reply into a CommentModel that
 * getResponse returns. onFinished reports through the OnTaskCompleteCallBack saved by
 * executeRequest, so executeRequest must run before any response is handled; it passes this
 * instance so the caller can read the result.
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

import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.CommentModel;

public class JoinApi extends APIBaseClass {
	private static final String TAG = JoinApi.class.getName();
	private String mCommunityId, mTokenValue;
	private CommentModel joinResponseModel;
	private Context mContext;

	public JoinApi(Context mContext, String mCommunityid) {
		this.mContext = mContext;
		this.mCommunityId = mCommunityid;
		// The token is read once, from the "token" entry of the user details map, so a token
		// stored after construction is not picked up by this instance.
		mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
	}

	@Override
	protected HashMap<String, String> createRequestData() {
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("token", mTokenValue);

		return valuesMap;
	}

	@Override
	public void executeRequest(int mRequestId,
							   OnTaskCompleteCallBack onTaskCompletionCallBack) {
		this.onTaskCompleteCallBack = onTaskCompletionCallBack;
		// The community id is placed in the path; for example, id "12" gives
		// ".../community/12/join.json".
		String requestUrl = "https://api.example//api/v2/community/" + mCommunityId + "/join.json";
		ConnectionRequest<JoinApi> connectionRequest = new ConnectionRequest<JoinApi>(
				requestUrl, this, mRequestId);
		connectionRequest.setmContext(mContext);
		connectionRequest.setHttpMethod(Constants.HttpMethod.POST);
		connectionRequest.setHeaders(getUserTokenHeader());
		ConnectionPool.getInstance().executeRequest(connectionRequest);
	}

	@Override
	public void onFinished(ConnectionResponse cntResponse) {
		// A null response triggers neither callback method, and a response carrying an error
		// message goes to onErrorOccur with its response code.
		if (cntResponse != null && cntResponse.getErrorMessage() == null) {
			Gson gsonResponse = new Gson();
			Log.v(TAG, cntResponse.getResponseString());
			try {
				// The callback fires only after parsing succeeds; a parse failure is logged and
				// reported to the caller as an error.
				joinResponseModel = gsonResponse.fromJson(cntResponse.getResponseString(), CommentModel.class);
				onTaskCompleteCallBack.onTaskCompleted(this, cntResponse.getRequestId());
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
	// return the response

	public CommentModel getResponse() {
		// Null until onFinished has parsed a response.
		return joinResponseModel;
	}

	private HashMap<String, String> getUserTokenHeader() {
		try {
			HashMap<String, String> requestHashMap = new HashMap<String, String>();

			// The token is sent twice: as an Authorization value, where token "abc" gives "Token
			// token=abc", and as a bare "token" header.
			requestHashMap.put("Authorization", "Token token="
					+ mTokenValue);
			requestHashMap.put("token",
					mTokenValue);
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
