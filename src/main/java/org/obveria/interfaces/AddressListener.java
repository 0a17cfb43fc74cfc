package org.obveria.interfaces;

/**
 * Interface declaration that gets address from location and also returns message when
 * no address found for a particular location
 *
 */
public interface AddressListener {
	/**
	 * Passes the resolved address text; a failed lookup goes to errorMessage instead.
	 */
	void getAddress(String address);
	void errorMessage(String message);
}
