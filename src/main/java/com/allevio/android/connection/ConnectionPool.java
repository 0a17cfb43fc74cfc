/*
 * Process-wide executor that runs ConnectionRequests on a fixed pool of ten worker threads.
 * getInstance creates the single instance on first use. executeRequest wraps a request in a
 * ConnectionThread, reports IN_QUEUE to its handler and submits it; the worker then reports
 * STARTED and calls WebService.executeRequest. cleanThreads shuts the executor down, after which
 * the executor rejects new submissions.
 */
package com.allevio.android.connection;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.util.Constants;
import com.allevio.android.util.Log;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ConnectionPool {
	
	private static ConnectionPool instance;
	
	private static final int NO_THREADS = 10;
    
    private ExecutorService executor;
    
    private static final String TAG = ConnectionPool.class.getSimpleName();
    
    private ConnectionPool(){
    	
		executor = Executors.newFixedThreadPool(NO_THREADS);
    	
    }
    
    public static ConnectionPool getInstance(){
    	
    	if (instance == null) {
			instance = new ConnectionPool();
		}
		return instance;
    	
    }

	/**
	 * Returns null for a null request, and the start time is logged even then. The returned Future
	 * lets the caller cancel or wait on the task.
	 */
	public Future<?> executeRequest(ConnectionRequest connectionRequest){
	    Format formatter;
	    formatter = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
	    long startTime = System.currentTimeMillis();
	    Log.v(TAG, "Start Time for "+(connectionRequest != null ? connectionRequest.getUrl() : null)+" is "+formatter.format(new Date(startTime)));
		Future<?> future = null;
    	if(connectionRequest != null){
    		ConnectionThread connectionThreads = new ConnectionThread(connectionRequest);
    		if (connectionRequest.getResponseHandler() != null) {
    			// Sent before submit, so a handler always sees IN_QUEUE before the worker's
    			// STARTED.
    			connectionRequest.getResponseHandler().status(Constants.ConnectionStatus.IN_QUEUE);
			}
    		future =  executor.submit(connectionThreads);
    	}
    	return future;
    }
    
    public void cleanThreads(){
    	
    	try {
    		// Already queued tasks still run; only new submissions are refused.
    		executor.shutdown();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
    	
    }
}
