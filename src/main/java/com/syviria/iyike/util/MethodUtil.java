/*
 * Bundles app-wide helpers behind a lazily created singleton: exit and toast-style dialogs, view
 * animations, URL encoding, image download and caching, a persisted device identifier, and book
 * registration with the server. getImage runs its path through encode, downloads it and persists
 * the result through saveFile into a per-book preview file, so later calls read the cached file
 * instead of the network. getBitmapFromUrl streams through the private copy helper, sharing
 * IO_BUFFER_SIZE with it. isGUIDUpload and uploadBookGUID share the SP_BOOK_REGISTER preferences,
 * where each book GUID maps to a Boolean registration flag. The dialog helpers cast their Context
 * to Activity, so they must be given an Activity.
 */
package com.syviria.iyike.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.MyDialog;
import com.syviria.iyike.view.WebsiteViewPhysicalBookDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MethodUtil {

	/**
	 * Used both as the BufferedInputStream/BufferedOutputStream size in getBitmapFromUrl and as
	 * the chunk size in copy.
	 */
	private static final int IO_BUFFER_SIZE = 1024;

	private static MethodUtil mInstance = null;

	private MethodUtil() {

	}

	/**
	 * Synchronized so two threads racing on the first call cannot each create an instance; the
	 * constructor is private, so every caller shares the one object this returns.
	 */
	public static synchronized MethodUtil getInstance() {
		if (mInstance == null) {
			mInstance = new MethodUtil();
		}
		return mInstance;
	}

	/**
	 * 退出对话框
	 * 
	 * @param context
	 */
	public void showExistDialog(final Context context) {
		// The context is cast to Activity in the positive handler, so passing a non-Activity
		// context fails only when the user confirms.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage("你确定要退出程序吗?");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 设置退出标示
				MXRConstant.exist = true;
				// Raising the global exit flag and releasing the download manager happen before
				// finish, so both are done by the time the activity closes.
				MXRDownloadManager.getInstance(context).release();
				((Activity) context).finish();
			}
		});
		builder.create().show();

	}

	/**
	 * 根据url地址获取文件的名字包括后缀名
	 * 
	 * @param url
	 * @return
	 */
	public String getFileNameFromURL(String url, String type, String guid) {
		// APP_ROOT_PATH is concatenated directly with the guid, then type becomes a subdirectory;
		// mkdirs creates every missing level.
		File file = new File(MXRConstant.APP_ROOT_PATH + guid + File.separator
				+ type);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Keeps only the text after the last '/', e.g. ".../media/a.mp3" with type "audio" yields
		// ROOT+guid/audio/a.mp3; a URL with no '/' is returned whole because lastIndexOf gives -1.
		return file.getAbsolutePath() + File.separator
				+ url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 将图片切成方形图 并且固定160*160尺寸
	 * 
	 * @param bitmap
	 * @param round
	 * @return
	 */
	public static Bitmap getBitmapBytes(Bitmap bitmap, boolean round) {
		int w = 160;
		int h = 160;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int height = 0;
		int width = 0;
		// The source square has side min(width, height) anchored at the top-left corner; e.g. a
		// 300x200 bitmap uses source rect (0,0,200,200), which is then scaled into the fixed
		// 160x160 output.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			width = bitmap.getWidth();
			height = bitmap.getWidth();
		} else {
			width = bitmap.getHeight();
			height = bitmap.getHeight();
		}
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height),
				new Rect(0, 0, w, h), null);
		return output;
	}
	

	/**
	 * url转码，解决中文问题
	 * @param url
	 * @return
	 */
	public String encode(String url){
		if(!TextUtils.isEmpty(url)){
			// Matches any single character from U+0391 to U+FFE5, covering Greek, CJK and
			// full-width forms; plain ASCII falls outside and is left alone.
			String chinese = "[\u0391-\uFFE5]";
			for(int i = 0; i < url.length(); i++){
				String ch = url.substring(i, i + 1);
				if(ch.matches(chinese)){
					// replace rewrites every occurrence of that character at once, and the loop
					// keeps scanning the now longer string; the inserted percent escapes are
					// ASCII, so they are never matched again. E.g. "a 书" becomes "a%20" plus the
					// percent-encoded UTF-8 of the character.
					url = url.replace(ch, Uri.encode(ch));
				}
			}
			url = url.replace(" ", "%20");
		}
		return url;
	}

	/**
	 * 组合动画
	 * @param DurationMillis
	 * @param toScaleX
	 * @param toScaleY
	 * @param toTranslateX
	 * @param toTranslateY
	 * @return
	 */
	public Animation getPicFlyAniamtion(long DurationMillis, float toScaleX,
			float toScaleY, float toTranslateX, float toTranslateY) {
		// false lets each child keep its own interpolator; both children share DurationMillis, so
		// scaling and moving finish together.
		AnimationSet as = new AnimationSet(false);
		// Scales from full size around the view's centre (0.5, 0.5 relative to self), while the
		// translation below moves by absolute pixel amounts.
		ScaleAnimation myScaleAnima = new ScaleAnimation(1, toScaleX, 1,
				toScaleY, ScaleAnimation.RELATIVE_TO_SELF, 0.5F,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
		myScaleAnima.setDuration(DurationMillis);
		TranslateAnimation myTranslateAnima = new TranslateAnimation(
				ScaleAnimation.RELATIVE_TO_SELF, 0,
				ScaleAnimation.ABSOLUTE, toTranslateX,
				ScaleAnimation.RELATIVE_TO_SELF, 0,
				ScaleAnimation.ABSOLUTE, toTranslateY);
		myTranslateAnima.setDuration(DurationMillis);
		as.addAnimation(myScaleAnima);
		as.addAnimation(myTranslateAnima);

		return as;
	}

	/**
	 * 获取图片，并进行缓存
	 * @param guid
	 * @param path
	 * @return
	 */
	public Bitmap getImage(String guid, String path) {
		Bitmap bm = null;
		// An empty guid or path skips everything and returns null.
		if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(path)) {
			
			path = encode(path);
			
			FileOperator.newFolder(MXRConstant.APP_ROOT_PATH + guid + File.separator);

			// One preview file per book guid serves as the cache; if it already exists it is
			// decoded instead of downloading.
			String prevewPath =  MXRConstant.APP_ROOT_PATH
					+ guid + File.separator + MXRConstant.PREVIEW_PAGE_PICTURE_NAME;
			File destFile = new File(prevewPath);
			if (destFile.exists()) {
				bm = ARUtil.getInstance().createChangedImage(prevewPath, false);
			} else {
				try {
					// The empty file is created before the download; every failure path below
					// deletes it, so a later call sees no file and downloads again.
					destFile.createNewFile();
				} catch (IOException e) {
					Log.e("Iyike", "createNewFile IOException error");
					return bm;
				}
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {

					URL url = new URL(path);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					// Only an HTTP 200 response is decoded; any other code leaves bm null, which
					// triggers the delete just below.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						bm = ARUtil.getInstance().createChangedImage(is);
						if (bm != null) {
							// Stores the decoded bitmap as JPEG at the preview path, overwriting
							// the placeholder file created earlier.
							saveFile(bm, prevewPath);
						}
					}
					// Also covers a 200 response whose body could not be decoded.
					if (bm == null && destFile.exists()) {
						destFile.delete();
					}
				} catch (Exception e) {
					Log.e("Iyike", "HttpURLConnection Exception error");
					if (destFile.exists()) {
						destFile.delete();
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
		return bm;

	}

	/**
	 * 将InputStream内容变成字符串
	 * 
	 * @param pInputStream
	 * @return 返回获取到的字符串
	 */
	public String getStreamContent(InputStream pInputStream) {
		String sRe = null;
		try {

			if (pInputStream != null) {
				BufferedReader tBufferedReader = new BufferedReader(
						new InputStreamReader(pInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine = new String("");
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}
				// Lines are joined without separators and the first character is then removed,
				// e.g. a stream "xabc\ndef" yields "abcdef". A null stream, or an exception while
				// reading, gives null.
				sRe = tStringBuffer.delete(0, 1).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sRe;
	}

	/**
	 * 保存文件到指定路径
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// The directory is the text up to and including the last '/'; mkdir creates only that
		// final level, so its parent must already exist.
		File dirFile = new File(fileName.substring(0, fileName.lastIndexOf("/") + 1));
		if(!dirFile.exists()){              
			dirFile.mkdir();
		} 
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Written as JPEG at quality 80 regardless of the file's extension.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 显示Toast对话框，1秒后自动关闭
	 * 
	 * @param context
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public Dialog showToast(final Context context, String content) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_layout, null);
		
		TextView contentView = (TextView) view
				.findViewById(R.id.txt_toastcontent);
		
		contentView.setText(content);

		MyDialog dialog = new MyDialog(context);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// A background thread waits one second and then posts the dismiss to the UI thread, since
		// a dialog must be dismissed there; the isShowing check tolerates a dialog the caller
		// already closed through the returned reference.
		new Thread(new Runnable() {
			public void run() {
				SystemClock.sleep(1000);
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
		return dialog;
	}
	
	/**
	 * 显示Toast对话框，duration毫秒后自动关闭
	 * 
	 * @param context
	 * @param content
	 * @param duration
	 */
	@SuppressWarnings("deprecation")
	public Dialog showToast(final Context context, String content, final long duration) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		
		TextView contentView = (TextView) view
				.findViewById(R.id.txt_toastcontent);
		
		contentView.setText(content);

		MyDialog dialog = new MyDialog(context);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		new Thread(new Runnable() {
			public void run() {
				// Same pattern as the one-second variant, but waiting the caller's duration in
				// milliseconds.
				SystemClock.sleep(duration);
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
		return dialog;
	}
	
	/**
	 * 显示Toast对话框，不自动关闭
	 * 
	 * @param context
	 * @param content
	 */
	public Dialog showToastNoSleep(Context context, String content) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		
		TextView contentView = (TextView) view
				.findViewById(R.id.txt_toastcontent);
		
		contentView.setText(content);

		MyDialog dialog = new MyDialog(context);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 自定义toast
	 * @param context
	 * @param txt
	 * @param duration
	 */
	public void showCustomToast(Context context, String txt, int duration) {
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_toast_layout, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.toast_txt);
		txtTitle.setText(txt);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		// duration is passed straight to Toast.setDuration, so callers should pass
		// Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * 显示购买纸质书查看方式对话框
	 * 
	 * @param context
	 * @param content
	 * @return
	 */
	public Dialog showGoWechatOrBookStoreDialog(final Activity context,
			String content) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_go_wechat_or_bookstore, null);
		TextView contentT = (TextView) view.findViewById(R.id.txt_toastcontent);
		contentT.setText(content);

		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Button imgbtnFollowWechat = (Button) view
				.findViewById(R.id.imgbtn_follow_wechat);
		Button imgbtnGoStore = (Button) view.findViewById(R.id.imgbtn_go_store);

		imgbtnFollowWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = "http://books.example/MultimediaBook/MultimediaBook.html";
				Dialog websiteDialog = new WebsiteViewPhysicalBookDialog(
						context, url);
				// The source dialog is dismissed before the web dialog is shown, so only one
				// dialog is on screen at a time.
				dialog.dismiss();
				websiteDialog.show();
			}
		});

		imgbtnGoStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens MainManageActivity, then dismisses the dialog and finishes the calling
				// activity so Back does not return to it.
				context.startActivity(new Intent(context,
						MainManageActivity.class));
				dialog.dismiss();
				context.finish();
			}
		});

		return dialog;
	}

	/**
	 * 根据下载地址获取文件名
	 * 
	 * @param url
	 * @param guid
	 * @return
	 */
	public String getFileNameFromURL(String url, String guid) {
		StringBuilder sb = new StringBuilder();
		// The book directory comes from ARUtil and is created if missing before the last URL
		// segment is appended as the file name.
		sb.append(ARUtil.getInstance().getBookAbsolutePath(guid));
		sb.append(File.separator);

		FileOperator.newFolder(sb.toString());

		sb.append(url.substring(url.lastIndexOf('/') + 1));
		return sb.toString();
	}

	/**
	 * The identifier is computed once and cached under "uuid" in preferences named after the
	 * app_name string; later calls return the cached value unchanged.
	 */
	public String getUUID(Context context) {
		SharedPreferences spf = context.getApplicationContext()
				.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		String uuidStr = spf.getString("uuid", "");
		try {
			if (TextUtils.isEmpty(uuidStr)) {
				String android_id = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				UUID uuid = null;
				// Unless ANDROID_ID equals the fixed value tested here, a name-based UUID from its
				// UTF-8 bytes gives the same result on every run of the same device; otherwise the
				// telephony device ID is used, and when that is null a random UUID is taken, which
				// stays stable only through the cache.
				if (!"9774d56d682e549c".equals(android_id)) {
					uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
				} else {
					final String deviceId = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
							.getBytes("utf8")) : UUID.randomUUID();
				}
				// Removing the dashes leaves 32 hex characters.
				uuidStr = uuid.toString().replace("-", "").replace("\r\n", "");
				SharedPreferences.Editor e = spf.edit();
				e.putString("uuid", uuidStr);
				e.commit();
			}
			return uuidStr;
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is always supported on Android, so the checked exception is rethrown unchecked
			// rather than declared.
			throw new RuntimeException(e1);
		}
	}

	/**
	 * 设置按钮的动画效果 用于UGC的按钮展开动画
	 * 
	 * @param fromTranslateY
	 * @param toTranslateY
	 * @param toRotate
	 * @param playAnimTime
	 * @param offestTime
	 * @return
	 */
	public Animation ugcButtonAnim(float fromTranslateY, float toTranslateY,
			int toRotate, long playAnimTime, long offestTime) {
		// true makes both children share the set's interpolator.
		AnimationSet as = new AnimationSet(true);

		// X is held at zero both ways; Y moves between fromTranslateY and toTranslateY as
		// fractions of the view's own height.
		TranslateAnimation myTranslateAnima = new TranslateAnimation(
				ScaleAnimation.RELATIVE_TO_SELF, 0,
				ScaleAnimation.ABSOLUTE, 0,
				ScaleAnimation.RELATIVE_TO_SELF, fromTranslateY,
				ScaleAnimation.RELATIVE_TO_SELF, toTranslateY);
		myTranslateAnima.setStartOffset(offestTime);
		// Both animations wait offestTime; e.g. playAnimTime 500 and offestTime 200 give a 300 ms
		// translation and a 400 ms rotation, since the rotation runs 100 ms longer. offestTime
		// must stay below playAnimTime or the translation duration is zero or negative.
		myTranslateAnima.setDuration(playAnimTime - offestTime);

		RotateAnimation myRotateAnima = new RotateAnimation(0, toRotate,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5F,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
		myRotateAnima.setStartOffset(offestTime);
		myRotateAnima.setDuration(playAnimTime - offestTime + 100);

		as.addAnimation(myRotateAnima);
		as.addAnimation(myTranslateAnima);
		return as;
	}

	/**
	 * 统计用户分享次数+1
	 */
	public synchronized void statisticsSharedCount(Context context) {
		User loginUser = MXRDBManager.getInstance(context).getUserIfExist();
		if (loginUser != null) {

			int sharedCount = loginUser.getSharedCount() + 1;
			loginUser.setSharedCount(sharedCount);
			MXRDBManager.getInstance(context).updateUser(loginUser);
		}
	}

	/**
	 * 检查网络是否可连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkNetwork(Context context) {
		boolean isOnline = false;
		if (context != null) {
			// Any non-null NetworkInfo from ConnectServer counts as online; a null context always
			// yields false.
			NetworkInfo networkInfoFind = ConnectServer.getInstance()
					.checkNetwork(context);
			if (networkInfoFind != null) {
				isOnline = true;
			}
		}

		return isOnline;
	}

	/**
	 * 获取版本名称字符串
	 * 
	 * @param context
	 * @return
	 */
	public String getVersionName(Context context) {
		String versionName;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "1.0" when the package lookup fails.
			versionName = "1.0";
		}
		return versionName;
	}

	/**
	 * 获取Bitmap根据网络路径
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapFromUrl(String url) {
		// The whole response is buffered in memory before decoding; an IOException or undecodable
		// data leaves the result null.
		Bitmap bitmap = null;
		try {
			URL uRL = new URL(url);
			InputStream in = new BufferedInputStream(uRL.openStream(),
					IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final OutputStream out = new BufferedOutputStream(dataStream,
					IO_BUFFER_SIZE);
			try {
				copy(in, out);
				// Flushing pushes the last partial buffer into dataStream; without it the final
				// bytes would be missing from the array decoded below.
				out.flush();
			} finally {
				in.close();
			}

			final byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// read returns -1 only at end of stream, so this copies every byte in chunks of up to
		// IO_BUFFER_SIZE.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * 将Bitmap转换成Base64字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	public String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 JPEG; Base64.DEFAULT inserts line breaks into the output, which consumers of
		// this string must accept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String string = Base64.encodeToString(baos.toByteArray(),
				Base64.DEFAULT); // 将Bitmap转换成字符串
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * 书籍是否已上传成功
	 */
	public boolean isGUIDUpload(Context context, String guid) {
		SharedPreferences shareData = context.getSharedPreferences(
				MXRConstant.SP_BOOK_REGISTER, Context.MODE_PRIVATE);
		// A GUID that was never recorded reads as false, the same as one recorded but not yet
		// registered.
		return shareData.getBoolean(guid, false);
	}

	/**
	 * 没有书籍记录则先将已下载书籍记录下来再全部提交；
	 * 有记录则再提交未提交成功过的书籍
	 * 
	 * @param context
	 */
	public void uploadBookGUID(final Context context) {
		SharedPreferences shareData = context.getSharedPreferences(
				MXRConstant.SP_BOOK_REGISTER, Context.MODE_PRIVATE);
		Map<String, ?> serverGUIDMap = shareData.getAll();

		// An empty preference file means nothing has been recorded yet, so every downloaded book
		// is seeded first.
		if (serverGUIDMap == null || serverGUIDMap.size() == 0) {
			SharedPreferences.Editor sharedata = context.getSharedPreferences(MXRConstant.SP_BOOK_REGISTER,
					Context.MODE_PRIVATE).edit();
			List<Book> bookList = MXRDBManager.getInstance(context)
					.getDownloadedBooks();
			// 先将书籍记录至xml
			for (Book book : bookList) {
				sharedata.putBoolean(book.getGUID(), false);
			}
			// Each GUID is committed as false before any upload starts, so later calls take the
			// retry branch below even if these uploads fail.
			sharedata.commit();
			// 再上传服务器
			for (final Book book : bookList) {
				MXRDebug.logD("upload1" + " guid:" + book.getGUID()
						+ "isSuc:false");
				// One thread per book, each registering a single GUID with the server for the
				// logged-in user.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 新增用户书籍去服务器注册
						ConnectServer.getInstance().addUserBook(
								context,
								MXRDBManager.getInstance(context)
										.getLoginUserID(), book.getGUID());
					}
				}).start();
			}
		} else {
			for (final String guid : serverGUIDMap.keySet()) {
				Object obj = serverGUIDMap.get(guid);
				if (obj != null) {
					// Every value in this preference file must be a Boolean, or this cast throws.
					boolean isSuc = ((Boolean) obj).booleanValue();
					MXRDebug.logD("upload2" + " guid:" + guid + "isSuc:"
							+ isSuc);
					// Only GUIDs still flagged false are sent again; each gets its own thread, as
					// in the seeding branch.
					if (!isSuc) {
						// 新增用户书籍去服务器注册
						new Thread(new Runnable() {
							@Override
							public void run() {
								ConnectServer.getInstance().addUserBook(
										context,
										MXRDBManager.getInstance(context)
												.getLoginUserID(), guid);
							}
						}).start();
					}
				}
			}
		}
	}
}
