package com.syviria.iyike.util;

/**
 * Results of removing or muting class members.
 */
public interface MemberOperationListener {
	void onMemberRemoved();

	void onRemoveError(String error);

	void onMemberShutUp();

	void onShutUpError(String error);
}
