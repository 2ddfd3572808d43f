/*
 * Declares a single callback asking its implementer to show the old-book dialog.
 */
package com.syviria.iyike.model;

public interface IOldBookInterface {

	public void showOldBookDialog();
}
