package com.syviria.iyike.activity;

import com.syviria.iyike.model.IJpushTagSetListener;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;

/**
 * When the push tags could not be set, the listener sets them again.
 */
class TagAliasResultCallback implements TagAliasCallback {
	private IJpushTagSetListener mListener;

	TagAliasResultCallback(IJpushTagSetListener listener) {
		mListener = listener;
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		if (code != 0) {
			mListener.onJpushTagSet();
		}
	}
}
