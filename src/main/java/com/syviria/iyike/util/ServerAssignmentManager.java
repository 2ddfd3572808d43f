/*
 * Fetches three kinds of class data from the server, each on its own new thread: a chapter/section
 * catalog, every student's score for one section, and one student's score broken down by chapter
 * and section. Each request method builds a positional argument array and calls
 * ConnectServer.requestServer with a method name. It then parses the JSON envelope (HResult,
 * ResultMessage, ResultData) into model lists and reports through its listener interface on that
 * same background thread. A result code of zero or more counts as success, and
 * MXRConstant.RSLT_CODE_NO_DATA is also reported as completion. The only shared state is the
 * lazily created singleton.
 */
package com.syviria.iyike.util;

import android.text.TextUtils;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.BookChapter;
import com.syviria.iyike.model.BookSection;
import com.syviria.iyike.model.StudentScore;
import com.syviria.iyike.model.StudentScoreDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 统一管理各种与教室无关的网络连接
public class ServerAssignmentManager {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static ServerAssignmentManager mInstance = null;

	private ServerAssignmentManager() {
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once still end up with
	 * one instance.
	 */
	public static synchronized ServerAssignmentManager getInstance() {
		if (mInstance == null) {
			mInstance = new ServerAssignmentManager();
		}
		return mInstance;
	}
	
	//*****************************************************************************
	// 获取章节与练习
	public interface IGetChapterSectionServerListener {
		public void onGetChapterSectionCompleted(ArrayList<BookChapter> bookChapterList);

		public void onGetChapterSectionFailed(String rsltMsg);
	}
	
	/**
	 * Sends classID then guid, in that order, as the request arguments. Both callbacks fire on the
	 * worker thread started here, so a listener that touches views has to switch threads itself.
	 */
	public void getChapterSection(final String userID, final String classID, final String guid,
			final IGetChapterSectionServerListener getChapterSectionServerListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] args = new String[] { classID, guid };
				String json = ConnectServer.getInstance().requestServer("getChapterSection", args);
				// isComplete starts true and is cleared by either a negative HResult or any
				// JSONException.
				boolean isComplete = true;
				// If parsing throws before HResult is read, rsltCode stays 0 and that value
				// decides the branch below.
				int rsltCode = 0;
				// This preset text is what onGetChapterSectionFailed receives when the response is
				// null or empty.
				String rsltMsg = "json is null";
				
				// TextUtils.isEmpty treats both null and "" as no response.
				if (!TextUtils.isEmpty(json)) {
					ArrayList<BookChapter> bookChapterList = null;
					try {
						MXRDebug.logD(json);
						JSONObject jo = new JSONObject(json);
						rsltCode = jo.getInt("HResult");
						rsltMsg = jo.getString("ResultMessage");

						// The list is created only in this branch, so it stays null whenever
						// HResult is negative.
						if (rsltCode >= 0) { // 成功
							bookChapterList = new ArrayList<BookChapter>();

							// ResultData holds catalog entries, each with a "sections" array of
							// chapters, and each chapter has its own "sections" array. Chapters
							// from every catalog entry are flattened into the single
							// bookChapterList.
							JSONArray catalogArray = jo.getJSONArray("ResultData");
							for (int k = 0; k < catalogArray.length(); k++) {
								JSONObject catalogObj = catalogArray.getJSONObject(k);
								//catalogObj内容：sections(sectionID,sectionName,finishExamNum[章完成的题目数],
								//sections(sectionID,sectionName,finishExamNum)[两层level]
								JSONArray chapterArray = catalogObj.getJSONArray("sections");
								
								for (int i = 0; i < chapterArray.length(); i++) {
									JSONObject chapterObj = chapterArray.getJSONObject(i);
	
									BookChapter bookChapter = new BookChapter();
									// sectionID is read as an int and stored as a String. A
									// missing or non-numeric id throws, which abandons the whole
									// response, not just this chapter.
									bookChapter.setChapterID(String.valueOf(chapterObj.getInt("sectionID")));
									bookChapter.setChapterName(chapterObj.getString("sectionName"));
									bookChapter.setFinishExamNum(chapterObj.getInt("finishExamNum"));
	
									// Section Level
									ArrayList<BookSection> sectionList = new ArrayList<BookSection>();
									// getJSONArray makes the nested array mandatory: a chapter
									// without "sections" causes the entire request to be reported
									// as failed.
									JSONArray sectionArray = chapterObj.getJSONArray("sections");
									for (int j = 0; j < sectionArray.length(); j++) {
										JSONObject sectionObj = sectionArray.getJSONObject(j);
										
										BookSection bookSection = new BookSection();
										bookSection.setSectionID(String.valueOf(sectionObj.getInt("sectionID")));
										bookSection.setSectionName(sectionObj.getString("sectionName"));
										bookSection.setFinishExamNum(sectionObj.getInt("finishExamNum"));
										sectionList.add(bookSection);
									}
									bookChapter.setSectionList(sectionList);
									
									bookChapterList.add(bookChapter);
								}
							}
						} else {
							isComplete = false;
						}
					} catch (JSONException e) {  
						// Parsing stops at the first bad field; chapters already added stay in the
						// list and can still reach the listener through the no-data branch.
						e.printStackTrace();
						isComplete = false;
					}
	
					// Incomplete results go to onGetChapterSectionFailed unless the code equals
					// RSLT_CODE_NO_DATA.
					if (isComplete && getChapterSectionServerListener != null) {
						getChapterSectionServerListener.onGetChapterSectionCompleted(bookChapterList);
					} else if (getChapterSectionServerListener != null) {
						// 1001 仍按完成处理
						if (rsltCode == MXRConstant.RSLT_CODE_NO_DATA) {
							// The list passed here is null when HResult was negative, or partly
							// filled when parsing failed after HResult was read.
							getChapterSectionServerListener.onGetChapterSectionCompleted(bookChapterList);
						} else {
							getChapterSectionServerListener.onGetChapterSectionFailed(rsltMsg);
						}
					}
				} else if (getChapterSectionServerListener != null) {
					getChapterSectionServerListener.onGetChapterSectionFailed(rsltMsg);
				}
			}
		}).start();
	}

	//****************************************************************************
	// 获取学生练习
	public interface IGetExamUserInfoServerListener {
		public void onGetExamUserInfoCompleted(ArrayList<StudentScore> studentScoreList);

		public void onGetExamUserInfoFailed(String rsltMsg);
	}
	public void getExamUserInfo(final String userID, final String classID, final String chapterID, final String sectionID,
			final IGetExamUserInfoServerListener getExamUserInfoServerListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only classID and sectionID are sent; the request is keyed by the section alone.
				String[] args = new String[] { classID, sectionID };
				String json = ConnectServer.getInstance().requestServer("getExamUserInfo", args);
				boolean isComplete = true;
				int rsltCode = 0;
				String rsltMsg = "json is null";
				if (!TextUtils.isEmpty(json)) { // 数据不为空
					ArrayList<StudentScore> stuScoreList = null;
					try {
						MXRDebug.logD(json);
						JSONObject jo = new JSONObject(json);
						rsltCode = jo.getInt("HResult");
						rsltMsg = jo.getString("ResultMessage");

						if (rsltCode >= 0) { // 成功
							stuScoreList = new ArrayList<StudentScore>();
							JSONArray scoreArray = jo.getJSONArray("ResultData");
							
							for (int i = 0; i < scoreArray.length(); i++) {
								JSONObject jsonObj = scoreArray.getJSONObject(i);
								
								StudentScore stuScore = new StudentScore();
								// userID is read as an int, so a string-valued id in the JSON
								// makes the whole request fail.
								stuScore.setStuID(String.valueOf(jsonObj.getInt("userID")));
								stuScore.setStuName(jsonObj.getString("realName"));
								stuScore.setScore(jsonObj.getInt("score"));
								String handInTime = jsonObj.getString("handInTime");
								// A hand-in time of "0" is replaced with fixed placeholder text so
								// it displays as a date string.
								if ("0".equals(handInTime)) handInTime = "1970-01-01 08:00";
								stuScore.setHandInTime(handInTime);
								
								stuScoreList.add(stuScore);
							}
						} else {
							isComplete = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isComplete = false;
					}
					// The same completed, no-data and failed rules as getChapterSection apply
					// here.
					if (isComplete && getExamUserInfoServerListener != null) {
						getExamUserInfoServerListener.onGetExamUserInfoCompleted(stuScoreList);
					} else if (getExamUserInfoServerListener != null) {
						// 1001 仍按完成处理
						if (rsltCode == MXRConstant.RSLT_CODE_NO_DATA) {
							getExamUserInfoServerListener.onGetExamUserInfoCompleted(stuScoreList);
						} else {
							getExamUserInfoServerListener.onGetExamUserInfoFailed(rsltMsg);
						}
					}
				} else if (getExamUserInfoServerListener != null) {
					getExamUserInfoServerListener.onGetExamUserInfoFailed(rsltMsg);
				}
			}
		}).start();
	}
	
	//**********************************************************************************************
	// 获取每个学生的成绩
	public interface IGetExamInfoServerListener {
		public void onGetExamInfoCompleted(ArrayList<StudentScoreDetail> studentScoreList);

		public void onGetExamInfoFailed(String rsltMsg);
	}
	public void getExamInfo(final String userID, final String classID, final String guid, final String stuID,
			final IGetExamInfoServerListener getExamInfoServerListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends classID, guid and stuID in this order.
				String[] args = new String[] { classID, guid, stuID };
				String json = ConnectServer.getInstance().requestServer("getExamInfo", args);
				boolean isComplete = true;
				int rsltCode = 0;
				String rsltMsg = "json is null";
				if (!TextUtils.isEmpty(json)) {
					ArrayList<StudentScoreDetail> stuScoreDetailList = null;
					try {
						MXRDebug.logD(json);
						JSONObject jo = new JSONObject(json);
						rsltCode = jo.getInt("HResult");
						rsltMsg = jo.getString("ResultMessage");
						
						if (rsltCode >= 0) { // 成功
							stuScoreDetailList = new ArrayList<StudentScoreDetail>();
							JSONArray catalogArray = jo.getJSONArray("ResultData");
							// The output is one flat list: each chapter row is followed directly
							// by the rows for its sections, preserving server order.
							for (int k = 0; k < catalogArray.length(); k++) {
								JSONObject catalogObj = catalogArray.getJSONObject(k);
								JSONArray chapterArray = catalogObj.getJSONArray("sections");
								for (int i = 0; i < chapterArray.length(); i++) {
									StudentScoreDetail stuScoreChapterDetail = new StudentScoreDetail();
									JSONObject chapterObj = chapterArray.getJSONObject(i);

									String chapterID = String.valueOf(chapterObj.getInt("sectionID"));
									String chapterName = chapterObj.getString("sectionName");
									stuScoreChapterDetail.setSectionID(chapterID);
									// Spaces in a chapter name become line breaks for display. The
									// chapterName variable itself stays unchanged and is reused
									// below as the section prefix.
									stuScoreChapterDetail.setSectionName(chapterName.replace(" ", "\n"));
									stuScoreChapterDetail.setScore(chapterObj.getInt("score"));
									String chapterHandInTime = chapterObj.getString("handInTime");
									
									// 交卷时间为 0 时改用占位时间
									if ("0".equals(chapterHandInTime)) chapterHandInTime = "1970-01-01 08:00";
									stuScoreChapterDetail.setHandInTime(chapterHandInTime);
	
									stuScoreDetailList.add(stuScoreChapterDetail);
	
									// Unlike getChapterSection, a chapter without a "sections"
									// array is allowed and contributes only its own row.
									JSONArray sectionArray = chapterObj.optJSONArray("sections");
									if (sectionArray == null) continue;

									for (int j = 0; j < sectionArray.length(); j++) {
										StudentScoreDetail stuScoreSectionDetail = new StudentScoreDetail();
										JSONObject sectionObj = sectionArray.getJSONObject(j);
	
										stuScoreSectionDetail.setSectionID(String.valueOf(sectionObj.getInt("sectionID")));						
										String sectionName = sectionObj.optString("sectionName"); // 节名称
										// Both ASCII spaces and full-width spaces are removed
										// before searching for a keyword, so the index found
										// refers to the stripped name.
										sectionName = sectionName.replace(" ", "").replace("　", "");
										// "章" is searched first, and "节" only if there is no "章".
										int keyWordIndex = sectionName.indexOf("章");
										if (keyWordIndex == -1) { // 无"章"
											keyWordIndex = sectionName.indexOf("节"); // 查找包不包含 "节"
										}
										// With neither keyword, the name becomes the first
										// space-separated token of chapterName, then "/", then the
										// original unstripped section name.
										if (keyWordIndex == -1) {
											// 没查找到 "章" 或 "节"
											sectionName = chapterName.split(" ")[0] + "/" + sectionObj.optString("sectionName");
										} else {
											// Worked example: chapterName "第一章 函数" and section
											// "第一节 函数概念". Stripping gives "第一节函数概念", and "节" is
											// found at index 2. The prefix "第一章/" has length 4.
											// The newline goes in at 4+2+1=7, giving
											// "第一章/第一节\n函数概念".
											StringBuffer sbSectionName = new StringBuffer();
											
											// The chapter prefix is added only when the chapter
											// name contains "章" or "篇". Otherwise addedLen is 0
											// and the break comes straight after the keyword.
											if (chapterName.contains("章") || chapterName.contains("篇")) // 书名中文带"章"或"篇"
											{
												sbSectionName.append(chapterName.split(" ")[0]);
												sbSectionName.append("/");
											}
											int addedLen = sbSectionName.length();
											sbSectionName.append(sectionName);
											// The insert offset counts the prefix length, because
											// keyWordIndex was measured in the stripped name
											// alone.
											sbSectionName = sbSectionName.insert(addedLen + keyWordIndex + 1, "\n");
											sectionName = sbSectionName.toString();
										}
										stuScoreSectionDetail.setSectionName(sectionName);
										stuScoreSectionDetail.setScore(sectionObj.getInt("score"));
										String handInTime = sectionObj.getString("handInTime");
										
										// 交卷时间为 0 时改用占位时间
										if ("0".equals(handInTime)) handInTime = "1970-01-01 08:00";
										stuScoreSectionDetail.setHandInTime(handInTime);
	
										stuScoreDetailList.add(stuScoreSectionDetail);
									}
								}
							}
						} else {
							isComplete = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isComplete = false;
					}
					if (isComplete && getExamInfoServerListener != null) {
						getExamInfoServerListener.onGetExamInfoCompleted(stuScoreDetailList);
					} else if (getExamInfoServerListener != null) {
						// A partly built list can reach onGetExamInfoCompleted here, cut off at
						// whichever row failed to parse.
						if (rsltCode == MXRConstant.RSLT_CODE_NO_DATA) { // 1001 仍按完成处理
							getExamInfoServerListener.onGetExamInfoCompleted(stuScoreDetailList);
						} else {
							getExamInfoServerListener.onGetExamInfoFailed(rsltMsg);
						}
					}
				} else if (getExamInfoServerListener != null) {
					getExamInfoServerListener.onGetExamInfoFailed(rsltMsg);
				}
			}
		}).start();
	}
}
