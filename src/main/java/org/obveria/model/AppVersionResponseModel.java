package org.obveria.model;

import java.io.Serializable;

/**
 * The version of the app that the server expects.
 */
public class AppVersionResponseModel implements Serializable {
	/**
	 * An unset version reads as 0.
	 */
	private int version;

	public int getVersion() {
		return version;
	}
}
