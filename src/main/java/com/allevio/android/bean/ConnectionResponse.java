package com.allevio.android.bean;

import java.util.List;
import java.util.Map;

/**
 * Outcome of one request: the HTTP status or an internal code (1003-1009), the body of a 200,
 * and an error message that stays null on success.
 */
public class ConnectionResponse {

	/**
	 * The id of the request this answers.
	 */
	private int requestId;
	private int responseCode;
	private String errorMessage;
	private String responseString;
	/**
	 * Header fields of the answer, each field name with all of its values.
	 */
	private Map<String, List<String>> connectionResponseHeader;

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public void setConnectionResponseHeader(Map<String, List<String>> connectionResponseHeader) {
		this.connectionResponseHeader = connectionResponseHeader;
	}
}
