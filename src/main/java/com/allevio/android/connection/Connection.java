/*
 * Contract for a transport that turns a ConnectionRequest into a ConnectionResponse;
 * HttpConnection implements it.
 */
package com.allevio.android.connection;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;

public interface Connection {

	public void handleConnection();
	public ConnectionResponse getResponse(ConnectionRequest connectionRequeest);
}
