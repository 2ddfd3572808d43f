package com.syviria.iyike.model;

/**
 * 极光推送标签设置监听器
 */
public interface IJpushTagSetListener {

	/**
	 * 标签设置完成后的回调函数
	 */
	void onJpushTagSet();
}
