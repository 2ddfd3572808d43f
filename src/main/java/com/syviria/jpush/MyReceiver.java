/*
 * Forwards the text of JPush custom messages and notifications to listeners held in one static map
 * under caller-chosen keys. Registration, removal and the copy taken in onReceive all lock the
 * class. Listeners are called on that copy, so one may unregister during its callback without
 * disturbing the loop.
 */
package com.syviria.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.IMessageListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives JPush messages and notifications and hands their text to the registered listeners.
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Holds one listener per key; registering an existing key replaces the earlier listener.
	 */
	private static HashMap<String, IMessageListener> sListeners = new HashMap<String, IMessageListener>();

	public static synchronized void registerMsgListener(String key, IMessageListener listener) {
		sListeners.put(key, listener);
	}

	public static void registerListener(String key, IMessageListener listener) {
		registerMsgListener(key, listener);
	}

	public static synchronized void unregisterMsgListener(String key) {
		sListeners.remove(key);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Intents without extras, and any action other than these two, are dropped.
		if (extras == null || !(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action))) {
			return;
		}
		// The text is the first of message, alert and the app's own key that is set; if none is
		// set, listeners still get null.
		String message = extras.getString(JPushInterface.EXTRA_MESSAGE);
		if (message == null) {
			message = extras.getString(JPushInterface.EXTRA_ALERT);
		}
		if (message == null) {
			message = extras.getString(MXRConstant.KEY_MESSAGE);
		}
		ArrayList<IMessageListener> listeners;
		synchronized (MyReceiver.class) {
			listeners = new ArrayList<IMessageListener>(sListeners.values());
		}
		String title = extras.getString(JPushInterface.EXTRA_TITLE);
		for (IMessageListener listener : listeners) {
			listener.onReceiveInfo(message);
			// Only custom messages that carry a title also reach onReceiveMsg; notifications reach
			// onReceiveInfo alone.
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) && title != null) {
				listener.onReceiveMsg(title, message, extras.getString(JPushInterface.EXTRA_EXTRA));
			}
		}
	}
}
