/*
 * Shared base for the web-service calls. Each subclass stores the caller's callback, builds its
 * own request and parses its own result. The failure and cancel handlers here only close the
 * progress dialog.
 */
package org.obveria.webservices;

import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.connection.ResponseHandler;
import com.allevio.android.util.Constants;

import java.util.HashMap;

import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.util.ProgressBarUtil;

public abstract class APIBaseClass implements ResponseHandler {

    /**
     * Set by each subclass in executeRequest before the request is sent, and read later in
     * onFinished to report success or an error code. A second executeRequest on the same object
     * replaces it.
     */
    protected OnTaskCompleteCallBack onTaskCompleteCallBack;

    public abstract void executeRequest(int requestTypeId, OnTaskCompleteCallBack onTaskCompleteCallBack);

    protected abstract HashMap<String, String> createRequestData();

    @Override
    public void status(Constants.ConnectionStatus connectionStatus) {

    }

    @Override
    public void connectionFailed(ConnectionResponse connectionResponse) {

        ProgressBarUtil.dismissProgressDialog();
    }

    @Override
    public void connectionCanceled() {

        ProgressBarUtil.dismissProgressDialog();
    }

    /**
     * Builds a new map on each call, so a caller may add entries, such as an Authorization header,
     * without affecting later requests.
     */
    protected HashMap<String, String> getHeader() {
        HashMap<String, String> headerHasMap = new HashMap<String, String>();

        headerHasMap.put("Accept-Language", "en");
        headerHasMap.put("Content-type", "application/json");
        headerHasMap.put("Accept-Charset", "utf-8");
        return headerHasMap;
    }
}
