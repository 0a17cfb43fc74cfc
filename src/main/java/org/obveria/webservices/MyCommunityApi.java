/*
 * Fetches one page of the communities the user belongs to. executeRequest builds a GET to the
 * communities endpoint with an Authorization header and uses the token and page from
 * createRequestData as its GET value map, then hands it to the shared ConnectionPool. onFinished
 * parses the reply into a MyCommunityListResponseModel, read back through getResponse. It reports
 * through the callback stored by executeRequest, which therefore has to run first.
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
import org.obveria.model.MyCommunityListResponseModel;

public class MyCommunityApi extends APIBaseClass {
	private String mTokenValue;
	private int mPageValue;
	private MyCommunityListResponseModel myCommunityListResponseModel;
	private Context mContext;
	private static final String TAG = MyCommunityApi.class.getName();

	public MyCommunityApi(Context mContext, String mToken, int mPage) {
		this.mContext = mContext;
		this.mTokenValue = mToken;
		this.mPageValue = mPage;
	}

	@Override
	protected HashMap<String, String> createRequestData() {
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("token", mTokenValue);
		// The page number is sent as text, so page 2 becomes "2". The token appears both here and
		// in the Authorization header.
		valuesMap.put("page", String.valueOf(mPageValue));

		return valuesMap;
	}

	@Override
	public void executeRequest(int mRequestId,
			OnTaskCompleteCallBack onTaskCompleteCallBack) {
		this.onTaskCompleteCallBack = onTaskCompleteCallBack;
		// The page is not part of the path; it travels only in the GET value map set below.
		String requestUrl = "https://api.example//api/v2/users/communities.json";
		ConnectionRequest<MyCommunityApi> connectionRequest = new ConnectionRequest<MyCommunityApi>(
				requestUrl, this, mRequestId);
		connectionRequest.setmContext(mContext);
		connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
		connectionRequest.setHeaders(getUserTokenHeader());
		connectionRequest.setGetMapvalue(createRequestData());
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
				// A body that does not parse reaches the caller as an error; other exceptions are only
				// logged, without stack traces.
				myCommunityListResponseModel = gsonResponse
						.fromJson(cntResponse.getResponseString(),
								MyCommunityListResponseModel.class);
				onTaskCompleteCallBack.onTaskCompleted(this,
						cntResponse.getRequestId());
			} catch (JsonParseException e) {
				Log.v(TAG, "<<<<<<<<<<<JSON EXCEPTION>>>>>>>>>");
				onTaskCompleteCallBack.onErrorOccur(this, cntResponse.getResponseCode());
			} catch (Exception e) {
				Log.v(TAG, "<<<<<<<<<<<OTHER EXCEPTION>>>>>>>>>");
			}
		} else if (cntResponse != null) {
			onTaskCompleteCallBack.onErrorOccur(this,
					cntResponse.getResponseCode());
		}
	}

	private HashMap<String, String> getUserTokenHeader() {
		try {
			HashMap<String, String> requestHashMap = new HashMap<String, String>();
			// For token "abc" the value is "Token token=abc".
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

	public MyCommunityListResponseModel getResponse() {
		// Null until a page has been parsed. Each successful response replaces the previous page's
		// model rather than adding to it.
		return myCommunityListResponseModel;
	}

}
