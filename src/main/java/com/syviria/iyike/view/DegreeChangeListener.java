/*
 * Callback that receives the newly selected degree as an int.
 */
package com.syviria.iyike.view;

/**
 * 学段切换监听
 */
public interface DegreeChangeListener {
	public void onDegreeChanged(int degree);
}
