/*
 * Uploads a multipart entity to one post's endpoint on a background thread and hands the raw
 * server reply to a listener. execute starts an AsyncTask whose doInBackground runs doFileUpload.
 * That method POSTs the entity with an Authorization header through Apache HttpClient, reads the
 * reply body as a string, and then calls onPostComplete with it. The listener is therefore called
 * on the background thread, not from onPostExecute.
 */
package org.obveria.webservices;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EditPostMultiPartApi {
    private static final String TAG = EditPostMultiPartApi.class.getName();
    private GetResponseFromMultipart mResponseFromMultipart;
    private String mPostId;
    private String mCommunityId;
    private String mTokenValue;
    private MultipartEntity mReqEntity;

    public EditPostMultiPartApi(String postId, String communityId, String tokenValue, MultipartEntity entity, GetResponseFromMultipart getResponseFromMultipart) {
        mPostId = postId;
        mCommunityId = communityId;
        mTokenValue = tokenValue;
        mReqEntity = entity;
        mResponseFromMultipart = getResponseFromMultipart;
    }

    /**
     * If any IOException is thrown, serverResponse stays null and the listener receives null. This
     * includes the two more specific exceptions, which are caught first.
     */
    public String doFileUpload() {
        String serverResponse = null;
        String url = "https://service.example//api/v2/post/" + mPostId;
        Log.v(TAG, url);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(mReqEntity);
            httpPost.setHeader("Authorization", "Token token=" + mTokenValue);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            serverResponse = EntityUtils.toString(resEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        }
        // Placed after the try block, so the listener hears back on both success and failure.
        mResponseFromMultipart.onPostComplete(serverResponse);
        return serverResponse;
    }

    /**
     * Does nothing when no entity was given, so in that case the listener is never called.
     */
    public void execute() {
        if (mReqEntity != null) {
            new LongOperation().execute("");
        }
    }

    private HashMap<String, String> getUserTokenHeader() {
        HashMap<String, String> headerHasMap = null;
        try {
            headerHasMap = new HashMap<String, String>();
            headerHasMap.put("Authorization", "Token token=" + mTokenValue);
            headerHasMap.put("Accept-Language", "en");
            headerHasMap.put("Content-type", "application/json");
            headerHasMap.put("Accept-Charset", "utf-8");
        } catch (Exception ex) {
            headerHasMap = null;
        }
        return headerHasMap;
    }

    /**
     * Only doInBackground does any work; the other overrides are empty. The result handed to
     * onPostExecute is dropped, so delivery relies on onPostComplete.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return doFileUpload();
        }


        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
        @Override
        protected void onPostExecute(String result) {
        }
    }
    /**
     * Receives the response body, or null when the upload threw an IOException.
     */
    public interface GetResponseFromMultipart {

        void onPostComplete(String mResponse);
    }
}
