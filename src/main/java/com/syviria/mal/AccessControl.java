/*
 * Sets a static flag, read through removeWatermark, from either a server reply or an encrypted
 * record file. verify checks for mxr.dat in the app files directory. If the file is there,
 * analysisData decrypts and parses it on the calling thread and judgeData checks the package and
 * time window, then refreshes or deletes the file. If not, uploadData asks the server on a worker
 * thread, DuXMLDoc parses the reply, and the handler sets the flag and saves a new record on
 * success. On the file path the listener is called synchronously, so it should be registered
 * before verify.
 */
package com.syviria.mal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.kobjects.base64.Base64;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AccessControl {

	private static final String TAG = "mxr--authority";
	private Context context;
	private String app_key;
	private Handler handler;
	private boolean debug = false;
	// in second
	private static long TIMEBUCKET = 60 * 60 * 10;
	/**
	 * Static, so the last verification from any instance decides what removeWatermark returns.
	 */
	private static boolean isShuiYin = false;

	private AuthorityListener authorityListener;

	public interface AuthorityListener {
		void complete();
	}

	/**
	 * initialize the instance
	 * 
	 * @param context
	 *            the context
	 * @param app_key
	 *            application key
	 */
	public AccessControl(Context context, String app_key) {
		this.context = context;
		this.app_key = app_key;
		// Bound to the constructing thread's looper; the uploadData worker posts the parsed reply
		// here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Index 0 holds the server's current time or an error code ("0", "-1" or "-2"), 1
				// the start and 2 the end; null when DuXMLDoc failed to parse.
				String[] times = (String[]) msg.obj;
				if (times != null && times.length != 0) {
					String str = times[0];
					if (TextUtils.isEmpty(str)) {
						isShuiYin = false;
					} else {
						if (str.equals("0")) {// 连接异常
							// A connection exception occurs
							print("connection exception");
							isShuiYin = false;
						} else if (str.equals("-1")) {// SDK的key无法使用
							// The SDK key can not be used
							print("key is unable");
							isShuiYin = false;
						} else if (str.equals("-2")) {// 已过期
							// The SDK has expired
							print("out of date");
							isShuiYin = false;
						} else {
							print("authority seccess");
							isShuiYin = true;

							// Record order is start, end, last time, last start time, and both
							// last fields take the server's current time. A parse failure leaves 0
							// in that slot, and the file is still saved.
							long[] data = new long[4];
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.US);
							try {
								data[0] = sdf.parse(times[1]).getTime();
								data[1] = sdf.parse(times[2]).getTime();
								data[2] = sdf.parse(times[0]).getTime();
								data[3] = sdf.parse(times[0]).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							saveFile(data);
						}

						// Called for the error codes and for success, but not when the array is
						// null or empty or its first value is empty.
						if (authorityListener != null) {
							authorityListener.complete();
						}
					}
				} else {
					isShuiYin = false;
				}
			}

		};
	}

	/**
	 * change the default time of a package access key
	 * 
	 * @param timeBucket
	 *            the new value to be set in second
	 */
	public static void setTimeBucket(long timeBucket) {
		TIMEBUCKET = timeBucket;

	}

	/**
	 * start the verification, using the saved file if present, otherwise
	 * asking the server
	 */
	public void verify() {
		print("start verify");
		// The file's existence alone picks the path; analysisData does its file I/O on the
		// caller's thread.
		File file = new File(context.getFilesDir(), "mxr.dat");
		if (file.exists()) {
			analysisData();
		} else {
			uploadData();
		}
	}

	private void uploadData() {
		print("get data from server");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null reply from RequestData becomes code "0" in DuXMLDoc.
				String[] times = DuXMLDoc.xmlElemnetsPics(RequestData
						.getAccessTime(app_key, context.getPackageName()));

				handler.sendMessage(handler.obtainMessage(0, times));
			}

		}).start();
	}

	private void saveFile(long[] times) {
		// The tag names must match those analysisData looks for; the package name is inserted
		// without XML escaping.
		String content = "<?xml version='1.0' encoding='utf-8'?>\n<DATA>\n<BundleIdentifier>"
				+ context.getPackageName()
				+ "</BundleIdentifier>\n"
				+ "<StartTime>"
				+ times[0]
				+ "</StartTime>\n"
				+ "<EndTime>"
				+ times[1]
				+ "</EndTime>\n"
				+ "<LastTime>"
				+ times[2]
				+ "</LastTime>\n"
				+ "<LastStartTime>"
				+ times[3]
				+ "</LastStartTime>\n" + "</DATA>";
		FileOutputStream outStream;
		try {
			// MODE_PRIVATE replaces any earlier record; on an I/O error the failure is only
			// printed, and the next verify, finding no file, asks the server again.
			outStream = context.openFileOutput("mxr.dat", Context.MODE_PRIVATE);
			// Encrypted with a random key, then Base64 encoded; Cryption.decryption undoes both
			// steps.
			outStream.write(Base64.encode(Cryption.encryption(content, true))
					.getBytes());
			outStream.close();
			print("file saved");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @return whether remove the water mark from a picture
	 */
	public static boolean removeWatermark() {
		return isShuiYin;
	}

	private void analysisData() {
		print("analysis data");
		String content;
		FileInputStream inStream;
		try {
			String data;
			inStream = context.openFileInput("mxr.dat");
			// The whole file is read into memory in 1024-byte chunks.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = inStream.read(buffer)) != -1) {
				stream.write(buffer, 0, length);
			}
			stream.close();
			inStream.close();
			content = stream.toString();
			// A bad file gives "" or "wrong" here; neither parses as XML, so the build step throws
			// into the catch blocks and the flag is left unchanged.
			data = Cryption.decryption(content);
			// Slots are filled by element name; a missing element stays null and judgeData then
			// throws, which the generic catch absorbs.
			String[] strs = new String[5];
			StringReader read = new StringReader(data);
			InputSource source = new InputSource(read);
			SAXBuilder sb = new SAXBuilder();
			// never resolve external entities
			sb.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			Document doc = sb.build(source);
			Element root = doc.getRootElement();

			List rootChildren = root.getChildren();

			for (int i = 0; i < rootChildren.size(); i++) {
				Element child = (Element) rootChildren.get(i);
				String name = child.getName();
				if (name.equals("BundleIdentifier")) {
					strs[0] = child.getValue();
				}
				if (name.equals("StartTime")) {
					strs[1] = child.getValue();
				}
				if (name.equals("EndTime")) {
					strs[2] = child.getValue();
				}
				if (name.equals("LastTime")) {
					strs[3] = child.getValue();
				}
				if (name.equals("LastStartTime")) {
					strs[4] = child.getValue();
				}

			}
			print(Arrays.toString(strs));
			judgeData(strs);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On this path the listener runs whether parsing succeeded or not.
			if (authorityListener != null) {
				authorityListener.complete();
			}
		}
	}

	/**
	 * Requires a matching package and a clock later than the last start time, then a time between
	 * start and end, then less than TIMEBUCKET seconds since LastTime. With 36000 s (36,000,000
	 * ms), a LastTime of 1,000,000 and a current time of 30,000,000 differ by 29,000,000, so the
	 * record is refreshed. Only LastStartTime is rewritten, so the window keeps counting from the
	 * server's LastTime.
	 */
	private void judgeData(String[] strs) {
		print("judge data");
		long currTime = new Date().getTime();
		if (strs[0].equals(context.getPackageName())
				&& currTime > Long.parseLong(strs[4])) {
			if ((currTime > Long.parseLong(strs[1]))
					&& (currTime < Long.parseLong(strs[2]))) {// 在规定使用时间范围内
				// the time is within the scope
				if (currTime - Long.parseLong(strs[3]) < TIMEBUCKET * 1000) {
					isShuiYin = true;
					strs[4] = String.valueOf(currTime);
					long[] datas = new long[4];
					for (int i = 1; i < strs.length; i++) {
						datas[i - 1] = Long.parseLong(strs[i]);
					}
					saveFile(datas);
				} else {// 差值超过设定的时间桶
						// the delta time exceeds the default value
					isShuiYin = true;
					deleteFile();
				}
			} else {
				// Outside the start to end range the flag is cleared and the record removed.
				isShuiYin = false;
				deleteFile();
			}
		} else {// 包名不符或系统时间小于记录时间
				// package mismatch or system time less than the accessed time
			isShuiYin = false;
			deleteFile();
		}

	}

	private void deleteFile() {
		File file = new File(context.getFilesDir(), "mxr.dat");
		// The result of delete is not checked.
		file.delete();
		print("file deleted");
	}

	/**
	 * whether display the debug info; if it is true, then print the debug
	 * information
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * print the debug information
	 * 
	 * @param text
	 *            the string to output
	 */
	private void print(String text) {
		if (debug) {
			Log.d(TAG, text);
		}
	}

	/**
	 * set the listener of the change of the authority value
	 * 
	 * @param authorityListener
	 *            the listener to be set
	 */
	public void setOnAuthorityListner(AuthorityListener authorityListener) {
		this.authorityListener = authorityListener;
	}

}
