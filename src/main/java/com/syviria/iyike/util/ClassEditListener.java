package com.syviria.iyike.util;

/**
 * Failure of editing a class's name or invite password.
 */
public interface ClassEditListener {
	void onEditFailed(String error);
}
