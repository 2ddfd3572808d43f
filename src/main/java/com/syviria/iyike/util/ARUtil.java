/*
 * A lazily built singleton grouping separate helpers: it runs AR events group by group, decodes,
 * rotates and measures images, parses store books and opens their detail screen, keeps help and
 * update flags in one SharedPreferences file, downloads an APK on a worker thread and shares text
 * through ShareSDK WeChat platforms. Its only instance state is a Handler on the main looper.
 * responseEvent queues timed group steps on it, tagged with the event object, and noResponseEvent
 * removes them by that same object, so both must look up the same event.
 */
package com.syviria.iyike.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syviria.iyike.activity.BookDetailActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.BaseAction;
import com.syviria.iyike.model.BaseEvent;
import com.syviria.iyike.model.Group;
import com.syviria.iyike.model.InitAPKInterface;
import com.syviria.iyike.model.Size;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton with the AR event runner, image helpers, store helpers and the app update download.
 */
public class ARUtil {
	/**
	 * Longest side, in pixels, that createChangedImage brings a decoded image down to.
	 */
	private static final int MAX_IMAGE_SIDE = 1280;
	private static final String KEY_IS_UPDATING = "isUpdating";
	private static ARUtil mInstance = null;
	/**
	 * Bound to the main looper, so timed AR group steps run on the UI thread whatever thread
	 * called responseEvent.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two instances.
	 */
	public static synchronized ARUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ARUtil();
		}
		return mInstance;
	}

	private ARUtil() {
	}

	public String getBookAbsolutePath(String guid) {
		return MXRConstant.APP_ROOT_PATH + guid;
	}

	public String getBookstoreFolder() {
		// mkdirs runs on every call and does nothing when the folder already exists, so callers
		// can write into the returned path at once.
		String folder = MXRConstant.APP_ROOT_PATH + MXRConstant.BOOK_STORE_DATA_FOLDER + File.separator;
		new File(folder).mkdirs();
		return folder;
	}

	/**
	 * optString yields "" for a missing key, so absent text fields become empty strings, price
	 * falls back to "0" and the two flags to false.
	 */
	public StoreBook parseStoreBook(JSONObject json) {
		StoreBook book = new StoreBook();
		book.setBookId(json.optString("bookID"));
		book.setBookName(json.optString("bookName"));
		book.setGUID(json.optString("guid"));
		book.setBookIconPath(json.optString("bookIcon"));
		book.setBookSize(json.optString("bookSize"));
		book.setBookType(json.optString("bookType"));
		book.setCreateDate(json.optString("createDate"));
		book.setBookDesc(json.optString("bookDesc"));
		book.setFileListURL(json.optString("fileListURL"));
		book.setPublisher(json.optString("publisher"));
		book.setPrice(json.optString("price", "0"));
		book.setIsNew(json.optBoolean("isNew"));
		book.setIsLock(json.optBoolean("isLock"));
		return book;
	}

	/**
	 * Cache-busting suffix for cover URLs: "?" plus the digits of the date, or "" without a date.
	 */
	public String getDateString(String createDate) {
		// Strips every non-digit: "ab-12 3" becomes "123" and the result "?123", while null or a
		// value with no digits gives "".
		String digits = createDate == null ? "" : createDate.replaceAll("\\D", "");
		return digits.length() == 0 ? "" : "?" + digits;
	}

	/**
	 * Each field goes into its own extra under an MXRConstant key, plus isPay under HAS_PAY; the
	 * started screen receives no StoreBook object.
	 */
	public void goBookDetailActivity(Context context, StoreBook book, boolean isPay) {
		Intent intent = new Intent(context, BookDetailActivity.class);
		intent.putExtra(MXRConstant.BOOK_ID, book.getBookId());
		intent.putExtra(MXRConstant.BOOK_ICON_PATH, book.getBookIconPath());
		intent.putExtra(MXRConstant.BOOK_GUID, book.getGUID());
		intent.putExtra(MXRConstant.BOOK_NAME, book.getBookName());
		intent.putExtra(MXRConstant.BOOK_DESC, book.getBookDesc());
		intent.putExtra(MXRConstant.BOOK_SIZE, book.getBookSize());
		intent.putExtra(MXRConstant.BOOK_TYPE, book.getBookType());
		intent.putExtra(MXRConstant.CREATE_TIME, book.getCreateDate());
		intent.putExtra(MXRConstant.FILE_LIST_URL, book.getFileListURL());
		intent.putExtra(MXRConstant.BOOK_PRICE, book.getPrice());
		intent.putExtra(MXRConstant.HAS_PAY, isPay);
		context.startActivity(intent);
	}

	/**
	 * Runs the first group of the event; a TIMER group moves on to its next group after its delay
	 * (seconds).
	 */
	public void responseEvent(Context context, String key, HashMap<String, BaseEvent> events) {
		BaseEvent event = events == null ? null : events.get(key);
		if (event == null) {
			return;
		}
		// Gives every action of every group the context before anything runs, because later groups
		// fire from the Handler, where no context is passed.
		for (Group group : event.getGroups().values()) {
			for (BaseAction action : group.getActions()) {
				action.setContext(context);
			}
		}
		// Starts the chain; a null first group runs nothing.
		responseGroup(event, event.getFirstGroup());
	}

	private void responseGroup(final BaseEvent event, Group group) {
		if (group == null) {
			return;
		}
		for (BaseAction action : group.getActions()) {
			action.responseEvent();
		}
		// A blank next-group name, or one missing from the map, ends the chain after this group.
		final Group next = TextUtils.isEmpty(group.getNextGroup()) ? null : event.getGroups().get(group.getNextGroup());
		// Only a TIMER group schedules its successor; any other switch type stops here even when a
		// next group is named.
		if (next != null && group.getSwitchType() == MXRConstant.SWITCH_TYPE.TIMER) {
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					responseGroup(event, next);
				}
			}, event, SystemClock.uptimeMillis() + (long) (group.getDelayTime() * 1000));
		}
	}

	public void noResponseEvent(String key, HashMap<String, BaseEvent> events) {
		BaseEvent event = events == null ? null : events.get(key);
		if (event == null) {
			return;
		}
		// Cancels this event's queued timer steps first, so no group fires after its actions have
		// been told to stop.
		mHandler.removeCallbacksAndMessages(event);
		for (Group group : event.getGroups().values()) {
			for (BaseAction action : group.getActions()) {
				action.noResponseEvent();
			}
		}
	}

	public boolean hasAudioAction(HashMap<String, BaseEvent> events, String btnID) {
		return hasAction(events, btnID, MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO);
	}

	public boolean hasModel3DAction(HashMap<String, BaseEvent> events, String btnID) {
		return hasAction(events, btnID, MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL);
	}

	private boolean hasAction(HashMap<String, BaseEvent> events, String btnID, MXRConstant.ACTION_TYPE type) {
		// Button events are keyed as the touch-button event type, a "+", then the button id; only
		// that one event's actions are searched.
		BaseEvent event = events == null ? null : events.get(MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + btnID);
		if (event != null) {
			for (Group group : event.getGroups().values()) {
				for (BaseAction action : group.getActions()) {
					// Returns on the first match in any group.
					if (action.getActionType() == type) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void startAnimDrawable(View view) {
		AnimationDrawable anim = getAnimDrawable(view);
		if (anim != null) {
			anim.start();
		}
	}

	public void stopAnimDrawable(View view) {
		AnimationDrawable anim = getAnimDrawable(view);
		if (anim != null) {
			anim.stop();
		}
	}

	private AnimationDrawable getAnimDrawable(View view) {
		if (view == null) {
			return null;
		}
		Drawable drawable = view.getBackground();
		// Prefers the background; an ImageView whose background is not an animation falls back to
		// its source drawable.
		if (!(drawable instanceof AnimationDrawable) && view instanceof ImageView) {
			drawable = ((ImageView) view).getDrawable();
		}
		return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
	}

	public Bitmap createUnchangedImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public Bitmap createChangedImage(String path) {
		return createChangedImage(path, true);
	}

	/**
	 * Decodes down-sampled to at most MAX_IMAGE_SIDE; with isHighQuality false as RGB_565.
	 */
	public Bitmap createChangedImage(String path, boolean isHighQuality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the longer side would still exceed MAX_IMAGE_SIDE; for
		// 4000x3000, 4000 and 2000 exceed 1280 and 1000 does not, so sample 4 gives about
		// 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888 and keeps no alpha.
		options.inPreferredConfig = isHighQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	public Bitmap createChangedImage(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public int getImageOrientation(String path) {
		try {
			// Maps the EXIF tag to degrees; flipped, transposed or missing values and unreadable
			// files all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			Log.e("Iyike", "ARUtil getImageOrientation IOException error.");
		}
		return 0;
	}

	public Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes, as with 0 degrees, and
		// recycling it then would destroy the result; in every other case the source is recycled,
		// so the caller must not use it afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	public String getRealPathFromURI(Context context, Uri uri) {
		// file URIs already carry the path; any other URI is looked up through the content
		// resolver's DATA column, and the first row wins.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// null when the query gives no cursor or no rows.
		return path;
	}

	public void savePicture(String path, Bitmap bitmap) {
		try {
			// Failures are only logged; the caller gets no sign that the save failed.
			MethodUtil.getInstance().saveFile(bitmap, path);
		} catch (IOException e) {
			Log.e("Iyike", "ARUtil savePicture IOException error.");
		}
	}

	public Size getMarkerSizeByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// outWidth stays 0 or negative when the file cannot be decoded, which yields null instead
		// of a zero Size.
		return options.outWidth > 0 ? new Size(options.outWidth, options.outHeight) : null;
	}

	/**
	 * Maps a button centre given as -1..1 of the drag area (as OffLineReadFragment stores it) to
	 * pixels of the drag area.
	 */
	public Vector2D getDesPosition(Size dragSize, Size markerSize, Vector2D position) {
		// Maps -1..1 linearly onto 0..size: with a width of 800, x -1 gives 0, x 0 gives 400 and x
		// 1 gives 800.
		return new Vector2D((position.getX() + 1) / 2 * dragSize.getWidth(),
				(position.getY() + 1) / 2 * dragSize.getHeight());
	}

	public boolean canShowHelp(Context context, MXRConstant.HELP_TYPE type) {
		// Defaults to true, so each help shows until saveSharedPreferences stores false under its
		// key.
		return getPreferences(context).getBoolean(getHelpKey(type), true);
	}

	public void saveSharedPreferences(Context context, MXRConstant.HELP_TYPE type) {
		// commit writes synchronously on the calling thread.
		getPreferences(context).edit().putBoolean(getHelpKey(type), false).commit();
	}

	private String getHelpKey(MXRConstant.HELP_TYPE type) {
		// Indexed by ordinal, so HELP_TYPE's constant order must match HELP_01 to HELP_04; a fifth
		// constant would throw ArrayIndexOutOfBoundsException.
		return new String[] { MXRConstant.HELP_01, MXRConstant.HELP_02, MXRConstant.HELP_03,
				MXRConstant.HELP_04 }[type.ordinal()];
	}

	public boolean getIsUpdating(Context context) {
		return getPreferences(context).getBoolean(KEY_IS_UPDATING, false);
	}

	public void saveIsUpdating(Context context, boolean isUpdating) {
		getPreferences(context).edit().putBoolean(KEY_IS_UPDATING, isUpdating).commit();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(MXRConstant.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Downloads the APK on a background thread to APP_ROOT_PATH + its file name, reporting progress
	 * to the listener.
	 */
	public void downloadAPK(final String url, final InitAPKInterface listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// -1 when the server sends no length; percent then stays 0, and the listener
					// is called once, after the first chunk.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					new File(MXRConstant.APP_ROOT_PATH).mkdirs();
					OutputStream out = new FileOutputStream(MXRConstant.APP_ROOT_PATH
							+ url.substring(url.lastIndexOf('/') + 1));
					byte[] buffer = new byte[8192];
					long curr = 0;
					long lastPercent = -1;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						curr += n;
						long percent = total > 0 ? curr * 100 / total : 0;
						// Reports only when the whole percent changes, so at most 101 calls; every
						// listener call runs on this worker thread, not the UI thread.
						if (percent != lastPercent) {
							lastPercent = percent;
							listener.updateProgressBar(total, curr);
						}
					}
					out.close();
					in.close();
					listener.downloadFinished();
				} catch (IOException e) {
					Log.e("Iyike", "ARUtil downloadAPK IOException error.");
					listener.downloadFailed();
				}
			}
		}).start();
	}

	public void shareWechat(Context context, PlatformActionListener listener, String title, String text) {
		share(new Wechat(context), listener, title, text);
	}

	public void shareQMoments(Context context, PlatformActionListener listener, String title, String text) {
		share(new WechatMoments(context), listener, title, text);
	}

	/**
	 * The listener is attached before share, so it receives the result of this share.
	 */
	private void share(Platform platform, PlatformActionListener listener, String title, String text) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
}
