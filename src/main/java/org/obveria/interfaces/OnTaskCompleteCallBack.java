package org.obveria.interfaces;

import org.obveria.webservices.APIBaseClass;

/**
 * On task complete call back method to be invoked when an API call completes
 *
 */

public interface OnTaskCompleteCallBack {
    /**
     *
     * <p>Invoked onTaskCompleted
     * @param baseClass generic response class containing a response data of its subclass
     * @param requestId request id of API call
     */
	public void onTaskCompleted(APIBaseClass baseClass,int requestId);

    /** Failure callback method that is invoked when API call fails
     *
     * @param baseClass generic response class
     * @param responseCode response code, or connection error code, of API call
     */
    public void onErrorOccur(APIBaseClass baseClass, int responseCode);

}
