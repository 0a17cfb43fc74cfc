/*
 * Runnable that runs on a pool worker: it reports STARTED when both the request and its handler
 * exist, then passes the request to WebService.executeRequest, which is called even for a null
 * request.
 */
package com.allevio.android.connection;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.util.Constants;

public class ConnectionThread implements Runnable{
	
	private ConnectionRequest connectionRequest;
	
	public ConnectionThread(ConnectionRequest connectionRequest) {
		this.connectionRequest = connectionRequest;
	}
	
	@Override
	public final void run() {
		if (connectionRequest != null && connectionRequest.getResponseHandler() != null) {
			connectionRequest.getResponseHandler().status(Constants.ConnectionStatus.STARTED);
		}
		WebService.executeRequest(connectionRequest);
	}
}
