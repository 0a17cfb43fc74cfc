/*
 * Runs a search as a GET, with the term, search type and page number as query parameters, and
 * keeps the parsed SearchResponseModel. executeRequest attaches only the query map, with no header
 * map, and hands the request to the shared ConnectionPool. onFinished parses the body, logs parts
 * of it and then reports to the stored callback. getResponse returns the model afterwards.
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
import org.obveria.model.SearchResponseModel;

public class SearchApi  extends APIBaseClass{

    private final String mTokenValue;
    private static final String TAG = SearchApi.class.getName();
    private Context mContext;

    private String mStringToSearch;
    private SearchResponseModel searchResponseModel;
    private final String mSearchType;
    /**
     * Page number, sent as text; for example 2 goes out as page=2.
     */
    private  int mPageValue;

    public SearchApi(Context mContext,String stringToSearch,String search_type,int page,String tokenValue){
        this.mContext = mContext;
        this.mStringToSearch = stringToSearch;
        this.mSearchType = search_type;
        this.mTokenValue = tokenValue;
        this.mPageValue = page;
    }

    @Override
    protected HashMap<String, String> createRequestData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Concatenating with "" turns each value into text. A null term or search type is
        // therefore sent as the word null rather than left out.
        params.put("q", "" + mStringToSearch);
        params.put("search_type", "" + mSearchType);
        params.put("page", "" + mPageValue);
        // The token is a query parameter only when it is non-null.
        if(mTokenValue!=null)
        params.put("token",mTokenValue);
        return params;

    }
    @Override
    public void executeRequest(int requestCode, OnTaskCompleteCallBack onTaskCompleteCallBack) {
        this.onTaskCompleteCallBack = onTaskCompleteCallBack;
        String url = "https://platform.example//api/v3/search.json";
        ConnectionRequest connectionRequest = new ConnectionRequest(url, this, requestCode);
        connectionRequest.setmContext(mContext);
        connectionRequest.setHttpMethod(Constants.HttpMethod.GET);
        connectionRequest.setGetMapvalue(createRequestData());
        ConnectionPool.getInstance().executeRequest(connectionRequest);
    }
    @Override
    public void onFinished(ConnectionResponse connectionResponse) {
        if (connectionResponse != null && connectionResponse.getErrorMessage() == null) {
             Gson gson = new Gson();
            try {
                Log.v(TAG, connectionResponse.getResponseString());

                searchResponseModel = gson.fromJson(connectionResponse.getResponseString(), SearchResponseModel.class);
                // These log calls dereference the parsed model. An empty body, which Gson parses
                // to null, or a missing meta_data object throws a NullPointerException here. That
                // lands in the generic catch below, so no callback fires.
                Log.v(TAG, "communites :L " + searchResponseModel.getCommunities());
                Log.v(TAG, "Post :L " + searchResponseModel.getPosts());
                Log.v(TAG, "Post :L " + searchResponseModel.getMeta_data().isLast_page());
                onTaskCompleteCallBack.onTaskCompleted(this, connectionResponse.getRequestId());
            } catch (JsonParseException je) {
                je.printStackTrace();
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            } catch (Exception je) {
                // Exceptions other than JSON parse errors are only printed, leaving the callback
                // uncalled.
                je.printStackTrace();
            }
        } else {
            if (connectionResponse != null) {
                onTaskCompleteCallBack.onErrorOccur(this, connectionResponse.getResponseCode());
            }
        }
    }

    /**
     * Builds a header map with "Token token=" plus the token, the raw token, and language, content
     * type and charset entries. Returns null if anything in the try throws.
     */
    private HashMap<String, String> getUserTokenHeader() {
        HashMap<String, String> headerMap = null;
        try {
            headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", "Token token=" + mTokenValue);
            headerMap.put("token", mTokenValue);
            headerMap.put("Accept-Language", "en");
            headerMap.put("Content-type", "application/json");
            headerMap.put("Accept-Charset", "utf-8");
        } catch (Exception e) {
            headerMap = null;
        }

        return headerMap;
    }

    public SearchResponseModel getResponse() {
        return searchResponseModel;
    }
}
