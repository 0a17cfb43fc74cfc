/*
 * Groups enums naming a request's status, HTTP method, input and output types, protocol and
 * certificate check; the class cannot be instantiated.
 */
package com.allevio.android.util;

/**
 * Settings and states of a connection request.
 */
public final class Constants {

	private Constants() {
	}

	public enum ConnectionStatus {
		IN_QUEUE, STARTED
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}

	public enum InputType {
		STRING, NAME_PAIR
	}

	public enum OutPutType {
		STRING
	}

	public enum ProtocolType {
		HTTP, HTTPS
	}

	public enum ConnectionCertificate {
		SSL_VALIDATE
	}

	public enum ConnectionPriority {
	}
}
