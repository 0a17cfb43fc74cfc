/*
 * Performs one blocking HTTP or HTTPS exchange with HttpURLConnection and packs the outcome into a
 * ConnectionResponse that carries the request id. getHttpResponse first checks Wi-Fi or mobile
 * connectivity. It then URL-encodes the parameter map into a query string (GET, DELETE, PUT) or a
 * form body (POST), adds Basic-auth and gzip headers to the request's header map, and installs the
 * cached validating SSL objects when asked. Finally it writes any body and maps the status code to
 * a body, message or redirect location. Missing connectivity and exceptions become local codes
 * built by getErrorMessage. The cached socket factory and hostname verifier are static and shared
 * by all instances.
 */
package com.allevio.android.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.util.Constants.ConnectionCertificate;
import com.allevio.android.util.Constants.HttpMethod;
import com.allevio.android.util.Constants.InputType;
import com.allevio.android.util.Constants.ProtocolType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;

public class HttpConnection implements Connection{

	private static final String TAG = HttpConnection.class.getName();
	/**
	 * When true, logs the parameters, method, URL, body and every header, with the Authorization
	 * value masked as ****.
	 */
	public static boolean DEBUG = true;
	/**
	 * 120000 ms, used for both the connect timeout and the read timeout.
	 */
	private static final int OPERATION_TIMEOUT = 1000 * 120;
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String ACCEPT_CHARSET_HEADER = "Accept-Charset";
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
	private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
	private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String LOCATION_HEADER = "Location";
	/**
	 * Created on the first validating HTTPS request and then reused by every later one.
	 */
	private static SSLSocketFactory sValidatingSocketFactory;
	private static HostnameVerifier sValidatingHostnameVerifier;
	
	/**
	 * Builds "Basic " plus base64 of "user:password". For user "a" and password "b", "a:b" encodes
	 * to "YTpi", giving "Basic YTpi". getBytes uses the platform default charset.
	 */
	private static String createAuthenticationHeader(UsernamePasswordCredentials usernamePasswordCredentials){
		StringBuilder authenticationHeader = new StringBuilder();
		authenticationHeader.append(usernamePasswordCredentials.getUserName()).append(":").append(usernamePasswordCredentials.getPassword());
		// NO_WRAP gives one line in the standard alphabet with no trailing newline.
		return "Basic " + Base64.encodeToString(authenticationHeader.toString().getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * Reads the whole stream as UTF-8 line by line and appends "\n" after each line, so CRLF
	 * endings become LF and any non-empty result ends with a newline. An empty body gives "". The
	 * finally block closes the reader, the stream and, when gzip is on, the raw input stream as
	 * well.
	 */
	private static String convertStreamToString(final InputStream inputStream, boolean isZipEnabled) throws IOException {
		InputStream stream = inputStream;
		if(isZipEnabled){
			stream = new GZIPInputStream(inputStream);
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(stream,UTF8_CHARSET));
			StringBuilder responseString = new StringBuilder();
			String responseText = null;

			while ((responseText = reader.readLine()) != null) {
				responseString.append(responseText).append("\n");
			}
			return responseString.toString();

		}finally {
			if (reader != null) {
				reader.close();
			}
			stream.close();
			if(isZipEnabled){
				inputStream.close();
			}
		}
	}
	
	/**
	 * Built once; later calls return the cached factory without creating a new SSLContext.
	 */
	private static SSLSocketFactory getValidatingSocketFactory()	throws NoSuchAlgorithmException, KeyManagementException {

		if (sValidatingSocketFactory == null) {

			// Use the platform's default trust managers to validate certificate chains
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			sValidatingSocketFactory = sc.getSocketFactory();
		}

		return sValidatingSocketFactory;
	}

	private static HostnameVerifier getValidatingHostnameVerifier() {

		if (sValidatingHostnameVerifier == null) {
			sValidatingHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}
		return sValidatingHostnameVerifier;
	}

	
	@Override
	public void handleConnection() {
		
		
		
	}
	/**
	 * Ignores nothing and adds nothing; the result is exactly that of getHttpResponse.
	 */
	@Override
	public final ConnectionResponse getResponse(ConnectionRequest connectionRequest) {
		return getHttpResponse(connectionRequest);
	}

	/**
	 * connectionRequest must be non-null, because it is read before the try block, where no
	 * handler catches the failure. Successful statuses return from inside the response-code
	 * switch; only the no-network and exception paths reach the final return.
	 */
	public final ConnectionResponse getHttpResponse(ConnectionRequest connectionRequest) {
		
		ConnectionResponse connectionResponse = null;
		StringBuilder paramBuilder = null;
		HttpURLConnection httpURLConnection = null;

		connectionResponse = new ConnectionResponse();
		connectionResponse.setRequestId(connectionRequest.getRequestId());
		
		if (!checkNetworkConnection(connectionRequest.getmContext())) {
			connectionResponse = getErrorMessage(1007, null, connectionRequest.getRequestId());
		}else{
			
			try {
				HashMap<String, String> nameValuesPairsService = connectionRequest.getNameValuePairs();
				if (nameValuesPairsService != null && !nameValuesPairsService.isEmpty()) {
					paramBuilder = new StringBuilder();
					Entry<String, String> entry;
					// Each pair becomes key=value& with both parts URL-encoded, so {q: "a b"}
					// gives "q=a+b&". The trailing & is kept, and the order follows HashMap
					// iteration.
					for(Iterator<Entry<String, String>> iterator = nameValuesPairsService.entrySet().iterator(); iterator.hasNext();) {
						entry = iterator.next();
						paramBuilder.append(URLEncoder.encode(entry.getKey(), UTF8_CHARSET));
						paramBuilder.append("=");
						paramBuilder.append(URLEncoder.encode(entry.getValue(), UTF8_CHARSET));
						paramBuilder.append("&");
					}
				}
				if(DEBUG){
					Log.v(TAG, "paramBuilder : "+paramBuilder);
				}
				URL url = null;
				String outputText = null;
				HashMap<String, String> headers = connectionRequest.getHeaders();
				if (connectionRequest.getUsernamePasswordCredentials() != null) {
					headers.put(AUTHORIZATION_HEADER, createAuthenticationHeader(connectionRequest.getUsernamePasswordCredentials()));
				}
				if(connectionRequest.isZipEnable()){
					headers.put(ACCEPT_ENCODING_HEADER, "gzip");
				}
				
				HttpMethod httpMethod = connectionRequest.getHttpMethod();
				switch (httpMethod) {
				case GET:
				case DELETE:
				case PUT:
					if(connectionRequest.getUrl().contains("?")){
						url = new URL(connectionRequest.getUrl()+((paramBuilder != null && paramBuilder.length()> 0)? "&"+paramBuilder.toString() : "") );
					}else{
						url = new URL(connectionRequest.getUrl()+((paramBuilder != null && paramBuilder.length()> 0)? "?"+paramBuilder.toString() : "") );
					}
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setDoOutput(httpMethod == HttpMethod.PUT);
					// Text is taken for all three methods but is written only for PUT, because
					// DoOutput and the write below apply only to POST and PUT.
					outputText = connectionRequest.getPostString();
					break;
				case POST:
					url = new URL(connectionRequest.getUrl());
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setDoOutput(true);
					// NAME_PAIR sends the encoded pairs as a form body and sets its content type.
					// STRING sends the raw post string.
					if (connectionRequest.getInputType() == InputType.NAME_PAIR) {
						outputText = paramBuilder.toString(); 
						headers.put(CONTENT_TYPE_HEADER, "application/x-www-form-urlencoded");
					} else if (connectionRequest.getInputType() == InputType.STRING) {
						outputText = connectionRequest.getPostString();
					}
					break;
				default:
					break;
				}
				if(DEBUG){
					Log.v(TAG, "Method : "+httpMethod.toString());
					Log.v(TAG, "Request Url : "+url.toString());
					Log.v(TAG, "outputText : "+outputText);
				}
				// The enum name becomes the HTTP verb, for example GET or PUT.
				httpURLConnection.setRequestMethod(httpMethod.toString());
				
				ProtocolType protocolType = connectionRequest.getProtocolTtype();
				ConnectionCertificate connectionCertificate = connectionRequest.getIsSSLCertificateNeeded();
				// The cast needs the URL scheme to be https. An http URL marked as HTTPS fails the
				// cast, lands in the generic catch and ends as 1004.
				if (protocolType == ProtocolType.HTTPS && connectionCertificate == ConnectionCertificate.SSL_VALIDATE) {
					// Set the SSL socket factory
					HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) httpURLConnection;
					httpsUrlConnection.setSSLSocketFactory(getValidatingSocketFactory());
					// Set the host name verifier
					httpsUrlConnection.setHostnameVerifier(getValidatingHostnameVerifier());
					}
				if(DEBUG){
					Log.v(TAG, "********** Header Start ***********");
				}
				if (!headers.isEmpty()) {
					for (Iterator<Entry<String, String>> iterator = headers.entrySet().iterator(); iterator.hasNext();) {
						Entry<String, String> entryData = iterator.next();
						if(DEBUG){
							Log.v(TAG, entryData.getKey()+" : "+(AUTHORIZATION_HEADER.equalsIgnoreCase(entryData.getKey()) ? "****" : entryData.getValue()));
						}
						// Headers are applied after the method is set and before connect, since
						// request properties cannot be changed once connected.
						httpURLConnection.setRequestProperty(entryData.getKey(), entryData.getValue());
					}

				}
				if(DEBUG){
					Log.v(TAG, "********** Header End ***********");
				}

				// Redirects are not followed, so a 301 or 302 comes back here with its Location
				// header for the caller to handle.
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(false);
				httpURLConnection.setConnectTimeout(OPERATION_TIMEOUT);
				httpURLConnection.setReadTimeout(OPERATION_TIMEOUT);
				
				httpURLConnection.connect();
				// The body is written only for POST and PUT with non-null text, using the platform
				// default charset. A failure while closing the stream is ignored so that the
				// status can still be read.
				if (httpMethod == HttpMethod.POST || httpMethod == HttpMethod.PUT) {
					if (outputText != null) {
						OutputStream outputStream = null;
						try {
							outputStream = httpURLConnection.getOutputStream();
							outputStream.write(outputText.getBytes());
						} finally {
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (IOException io) {
									//Do Nothing
								}
							}
						}
					}
				}
				int responseCode;
				try {
					// Any IOException while reading the status is treated as 401 and reported as
					// "Unauthorized".
					responseCode = httpURLConnection.getResponseCode();
				} catch (IOException e) {
					responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
				}
				
				// Response headers are stored for every status, before the switch picks the
				// outcome.
				connectionResponse.setConnectionResponseHeader(httpURLConnection.getHeaderFields());
				
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
				case HttpURLConnection.HTTP_ACCEPTED:
					// Only a 200, 201 or 202 response reads a body; gzip decoding applies only when
					// the request asked for it and the response says gzip.
					connectionResponse.setResponseString(convertStreamToString(httpURLConnection.getInputStream(),
							connectionRequest.isZipEnable() && "gzip".equalsIgnoreCase(httpURLConnection.getHeaderField(CONTENT_ENCODING_HEADER))));
					connectionResponse.setResponseCode(responseCode);
					return connectionResponse;
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
					// The redirect target is returned in the error-message field together with the
					// 301 or 302 code.
					String locationUrl = httpURLConnection.getHeaderField(LOCATION_HEADER);
					connectionResponse.setErrorMessage(locationUrl);
					connectionResponse.setResponseCode(responseCode);
					return connectionResponse;
				case HttpURLConnection.HTTP_NO_CONTENT:
					connectionResponse.setErrorMessage("No Content");
					connectionResponse.setResponseCode(responseCode);
					return connectionResponse;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					connectionResponse.setErrorMessage("Unauthorized");
					connectionResponse.setResponseCode(responseCode);
					return connectionResponse;
				default:
					BufferedReader bf;
					// Only the last line of the error body is kept as the message; with no body it is empty.
					InputStream errorStream = httpURLConnection.getErrorStream();
					bf = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
					String line = "";
					String error = "";
					while((line=bf.readLine()) != null)
						error = line;
					connectionResponse.setErrorMessage(error);
					connectionResponse.setResponseCode(responseCode);
					return connectionResponse;
				}
			}
			catch (SocketTimeoutException e) {
				e.printStackTrace();
				connectionResponse = getErrorMessage(1008, null, connectionRequest.getRequestId());
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				connectionResponse = getErrorMessage(1003, null, connectionRequest.getRequestId());
			} catch (IOException e) {
				e.printStackTrace();
				connectionResponse = getErrorMessage(1004, null, connectionRequest.getRequestId());
			} catch (KeyManagementException e) {

				e.printStackTrace();
				connectionResponse = getErrorMessage(1006, null, connectionRequest.getRequestId());
			} catch (NoSuchAlgorithmException e) {

				e.printStackTrace();
				connectionResponse = getErrorMessage(1006, null, connectionRequest.getRequestId());
			} catch (Exception e) {
				e.printStackTrace();
				connectionResponse = getErrorMessage(1004, null, connectionRequest.getRequestId());
			}
		}
		return connectionResponse;
	}

	
	/**
	 * Builds a fresh response with a fixed message for each known code; any other code becomes
	 * 1009 with a generic message.
	 */
	private ConnectionResponse getErrorMessage(int errorCode, String message, int requestId){
		
		ConnectionResponse connectionResponse = new ConnectionResponse();
		connectionResponse.setRequestId(requestId);
		switch (errorCode) {
		case 1006:
			connectionResponse.setErrorMessage("SSL Certificate Exception");
			connectionResponse.setResponseCode(1006);
			break;
			case 1003:
			connectionResponse.setErrorMessage("ClientProtocolException");
			connectionResponse.setResponseCode(1003);
			
			break;
		case 1004:
			connectionResponse.setErrorMessage("IOEXCEPTION");
			connectionResponse.setResponseCode(1004);
			break;
		case 1005:
			connectionResponse.setErrorMessage("UnsupportedEncodingException");
			connectionResponse.setResponseCode(1005);
			break;
		case 1007:
			connectionResponse.setErrorMessage("Please check your internet connectivity.");
			connectionResponse.setResponseCode(1007);
			break;
		case 1008:
			connectionResponse.setErrorMessage("Some issue with the network, please try again!");
			connectionResponse.setResponseCode(1008);
			break;	
		default:
			connectionResponse.setErrorMessage("Unknown error occured, please try again!");
			connectionResponse.setResponseCode(1009);
			break;	
		}
		
		return connectionResponse;

	}
	
	/**
	 * Checks Wi-Fi first and falls back to mobile data; other network types count as not
	 * connected. A null context or any failure while querying gives false.
	 */
	private boolean checkNetworkConnection(Context context){
		boolean isConnected = false;
		
		try{
			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	
			if (mWifi != null && mWifi.isConnected()) {
				isConnected = true;
			}else{
				NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobile != null && mobile.isConnected()) {
					isConnected = true;
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

}
