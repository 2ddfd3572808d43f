/*
 * Reads a marker JSON file and turns its btns array into a JSONMarker holding Button3D objects.
 * parseJSON loads the file as text and parseMarker builds the marker from the tokener.
 * getStringFromFilePath is also used by JSONBuild to read the same files.
 */
package com.syviria.iyike.util;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Button3D;
import com.syviria.iyike.model.JSONMarker;
import com.syviria.iyike.model.Vector3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParse {
	private static JSONParse mInstance = null;
	
	private JSONParse() {
	}
	
	public static synchronized JSONParse getInstance() {
		if(mInstance == null) {
			mInstance = new JSONParse();
		}
		return mInstance;
	}
	
	public JSONMarker parseJSON(String jsonPath, String markerPath) {
		JSONMarker marker = null;
		if (TextUtils.isEmpty(jsonPath)
				|| TextUtils.isEmpty(markerPath)) {
			return marker;
		}
		String jsonString = getStringFromFilePath(jsonPath);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			marker = parseMarker(jsonParser, jsonPath, markerPath);
		}
		return marker;
	}
	
	/**
	 * Joins lines with "\r\n" and adds no trailing break, so lines "a" and "b" give "a\r\nb". A
	 * missing file gives an empty string, and a read error returns whatever was read before it.
	 */
	public String getStringFromFilePath(String filePath) {
		int lineCount = 0;
		StringBuffer allStringBuff = new StringBuffer();

		File inputFile = new File(filePath);
		if (inputFile == null || !inputFile.exists()) {
			return allStringBuff.toString();
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(inputFile);
			InputStreamReader inputReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inputReader);
			String line = new String();

			while ((line = reader.readLine()) != null) {
				if (lineCount != 0)
					allStringBuff.append("\r\n" + line);
				else
					allStringBuff.append(line);

				lineCount++;
			}
			reader.close();
			in.close();
		} catch (IOException e) {
			Log.e("Iyike", "JSONParse getStringFromFilePath IOException error.");
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			return allStringBuff.toString();
		}
		return allStringBuff.toString();
	}
	
	/**
	 * Returns null if the top-level value is not an object. Once the marker exists, a failure on a
	 * later button still returns it with the buttons read so far.
	 */
	private JSONMarker parseMarker(JSONTokener jsonParser, String jsonPath, String markerPath) {
		if (jsonParser == null) {
			return null;
		}
		JSONObject jsonObj = null;
		JSONMarker marker = null;
		
		try {
			jsonObj = (JSONObject) jsonParser.nextValue();
			if (jsonObj == null) {
				return marker;
			}
			marker = new JSONMarker();
			marker.setJSONPath(jsonPath);
			marker.setResourcePath(markerPath);
			JSONArray buttons = jsonObj.optJSONArray("btns");
			if (buttons != null) {
				for (int i = 0; i < buttons.length(); i++) {
					JSONObject button = (JSONObject)buttons.get(i);
					if (button != null) {
						Button3D button3d = new Button3D();
						// A missing type defaults to 1. Website buttons keep the url as stored,
						// while the others get the resource path prepended to the relative url.
						button3d.setActionType(button.optInt("type", 1));
						if (button3d.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE) {
							button3d.setUrl(marker.getResourcePath() + button.optString("url"));
						} else {
							button3d.setUrl(button.optString("url"));
						}
						button3d.setIsCustom(true);
						button3d.setID(button.optString("actionId"));
						float x = (float) button.optDouble("btn_x", 0);
						float y = (float) button.optDouble("btn_y", 0);
						// The z component is also set from btn_y; missing coordinates become 0.
						Vector3D pos = new Vector3D(x, y, y);
						button3d.setPosition(pos);
						marker.pushButton3D(button3d);
					}
				}
			}

		} catch (JSONException e) {
			Log.e("Iyike", "JSONParse parseMarker JSONException error.");
		} catch (Exception e) {
			Log.e("Iyike", "JSONParse parseMarker Exception error.");
		}

		return marker;
	}
}
