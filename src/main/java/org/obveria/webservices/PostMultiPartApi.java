/*
 * Uploads a prebuilt multipart body as an HTTP POST and hands the raw response text to a listener,
 * together with the local post id it belongs to. execute starts an AsyncTask whose background step
 * calls doFileUpload and whose onPostExecute delivers the result on the main thread. doFileUpload
 * can also be called directly, in which case it blocks the calling thread until the server
 * answers.
 */
package org.obveria.webservices;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostMultiPartApi{

    private static final String TAG = PostMultiPartApi.class.getName();
    private String mTokenValue;
    private MultipartEntity mReqEntity;
    private GetResponseFromMultipart mResponseFromMultipart ;
    private String template_id;
    private Long mPostIdToBeSynced;

    public PostMultiPartApi(long postidToBeSynced,String template_id, MultipartEntity reqEntity, GetResponseFromMultipart setResponse) {

        this.template_id = template_id;
        mPostIdToBeSynced = postidToBeSynced;
        this.mReqEntity = reqEntity;
        this.mResponseFromMultipart = setResponse;

    }

    /**
     * Returns the response body as a string, or null if creating, sending or reading the request
     * throws; the exception is only printed. The template id goes into the path, e.g. "12" gives a
     * path ending in /post/12/post.json.
     */
    public String doFileUpload(){

        String result = null;
        String url = "https://platform.example//api/v2/post/"+template_id+"/post.json";
        Log.v(TAG, "URL is " + url);
        try {

            HttpClient client = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(mReqEntity);
            Log.e("MultipartEntity:   ", mReqEntity + "");
            HttpResponse httpResponse = client.execute(httpPost);
            HttpEntity resEntity = httpResponse.getEntity();
            result = EntityUtils.toString(resEntity);
            Log.v(TAG,"Result is "+result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return result;
    }
/**
 * Does nothing when no entity was supplied, so in that case the listener is never called.
 */
public void execute(){
    if (mReqEntity != null) {
        new LongOperation().execute("");
    }
}

    public interface GetResponseFromMultipart{
        public void onPostComplete(String result,String id);
    }
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = doFileUpload();

            Log.v(TAG,"Async result is "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v(TAG, "Post execute result is " + result);
            // The boxed post id is turned into text here, e.g. 42 becomes "42". result may be null
            // after a failed upload.
            mResponseFromMultipart.onPostComplete(result, "" +mPostIdToBeSynced);
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values)  {
        }
    }

    private HashMap<String, String> getUserTokenHeader() {
        HashMap<String, String> headerMap = null;
        try {
            headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", "Token token=" + mTokenValue);
            headerMap.put("Accept-Language", "en");
            headerMap.put("Content-type", "application/json");
            headerMap.put("Accept-Charset", "utf-8");
        } catch (Exception e) {
            headerMap = null;
        }

        return headerMap;
    }

}
