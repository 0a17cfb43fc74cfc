/*
 * Declares a single no-argument callback, dialogDismiss, for implementers.
 */
package org.obveria.interfaces;

public interface DialogDismissListener {
	public void dialogDismiss();

}
