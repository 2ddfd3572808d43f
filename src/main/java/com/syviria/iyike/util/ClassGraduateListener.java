package com.syviria.iyike.util;

/**
 * Result of graduating a class.
 */
public interface ClassGraduateListener {
	void onClassGraduated();

	void onGraduateFailed(String error);
}
