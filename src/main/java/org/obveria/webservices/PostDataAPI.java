/*
 * Creates a post in a community. executeRequest sends the caller's prepared post string as the
 * body of a POST to the community's post endpoint, with token headers, through the shared
 * ConnectionPool. onFinished parses the reply into a PostDataModel for getResponse and reports
 * through the callback stored by executeRequest, which has to run first. Unlike the other handlers
 * here, onFinished does not log the response body.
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
import org.obveria.model.PostDataModel;

public class PostDataAPI extends APIBaseClass {
	private static final String TAG = PostDataAPI.class.getName(); 
	private String mPostData;
	private String mCommunityId;
	private PostDataModel postDataModel;
	private String mTokenValue;
	private Context mContext;

	public PostDataAPI(Context mContext, String mToken,
			String mCommunityid, String mPostData){
		this.mContext = mContext;
		this.mTokenValue = mToken;
		this.mCommunityId = mCommunityid;
		this.mPostData = mPostData;
	}

	@Override
	protected HashMap<String, String> createRequestData() {
		// No form map is used; the body comes from the post string passed to the constructor.
		return null;
	}

	@Override
	public void executeRequest(int mRequestId,
			OnTaskCompleteCallBack onTaskCompletionCallBack) {
		this.onTaskCompleteCallBack = onTaskCompletionCallBack;
		// For community "7", the URL ends in "/post/7/post.json".
		String requestUrl = ("https://api.example//api/v2/post/" + mCommunityId + "/post.json");
		ConnectionRequest<PostDataAPI> connectionRequest = 
				new ConnectionRequest<PostDataAPI>(requestUrl, this, mRequestId);
		connectionRequest.setmContext(mContext);
		connectionRequest.setHttpMethod(Constants.HttpMethod.POST);
		connectionRequest.setHeaders(getUserTokenHeader());
		// The post string goes out as given, and the Content-type header declares it as JSON.
		connectionRequest.setPostString(mPostData);
		ConnectionPool.getInstance().executeRequest(connectionRequest);
	}

	@Override
	public void onFinished(ConnectionResponse cntResponse) {
		// A null response reaches neither callback method, and one with an error message goes to
		// onErrorOccur with its response code. Parse failures also go to onErrorOccur, while other
		// exceptions are only logged.
		if (cntResponse != null && cntResponse.getErrorMessage() == null) {
			Gson gsonResponse = new Gson();
			try {
				postDataModel = gsonResponse
						.fromJson(cntResponse.getResponseString(),
								PostDataModel.class);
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

	public PostDataModel getResponse() {
		// Null until a reply has been parsed.
		return postDataModel;
	}

	private HashMap<String, String> getUserTokenHeader() {
		try {
			HashMap<String, String> requestHashMap = new HashMap<String, String>();

			// The token is sent both as "Token token=<token>" in Authorization and as a bare token
			// header.
			requestHashMap.put("Authorization", "Token token="
					+ mTokenValue);
			requestHashMap.put("token", mTokenValue);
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
