/*
 * Collects per-book usage records in memory and sends one-off UI events to the Umeng analytics
 * agent. Click, download and read calls each append a JSON object to their own array, holding the
 * book GUID, a formatted local time and the device UUID. Each getter wraps one array under a fixed
 * key as a JSON string. Release drops all three arrays, so recording starts fresh.
 */
package com.syviria.iyike.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataStatistics {

	private JSONArray clickBookArray;
	private JSONArray downBookArray;
	private JSONArray readBookArray;
	
	private static DataStatistics dataStatistics;
	/**
	 * Set only when the singleton is first created, so later getInstance calls ignore their
	 * context; it is used for the UUID and every analytics event.
	 */
	private static Context mContext;
	private DataStatistics(){
		
	}
	
	public static DataStatistics getInstance(Context context){
		if (dataStatistics == null) {
			synchronized (DataStatistics.class) {
				if (dataStatistics == null) {
					dataStatistics = new DataStatistics();
					mContext = context;
				}
			}
		}
		return dataStatistics;
	}
	
	/**
	 * Exactly one of the two counters is 1 in each record, so a record counts one click, online or
	 * offline; records are never merged.
	 */
	public void statisticsClick(String bookGUID, boolean isOnLine){
		JSONObject subJo = new JSONObject();
		try {
			subJo.put("BOOKGUID", bookGUID);
			subJo.put("TIME", this.getTimefromMillis(System.currentTimeMillis()));

			subJo.put(
					"USERNAME",
					MethodUtil.getInstance().getUUID(
							mContext));
			if (isOnLine){
				subJo.put("OFFCLICKCOUNT", 0);
				subJo.put("ONClICKCOUNT", 1);
			}
			else{
				subJo.put("OFFCLICKCOUNT", 1);
				subJo.put("ONClICKCOUNT", 0);
			}
			
			// The arrays are created lazily, so a getter returns an empty string until its first
			// record arrives.
			if (clickBookArray == null){
				clickBookArray = new JSONArray();
			}
			clickBookArray.put(subJo);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public void statisticsDown(String bookGUID){
		JSONObject subJo = new JSONObject();
		try {
			subJo.put("BOOKGUID", bookGUID);
			subJo.put("TIME", this.getTimefromMillis(System.currentTimeMillis()));
			subJo.put(
					"USERNAME",
					MethodUtil.getInstance().getUUID(
							mContext));
			if (downBookArray == null){
				downBookArray = new JSONArray();
			}
			downBookArray.put(subJo);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * inBook is the entry time in epoch milliseconds and the exit time is taken now, so this
	 * belongs at the end of a reading session.
	 */
	public void statisticsRead(String bookGUID, long inBook){
		JSONObject subJo = new JSONObject();
		try {
			subJo.put("BOOKGUID", bookGUID);
			
			subJo.put("OUTTIME", this.getTimefromMillis(System.currentTimeMillis()));
			subJo.put("INTIME", this.getTimefromMillis(inBook));
			subJo.put(
					"USERNAME",
					MethodUtil.getInstance().getUUID(
							mContext));
			if (readBookArray == null){
				readBookArray = new JSONArray();
			}
			readBookArray.put(subJo);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
    /**
     * A new formatter is built on each call and uses the device's default time zone and locale.
     */
    private String getTimefromMillis(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(time));
    }  
    
    /**
     * Returns {"readingTime":[...]} with every read record so far, or an empty string if none
     * exist or serialising fails. The array is not cleared, so repeat calls include earlier
     * records.
     */
    public String getReadStatistics(){
    	String readStr = "";
		if (readBookArray != null) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("readingTime").value(readBookArray);
				readStr = js.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return readStr;
    }
    
    /**
     * Same shape as the read getter, under the clickHotspot key.
     */
    public String getClickStatistics(){
    	String clickStr = "";
		if (clickBookArray != null) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("clickHotspot").value(clickBookArray);
				clickStr = js.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return clickStr;
    }
    
    /**
     * Same shape as the read getter, under the downloadBook key.
     */
    public String getDownStatistics(){
    	String downStr = "";
		if (downBookArray != null) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("downloadBook").value(downBookArray);
				downStr = js.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return downStr;
    }
    
    /**
     * Discards records not yet collected; the getters return empty strings until new records are
     * added.
     */
    public void release(){
    	downBookArray = null;
    	clickBookArray = null;
    	readBookArray = null;
    }
    
    //图片上传
    public void ugcImage(){
    	// This method and the ones below each report a single named event with no extra
    	// attributes.
    	MobclickAgent.onEvent(mContext, "UGCImage");
    } 
    //录音上传
    public void ugcRecording(){
    	MobclickAgent.onEvent(mContext, "UGCRecording");
    }
  //视频上传
    public void ugcVideo(){
    	MobclickAgent.onEvent(mContext, "UGCVideo");
    } 
  //网页上传
    public void ugcWeb(){
    	MobclickAgent.onEvent(mContext, "UGCWeb");
    }
  //按压UGC上传
    public void pressUGC(){
    	MobclickAgent.onEvent(mContext, "pressUGC");
    } 
  //微信分享
    public void wxShare(){
    	MobclickAgent.onEvent(mContext, "WXShare");
    } 
  //更改头像
    public void changeUserHeadImage(){
    	MobclickAgent.onEvent(mContext, "changeUserHeadImage");
    }
  //去书城
    public void goToBookStore(){
    	MobclickAgent.onEvent(mContext, "goToBookStore");
    }
  //进入角色
    public void goToChild(){
    	MobclickAgent.onEvent(mContext, "goToChild");
    } 
  //二维码扫描
    public void goToScan(){
    	MobclickAgent.onEvent(mContext, "goToScan");
    } 
  //搜索
    public void pressSearch(){
    	MobclickAgent.onEvent(mContext, "pressSearch");
    }
  //下载
    public void pressDownload(){
    	MobclickAgent.onEvent(mContext, "pressDownload");
    }
  //通读
    public void pressReadThrough(){
    	MobclickAgent.onEvent(mContext, "pressReadThrough");
    }
}
