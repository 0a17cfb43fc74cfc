/*
 * Registers a new user with an AsyncTask that POSTs a JSON object to the user creation endpoint
 * with Apache HttpClient. It hands the raw response body to a GetResponseFromRegistrationApi
 * listener. The listener is called from doInBackground, so it runs on the background thread, not
 * the UI thread.
 */
package org.obveria.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NewUserRegistrationTask extends AsyncTask<JSONObject, Void, HttpResponse> {
	StringEntity se;
	private static final String TAG = NewUserRegistrationTask.class.getSimpleName();
	private Context mContext;
	private GetResponseFromRegistrationApi mResponseFromRegistrationApi;

	public NewUserRegistrationTask(Context context, GetResponseFromRegistrationApi getResponseFromRegistrationApi) {
		this.mContext = context;
		this.mResponseFromRegistrationApi = getResponseFromRegistrationApi;
	}

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected HttpResponse doInBackground(JSONObject... data) {
		String responseData = null;
		Log.i("HttpTransferTask", "doInBackground");
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppostreq = new HttpPost(
				"https://api.example//api/v2/users/create.json");
		HttpResponse httpresponse = null;
		try {
			se = new StringEntity(data[0].toString(), "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// execute the request.
			httppostreq.setEntity(se);
			httppostreq.setHeader("Content-type", "application/json");
			httpresponse = httpclient.execute(httppostreq);
			HttpEntity resEntity = httpresponse.getEntity();
			responseData = EntityUtils.toString(resEntity);
			Log.i("httpresponse", httpresponse.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mResponseFromRegistrationApi.onPostComplete(responseData);
		return httpresponse;
	}

	public interface GetResponseFromRegistrationApi {
		/**
		 * Receives the response body as a string, or null when none could be read.
		 */
		void onPostComplete(String result);
	}
}
