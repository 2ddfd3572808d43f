package com.syviria.iyike.model;

/**
 * action自定义
 * 
 */
public class CustomBaseAction {

	/**
	 * 基类
	 */
	private BaseAction mBaseAction = null;

	/**
	 * 数量
	 */
	private int mActionsCount = 0;

	/**
	 * @param baseAction
	 * @param actionsCount
	 */
	public CustomBaseAction(BaseAction baseAction, int actionsCount) {
		mBaseAction = baseAction;
		mActionsCount = actionsCount;
	}

	/**
	 * @return the baseAction
	 */
	public BaseAction getBaseAction() {
		return mBaseAction;
	}

	/**
	 * @param mBaseAction
	 *            the baseAction to set
	 */
	public void setBaseAction(BaseAction mBaseAction) {
		this.mBaseAction = mBaseAction;
	}

	/**
	 * @return the actionsCount
	 */
	public int getActionsCount() {
		return mActionsCount;
	}

	/**
	 * @param mActionsCount
	 *            the actionsCount to set
	 */
	public void setActionsCount(int mActionsCount) {
		this.mActionsCount = mActionsCount;
	}
	
	/**
	 * @param customBaseAction
	 * @return 判断是否为空
	 */
	public static boolean isNull(CustomBaseAction customBaseAction) {
		// Counts as empty only when the wrapper is null, or when it has no base action and a count
		// of zero or less. A null action with a count of 3 is not empty.
		return (customBaseAction == null || ((customBaseAction.getBaseAction() == null) && customBaseAction.getActionsCount() <= 0));
	}
}
