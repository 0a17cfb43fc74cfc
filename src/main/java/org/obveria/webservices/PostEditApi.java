/*
 * Loads the data needed to edit an existing post. executeRequest sends a GET to the post's edit
 * endpoint with an Authorization header through the shared ConnectionPool. onFinished parses the
 * reply into an EditPostTemplateModel that getResponse returns. Results and errors reach the
 * caller through the callback stored by executeRequest, so that call must come first.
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
import org.obveria.model.EditPostTemplateModel;

public class PostEditApi extends APIBaseClass {
	private static final String TAG = PostEditApi.class.getName();
	private EditPostTemplateModel formResponseModel;
	/**
	 * The constructor replaces both of these defaults.
	 */
	private String tokenValue = "";
	private int postId = 0;
	private Context mContext;

	public PostEditApi(Context mContext, int mPostId, String mToken) {
		this.mContext = mContext;
		this.postId = mPostId;
		this.tokenValue = mToken;
	}

	@Override
	protected HashMap<String, String> createRequestData() {
		return null;
	}

	@Override
	public void executeRequest(int mRequestId,
			OnTaskCompleteCallBack onTaskCompletionCallBack) {
		this.onTaskCompleteCallBack = onTaskCompletionCallBack;
		// The numeric post id forms the path; for example, id 42 gives ".../post/42/edit.json".
		String requestUrl = "https://api.example//api/v2/post/" + postId
				+ "/edit.json";
		ConnectionRequest<PostEditApi> connectionRequest = new ConnectionRequest<PostEditApi>(
				requestUrl, this, mRequestId);
		connectionRequest.setmContext(mContext);
		connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
		connectionRequest.setHeaders(getUserTokenHeader());
		ConnectionPool.getInstance().executeRequest(connectionRequest);
	}

	@Override
	public void onFinished(ConnectionResponse cntResponse) {
		// A null response reaches neither callback method, and one with an error message goes to
		// onErrorOccur with its response code. Parse failures also go to onErrorOccur, while other
		// exceptions are only logged.
		if (cntResponse != null && cntResponse.getErrorMessage() == null) {
			Gson gsonResponse = new Gson();
			Log.v(TAG, cntResponse.getResponseString());
			try {
				formResponseModel = gsonResponse.fromJson(
						cntResponse.getResponseString(),
						EditPostTemplateModel.class);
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

	public EditPostTemplateModel getResponse() {
		// Null until a reply has been parsed.
		return formResponseModel;
	}

	private HashMap<String, String> getUserTokenHeader() {
		try {
			HashMap<String, String> requestHashMap = new HashMap<String, String>();

			// For token "abc" the value is "Token token=abc".
			requestHashMap.put("Authorization", "Token token="
					+ tokenValue);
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
