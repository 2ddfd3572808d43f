/*
 * Keeps a per-marker JSON file of 3D buttons on disk and reads cached, encrypted bookstore lists.
 * Each button change reads the whole file through getMarkerJSON, edits the parsed object in
 * memory, then rewrites the whole file with saveJSONFile. The file must therefore already exist,
 * which createJSONFile ensures. Buttons are matched by their stored actionId. getStoreBooks picks
 * a list file by fragment type, decrypts and parses it, and turns each ResultData entry into a
 * StoreBook.
 */
package com.syviria.iyike.util;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Button3D;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.Vector3D;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONBuild {
	private static JSONBuild mInstance = null;
	/**
	 * Lazily creates the single shared instance; synchronized so two first callers cannot each
	 * build one.
	 */
	public static synchronized JSONBuild getInstance()
	{
		if (mInstance == null) {
			mInstance = new JSONBuild();
		}
		return mInstance;
	}
	
	private JSONBuild() {
	}

	/**
	 * Returns true when the file already exists and leaves it untouched. Otherwise it creates the
	 * file and writes only the marker id as a string, e.g. markerID 7 gives {"markId":"7"}.
	 * Returns false for an empty path or any exception.
	 */
	public boolean createJSONFile(String jsonPath, int markerID) {
		boolean bRet = false;
		if (TextUtils.isEmpty(jsonPath)) {
			return bRet;
		}
		File jsonFile = new File(jsonPath);
		if (jsonFile == null || jsonFile.exists()) {
			return true;
		}
		try {
			FileOperator.newFile(jsonPath);
			JSONObject markerObj = new JSONObject();
			if (markerObj != null) {
				markerObj.put("markId", String.valueOf(markerID));
			}
			saveJSONFile(jsonPath, markerObj.toString());
		} catch (JSONException e) {
			Log.e("Iyike", "JSONBuild createJSONFile JSONException error.");
			return bRet;
		} catch (Exception e) {
			Log.e("Iyike", "JSONBuild createJSONFile Exception error.");
			return bRet;
		}
		return true;
	}

	/**
	 * Appends one button entry to the btns array, creating the array when it is absent, then
	 * rewrites the file. Returns false for an empty path, a null button, or a missing or
	 * unparsable file.
	 */
	public boolean addButton3D(String jsonPath, String markerFolder, Button3D button3d){
		boolean bRet = false;
		if (TextUtils.isEmpty(jsonPath) || button3d == null) {
			return bRet;
		}

		JSONObject markerObj = getMarkerJSON(jsonPath);
		if (markerObj == null) {
			return bRet;
		}
		
		JSONArray btnsArray = markerObj.optJSONArray("btns");
		if (btnsArray == null) {
			btnsArray = new JSONArray();
		}
		
		JSONObject appendObj = new JSONObject();;
		try {
			if (appendObj != null) {
				Vector3D vPos = button3d.getPosition();
				// Stores the url relative to the marker folder by removing every occurrence of
				// markerFolder, e.g. "/sd/m1/btn.png" with "/sd/m1/" becomes "btn.png";
				// JSONParse.parseMarker prepends the resource path again for non-website types.
				appendObj.put("url", button3d.getUrl().replace(markerFolder, ""));
				appendObj.put("type", button3d.getType());
				appendObj.put("btn_y", vPos.getY());
				appendObj.put("source", button3d.getSource());
				appendObj.put("actionId", button3d.getID());
				appendObj.put("btn_x", vPos.getX());
				btnsArray.put(appendObj);
				markerObj.put("btns", btnsArray);
			}
			saveJSONFile(jsonPath, markerObj.toString());
		} catch (JSONException e) {
			Log.e("Iyike", "JSONBuild addButton3D JSONException error.");
			return bRet;
		}

		bRet = true;
		return bRet;
	}
	
	/**
	 * Overwrites the whole file with the given text; an empty path or empty content writes
	 * nothing. IOExceptions are only logged, so callers still return true after a failed write.
	 */
	private void saveJSONFile(String jsonPath, String jsonConent) {
		if (TextUtils.isEmpty(jsonPath) || TextUtils.isEmpty(jsonConent)) {
			return;
		}
		FileWriter fw = null;
		try {
			fw = new FileWriter(jsonPath);
			fw.write(jsonConent);
			fw.flush();
		} catch (IOException e) {
			Log.e("Iyike", "JSONBuild saveJSONFile IOException error.");
			return;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					Log.e("Iyike", "JSONBuild saveJSONFile IOException error.");
				}
			}
		}
	}
	/**
	 * Updates only btn_x and btn_y of the first entry whose actionId equals the button's ID, and
	 * saves right after that change. Returns true whenever the file parsed, even with no btns
	 * array or no matching entry.
	 */
	public boolean editButton3D(String jsonPath, Button3D button3d) {
		boolean bRet = false;
		if (TextUtils.isEmpty(jsonPath) || button3d == null) {
			return bRet;
		}

		JSONObject markerObj = getMarkerJSON(jsonPath);
		if (markerObj == null) {
			return bRet;
		}
		
		JSONArray btnsArray = markerObj.optJSONArray("btns");
		if (btnsArray == null) {
			return true;
		}
		for (int i = 0; i < btnsArray.length(); i++) {
			try {
				JSONObject label = (JSONObject) btnsArray.get(i);
				if (label != null) {
					Object ID = label.opt("actionId");
					if (ID.equals(button3d.getID())) {
						Vector3D vPos = button3d.getPosition();
						label.put("btn_x", vPos.getX());
						label.put("btn_y", vPos.getY());
						saveJSONFile(jsonPath, markerObj.toString());
						break;
					}
				}
			} catch (JSONException e) {
				// A bad entry is logged and the loop goes on with the next index.
				Log.e("Iyike", "JSONBuild editButton3D JSONException error.");
			}
		}

		bRet = true;
		return bRet;
	}

	/**
	 * Deletes the first entry whose actionId equals the button's ID by replacing btns with a
	 * filtered copy, then saves and stops. Like editButton3D, it returns true even when nothing
	 * matched.
	 */
	public boolean removeButton3D(String jsonPath, Button3D button3d) {
		boolean bRet = false;
		if (TextUtils.isEmpty(jsonPath) || button3d == null) {
			return bRet;
		}
		JSONObject markerObj = getMarkerJSON(jsonPath);
		if (markerObj == null) {
			return bRet;
		}
		
		JSONArray btnsArray = markerObj.optJSONArray("btns");
		if (btnsArray == null) {
			return true;
		}
		for (int i = 0; i < btnsArray.length(); i++) {
			try {
				JSONObject label = (JSONObject) btnsArray.get(i);
				if (label != null) {
					Object ID = label.opt("actionId");
					if (ID.equals(button3d.getID())) {
						markerObj.put("btns", removeJSONArray(btnsArray, i));
						saveJSONFile(jsonPath, markerObj.toString());
						break;
					}
				}
			} catch (JSONException e) {
				Log.e("Iyike", "JSONBuild removeButton3D JSONException error.");
			}
		}

		bRet = true;
		return bRet;
	}

	/**
	 * Returns a new array of every element except the one at idx, in order, leaving the input
	 * unchanged: [a,b,c] with idx 1 gives [a,c]. An idx outside 0..length-1 yields a full copy.
	 */
	public JSONArray removeJSONArray(JSONArray array, int idx) {
		JSONArray temp = new JSONArray();
		try {
			for (int i = 0; i < array.length(); i++) {
				if (i != idx) {
					temp.put(array.get(i));
				}
			}
		} catch (Exception e) {
			Log.e("Iyike", "JSONBuild removeJSONArray Exception error.");
		}

		return temp;
	}
	
	/**
	 * Reads the file as text via JSONParse and casts its top-level value to an object. Returns
	 * null for an empty path, a missing or empty file, malformed JSON, or a non-object top level,
	 * since the cast failure lands in the generic catch.
	 */
	private JSONObject getMarkerJSON(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			return null;
		}
		JSONObject json = null;
		try {
			String jsonString = JSONParse.getInstance().getStringFromFilePath(filePath);
			if (TextUtils.isEmpty(jsonString)) {
				return null;
			}
			JSONTokener jsonParser = new JSONTokener(jsonString);
			if (jsonParser != null) {
				json = (JSONObject) jsonParser.nextValue();
			}
		} catch (JSONException e) {
			Log.e("Iyike", "JSONBuild getMarkerJSON JSONException error.");
			return null;
		} catch (Exception e) {
			Log.e("Iyike", "JSONBuild getMarkerJSON Exception error.");
			return null;
		}

		return json;
	}
	
	/**
	 * Works like getMarkerJSON, except that it reads with FileOperator and runs the text through
	 * Cryption.decryption before parsing.
	 */
	private JSONObject getDecryptionJSON(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			return null;
		}
		JSONObject json = null;
		try {
			String jsonString = FileOperator.getStringFromFilePath(filePath);
			if (TextUtils.isEmpty(jsonString)) {
				return null;
			}
			jsonString = Cryption.decryption(jsonString);
			JSONTokener jsonParser = new JSONTokener(jsonString);
			if (jsonParser != null) {
				json = (JSONObject) jsonParser.nextValue();
			}
		} catch (JSONException e) {
			Log.e("Iyike", "JSONBuild getMarkerJSON JSONException error.");
			return null;
		} catch (Exception e) {
			Log.e("Iyike", "JSONBuild getMarkerJSON Exception error.");
			return null;
		}

		return json;
	}
	
	/**
	 * Returns null for a null type or a type with no file mapping. Otherwise it returns a list,
	 * empty when the file is missing, unreadable or has no ResultData array. Entries that are not
	 * objects, or that parseStoreBook returns null for, are skipped.
	 */
	public List<StoreBook> getStoreBooks(MXRConstant.FRAGMENT_TYPE fragmentType) {
		if (fragmentType == null) {
			return null;
		}
		String path = null;
		switch (fragmentType) {
		case POPULAR_SORT:
			path = ARUtil.getInstance().getBookstoreFolder() + MXRConstant.POPULAR_SORT_FILE_TAG;
			break;
		case FREE_SORT:
			path = ARUtil.getInstance().getBookstoreFolder() + MXRConstant.FREE_SORT_FILE_TAG;
			break;
		case PAY_SORT:
			path = ARUtil.getInstance().getBookstoreFolder() + MXRConstant.PAY_SORT_FILE_TAG;
			break;
		default:
			break;
		}
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		List<StoreBook> _list = new ArrayList<StoreBook>();
		JSONObject obj = getDecryptionJSON(path);
		if (obj != null) {
			JSONArray dataArray = obj.optJSONArray("ResultData");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject _jsonObject;
					try {
						_jsonObject = dataArray.getJSONObject(i);
						StoreBook tmp = ARUtil.getInstance().parseStoreBook(
								_jsonObject);
						if (tmp != null) {
							_list.add(tmp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return _list;
	}
}
