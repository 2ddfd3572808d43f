/*
 * Fetches a teacher's classes through ServerClassManager and relays the outcome to a
 * ClassListListener: the class list on success, or the error message on failure. A single shared
 * instance is exposed through getInstance.
 */
package com.syviria.iyike.manager;

import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.util.ServerClassManager;
import com.syviria.iyike.util.ServerClassManager.IGetClassesByTchIDServerListener;

import java.util.ArrayList;

/**
 * Loads a teacher's classes from the server (getClassesByTchID).
 */
public class BookLoader {
	private static BookLoader sInstance = new BookLoader();

	public static BookLoader getInstance() {
		return sInstance;
	}

	public void loadClasses(String ownerId, final ClassListListener listener) {
		// No thread switch happens here, so the listener runs on whichever thread
		// ServerClassManager calls back on.
		ServerClassManager.getInstance().getClassesByTchID(ownerId, new IGetClassesByTchIDServerListener() {
			@Override
			public void onGetClsByTchIDCompleted(ArrayList<ClassInfo> classes) {
				listener.onClassesLoaded(classes);
			}

			@Override
			public void onGetGlsByTchIDFailed(String errorMsg) {
				listener.onLoadFailed(errorMsg);
			}
		});
	}
}
