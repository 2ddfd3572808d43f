/*
 * Stores one JSON file list per book guid in the app's private files folder and reads it back as
 * ResBookInfo and ResFile objects. The write side is getWebFileContent for the text,
 * addBookInfoToJson to merge book fields into it and saveFileList to persist it. Reads go through
 * readJson, which parses the file again on every call; there is no cached state, and the file is
 * the only data shared between calls.
 */
package com.syviria.iyike.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.model.ResBookInfo;
import com.syviria.iyike.model.ResFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each book's file list as plain JSON in files/filelist/<guid>.json.
 */
public class MXRFileListManager {

	public MXRFileListManager() {
	}

	public boolean isLoaded(Context context, String guid) {
		// A stored file counts as loaded whatever its content.
		return getFile(context, guid).exists();
	}

	public boolean isPreviewBook(Context context, String guid) {
		ResBookInfo info = getBookInfo(context, guid, false);
		// Reads without files so the resource list is not built; false when nothing is stored or
		// isPreviewBook is absent.
		return info != null && info.isPreviewBook();
	}

	/**
	 * HTTP GET of the url; the body text, or null on failure.
	 */
	public String getWebFileContent(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// 10 s to connect and 20 s between reads; a timeout or an HTTP error status ends in
			// the catch and yields null.
			conn.setReadTimeout(20000);
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decodes the whole body as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("Iyike", "MXRFileListManager getWebFileContent IOException error.");
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Puts the non-empty book fields of info into the JSON; null if the JSON cannot be read.
	 */
	public String addBookInfoToJson(Context context, String json, ResBookInfo info) {
		try {
			JSONObject obj = new JSONObject(json);
			// Null or empty fields are skipped, so the values already in the JSON for those keys
			// stay.
			putIfNotEmpty(obj, "bookGuid", info.getBookGuid());
			putIfNotEmpty(obj, "bookName", info.getBookName());
			putIfNotEmpty(obj, "bookType", info.getBookType());
			putIfNotEmpty(obj, "createTime", info.getCreateTime());
			// A totalSize of 0 or below is left out, so an earlier value in the JSON survives.
			if (info.getTotalSize() > 0) {
				obj.put("totalSize", info.getTotalSize());
			}
			return obj.toString();
		} catch (JSONException e) {
			Log.e("Iyike", "MXRFileListManager addBookInfoToJson JSONException error.");
			return null;
		}
	}

	private void putIfNotEmpty(JSONObject obj, String key, String value) throws JSONException {
		if (!TextUtils.isEmpty(value)) {
			obj.put(key, value);
		}
	}

	public void saveFileList(Context context, String guid, String json) {
		// Null or empty text, as returned by a failed fetch or a failed merge, leaves any stored
		// file untouched.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		File file = getFile(context, guid);
		// Creates the filelist folder on the first save.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e("Iyike", "MXRFileListManager saveFileList IOException error.");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The stored book info, with its resource files when withFiles is true; null if none is stored.
	 */
	public ResBookInfo getBookInfo(Context context, String guid, boolean withFiles) {
		JSONObject obj = readJson(context, guid);
		if (obj == null) {
			return null;
		}
		ResBookInfo info = new ResBookInfo();
		// Missing keys fall back: bookGuid to the guid asked for, bookType to "0", totalSize to 0
		// and the preview flag to false.
		info.setBookGuid(obj.optString("bookGuid", guid));
		info.setBookName(obj.optString("bookName"));
		info.setBookType(obj.optString("bookType", "0"));
		info.setCreateTime(obj.optString("createTime"));
		info.setTotalSize(obj.optLong("totalSize"));
		info.setPreviewBook(obj.optBoolean("isPreviewBook"));
		if (withFiles) {
			List<ResFile> files = new ArrayList<ResFile>();
			JSONArray array = obj.optJSONArray("resFileList");
			// A missing resFileList gives an empty list, not null, when withFiles is true.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				ResFile file = new ResFile();
				file.setUrl(item.optString("url"));
				file.setSize(item.optLong("size"));
				// A missing fileState reads as 0.
				file.setFileState(item.optInt("fileState"));
				files.add(file);
			}
			info.setResFileList(files);
		}
		return info;
	}

	/**
	 * Rewrites every entry's fileState and saves the whole document back; nothing is saved when no
	 * list is stored or a JSON step fails.
	 */
	public void setAllResFileState(Context context, String guid, int state) {
		JSONObject obj = readJson(context, guid);
		JSONArray array = obj == null ? null : obj.optJSONArray("resFileList");
		if (array == null) {
			return;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				array.getJSONObject(i).put("fileState", state);
			}
		} catch (JSONException e) {
			Log.e("Iyike", "MXRFileListManager setAllResFileState JSONException error.");
			return;
		}
		saveFileList(context, guid, obj.toString());
	}

	private JSONObject readJson(Context context, String guid) {
		File file = getFile(context, guid);
		if (!file.exists()) {
			return null;
		}
		try {
			// Parses the whole file on each call; text that fails to parse gives null, the same as
			// a missing file.
			return new JSONObject(JSONParse.getInstance().getStringFromFilePath(file.getPath()));
		} catch (JSONException e) {
			Log.e("Iyike", "MXRFileListManager readJson JSONException error.");
			return null;
		}
	}

	private File getFile(Context context, String guid) {
		// One file per guid: guid "abc" maps to filelist/abc.json under the app's private files
		// folder.
		return new File(context.getFilesDir(), "filelist" + File.separator + guid + ".json");
	}
}
