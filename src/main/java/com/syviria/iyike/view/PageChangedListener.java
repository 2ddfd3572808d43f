package com.syviria.iyike.view;

/**
 * 页码变化监听
 */
public interface PageChangedListener {
	/**
	 * @param page 当前页（从1开始）
	 * @param total 总页数
	 */
	public void onPageChanged(int page, int total);
}
