package com.syviria.iyike.util;

import com.syviria.iyike.model.ClassInfo;

/**
 * Results of loading or dismissing a class.
 */
public interface ClassOperationListener {
	void onClassRemoved();

	void onClassInfoLoaded(ClassInfo classInfo);

	void onRemoveFailed(String error);
}
