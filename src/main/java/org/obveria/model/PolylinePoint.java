package org.obveria.model;

import java.io.Serializable;

/**
 * One vertex of a line or polygon post.
 */
public class PolylinePoint implements Serializable {
	private double lat;
	private double lon;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
