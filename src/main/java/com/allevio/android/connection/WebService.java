package com.allevio.android.connection;

import android.os.Handler;
import android.os.Looper;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;

/**
 * Runs one request over HTTP and hands every outcome, success or error code, to the request's
 * handler through onFinished, on the main thread, since the handlers touch views.
 */
public final class WebService {

	private WebService() {
	}

	public static void executeRequest(ConnectionRequest connectionRequest) {
		// With no handler there is nobody to tell, so the request is not even sent.
		if (connectionRequest == null || connectionRequest.getResponseHandler() == null) {
			return;
		}
		final ResponseHandler handler = connectionRequest.getResponseHandler();
		// This runs on the calling thread and returns only once the answer or an error code is in.
		final ConnectionResponse response = new HttpConnection().getResponse(connectionRequest);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onFinished(response);
			}
		});
	}
}
