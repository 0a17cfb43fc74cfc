/*
 * Holds the settings for one HTTP request: the URL, method, body, headers, credentials, protocol
 * and certificate choice, gzip flag and Android Context, plus the ResponseHandler to notify and an
 * integer id that HttpConnection copies into every response. The body is set through one of three
 * setters, and each also records the input type. setPostString marks it STRING, while
 * setPostMapvalue and setGetMapvalue mark it NAME_PAIR and also force the method to POST or GET. A
 * later setHttpMethod call overrides that forced method. The defaults are string output, HTTP,
 * GET, port -1, SSL validation on, gzip off and empty header and parameter maps.
 */
package com.allevio.android.bean;

import android.content.Context;

import com.allevio.android.connection.ResponseHandler;
import com.allevio.android.util.Constants.ConnectionCertificate;
import com.allevio.android.util.Constants.ConnectionPriority;
import com.allevio.android.util.Constants.HttpMethod;
import com.allevio.android.util.Constants.InputType;
import com.allevio.android.util.Constants.OutPutType;
import com.allevio.android.util.Constants.ProtocolType;

import java.util.HashMap;

import org.apache.http.auth.UsernamePasswordCredentials;

public class ConnectionRequest<T> {
	
	private String url;
	/**
	 * Raw body text. HttpConnection writes it for PUT whatever the input type, and for POST only
	 * when the input type is STRING.
	 */
	private String inputAsString;
	private OutPutType outputType = OutPutType.STRING;
	private ProtocolType protocolTtype = ProtocolType.HTTP;
	private HttpMethod httpMethod = HttpMethod.GET;
	private int port = -1;
	/**
	 * HttpConnection installs the validating socket factory and hostname verifier only when this
	 * is SSL_VALIDATE and the protocol is HTTPS.
	 */
	private ConnectionCertificate isSSLCertificateNeeded = ConnectionCertificate.SSL_VALIDATE;
	/**
	 * HttpConnection adds Authorization, Accept-Encoding and Content-Type into this same map, so a
	 * reused request object keeps those entries.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	private InputType inputType = InputType.STRING;
	private boolean isZipEnable = false;
	
	/**
	 * HttpConnection URL-encodes these pairs into a query string for GET, DELETE and PUT, or into
	 * a form body for POST. Because it starts empty, nothing is appended unless pairs are set.
	 */
	private HashMap<String, String> postMapValue = new HashMap<String, String>();
	
	private ResponseHandler responseHandler;
	private ConnectionPriority connectionPriority;
	private UsernamePasswordCredentials usernamePasswordCredentials;
	/**
	 * Copied onto every ConnectionResponse, including the error ones, so a handler can tell which
	 * request a response belongs to.
	 */
	private int requestId;
	/**
	 * HttpConnection uses this for the connectivity check. If it is null, that check throws inside
	 * its own try, returns false, and the request ends with code 1007 without any network call.
	 */
	private Context mContext;
	
	public ConnectionRequest(String url, ResponseHandler responseHandler, int requestId) {
		this.url = url;
		this.responseHandler = responseHandler;
		this.requestId = requestId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPostString() {
		return inputAsString;
	}

	public void setPostString(String inputAsString) {
		this.setInputType(InputType.STRING);
		this.inputAsString = inputAsString;
	}

	public OutPutType getOutputType() {
		return outputType;
	}

	public void setOutputType(OutPutType outputType) {
		this.outputType = outputType;
	}

	public ProtocolType getProtocolTtype() {
		return protocolTtype;
	}

	public void setProtocolTtype(ProtocolType protocolTtype) {
		this.protocolTtype = protocolTtype;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public ConnectionCertificate getIsSSLCertificateNeeded() {
		return isSSLCertificateNeeded;
	}

	public void setIsSSLCertificateNeeded(
			ConnectionCertificate isSSLCertificateNeeded) {
		this.isSSLCertificateNeeded = isSSLCertificateNeeded;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public InputType getInputType() {
		return inputType;
	}

	/**
	 * Private so that only the body setters change the input type, which keeps it in step with the
	 * body field that was last set.
	 */
	private void setInputType(InputType inputType) {
		this.inputType = inputType;
	}

	public HashMap<String, String> getNameValuePairs() {
		return postMapValue;
	}

	/**
	 * Also forces POST, so HttpConnection sends the encoded pairs as an
	 * application/x-www-form-urlencoded body.
	 */
	public void setPostMapvalue(HashMap<String, String> nameValuePairs) {
		this.setInputType(InputType.NAME_PAIR);
		this.postMapValue = nameValuePairs;
		this.httpMethod = HttpMethod.POST;
	}
	
	/**
	 * Also forces GET, so HttpConnection appends the encoded pairs to the URL instead of sending a
	 * body.
	 */
	public void setGetMapvalue(HashMap<String, String> nameValuePairs) {
		this.setInputType(InputType.NAME_PAIR);
		this.postMapValue = nameValuePairs;
		this.httpMethod = HttpMethod.GET;
	}
	
	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}
	
	public void setConnectionPriority(ConnectionPriority connectionPriority) {
		this.connectionPriority = connectionPriority;
	}
	
	public ConnectionPriority getConnectionPriority() {
		return connectionPriority;
	}

	/**
	 * @return the usernamePasswordCredentials
	 */
	public UsernamePasswordCredentials getUsernamePasswordCredentials() {
		return usernamePasswordCredentials;
	}

	/**
	 * @param usernamePasswordCredentials the usernamePasswordCredentials to set
	 */
	public void setUsernamePasswordCredentials(
			UsernamePasswordCredentials usernamePasswordCredentials) {
		this.usernamePasswordCredentials = usernamePasswordCredentials;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public boolean isZipEnable() {
		return isZipEnable;
	}

	/**
	 * When true, HttpConnection sends Accept-Encoding: gzip and decompresses the body only if the
	 * reply's Content-Encoding is gzip.
	 */
	public void setZipEnable(boolean isZipEnable) {
		this.isZipEnable = isZipEnable;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
