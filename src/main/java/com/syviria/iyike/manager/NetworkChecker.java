package com.syviria.iyike.manager;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syviria.iyike.util.ConnectServer;

import net.tsz.afinal.FinalBitmap;

/**
 * Network state (null when no network is connected) and the loading of head images.
 */
public class NetworkChecker {
	private static NetworkChecker sInstance = new NetworkChecker();

	public static NetworkChecker getInstance() {
		return sInstance;
	}

	public NetworkInfo getNetworkInfo(Context context) {
		return ConnectServer.getInstance().checkNetwork(context);
	}

	public NetworkInfo getActiveNetworkInfo(Context context) {
		return getNetworkInfo(context);
	}

	public NetworkInfo getActiveNetwork(Context context) {
		return getNetworkInfo(context);
	}

	/** Shows the head image in the avatar and in the background behind it. */
	public void loadHeadImage(String url, ImageView avatar, ImageView background) {
		if (!TextUtils.isEmpty(url)) {
			FinalBitmap bitmap = FinalBitmap.create(avatar.getContext());
			bitmap.display(avatar, url);
			bitmap.display(background, url);
		}
	}
}
