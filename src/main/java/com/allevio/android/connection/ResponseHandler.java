package com.allevio.android.connection;

import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.util.Constants;

/**
 * Handles the response passed for the individual request.
 * 
 *
 */
public interface ResponseHandler {

	/**
	 * Called when we recieve the response from host. 
	 * @param connectionResponse
	 * 			{@link ConnectionResponse} - Response Object 
	 */
	public void onFinished(ConnectionResponse connectionResponse);
	/**
	 * Called when we recieve the connection exception from host or network. 
	 * @param connectionResponse
	 * 			{@link ConnectionResponse} - Response Object
	 */
	public void connectionFailed(ConnectionResponse connectionResponse);
	/**
	 * Called when we recieve the connection canceled request from application. 
	 */
	public void connectionCanceled();
	/**
	 * Called on the connection get placed to connection pool 
	 * and before executing the {@link ConnectionThread} 
	 * @param status
	 * 			{@link Constants.ConnectionStatus} - Connection Status
	 */
	public void status(Constants.ConnectionStatus status);
}
