package com.syviria.iyike.manager;

import com.syviria.iyike.model.ClassInfo;

import java.util.ArrayList;

/**
 * Result of BookLoader.loadClasses; called on a worker thread.
 */
public interface ClassListListener {
	void onClassesLoaded(ArrayList<ClassInfo> classes);

	void onLoadFailed(String message);
}
