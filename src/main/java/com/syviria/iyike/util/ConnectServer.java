/*
 * Wraps a set of SOAP web services behind blocking Java calls that return model objects. Each
 * public method packs its arguments into a JSON object keyed Para1, Para2 and so on, then encrypts
 * and Base64-encodes it through getArgsValue. One of the connServer variants sends that text with
 * ksoap2 to a fixed endpoint with a 15-second timeout and returns the reply property as a string.
 * The reply is then decrypted with Cryption and mapped into models. Transport failures come back
 * as an empty string and JSON failures are caught, so callers see null, false, 0 or a partly
 * filled result instead of an exception.
 */
package com.syviria.iyike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Advertising;
import com.syviria.iyike.model.Area;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.BookDetail;
import com.syviria.iyike.model.BookStoreTag;
import com.syviria.iyike.model.City;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.ClassInfoForStudent;
import com.syviria.iyike.model.CommentUpNum;
import com.syviria.iyike.model.Course;
import com.syviria.iyike.model.CourseTeachePair;
import com.syviria.iyike.model.HttpCallbackInterface;
import com.syviria.iyike.model.LoadObject;
import com.syviria.iyike.model.Message;
import com.syviria.iyike.model.MessageSent;
import com.syviria.iyike.model.Province;
import com.syviria.iyike.model.School;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.TeacherDetail;
import com.syviria.iyike.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A lazily created singleton. Apart from the FinalHttp handle, it keeps no per-request state, so
 * the request methods share nothing between calls.
 */
public class ConnectServer {
	/**
	 * Endpoint for device and statistics uploads, ranking, book detail and update checks,
	 * advertising, and GUID matching.
	 */
	private static final String URL1 = "http://192.168.0.251:2632/Services/MultimediaBookService.asmx";
	/**
	 * Endpoint for feedback, user-book registration, messages, classes, teachers, following,
	 * registration, password, profile, avatar, school tree and the generic requestServer calls.
	 */
	private static final String URL_IYIKE = "http://www.service-a.example:6020/servicesList.asmx";
	/**
	 * Endpoint for the bookstore queries routed through getResultData, bookstore data, login,
	 * profile edit, version check and the payment calls.
	 */
	private static final String URL_IYIKE2 = "http://service.app.example/serviceslist.asmx";
	/**
	 * Endpoint used only by getMessagesFromHSD and deleteMsgFromHSD.
	 */
	private static final String URL_MESSAGE = "http://192.168.0.15:5020/MeiHuishuServers.asmx";
	// Namespace of the Webservice
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * SOAP operation names. Each call reads the reply property named by the operation plus
	 * "Result", and the SOAP action is NAMESPACE plus the operation.
	 */
	private static final String GET_NEW_GUID = "MatchingBook";
	private static final String UPLOAD_DEVICE = "SynchronizationGetDevice";
	private static final String UPLOAD_ALL = "SynchronizationAll";
	private static final String RANKING = "Ranking";
	private static final String FEEDBACK = "messageFeedBack";
	private static final String GET_MESSAGES = "GetMessages";
	private static final String DELETE_MESSAGE = "DeleteMessage";
	private static final String GET_DETAIL_BOOK = "PreReview_2_2";
	private static final String GET_DETAIL_BOOK_UPDATE = "GetBookUpdate";
	private static final String ADD_USER_BOOK = "addUserBook";
	private static final String DELETE_USER_BOOK = "deleteUserBook";
	private static final String GET_ADVERTISE = "GuangGao";
	private static final String GET_SENT_MSGES = "getSentMsges";
	private static final String GET_COMMENT_NUM = "getCommentNum";
	private static final String GET_INBOX_MSGES = "getInboxMsges";
	private static final String GET_CLASSES = "getClasses";
	private static final String GET_TOP_TEACHERS = "getTopTeachers";
	private static final String GET_CLASSES_BY_TCH_ID = "getClassesByTchID";
	private static final String FOLLOW_CLASS = "followClass";
	private static final String FOLLOW_TCH = "followTch";
	private static final String CANCEL_FOLLOW_TCH = "cancelFollowTch";
	private static final String SEND_MSG_FOR_CLASS = "sendMsgForClass";
	private static final String DELETE_SEND_MSG = "deleteMsg";
	private static final String GET_STUNUM = "getStuNum";
	private static final String GET_BOOKSTORE_DATA = "GetBookStoreData";
	private static final String GET_USER_INFO = "getUserInfo";
	private static final String GET_ORDER_NUMBER = "GetOrderNumber";
	private static final String CHECK_USER_PAYMENT_STATUS = "CheckUserPaymentStatus";
	private static final String SAVE_PAY_LOG = "SavePayLog";
	private static final String SEARCH_BOOKS = "searchBooks";
	private static final String GET_BOOKS_BY_SCAN = "getBooksByScan";
	private static final String GET_BOOK_TAGS = "getBookTags";
	private static final String GET_BOOKS_BY_TAG = "getBooksByTag";

	// user
	private static final String USER_REGISTER = "userRegister";
	private static final String USER_LOGIN = "userLogin";
	private static final String MODIFY_USER_INFO = "modifyUserInfo";
	private static final String CHANGE_PASSWORD = "changePsw";
	private static final String SCHOOL_INFO = "schoolInfo";
	private static final String UPLOAD_USER_AVATAR = "uploadUserAvatar";
	private static final String VERSIONS_COMPARE = "versionsCompare";
	
	/**
	 * Milliseconds, passed to every HttpTransportSE as its timeout.
	 */
	private static final int NETWORK_DELAY = 15000;
	/**
	 * Sent with ANDROID as the two parameters of versionsCompare, so the server can compare this
	 * build against the latest release.
	 */
	private static final String VERSION = "2.1"; //版本
	private static final String ANDROID = "android";

	/**
	 * Set once by getInstance and never cleared.
	 */
	private static ConnectServer mConnServer = null;
	/**
	 * Created on the first getFinalHttp call and reused afterwards.
	 */
	private FinalHttp mFinalHttp = null;
	/**
	 * Read flag stamped on every Message built by getInboxMsges and getMessagesFromHSD. Fetched
	 * messages always start as unread.
	 */
	private final static int HAS_NOT_READ = 0;

	private ConnectServer() {
	}

	/**
	 * Both the method lock and the inner class lock guard creation, so only one instance is ever
	 * built even when the first calls race.
	 */
	public static synchronized ConnectServer getInstance() {
		if (mConnServer == null) {
			synchronized (ConnectServer.class) {
				if (mConnServer == null) {
					mConnServer = new ConnectServer();
				}
			}
		}
		return mConnServer;
	}

	/**
	 * Lenient string-to-int used for counters in sent messages. Any failure maps to 0: "-3" fails
	 * the digits check because '-' is not a digit, and "99999999999" passes the check but
	 * overflows parseInt. The empty string counts as digits-only, then parseInt throws, which also
	 * gives 0.
	 */
	private int convertToInt(String convertString) {
		int resultInt = 0;
		if (TextUtils.isDigitsOnly(convertString)) {
			try {
				resultInt = Integer.parseInt(convertString);
			} catch (NumberFormatException e) {
				resultInt = 0;
			}
		}
		return resultInt;
	}
	/*
     * check network status and return network information
     */
    public NetworkInfo checkNetwork(Context context) {
        // Create a ConnectivityManager object, get network state
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and the caller then sees "no network".
        if (null == conMan) {
            return null;
        }
        NetworkInfo info[] = conMan.getAllNetworkInfo();
        if (null == info) {
            return null;
        }
        // Scans in the order the platform reports networks and returns the first one in the
        // CONNECTED state. It returns null when none is connected.
        for (int i = 0; i < info.length; ++i) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return info[i];
            }
        }
        return null;
    }

	/**
	 * Sends the device model, SDK level and the app's UUID as a single Para1. The payload has the
	 * shape {"getDevice":[{"TYPESTR":..,"SYSTEMTYPE":..,"USER":..}]}.
	 */
	public void uploadDevice(Context context) {
		JSONStringer js = new JSONStringer();
		try {
			JSONObject subJo = new JSONObject();
			subJo.put("TYPESTR", Build.MODEL);
			subJo.put("SYSTEMTYPE", Build.VERSION.SDK_INT);
			subJo.put("USER", MethodUtil.getInstance().getUUID(context));
			JSONArray subJa = new JSONArray();
			subJa.put(subJo);
			js.object();
			js.key("getDevice").value(subJa);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is discarded, so the caller cannot learn whether the upload worked.
		connServer(URL1, UPLOAD_DEVICE, getArgsValue(new String[] { js.toString() }), "SynchronizationGetDeviceResult");
	}

	public void uploadStatisticsAll(Context context) {
		// Four parameters by position: read statistics as Para1, an empty Para2, clicks as Para3
		// and downloads as Para4. The server depends on this order.
		connServer(URL1, UPLOAD_ALL, getArgsValue(new String[] {
				DataStatistics.getInstance(context).getReadStatistics(), "",
				DataStatistics.getInstance(context).getClickStatistics(),
				DataStatistics.getInstance(context).getDownStatistics() }),
				"SynchronizationAllResult");
		// Runs whatever the upload outcome, because connServer swallows every failure and returns
		// normally.
		DataStatistics.getInstance(context).release();
	}

	/**
	 * feedData entries become Para1..ParaN in array order. Success means the decrypted reply has
	 * HResult 0.
	 */
	public boolean feedBack(String[] feedData) {
		boolean isSuc = false;
		String result = connServer(URL_IYIKE, FEEDBACK, getArgsValue(feedData),
				"messageFeedBackResult");

		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObj = new JSONObject(result);
				// getInt throws when HResult is missing or not numeric. The catch then leaves
				// isSuc false.
				int resultCode = jsonObj.getInt("HResult");
				if (resultCode == 0) {
					isSuc = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}

	/**
	 * 排名
	 * 
	 * @param bookGUID
	 * @param volume
	 * @return
	 */
	public double ranking(String bookGUID, int volume) {
		// Stays 0 when the call fails, when the reply is unparseable or when the Result array is
		// empty.
		double result = 0d;
		String resultSt = connServer(URL1, RANKING, getArgsValue(new String[] {
				bookGUID, String.valueOf(volume) }), "RankingResult");
		if (!TextUtils.isEmpty(resultSt)) {
			try {
				resultSt = Cryption.decryption(resultSt);
				JSONObject jsonObject = new JSONObject(resultSt);
				// Only the first Result element is read. An empty array makes getJSONObject(0)
				// throw, which is caught, so the method returns 0.
				JSONObject json = jsonObject.getJSONArray("Result")
						.getJSONObject(0);
				if (json != null) {
					result = json.getDouble("RANK");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null when getResultData fails, and an empty list when ResultData is an empty array.
	 * Callers can use this to tell a failed call from "no matches".
	 */
	public List<Book> getGUIDsFromScan(String data) {
		List<Book> books = null;
		JSONArray jsonArray = getResultData(GET_BOOKS_BY_SCAN, data);
		if (jsonArray != null) {
			books = new ArrayList<Book>();
			for (int i = 0; i < jsonArray.length(); i++) {
				books.add(parseBook(jsonArray.optJSONObject(i), new Book()));
			}
		}
		return books;
	}

	/**
	 * Only the first match is used. A null return covers both a failed call and an empty result.
	 */
	public LoadObject getLoadObjectFromScan(String miniData, boolean checkNet) {
		JSONArray jsonArray = getResultData(GET_BOOKS_BY_SCAN, miniData);
		if (jsonArray != null && jsonArray.length() > 0) {
			// LoadObject is accepted where a Book is expected, and parseBook returns the same
			// instance it filled, so the cast recovers the LoadObject that was passed in.
			return (LoadObject) parseBook(jsonArray.optJSONObject(0), new LoadObject());
		}
		return null;
	}

	/**
	 * The opt getters never throw. A missing key leaves "" in string fields and 0 in the size, so
	 * a sparse record still yields a Book.
	 */
	private Book parseBook(JSONObject json, Book book) {
		book.setBookID(json.optString("bookID"));
		book.setGUID(json.optString("guid"));
		book.setBookName(json.optString("bookName"));
		book.setCoverImagePath(json.optString("bookIcon"));
		book.setTotalSize(json.optLong("bookSize"));
		book.setBookType(json.optString("bookType"));
		book.setCreateDate(json.optString("createDate"));
		book.setFileListURL(json.optString("fileListURL"));
		return book;
	}

	/**
	 * Reads Flag from the first Result element. It is false on a failed call, a bad reply or an
	 * empty array.
	 */
	public boolean hasUpdatedDetailBook(String bookId) {
		boolean result = false;
		String connResult = connServer(URL1, GET_DETAIL_BOOK_UPDATE,
				getArgsValue(new String[] { bookId }), "GetBookUpdateResult");
		if (!TextUtils.isEmpty(connResult)) {
			connResult = Cryption.decryption(connResult);
			try {
				JSONObject jsonObject = new JSONObject(connResult);
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				JSONObject json = null;
				json = jsonArray.getJSONObject(0);
				result = json.getBoolean("Flag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Fields are read with strict getters, so any missing key throws.
	 */
	public BookDetail getDetailBook(String bookId) {
		BookDetail bookDetail = null;
		String result = connServer(URL1, GET_DETAIL_BOOK,
				getArgsValue(new String[] { bookId }), "PreReview_2_2Result");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("PreReview");
				JSONObject json = null;
				json = jsonArray.getJSONObject(0);
				// The object exists before the fields are read. If a key is missing after this
				// point, the caller gets a partly filled BookDetail rather than null.
				bookDetail = new BookDetail();
				bookDetail.setBookDesc(json.getString("BookDesc"));
				bookDetail.setBookMailURL(json.getString("BookMailUrl"));
				bookDetail.setBookDetailName(json.getString("BookName"));
				bookDetail.setBookDetailSize(json.getLong("TotalSize"));
				bookDetail.setXmlURL(json.getString("XmlURL"));
				bookDetail.setPreViewPagePic(json.getString("PreViewPagePic"));
				bookDetail.setOthersURL(json.getString("OthersURL"));
				bookDetail.setMarkerURL(json.getString("MarkerURL"));
				bookDetail.setModelURL(json.getString("ModelURL"));
				// The id is taken from the argument, not the reply.
				bookDetail.setBookDetailId(bookId);
				bookDetail
						.setPublisher((json.getString("MAS_FullName") == null) ? ""
								: json.getString("MAS_FullName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bookDetail;
	}

	public List<StoreBook> searchBooks(String info) {
		// Thin wrapper: the search text becomes Para1 of searchBooks via getResultData.
		return getStoreBooks(SEARCH_BOOKS, info);
	}

	public List<StoreBook> getBooksByTag(String tagID) {
		// Thin wrapper: the tag id becomes Para1 of getBooksByTag.
		return getStoreBooks(GET_BOOKS_BY_TAG, tagID);
	}

	public List<BookStoreTag> getBookTags(int degree) {
		List<BookStoreTag> tags = null;
		// The degree is sent as its decimal string, for example 3 becomes "3". A missing tagID or
		// tagName becomes "".
		JSONArray jsonArray = getResultData(GET_BOOK_TAGS, String.valueOf(degree));
		if (jsonArray != null) {
			tags = new ArrayList<BookStoreTag>();
			for (int i = 0; i < jsonArray.length(); i++) {
				BookStoreTag tag = new BookStoreTag();
				tag.setTagID(jsonArray.optJSONObject(i).optString("tagID"));
				tag.setTagName(jsonArray.optJSONObject(i).optString("tagName"));
				tags.add(tag);
			}
		}
		return tags;
	}

	private List<StoreBook> getStoreBooks(String methodName, String para) {
		List<StoreBook> books = null;
		// Shares getResultData's null-on-failure rule. Each element is mapped by
		// ARUtil.parseStoreBook.
		JSONArray jsonArray = getResultData(methodName, para);
		if (jsonArray != null) {
			books = new ArrayList<StoreBook>();
			for (int i = 0; i < jsonArray.length(); i++) {
				books.add(ARUtil.getInstance().parseStoreBook(jsonArray.optJSONObject(i)));
			}
		}
		return books;
	}

	/**
	 * ResultData of a one-argument call, or null if the call failed or HResult is not 0.
	 */
	private JSONArray getResultData(String methodName, String para) {
		// Every caller goes through URL_IYIKE2 and connServer2, and the reply property follows the
		// name-plus-"Result" rule. Adding another single-argument bookstore query therefore needs
		// only its operation name.
		String result = connServer2(URL_IYIKE2, methodName, getArgsValue(new String[] { para }),
				methodName + "Result");
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(Cryption.decryption(result));
				// A missing HResult defaults to -1 and counts as failure. Even on HResult 0, the
				// result is null if ResultData is absent or not an array.
				if (jsonObject.optInt("HResult", -1) == 0) {
					return jsonObject.optJSONArray("ResultData");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public List<StoreBook> getPopularBooks(HttpCallbackInterface hci,
			String bookPageNo, Context context) {
		return null;
	}

	public void addUserBook(Context context, String userId, String bookGuid) {
		// Returns before any network call or preference write when either id is empty.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookGuid)) {
			return;
		}
		// Both ids go out as Para1 and Para2 through connServer2, which also sends version 1 and
		// dataType json.
		String result = connServer2(URL_IYIKE, ADD_USER_BOOK,
				getArgsValue(new String[] { userId, bookGuid }),
				"addUserBookResult");
		// save cur book information by sharedpreferences
		boolean isSuc = false;
		// Per-book registration outcomes are stored under the book GUID as the key.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(MXRConstant.SP_BOOK_REGISTER,
				Context.MODE_PRIVATE).edit();
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int rsltCode = jsonObject.optInt("HResult", -1);
				// 20001 is accepted as success alongside 0, so that server code also ends up
				// stored as true.
				if (rsltCode == 0 || rsltCode == 20001) {
					isSuc = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This write happens on every path past the guard. An empty reply or a parse error stores
		// false and overwrites any earlier true for the same GUID.
		sharedata.putBoolean(bookGuid, isSuc);
		// commit writes synchronously, so the flag is on disk before this method returns.
		sharedata.commit();
	}

	public void deleteUserBook(String userId, String bookGuid) {
		// Same guard as addUserBook: nothing is sent when either id is empty.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookGuid)) {
			return;
		}
		String result = connServer2(URL_IYIKE, DELETE_USER_BOOK,
				getArgsValue(new String[] { userId, bookGuid }),
				"deleteUserBookResult");
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
	}

	public List<Advertising> getAdvertistingData() {
		List<Advertising> listAdvertising = null;
		// No arguments are passed. getArgsValue still returns a non-empty encrypted string, so a
		// para property is sent.
		String result = connServer(URL1, GET_ADVERTISE,
				getArgsValue(new String[] {}), "GuangGaoResult");
		if (!TextUtils.isEmpty(result)) {
			// The list is created before parsing. A parse error returns the advertisements read so
			// far, possibly none. null means only that the reply was empty.
			listAdvertising = new ArrayList<Advertising>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("advertising");
				for (int i = 0; i < jsonArray.length(); i++) {
					Advertising advertising = new Advertising();
					JSONObject json = jsonArray.getJSONObject(i);
					advertising.setAdvertisingId(json.getString("ID"));
					advertising.setAdvertisingTitle(json.getString("Title"));
					advertising.setAdvertisingIntroduction(json
							.getString("Introduction"));
					advertising.setAdvertisingIcon(json.getString("Icon"));
					advertising.setAdvertisingBackground(json
							.getString("BackGround"));
					advertising.setAdvertisingType(json.getString("Type"));
					advertising.setAdvertisingLinkData(json
							.getString("LinkData"));
					listAdvertising.add(advertising);
				}
				return listAdvertising;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listAdvertising;
	}

	/**
	 * Get all sent news.
	 * 
	 * @param userId
	 * @return
	 */
	public List<MessageSent> getSentMsges(String userId) {
		List<MessageSent> listMsgSent = null;
		// The versioned connServer sends version 1, datatype json and the encrypted para. Here
		// userId is the only parameter.
		String result = connServer(URL_IYIKE, GET_SENT_MSGES, 1,
				getArgsValue(new String[] { userId }),
				"getSentMsgesResult");
		if (!TextUtils.isEmpty(result)) {
			listMsgSent = new ArrayList<MessageSent>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);

				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					MessageSent messageSent = new MessageSent();
					JSONObject json = jsonArray.getJSONObject(i);
					messageSent.setMsgSentID(json.getString("msgID"));
					messageSent.setMsgURL(json.getString("msgURL"));
					messageSent.setMsgTitle(json.getString("msgTitle"));
					messageSent.setMsgIcon(json.getString("msgIcon"));
					// upNum and commentNum go through convertToInt. A non-numeric count such as ""
					// or "n/a" becomes 0 instead of aborting the whole list.
					messageSent.setUpNum(convertToInt(json.getString("upNum")));
					messageSent.setCommentNum(convertToInt(json
							.getString("commentNum")));
					messageSent.setCreateTime(json.getString("createTime"));
					listMsgSent.add(messageSent);
				}
				return listMsgSent;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listMsgSent;
	}

	/**
	 * Get a list of students upload text number and the number of logs.
	 * 
	 * @param userId
	 * @return
	 */
	public List<CommentUpNum> getCommentNum(String userId) {
		List<CommentUpNum> listCommentUpNum = null;
		// Unlike getSentMsges, the counts here use strict getInt. One non-numeric entry stops
		// parsing and returns the entries read before it.
		String result = connServer(URL_IYIKE, GET_COMMENT_NUM, 1,
				getArgsValue(new String[] { userId }),
				"getCommentNumResult");
		if (!TextUtils.isEmpty(result)) {
			listCommentUpNum = new ArrayList<CommentUpNum>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					CommentUpNum commentUpNum = new CommentUpNum();
					JSONObject json = jsonArray.getJSONObject(i);
					commentUpNum.setCommentNum(json.getInt("commentNum"));
					commentUpNum.setUpNum(json.getInt("upNum"));
					listCommentUpNum.add(commentUpNum);
				}
				return listCommentUpNum;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listCommentUpNum;
	}

	/**
	 * Access to the system information.
	 * 
	 * @param userID
	 * @param pageNo
	 * @return
	 */
	public List<Message> getInboxMsges(String userID, String pageNo) {
		List<Message> listMessage = null;
		// pageNo is passed through as text and becomes Para2.
		String result = connServer(URL_IYIKE, GET_INBOX_MSGES, 1,
				getArgsValue(new String[] { userID, pageNo }),
				"getInboxMsgesResult");
		if (!TextUtils.isEmpty(result)) {
			listMessage = new ArrayList<Message>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					Message message = new Message();
					JSONObject json = jsonArray.getJSONObject(i);
					message.setMessageID(json.getString("msgID"));
					message.setMessageUrl(json.getString("msgURL"));
					message.setMessageTitle(json.getString("msgTitle"));
					message.setMessageThumbImg(json.getString("msgIcon"));
					message.setAuthorID(json.getString("authorID"));
					message.setCreaterName(json.getString("authorName"));
					message.setCreaterType(json.getString("authorType"));
					message.setCreateDate(json.getString("createTime"));
					message.setHasread(HAS_NOT_READ);
					listMessage.add(message);
				}
				return listMessage;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listMessage;
	}

	/**
	 * 获取直播大厅消息
	 * 
	 * @param userId
	 *            用户ID
	 * @param pageNo
	 *            页数
	 * @return 返回直播消息值
	 */
	public List<Message> getMessagesFromHSD(int userId, String pageNo) {
		List<Message> listMessage = null;
		// The int user id is sent as its decimal string. This endpoint returns capitalised keys,
		// so the mapping below differs from getInboxMsges.
		String result = connServer(URL_MESSAGE, GET_MESSAGES, 1,
				getArgsValue(new String[] { String.valueOf(userId), pageNo }),
				"GetMessagesResult");
		if (!TextUtils.isEmpty(result)) {
			listMessage = new ArrayList<Message>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);

				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					Message message = new Message();
					JSONObject json = jsonArray.getJSONObject(i);
					message.setMessageID(json.getString("MessageID"));
					message.setMessageTitle(json.getString("MessageTitle"));
					message.setMessageUrl(json.getString("MessageUrl"));
					message.setMessageThumbImg(json
							.getString("MessageThumbImg"));
					message.setCreateDate(json.getString("CreateDate"));
					message.setCreaterName(json.getString("CreaterName"));
					message.setCreaterType(json.getString("CreaterType"));
					message.setHasread(HAS_NOT_READ);
					listMessage.add(message);
				}
				return listMessage;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listMessage;
	}

	/**
	 * 获取老师的班级详情
	 * 
	 * @param userId
	 *            用户ID
	 * @param teacherId
	 *            老师的ID
	 * @param guid
	 *            老师绑定课程的Guid
	 * @return 返回该老师对应的班级信息
	 */
	public List<ClassInfoForStudent> GetClassesByTchID(String userId,
			String teacherId, String guid) {
		List<ClassInfoForStudent> listClass = null;
		// Calls the getClasses operation with version 2 and three parameters: userId, teacherId
		// and guid. Despite the Java method name, it does not call getClassesByTchID.
		String result = connServer(URL_IYIKE, GET_CLASSES, 2, getArgsValue(new String[] {
				userId, teacherId, guid }), "getClassesResult");
		if (!TextUtils.isEmpty(result)) {
			listClass = new ArrayList<ClassInfoForStudent>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					ClassInfoForStudent classInfo = new ClassInfoForStudent();
					JSONObject json = jsonArray.getJSONObject(i);
					classInfo.setClassID(json.getString("classID"));
					classInfo.setClassName(json.getString("className"));
					classInfo.setIsJoin(json.getString("isJoin"));
					listClass.add(classInfo);
				}
				return listClass;
			} catch (Exception e) {
			}

		}
		return listClass;
	}
	/**
	 * 获取每个老师的名字和课本
	 * 
	 * @param userId
	 * @return
	 */
	public List<Course> getCourses(String userId) {
		List<Course> listCourses = null;
		// Reads only the course name and GUID from each getTopTeachers entry and ignores the
		// nested teachers.
		String result = connServer(URL_IYIKE, GET_TOP_TEACHERS, 1,
				getArgsValue(new String[] { userId }),
				"getTopTeachersResult");
		if (!TextUtils.isEmpty(result)) {
			listCourses = new ArrayList<Course>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					Course course = new Course();
					JSONObject json = jsonArray.getJSONObject(i);
					course.setBookName(json.getString("bookName"));
					course.setGUID(json.getString("guid"));
					listCourses.add(course);
				}
				return listCourses;
			} catch (Exception e) {
			}
		}
		return listCourses;
	}
	/**
	 * 获取每个老师的班级信息
	 * 
	 * @param userID
	 * @return
	 */
	public List<ClassInfo> getClassesByTchID(String userID) {
		List<ClassInfo> listClassInfo = null;
		// Each entry supplies classID and className. Entries are added in reply order.
		String result = connServer(URL_IYIKE, GET_CLASSES_BY_TCH_ID, 1,
				getArgsValue(new String[] { userID }),
				"getClassesByTchIDResult");
		if (!TextUtils.isEmpty(result)) {
			listClassInfo = new ArrayList<ClassInfo>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					ClassInfo classInfo = new ClassInfo();
					JSONObject json = jsonArray.getJSONObject(i);
					classInfo.setClassID(json.getString("classID"));
					classInfo.setClassName(json.getString("className"));
					listClassInfo.add(classInfo);
				}
				return listClassInfo;
			} catch (Exception e) {
			}
		}
		return listClassInfo;
	}

	/**
	 * Get the list of text and teachers.
	 * 
	 * @param userID
	 * @return
	 */
	public List<CourseTeachePair> getCourseTeachePairs(String userID) {
		List<CourseTeachePair> listCourseTeachePair = null;
		// Same getTopTeachers call as getCourses, but this one also maps each entry's teachers
		// array.
		String result = connServer(URL_IYIKE, GET_TOP_TEACHERS, 1,
				getArgsValue(new String[] { userID }),
				"getTopTeachersResult");
		if (!TextUtils.isEmpty(result)) {
			listCourseTeachePair = new ArrayList<CourseTeachePair>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					Course course = new Course();
					JSONObject json = jsonArray.getJSONObject(i);
					course.setBookName(json.getString("bookName"));
					course.setGUID(json.getString("guid"));
					// A course with no teachers array throws. The catch below then returns only
					// the pairs completed before it.
					JSONArray teacherJsonArray = json.getJSONArray("teachers");
					List<TeacherDetail> teacherDetailList = new ArrayList<TeacherDetail>();
					for (int j = 0; j < teacherJsonArray.length(); j++) {
						TeacherDetail teacherDetail = new TeacherDetail();
						JSONObject tdJson = teacherJsonArray.getJSONObject(j);
						teacherDetail.setUserID(tdJson.getString("userID"));
						teacherDetail.setReadName(tdJson.getString("realName"));
						teacherDetail.setAvatar(tdJson.getString("userAvatar"));
						teacherDetail.setSchoolID(tdJson.getString("schoolID"));
						teacherDetail.setSchoolName(tdJson
								.getString("schoolName"));
						teacherDetail.setDepName(tdJson.getString("depName"));
						teacherDetail.setAccount(tdJson.getString("account"));
						teacherDetail.setLevel(tdJson.getString("level"));
						teacherDetail.setmClassMemberNum(tdJson
								.getString("classMemberNum"));
						teacherDetail.setFansNum(tdJson.getString("fansNum"));
						teacherDetail.setFollowType(tdJson
								.getString("followType"));
						teacherDetailList.add(teacherDetail);
					}
					// Each pair owns a fresh teacher list. getTeacherDetails later clears and
					// refills these lists in place.
					CourseTeachePair courseTeachePair = new CourseTeachePair(
							course, teacherDetailList);
					listCourseTeachePair.add(courseTeachePair);
				}
				return listCourseTeachePair;
			} catch (Exception e) {
			}
		}
		return listCourseTeachePair;
	}

	public void getBookStoreData(MXRConstant.FRAGMENT_TYPE fragmentType,
			HttpCallbackInterface httpCallbackInterface, Context context) {
		// The state is set to GETTING before the blocking call. No other state is set on this
		// callback within this method.
		httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);
		String result = connServer2(URL_IYIKE2, GET_BOOKSTORE_DATA,
				getArgsValue(new String[] { "" }),
				"GetBookStoreDataResult");
		if (!TextUtils.isEmpty(result)) {
			String decryptionResult = Cryption.decryption(result);
			try {
				JSONObject jsonObject = new JSONObject(decryptionResult);
				// HResult is read as text, defaulting to "1". A value like "-1" fails the digits
				// check, so only a non-negative numeric 0 leads to saving.
				String hResult = jsonObject.optString("HResult", "1");
				if (TextUtils.isDigitsOnly(hResult)) {
					int iResult = Integer.parseInt(hResult);
					if (iResult == 0) {
						String filePath = null;
						// Each of the three sort fragments has its own cache file. Any other type
						// leaves filePath null, and nothing is written.
						switch (fragmentType) {
						case FREE_SORT:
							filePath = ARUtil.getInstance().getBookstoreFolder() + MXRConstant.FREE_SORT_FILE_TAG;
							break;
						case PAY_SORT:
							filePath = ARUtil.getInstance().getBookstoreFolder() + MXRConstant.PAY_SORT_FILE_TAG;
							break;
						case POPULAR_SORT:
							filePath = ARUtil.getInstance().getBookstoreFolder() + MXRConstant.POPULAR_SORT_FILE_TAG;
							break;
						default:
							break;
						}
						if (!TextUtils.isEmpty(filePath)) {
							// The stored text is the encrypted reply as received (result), not
							// decryptionResult. Readers of the file get ciphertext.
							FileOperator.newFileIfNeeded(filePath, result);
						}
					}
				}
			} catch (JSONException e) {
			} catch (NumberFormatException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Updates teacher lists inside an existing pairList instead of building new pairs. It relies
	 * on pairList being in the same order as the server's ResultData, as getCourseTeachePairs
	 * builds it.
	 */
	public void getTeacherDetails(String userID, List<CourseTeachePair> pairList) {
		String result = connServer(URL_IYIKE, GET_TOP_TEACHERS, 1, getArgsValue(new String[] { userID }), "getTopTeachersResult");
		
		if (!TextUtils.isEmpty(result)) {
			try {
				
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					Course course = new Course();
					JSONObject json = jsonArray.getJSONObject(i);
					course.setBookName(json.getString("bookName"));
					course.setGUID(json.getString("guid"));
					JSONArray teacherJsonArray = json.getJSONArray("teachers");
					// If the reply has more courses than pairList, get(i) throws. The catch stops
					// the refresh, and the remaining pairs keep their old teachers.
					List<TeacherDetail> teacherDetailList = pairList.get(i)
							.getmTeacherDetails();
					// The list is cleared first, so a failure midway leaves that course with only
					// the teachers read so far.
					teacherDetailList.clear();
					for (int j = 0; j < teacherJsonArray.length(); j++) {
						TeacherDetail teacherDetail = new TeacherDetail();
						JSONObject tdJson = teacherJsonArray.getJSONObject(j);
						teacherDetail.setUserID(tdJson.getString("userID"));
						teacherDetail.setReadName(tdJson.getString("realName"));
						teacherDetail.setAvatar(tdJson.getString("userAvatar"));
						teacherDetail.setSchoolID(tdJson.getString("schoolID"));
						teacherDetail.setSchoolName(tdJson
								.getString("schoolName"));
						teacherDetail.setDepName(tdJson.getString("depName"));
						teacherDetail.setAccount(tdJson.getString("account"));
						teacherDetail.setLevel(tdJson.getString("level"));
						teacherDetail.setmClassMemberNum(tdJson
								.getString("classMemberNum"));
						teacherDetail.setFansNum(tdJson.getString("fansNum"));
						teacherDetail.setFollowType(tdJson
								.getString("followType"));
						teacherDetailList.add(teacherDetail);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns one teacher list per course, in reply order, without the course data.
	 */
	public List<List<TeacherDetail>> geTeacherDetails(String userID) {
		List<List<TeacherDetail>> teacherLists = null;
		List<TeacherDetail> teacherDetailList = null;
		String result = connServer(URL_IYIKE, GET_TOP_TEACHERS, 1, getArgsValue(new String[] { userID }), "getTopTeachersResult");
		
		if (!TextUtils.isEmpty(result)) {
			teacherLists = new ArrayList<List<TeacherDetail>>();
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					JSONArray teacherJsonArray = json.getJSONArray("teachers");
					teacherDetailList = new ArrayList<TeacherDetail>();
					for (int j = 0; j < teacherJsonArray.length(); j++) {
						TeacherDetail teacherDetail = new TeacherDetail();
						JSONObject tdJson = teacherJsonArray.getJSONObject(j);
						teacherDetail.setUserID(tdJson.getString("userID"));
						teacherDetail.setReadName(tdJson.getString("realName"));
						// This variant reads the key "avatar" rather than "userAvatar" and does
						// not set the class member count.
						teacherDetail.setAvatar(tdJson.getString("avatar"));
						teacherDetail.setSchoolID(tdJson.getString("schoolID"));
						teacherDetail.setSchoolName(tdJson
								.getString("schoolName"));
						teacherDetail.setDepName(tdJson.getString("depName"));
						teacherDetail.setAccount(tdJson.getString("account"));
						teacherDetail.setLevel(tdJson.getString("level"));
						teacherDetail.setFansNum(tdJson.getString("fansNum"));
						teacherDetail.setFollowType(tdJson
								.getString("followType"));
						teacherDetailList.add(teacherDetail);
					}
					teacherLists.add(teacherDetailList);
				}
				return teacherLists;
			} catch (Exception e) {
			}
		}
		return teacherLists;
	}

	/**
	 * follow one class by userID.
	 * 
	 * @param userID
	 * @param classID
	 * @return
	 */
	public boolean followClass(String userID, String classID, String follow) {
		// Uses the unversioned connServer, which sends only para. The follow value becomes Para3
		// as given.
		String result = connServer(URL_IYIKE, FOLLOW_CLASS,
				getArgsValue(new String[] { userID, classID, follow }),
				"followClassResult");
		boolean followSuccess = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				int tHResult = jsonObject.getInt("HResult");
				// Only HResult 0 counts as success. Any other code or any error returns false.
				if (tHResult == 0) {
					followSuccess = true;
				} else {
					followSuccess = false;
				}
			} catch (Exception e) {
			}
		}
		return followSuccess;
	}

	/**
	 * Follow a teacher by userID and teacherID
	 * 
	 * @param userID
	 * @param teacherID
	 * @return
	 */
	public boolean followTch(String userID, String teacherID) {
		// Same request and result handling as followClass, with two parameters: userID and
		// teacherID.
		String result = connServer(URL_IYIKE, FOLLOW_TCH,
				getArgsValue(new String[] { userID, teacherID }),
				"followTchResult");
		boolean followSuccess = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				int tHResult = jsonObject.getInt("HResult");
				if (tHResult == 0) {
					followSuccess = true;
				} else {
					followSuccess = false;
				}
			} catch (Exception e) {
			}
		}
		return followSuccess;
	}

	/**
	 * Cancel following a teacher by userID and teacherID
	 * 
	 * @param userID
	 * @param teacherID
	 * @return
	 */
	public boolean cancelFollowTch(String userID, String teacherID) {
		// Same shape as followTch. Success again means HResult 0.
		String result = connServer(URL_IYIKE, CANCEL_FOLLOW_TCH,
				getArgsValue(new String[] { userID, teacherID }),
				"cancelFollowTchResult");
		boolean followSuccess = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				int tHResult = jsonObject.getInt("HResult");
				if (tHResult == 0) {
					followSuccess = true;
				} else {
					followSuccess = false;
				}
			} catch (Exception e) {

			}
		}
		return followSuccess;
	}

	/**
	 * send a message with content and attachments including pictures
	 * 
	 * @param userID
	 * @param classIDs
	 * @param title
	 * @param texts
	 * @param attachs
	 * @return
	 */
	public boolean sendMessage(String userID, String classIDs, String title,
			String texts, String texDescription, String attachs, List<String> changList) {
		String msgPic = "";
		// Picture items are appended only for a non-empty list. For ["a.jpg"], msgPic is
		// ,{"Para1":"2","Para2":"a.jpg"} and is placed right after the text item.
		if (changList != null) {
			if (changList.size() != 0) {
				msgPic = getSentMsgPicValue(changList);
			}
		}
		// Para4 becomes a JSON array, for example
		// [{"Para1":"hi","Para2":"desc"},{"Para1":"2","Para2":"a.jpg"}]. Its first element holds
		// the text and description, and the rest hold the pictures.
		String result = connServer(URL_IYIKE, SEND_MSG_FOR_CLASS,
		// 得到传送的文字和附件里面的数据。
				getMsgSentValue(new String[] {
						userID,
						classIDs,
						title,
						getSonValue(new String[] { texts, texDescription })
								+ msgPic }), "sendMsgForClassResult");
		// 得到签名之后返回的boolean值
		boolean sucSend = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				int tHResult = jsonObject.getInt("HResult");
				if (tHResult == 0) {
					sucSend = true;
				} else {
					sucSend = false;
				}
			} catch (Exception e) {
			}
		}
		return sucSend;
	}

	public boolean deleteMsg(String userID, String msgID) {
		// Uses the versioned connServer. True only when the decrypted reply has HResult 0.
		String result = connServer(URL_IYIKE, DELETE_SEND_MSG, 1,
				getArgsValue(new String[] { userID, msgID }),
				"deleteMsgResult");
		// 得到签名之后返回的boolean值
		boolean sucInfo = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				int tHResult = jsonObject.getInt("HResult");
				if (tHResult == 0) {
					sucInfo = true;
				} else {
					sucInfo = false;
				}
			} catch (Exception e) {
			}
		}
		return sucInfo;
	}

	/**
	 * 删除消息
	 * 
	 * @param messageId
	 *            消息ID
	 * 
	 */
	public String deleteMsgFromHSD(String messageId) {
		// Returns the decrypted reply unparsed, or null when the call produced nothing. The caller
		// must interpret it.
		String result = connServer(URL_MESSAGE, DELETE_MESSAGE, 1,
				getArgsValue(new String[] { messageId }), "DeleteMessageResult");
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			return result;
		}
		return null;
	}

	/**
	 * Get the latest GUID
	 * 
	 * @param oldGuid
	 * @return
	 */
	public String getNewGUID(String oldGuid) {
		// Like deleteMsgFromHSD, this returns the raw decrypted text. It is null only when the
		// reply was empty.
		String result = connServer(URL1, GET_NEW_GUID,
				getArgsValue(new String[] { oldGuid }), "MatchingBookResult");
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			return result;
		}
		return null;
	}
	
	/**
	 * 得到签名之后的值
	 * 
	 * @param args
	 * @return
	 */
	private String getArgsValue(String[] args) {
		// Builds JSON by hand. For {"u1","b2"} the result is {"Para1":"u1","Para2":"b2"}.
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 1; i < args.length + 1; i++) {
			buffer.append("\"Para").append(Integer.toString(i)).append("\"");
			buffer.append(":");
			// JSONObject.quote escapes quotes and control characters. String.valueOf turns a null
			// element into the text "null".
			buffer.append(JSONObject.quote(String.valueOf(args[i - 1])));
			buffer.append(",");
		}
		// Overwrites the trailing comma with the closing brace. With no arguments, the opening
		// brace itself is replaced, so the text is just "}".
		buffer.setCharAt(buffer.length() - 1, '}');

		// Line breaks that Base64 inserts are stripped, so the value travels as one line in the
		// SOAP property.
		return Base64.encode(Cryption.encryption(buffer.toString(), true))
				.replace("\r", "").replace("\n", "");
	}

	/**
	 * get information from sever by version number.
	 * 
	 * @param url
	 * @param methodName
	 * @param version
	 * @param argsValue
	 * @param resultKey
	 * @return
	 */
	private String connServer(String url, String methodName, int version,
			String argsValue, String resultKey) {
		// Create request
		String soapAction = NAMESPACE + methodName;
		// Stays empty on any exception, and callers treat empty as failure.
		String data = "";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// The property named datatype is lowercase in this variant. connServer2 and connServer3
		// send dataType.
		if (!TextUtils.isEmpty(argsValue)) {
			request.addProperty("version", version);
			request.addProperty("datatype", "json");
			request.addProperty("para", argsValue);
		}

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Plain SOAP 1.1 encoding is used, not the dotNet style.
		envelope.dotNet = false;
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);
		envelope.encodingStyle = SoapEnvelope.ENC;
		// Blocks for up to NETWORK_DELAY milliseconds per call.
		HttpTransportSE aht = new HttpTransportSE(url, NETWORK_DELAY);
		try {
			aht.call(soapAction, envelope);
			// Errors from the transport, from casting the body or from reading the property all
			// fall into the catches below, and data remains "".
			SoapObject so = (SoapObject) envelope.bodyIn;
			Object sp = so.getProperty(resultKey);
			// A null property becomes the text "null". That text is not empty, so it gets past the
			// callers' empty checks.
			data = String.valueOf(sp);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * get information from sever by Args value
	 * 
	 * @param url
	 * @param methodName
	 * @param argsValue
	 * @param resultKey
	 * @return
	 */
	private String connServer(String url, String methodName, String argsValue,
			String resultKey) {
		// Create request
		String soapAction = NAMESPACE + methodName;
		// Sends only para, without version or datatype. Calls that need those use the other
		// overloads.
		String data = "";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		if (!TextUtils.isEmpty(argsValue)) {
			request.addProperty("para", argsValue);
		}

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);
		envelope.encodingStyle = SoapEnvelope.ENC;

		HttpTransportSE aht = new HttpTransportSE(url, NETWORK_DELAY);
		try {
			aht.call(soapAction, envelope);
			SoapObject so = (SoapObject) envelope.bodyIn;
			Object sp = so.getProperty(resultKey);
			data = String.valueOf(sp);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * (直播大厅)
	 * 
	 * @param msgId
	 *            消息ID
	 * @param baseUrl
	 *            链接URL
	 * @param userId
	 *            用户ID
	 * @param username
	 *            用户名
	 * @return 返回最后需要传给服务器用的URL
	 */
	public String getFinalMsgUrl(String msgId, String baseUrl, String userId,
			String username) {
		// Three fields, each encrypted and Base64-encoded separately, joined with '$'. The result
		// has the form baseUrl?para=A$B$C. Unlike getArgsValue, no line breaks are stripped here.
		return baseUrl + "?para="
				+ Base64.encode(Cryption.encryption(String.valueOf(msgId), true))
				+ "$"
				+ Base64.encode(Cryption.encryption(String.valueOf(userId), true))
				+ "$" + Base64.encode(Cryption.encryption(username, true));
	}

	/**
	 * Always sends version 1 and dataType json alongside para whenever an argument string is
	 * present.
	 */
	private String connServer2(String url, String methodName,
			String argumentValue, String returnResultName) {

		String soapAction = NAMESPACE + methodName;
		String data = "";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		if (!TextUtils.isEmpty(argumentValue)) {
			request.addProperty("version", 1);
			request.addProperty("dataType", "json");
			request.addProperty("para", argumentValue);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);
		envelope.encodingStyle = SoapEnvelope.ENC;
		HttpTransportSE aht = new HttpTransportSE(url, NETWORK_DELAY);
		try {
			aht.call(soapAction, envelope);
			SoapObject so = (SoapObject) envelope.bodyIn;
			Object sp = so.getProperty(returnResultName);
			data = String.valueOf(sp);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Sends no para at all, only version 1 and dataType. It suits operations without arguments,
	 * such as schoolInfo.
	 */
	public String connServer3(String url, String methodName, String resultKey) {

		String soapAction = NAMESPACE + methodName;
		String data = "";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("version", 1);
		request.addProperty("dataType", "json");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);
		envelope.encodingStyle = SoapEnvelope.ENC;
		HttpTransportSE aht = new HttpTransportSE(url, NETWORK_DELAY);
		try {
			aht.call(soapAction, envelope);
			SoapObject so = (SoapObject) envelope.bodyIn;
			Object sp = so.getProperty(resultKey);
			data = String.valueOf(sp);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * User upload information.
	 * 
	 * @param userInfo
	 * @return
	 */
	public User uploadUserRegisterInfo(String[] userInfo) {
		// Registration uses URL_IYIKE, while login and profile edit use URL_IYIKE2.
		User user = null;
		String result = connServer2(URL_IYIKE, USER_REGISTER,
				getArgsValue(userInfo), "userRegisterResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				// The User is created before the fields are read. An error reply without
				// ResultData still returns a User carrying the code and message but no ID.
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				user.setUserID(jsonArray.getJSONObject(0).getString("userID"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * User login.
	 * 
	 * @param userInfo
	 * @return
	 */
	public User uploadUserLoginInfo(String[] userInfo) {
		User user = null;
		// All profile fields come from the first ResultData element. A missing field stops reading
		// and leaves later fields unset.
		String result = connServer2(URL_IYIKE2, USER_LOGIN,
				getArgsValue(userInfo), "userLoginResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				user.setUserID(jsonArray.getJSONObject(0).getString("userID"));
				user.setAccountType(jsonArray.getJSONObject(0).getInt(
						"userType"));
				user.setNickName(jsonArray.getJSONObject(0)
						.getString("nickName"));
				user.setRealName(jsonArray.getJSONObject(0)
						.getString("realName"));
				user.setUserToken(jsonArray.getJSONObject(0).getString(
						"loginToken"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Modify user information
	 * 
	 * @param userInfo
	 * @return
	 */
	public User uploadUserEditInfo(String[] userInfo) {
		User user = null;
		// Only the result code and message are read back, and no profile data.
		String result = connServer2(URL_IYIKE2,MODIFY_USER_INFO, getArgsValue(userInfo),
				"modifyUserInfoResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * get student number to know how many students are studying with one
	 * specific starter pack
	 * 
	 * @param teacherID
	 * @return
	 */
	public int getStudentCount(String teacherID) {
		int studentCount = 0;
		// The count comes from the first ResultData element. It is 0 on any JSON failure and
		// indistinguishable from a real zero.
		String result = connServer2(URL_IYIKE, GET_STUNUM,
				getArgsValue(new String[] { teacherID }), "getStuNumResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				JSONObject resultDataInfo = (JSONObject) jsonArray.get(0);
				studentCount = resultDataInfo.getInt("StudentCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return studentCount;
	}

	/**
	 * modify user password
	 * 
	 * @param userInfo
	 * @return
	 */
	public User modifyUserPassword(String[] userInfo) {
		User user = null;
		// Returns code and message only. Callers check the back code to learn whether the change
		// succeeded.
		String result = connServer2(URL_IYIKE, CHANGE_PASSWORD, getArgsValue(userInfo),
				"changePswResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}
	/**
	 * get personal information
	 * 
	 * @param loginInfo
	 * @return
	 */
	public User getUserDetailInfo(String[] loginInfo) {
		User user = null;
		String result = connServer2(URL_IYIKE, GET_USER_INFO, getArgsValue(loginInfo),
				"getUserInfoResult");
		// Returns null only on an empty reply. A reply with code and message but missing profile
		// fields yields a partly filled User.
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));
				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				user.setAccount(jsonArray.getJSONObject(0)
						.getString("userAccount"));
				user.setAccountType(jsonArray.getJSONObject(0).getInt(
						"userType"));
				user.setNickName(jsonArray.getJSONObject(0)
						.getString("nickName"));
				user.setRealName(jsonArray.getJSONObject(0)
						.getString("realName"));
				user.setAvatar(jsonArray.getJSONObject(0)
						.getString("userAvatar"));
				user.setTeachCertificate(jsonArray.getJSONObject(0).getString(
						"teachCertificate"));
				user.setSchoolID(jsonArray.getJSONObject(0)
						.getString("schoolID"));
				user.setSchoolName(jsonArray.getJSONObject(0)
						.getString("schoolName"));
				user.setDepName(jsonArray.getJSONObject(0).getString("depName"));
				user.setMajorName(jsonArray.getJSONObject(0)
						.getString("major"));
				return user;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * user update his image
	 * 
	 * @param loginInfo
	 * @return
	 */
	public User uploadUserImage(String[] loginInfo) {
		User user = null;
		String result = connServer2(URL_IYIKE, UPLOAD_USER_AVATAR,
				getArgsValue(loginInfo), "uploadUserAvatarResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));
				// Here ResultData is read as a plain string holding the new avatar, not as an
				// array.
				user.setAvatar(jsonObject.getString("ResultData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * get school information, including provinces, cities, regions, schools.
	 * 
	 * @return
	 */
	public List<Province> getProvinces() {
		List<Province> provincelist = null;
		// Fetches a four-level tree of provinces, cities, areas and schools with no parameters.
		String result = connServer3(URL_IYIKE, SCHOOL_INFO, "schoolInfoResult");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray ProvinceJsonArray = jsonObject
						.getJSONArray("ResultData");
				// A child list is attached to its parent only after the whole child loop finishes.
				// If any key is missing, the returned list holds only fully parsed provinces.
				provincelist = new ArrayList<Province>();
				for (int i = 0; i < ProvinceJsonArray.length(); i++) {
					JSONObject provinceJsonObject = ProvinceJsonArray
							.getJSONObject(i);
					Province province = new Province();
					province.setProvinceId(provinceJsonObject
							.getInt("provinceID"));
					province.setProvinceName(provinceJsonObject
							.getString("province"));
					JSONArray cityJsonArray = provinceJsonObject
							.getJSONArray("cities");
					List<City> cityList = new ArrayList<City>();
					for (int j = 0; j < cityJsonArray.length(); j++) {
						JSONObject cityJsonObject = cityJsonArray
								.getJSONObject(j);
						City city = new City();
						city.setCityId(cityJsonObject.getInt("cityID"));
						city.setCityName(cityJsonObject.getString("city"));

						JSONArray areaJsonArray = cityJsonObject
								.getJSONArray("areas");
						List<Area> areaList = new ArrayList<Area>();
						for (int k = 0; k < areaJsonArray.length(); k++) {
							JSONObject areaJsonObject = areaJsonArray
									.getJSONObject(k);
							Area area = new Area();
							area.setAreaId(areaJsonObject.getInt("areaID"));
							area.setAreaName(areaJsonObject.getString("area"));
							JSONArray schoolJsonArray = areaJsonObject
									.getJSONArray("schools");
							List<School> schoolList = new ArrayList<School>();
							for (int l = 0; l < schoolJsonArray.length(); l++) {
								JSONObject schoolObject = schoolJsonArray
										.getJSONObject(l);
								School school = new School();
								school.setSchoolId(schoolObject
										.getInt("schoolID"));
								school.setSchoolName(schoolObject
										.getString("schoolName"));
								schoolList.add(school);

							}
							area.setSchoolList(schoolList);
							areaList.add(area);
						}
						city.setAreaList(areaList);
						cityList.add(city);
					}
					province.setCityList(cityList);
					provincelist.add(province);
				}
				return provincelist;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return provincelist;
	}

	/**
	 * 根据图片长度，得到得到消息图片的值的内容
	 * 
	 * @param list
	 * @return
	 */
	private String getSentMsgPicValue(List<String> list) {
		// Starts with a comma so the output can be appended directly after the text item. For
		// ["a","b"] it yields ,{"Para1":"2","Para2":"a"},{"Para1":"2","Para2":"b"}.
		StringBuffer buffer = new StringBuffer(",");
		buffer.append("{");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				buffer.append(",").append("{");
			}
			buffer.append("\"Para1").append("\"");
			buffer.append(":");
			// Every picture item carries "2" as its Para1. The text item carries the message text
			// in its own Para1.
			buffer.append("\"").append(2).append("\"");
			buffer.append(",");
			buffer.append("\"Para2").append("\"");
			buffer.append(":");
			buffer.append(JSONObject.quote(String.valueOf(list.get(i))));
			buffer.append("}");
		}
		return buffer.toString();
	}

	/**
	 * 得到签名格式中的子项内容
	 * 
	 * @param args
	 * @return
	 */
	private String getSonValue(String[] args) {
		// Same Para numbering and quoting as getArgsValue, but the result stays plain JSON. It is
		// embedded inside the Para4 array before the whole payload is encrypted.
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 1; i < args.length + 1; i++) {
			buffer.append("\"Para").append(Integer.toString(i)).append("\"");
			buffer.append(":");
			buffer.append(JSONObject.quote(String.valueOf(args[i - 1])));
			buffer.append(",");
		}
		buffer.setCharAt(buffer.length() - 1, '}');
		return buffer.toString();
	}

	/**
	 * 如果得到传送的文字和附件里面的数据。
	 * 
	 * @param args
	 * @return
	 */
	private String getMsgSentValue(String[] args) {
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 1; i < args.length + 1; i++) {
			// Positions 4 and 5 are inserted raw inside square brackets, unquoted. They must
			// therefore already be valid JSON items, as sendMessage's text-plus-pictures string
			// is. sendMessage passes four values, so only Para4 takes this branch.
			if (i != 4 && i != 5) {
				buffer.append("\"Para").append(Integer.toString(i)).append("\"");
				buffer.append(":");
				buffer.append(JSONObject.quote(String.valueOf(args[i - 1])));
				buffer.append(",");
			} else {// 当i为4或5的时候
				buffer.append("\"Para").append(Integer.toString(i)).append("\"");
				buffer.append(":");
				buffer.append("[").append(args[i - 1]).append("]");
				buffer.append(",");
			}

		}
		buffer.setCharAt(buffer.length() - 1, '}');
		// Encrypted and Base64-encoded like getArgsValue, but line breaks in the output are kept.
		return Base64.encode(Cryption.encryption(buffer.toString(), true));
	}

	public FinalHttp getFinalHttp() {
		// Not synchronised. The instance is reused by every later caller.
		if (mFinalHttp == null) {
			mFinalHttp = new FinalHttp();
		}
		return mFinalHttp;
	}
	
	public String requestServer(String methodName, String[] para) {
		// Generic call for any URL_IYIKE operation whose reply property is the name plus "Result".
		// It returns the decrypted text, or "" unchanged when the call failed.
		String result = connServer2(URL_IYIKE, methodName, getArgsValue(para), methodName + "Result");
		if(!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}
	
	public String getNewVersion() {
		String result = connServer2(URL_IYIKE2, VERSIONS_COMPARE,
				getArgsValue(new String[]{ANDROID, VERSION}), VERSIONS_COMPARE+"Result");
		if(!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Here HResult 1 signals that a newer version exists. Any other code, including a
				// missing key (which optInt reads as 0), returns null.
				if(jsonObj.optInt("HResult") == 1) {
					return jsonObj.optString("ResultData", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getOrderNumber() {
		// No arguments are passed, so the encrypted payload is just "}". The order number is null
		// on failure and "" when the key is missing.
		String result = connServer2(URL_IYIKE2, GET_ORDER_NUMBER,getArgsValue(new String[]{}), GET_ORDER_NUMBER + "Result");
		String orderNumber = null;
		if(!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jsonArray = jsonObj.getJSONArray("ResultData");
				orderNumber=jsonArray.getJSONObject(0).optString("orderNumber", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderNumber;
	}
	
	public int checkUserPaymentStatus(String[] args) {
		String result = connServer2(URL_IYIKE2, CHECK_USER_PAYMENT_STATUS,getArgsValue(args), CHECK_USER_PAYMENT_STATUS + "Result");
		int paymentStatusCode = 0;
		if(!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jsonArray = jsonObj.getJSONArray("ResultData");
				// A failed call and a missing key both give 0, so callers cannot tell them apart
				// from a genuine status of 0.
				paymentStatusCode=jsonArray.getJSONObject(0).optInt("paymentStatus", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return paymentStatusCode;
	}
	
	public boolean savePayLog(String[] args) {
		boolean statusSuc = false;
		String result = connServer2(URL_IYIKE2, SAVE_PAY_LOG,getArgsValue(args), SAVE_PAY_LOG + "Result");
		if(!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				// This reply uses the key "result", not HResult. optInt defaults to 0, so a reply
				// without that key is also treated as success.
				int payCode = jsonObj.optInt("result");
				if(payCode==0){
					statusSuc=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return statusSuc;
	}
}
