/*
 * Stores the app's local data in one SQLite file through a single shared helper. On first open it
 * creates eighteen tables covering users, books, store book lists, download caches, messages,
 * classes and student scores. On an upgrade from any version below 8 it rebuilds the book table.
 * The generic insert, delete, select and update wrappers open the database on each call. The
 * domain methods convert model objects to ContentValues and back through paired private helpers,
 * and most save methods query by key first, then update or insert. User lookups mostly find the
 * current account through the User row whose isLogin is 1 rather than through a passed ID, and the
 * query methods close their cursors before returning plain objects.
 */
package com.syviria.iyike.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.AuthUser;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.BookChoice;
import com.syviria.iyike.model.BookDetail;
import com.syviria.iyike.model.CacheProgress;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.model.Message;
import com.syviria.iyike.model.MessageSent;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.StudentScore;
import com.syviria.iyike.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Callers get the one instance through getInstance, because both constructors are private. All
 * reads and writes go through the SQLiteDatabase that SQLiteOpenHelper opens lazily, and it then
 * keeps that database cached.
 */
public class MXRDBManager extends SQLiteOpenHelper {

	/**
	 * This file name goes to both the SQLiteOpenHelper constructor and deleteDatabase. Renaming it
	 * makes the app open a fresh, empty database and leaves the old file on disk.
	 */
	private static final String DATABASE_NAME = "iyike.db";

	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
	 * when the stored one is lower. Raising it only changes tables that onUpgrade actually
	 * handles.
	 */
	private static final int DATABASE_VERSION = 8;
	/**
	 * The instance is created lazily on the first getInstance call and reused for the life of the
	 * process. Access to it is serialized by the synchronized getInstance.
	 */
	private static MXRDBManager sInstance = null;

	/**
	 * These are the values written to Inbox.hasRead. saveMessage stores new rows with
	 * HAS_NOT_READ, updateHasRead sets HAS_READ, and checkNoRead searches for HAS_NOT_READ.
	 */
	private static final int HAS_NOT_READ = 0;
	private static final int HAS_READ = 1;
	/**
	 * getSuitTime compares today's local midnight minus a message time against this offset. With
	 * 0, any time at or before midnight is shown as a date, and anything later today is shown as a
	 * clock time.
	 */
	private static final int TODAY_START_OFFSET = 0;

	/**
	 * Holds the table names used both by the CREATE statements and by every query. Changing a
	 * value renames the table only in newly created databases; an existing file keeps its old
	 * table, so queries against the new name would fail there.
	 */
	public static class Tables {
		public static String TABLE_USER = "User";
		public static String TABLE_USER_DETAIL = "UserDetail";
		public static String TABLE_USER_STATISTICS = "UserStatistics";
		public static String TABLE_AUTH_USER = "AuthUser";
		public static String TABLE_LATEST_BOOK = "LatestBook";
		public static String TABLE_BOOK = "Book";
		public static String TABLE_RECOMMEND_BOOK = "RecommendBook";
		public static String TABLE_POPULAR_BOOK = "PopularBook";
		public static String TABLE_BOOK_DETAIL = "BookDetail";
		public static String TABLE_CACHE_PROGRESS = "CacheProgress";
		public static String TABLE_INBOX = "Inbox";
		public static String TABLE_SENT = "Sent";
		public static String TABLE_CLASS = "Class";//班级
		public static String TABLE_CLASS_BOOK = "ClassBook";//班级相关图书
		public static String TABLE_CLASS_MEMBER = "ClassMember";//班级成员
		public static String TABLE_BOOK_CHAPTER = "BookChapter";//图书章节
		public static String TABLE_CHAPTER_SECTION = "ChapterSection";//章节相关节
		public static String TABLE_STUDENT_SCORE = "StudentScore";//学生得分
	}

	/**
	 * Users are keyed by the text userID. isLogin is 1 for the account currently signed in and 0
	 * otherwise, and the getLogin* methods select on it. extStr1 holds the user token:
	 * addUserMainInfo and updateUserAccountAndPassword write it, and getLoginUserToken reads it.
	 */
	private final String SQL_CREATE_TABLE_USER = "create table " + Tables.TABLE_USER
			+ "("
			+ "userID"
			+ " VARCHAR PRIMARY KEY,"
			+ "account"
			+ " VARCHAR DEFAULT '',"
			+ "psw"
			+ " VARCHAR DEFAULT '',"
			+ "accountType"
			+ " INTEGER DEFAULT 0,"
			+ "nickName"
			+ " VARCHAR DEFAULT '',"
			+ "realName"
			+ " VARCHAR DEFAULT '',"
			+ "isLogin"
			+ " SMALLINT DEFAULT 0,"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1" + " INTEGER DEFAULT 0,"
			+ "extInt2" + " INTEGER DEFAULT 0);";

	/**
	 * Holds the profile fields joined to User by userID in getUserIfExist. The column is not
	 * unique, so one row per user is kept only because saveUserDetailInfo inserts when no row
	 * exists. SQLite applies the cascade clauses only on connections where foreign key support is
	 * switched on.
	 */
	private final String SQL_CREATE_TABLE_USER_DETAIL = "create table "
			+ Tables.TABLE_USER_DETAIL
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userID"
			+ " VARCHAR REFERENCES "
			+ Tables.TABLE_USER
			+ "("
			+ "userID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "gender"
			+ " SMALLINT DEFAULT 0,"
			+ "avatar"
			+ " VARCHAR DEFAULT '',"
			+ "provinceID"
			+ " VARCHAR DEFAULT '',"
			+ "provinceName"
			+ " VARCHAR DEFAULT '',"
			+ "cityID"
			+ " VARCHAR DEFAULT '',"
			+ "cityName"
			+ " VARCHAR DEFAULT '',"
			+ "areaID"
			+ " VARCHAR DEFAULT '',"
			+ "areaName"
			+ " VARCHAR DEFAULT '',"
			+ "schoolID"
			+ " VARCHAR DEFAULT '',"
			+ "schoolName"
			+ " VARCHAR DEFAULT '',"
			+ "depID"
			+ " VARCHAR DEFAULT '',"
			+ "depName"
			+ " VARCHAR DEFAULT '',"
			+ "majorName"
			+ " VARCHAR DEFAULT '',"
			+ "teachCertificate"
			+ " VARCHAR DEFAULT '',"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0," + "extInt2" + " INTEGER DEFAULT 0);";

	/**
	 * Has per-user counters that default to 0 and an isNeedUpload flag, linked to User by userID
	 * with the same cascade clauses as the other user tables.
	 */
	private final String SQL_CREATE_TABLE_USER_STATISTICS = "create table "
			+ Tables.TABLE_USER_STATISTICS
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userID"
			+ " VARCHAR REFERENCES "
			+ Tables.TABLE_USER
			+ "("
			+ "userID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "hotPointCount" + " INTEGER DEFAULT 0,"
			+ "onLineCount" + " INTEGER DEFAULT 0,"
			+ "offLineCount" + " INTEGER DEFAULT 0,"
			+ "sharedCount" + " INTEGER DEFAULT 0,"
			+ "isNeedUpload" + " SMALLINT DEFAULT 0,"
			+ "extStr1" + " VARCHAR DEFAULT '',"
			+ "extStr2" + " VARCHAR DEFAULT '',"
			+ "extInt1" + " INTEGER DEFAULT 0,"
			+ "extInt2" + " INTEGER DEFAULT 0);";

	/**
	 * Saved authorizations. saveAuthUser, updateAuthUser, removeAuthPress and isUserAuthorized
	 * identify a row by the pair userID and accountType, and isAuthorized stores a boolean as 1 or
	 * 0.
	 */
	private final String SQL_CREATE_TABLE_AUTH_USER = "create table "
			+ Tables.TABLE_AUTH_USER
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userID"
			+ " VARCHAR REFERENCES "
			+ Tables.TABLE_USER
			+ "("
			+ "userID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "authUserID"
			+ " INTEGER DEFAULT 0,"
			+ "name"
			+ " VARCHAR DEFAULT '',"
			+ "account"
			+ " VARCHAR DEFAULT '',"
			+ "psw"
			+ " VARCHAR DEFAULT '',"
			+ "accountType"
			+ " INTEGER DEFAULT 0,"
			+ "gender"
			+ " SMALLINT DEFAULT 0,"
			+ "imgPath"
			+ " VARCHAR DEFAULT '',"
			+ "isAuthorized"
			+ " SMALLINT DEFAULT 0,"
			+ "serverURL"
			+ " VARCHAR DEFAULT '',"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0," + "extInt2" + " INTEGER DEFAULT 0);";

	/**
	 * Local books keyed by guid, which is the key every book query and update uses.
	 * downloadPercent is compared with 100 and loadState with 0 to 3 in the list queries. bookType
	 * is text defaulting to '0' and is compared as a string. onUpgrade drops and recreates this
	 * table.
	 */
	private final String SQL_CREATE_TABLE_BOOK = "create table "
			+ Tables.TABLE_BOOK
			+ "("
			+ "guid"
			+ " VARCHAR PRIMARY KEY,"
			+ "isbn"
			+ " VARCHAR DEFAULT '',"
			+ "bookID"
			+ " VARCHAR DEFAULT '',"
			+ "bookName"
			+ " VARCHAR DEFAULT '',"
			+ "pressID"
			+ " VARCHAR DEFAULT '',"
			+ "pressName"
			+ " VARCHAR DEFAULT '',"
			+ "splashImgPath"
			+ " VARCHAR DEFAULT '',"
			+ "coverImgPath"
			+ " VARCHAR DEFAULT '',"
			+ "downloadPercent"
			+ " REAL DEFAULT 0,"
			+ "totalSize"
			+ " REAL DEFAULT 0,"
			+ "hotPoints"
			+ " INTEGER DEFAULT 0,"
			+ "readedHotPoints"
			+ " INTEGER DEFAULT 0,"
			+ "readTime"
			+ " INTEGER DEFAULT 0,"
			+ "seriesID"
			+ " INTEGER DEFAULT 0,"
			+ "series"
			+ " VARCHAR DEFAULT '',"
			+ "loadState"
			+ " INTEGER DEFAULT 0,"
			+ "lastReadIndex"
			+ " INTEGER DEFAULT 0,"
			+ "bookType"
			+ " VARCHAR DEFAULT '0',"
			+ "createDate"
			+ " VARCHAR DEFAULT '',"
			+ "fileListURL"
			+ " VARCHAR DEFAULT '',"
			+ "updateState"
			+ " INTEGER DEFAULT 0,"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0," + "extInt2" + " INTEGER DEFAULT 0);";

	/**
	 * RecommendBook, PopularBook and LatestBook share exactly this column set, so
	 * getStoreBookFromCursor and setContentValueForStoreBook serve all three. The autoincrement id
	 * records insert order, and getRecommendBooks sorts on it.
	 */
	private final String SQL_CREATE_TABLE_RECOMMEND_BOOK = "create table "
			+ Tables.TABLE_RECOMMEND_BOOK
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookID"
			+ " VARCHAR DEFAULT '',"
			+ "bookName"
			+ " VARCHAR DEFAULT '',"
			+ "pressID"
			+ " VARCHAR DEFAULT '',"
			+ "guid"
			+ " VARCHAR DEFAULT '',"
			+ "bookISBN"
			+ " VARCHAR DEFAULT '',"
			+ "bookIconPath"
			+ " VARCHAR DEFAULT '',"
			+ "bookSize"
			+ " VARCHAR DEFAULT '',"
			+ "bookPress"
			+ " VARCHAR DEFAULT '',"
			+ "bookPublisher" + " VARCHAR DEFAULT '',"
			+ "isNew" + " NUMERIC);";

	/**
	 * Uses the same layout as RecommendBook; savePopularBooks appends rows and
	 * deleteAllPopularBooks clears them.
	 */
	private final String SQL_CREATE_TABLE_POPULAR_BOOK = "create table "
			+ Tables.TABLE_POPULAR_BOOK
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookID"
			+ " VARCHAR DEFAULT '',"
			+ "bookName"
			+ " VARCHAR DEFAULT '',"
			+ "pressID"
			+ " VARCHAR DEFAULT '',"
			+ "guid"
			+ " VARCHAR DEFAULT '',"
			+ "bookISBN"
			+ " VARCHAR DEFAULT '',"
			+ "bookIconPath"
			+ " VARCHAR DEFAULT '',"
			+ "bookSize"
			+ " VARCHAR DEFAULT '',"
			+ "bookPress"
			+ " VARCHAR DEFAULT '',"
			+ "bookPublisher" + " VARCHAR DEFAULT '',"
			+ "isNew" + " NUMERIC);";

	/**
	 * Uses the same layout as RecommendBook; saveLatestBooks appends rows and deleteAllLatestBooks
	 * clears them.
	 */
	private final String SQL_CREATE_TABLE_LATEST_BOOK = "create table "
			+ Tables.TABLE_LATEST_BOOK
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookID"
			+ " VARCHAR DEFAULT '',"
			+ "bookName"
			+ " VARCHAR DEFAULT '',"
			+ "pressID"
			+ " VARCHAR DEFAULT '',"
			+ "guid"
			+ " VARCHAR DEFAULT '',"
			+ "bookISBN"
			+ " VARCHAR DEFAULT '',"
			+ "bookIconPath"
			+ " VARCHAR DEFAULT '',"
			+ "bookSize"
			+ " VARCHAR DEFAULT '',"
			+ "bookPress"
			+ " VARCHAR DEFAULT '',"
			+ "bookPublisher" + " VARCHAR DEFAULT '',"
			+ "isNew" + " NUMERIC);";

	/**
	 * Book details are looked up by the text bookDetailId, not by the integer id. The publisher
	 * value from BookDetail is stored in the fromUser column and read back from it.
	 */
	private final String SQL_CREATE_TABLE_BOOK_DETAIL = "create table "
			+ Tables.TABLE_BOOK_DETAIL
			+ "("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "bookDetailId"
			+ " VARCHAR DEFAULT '',"
			+ "bookMailURL"
			+ " VARCHAR DEFAULT '',"
			+ "bookDetailName"
			+ " VARCHAR DEFAULT '',"
			+ "bookDetailSize"
			+ " INTEGER DEFAULT 0,"
			+ "fromUser"
			+ " VARCHAR DEFAULT '',"
			+ "bookNum"
			+ " VARCHAR DEFAULT '',"
			+ "majorID"
			+ " VARCHAR DEFAULT '',"
			+ "majorName"
			+ " VARCHAR DEFAULT '',"
			+ "bookDesc"
			+ " VARCHAR DEFAULT '',"
			+ "othersURL"
			+ " VARCHAR DEFAULT '',"
			+ "previewPagePic"
			+ " VARCHAR DEFAULT '',"
			+ "markerURL"
			+ " VARCHAR DEFAULT '',"
			+ "xmlURL"
			+ " VARCHAR DEFAULT '',"
			+ "modelURL"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0," + "extInt2" + " INTEGER DEFAULT 0);";

	/**
	 * Records download progress per pair of book guid and url. saveCacheProgress keeps that pair
	 * to one row by updating when it exists. progress is an integer column that holds the long
	 * values passed in.
	 */
	private final String SQL_CREATE_TABLE_CACHE_PROGRESS = "create table "
			+ Tables.TABLE_CACHE_PROGRESS+ "("
			+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "url" + " VARCHAR DEFAULT '',"
			+ "progress" + " INTEGER DEFAULT 0,"
			+ "guid" + " VARCHAR DEFAULT '');";

	/**
	 * Received messages, each tagged with the owning userID. createTime holds epoch milliseconds
	 * from changeToLong, and hasRead holds HAS_NOT_READ or HAS_READ.
	 */
	private final String SQL_CREATE_TABLE_INBOX = "create table "
			+ Tables.TABLE_INBOX+ "("
			+ "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msgID" + " VARCHAR DEFAULT '',"
			+ "userID"+ " VARCHAR REFERENCES "+ Tables.TABLE_USER+"("+ "userID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "msgTitle" + " VARCHAR DEFAULT '',"
			+ "msgURL"+ " VARCHAR DEFAULT '',"
			+ "msgIcon" + " VARCHAR DEFAULT '',"
			+ "authorID" + " VARCHAR DEFAULT '',"
			+ "authorName" + " VARCHAR DEFAULT '',"
			+ "authorType" + " VARCHAR DEFAULT '',"
			+ "createTime" + " BIGINT DEFAULT 0,"
			+ "hasRead" + " SMALLINT DEFAULT 0);";

	/**
	 * Sent messages, tagged with the owning userID. createTime holds epoch milliseconds, upNum and
	 * commentNum hold counts, and deleteAllSentMessage removes rows by userID.
	 */
	private final String SQL_CREATE_TABLE_SENT = "create table "
			+ Tables.TABLE_SENT+ "("
			+ "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msgID" + " VARCHAR DEFAULT '',"
			+ "userID"+ " VARCHAR REFERENCES "+ Tables.TABLE_USER
			+ "("+ "userID"+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "msgTitle" + " VARCHAR DEFAULT '',"
			+ "msgURL"+ " VARCHAR DEFAULT '',"
			+ "msgIcon" + " VARCHAR DEFAULT '',"
			+ "upNum"+ " INTEGER DEFAULT 0,"
			+ "commentNum" + " INTEGER DEFAULT 0,"
			+ "createTime" + " BIGINT DEFAULT 0);";

	/**
	 * Classes keyed by classID. userID records the owning user, and most class methods filter on
	 * both columns.
	 */
	private final String SQL_CREATE_TABLE_CLASS = "create table "
			+ Tables.TABLE_CLASS+ "("
			+ "classID"+ " VARCHAR PRIMARY KEY,"
			+ "userID"+ " VARCHAR REFERENCES "+ Tables.TABLE_USER
			+ "("+ "userID"+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "className"+ " VARCHAR DEFAULT '',"
			+ "invitePsw"+ " VARCHAR DEFAULT '',"
			+ "classMemberNum"+ " INTEGER DEFAULT 0,"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0,"
			+ "extInt2"+" INTEGER DEFAULT 0);";

	/**
	 * Links a class to the guid and name of each chosen book. saveChoosedBooks and modifyClsInfo
	 * replace a class's whole set by deleting it and then inserting the new rows.
	 */
	private final String SQL_CREATE_TABLE_CLASS_BOOK = "create table "
			+ Tables.TABLE_CLASS_BOOK+ "("
			+ "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "classID"+ " VARCHAR REFERENCES "
			+ Tables.TABLE_CLASS
			+ "("+ "classID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "guid"+ " VARCHAR ''," 
			+ "bookName" + " VARCHAR ''," 
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0,"
			+ "extInt2"+" INTEGER DEFAULT 0);";

	/**
	 * Class members keyed by userID, so a given userID can appear in only one row regardless of
	 * classID.
	 */
	private final String SQL_CREATE_TABLE_CLASS_MEMBER = "create table "
			+ Tables.TABLE_CLASS_MEMBER+ "("
			+ "userID"+ " VARCHAR PRIMARY KEY,"
			+ "classID"+ " VARCHAR REFERENCES "
			+ Tables.TABLE_CLASS
			+ "("+ "classID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "nickName"+ " VARCHAR DEFAULT '',"
			+ "avatar"+ " VARCHAR DEFAULT '',"
			+ "commentRight"+ " VARCHAR DEFAULT '',"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0,"
			+ "extInt2"+" INTEGER DEFAULT 0);";

	/**
	 * Book chapters keyed by guid, with chapterID and chapterName as plain columns.
	 */
	private final String SQL_CREATE_TABLE_BOOK_CHAPTER = "create table "
			+ Tables.TABLE_BOOK_CHAPTER+ "("
			+ "guid"+ " VARCHAR PRIMARY KEY,"
			+ "chapterID"+ " VARCHAR,"
			+ "chapterName"+ " VARCHAR DEFAULT '',"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0,"
			+ "extInt2"+" INTEGER DEFAULT 0);";

	/**
	 * Chapter sections keyed by guid, carrying chapterID and sectionID as plain text columns.
	 */
	private final String SQL_CREATE_TABLE_CHAPTER_SECTION = "create table "
			+ Tables.TABLE_CHAPTER_SECTION+ "("
			+ "guid"+ " VARCHAR PRIMARY KEY,"
			+ "chapterID"+ " VARCHAR,"
			+ "sectionID"+ " VARCHAR,"
			+ "sectionName"+ " VARCHAR DEFAULT '',"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0,"
			+ "extInt2"+" INTEGER DEFAULT 0);";
	
	/**
	 * One row per student score, stored with the teacher, class, book, chapter and section it
	 * belongs to. saveStuScore empties the whole table before writing a new list, so it only ever
	 * holds the latest list saved.
	 */
	private final String SQL_CREATE_TABLE_STUDENT_SCORE = "create table "
			+ Tables.TABLE_STUDENT_SCORE+ "("
			+ "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userID"+ " VARCHAR,"
			+ "classID"+ " VARCHAR REFERENCES "
			+ Tables.TABLE_CLASS
			+ "("+ "classID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "guid"+ " VARCHAR REFERENCES "
			+ Tables.TABLE_BOOK
			+ "("+ "guid"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "chapterID"+ " VARCHAR REFERENCES "
			+ Tables.TABLE_BOOK_CHAPTER
			+ "("+ "chapterID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "sectionID"+ " VARCHAR REFERENCES "
			+ Tables.TABLE_CHAPTER_SECTION
			+ "("+ "sectionID"
			+ ") ON DELETE CASCADE ON UPDATE CASCADE,"
			+ "stuID"+ " VARCHAR,"
			+ "stuName"+ " VARCHAR DEFAULT '',"
			+ "score"+ " VARCHAR DEFAULT '',"
			+ "handInTime" + " VARCHAR DEFAULT '',"
			+ "extStr1"
			+ " VARCHAR DEFAULT '',"
			+ "extStr2"
			+ " VARCHAR DEFAULT '',"
			+ "extInt1"
			+ " INTEGER DEFAULT 0,"
			+ "extInt2"+" INTEGER DEFAULT 0);";
	
	/**
	 * The method is synchronized so that two threads racing on the first call cannot build two
	 * helpers. The first context passed is the one kept; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized MXRDBManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MXRDBManager(context);
		}
		return sInstance;
	}

	/**
	 * Opens DATABASE_NAME at DATABASE_VERSION with a null cursor factory, which gives the
	 * platform's default cursors.
	 */
	private MXRDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets code inside this class open a helper with a different file name, cursor factory or
	 * version.
	 */
	private MXRDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema version yet, inside a
	 * transaction it opens itself. If any statement throws, none of the tables are kept and
	 * creation is attempted again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_USER);
		db.execSQL(SQL_CREATE_TABLE_USER_DETAIL);
		db.execSQL(SQL_CREATE_TABLE_USER_STATISTICS);
		db.execSQL(SQL_CREATE_TABLE_BOOK);
		db.execSQL(SQL_CREATE_TABLE_BOOK_DETAIL);
		db.execSQL(SQL_CREATE_TABLE_RECOMMEND_BOOK);
		db.execSQL(SQL_CREATE_TABLE_POPULAR_BOOK);
		db.execSQL(SQL_CREATE_TABLE_LATEST_BOOK);
		db.execSQL(SQL_CREATE_TABLE_CACHE_PROGRESS);
		db.execSQL(SQL_CREATE_TABLE_INBOX);
		db.execSQL(SQL_CREATE_TABLE_SENT);
		db.execSQL(SQL_CREATE_TABLE_CLASS);
		db.execSQL(SQL_CREATE_TABLE_CLASS_BOOK);
		db.execSQL(SQL_CREATE_TABLE_CLASS_MEMBER);
		db.execSQL(SQL_CREATE_TABLE_BOOK_CHAPTER);
		db.execSQL(SQL_CREATE_TABLE_CHAPTER_SECTION);
		db.execSQL(SQL_CREATE_TABLE_STUDENT_SCORE);
		db.execSQL(SQL_CREATE_TABLE_AUTH_USER);
	}

	/**
	 * For any stored version below 8, the book table is dropped and recreated empty. That discards
	 * every Book row, including download state, readTime and lastReadIndex; all other tables keep
	 * their data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The check is a range rather than an exact version, so installs coming from any version
		// from 1 to 7 get the rebuilt book table. A later version bump needs its own branch, and
		// this one will still run for those older installs.
		if(oldVersion<8){
			db.execSQL(SQL_DROP_TABLE_BOOK);
			db.execSQL(SQL_CREATE_TABLE_BOOK);
		}
	}

	/**
	 * This is an instance field initialized during construction, so it is already set by the time
	 * onUpgrade can run on the first database open.
	 */
	private final String SQL_DROP_TABLE_BOOK = "Drop Table "+ Tables.TABLE_BOOK+";";
	/**
	 * Removes the database file through Context and returns true only if a file was deleted. The
	 * singleton stays in place.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, for example on a
	 * duplicate primary key. No exception reaches the caller.
	 */
	public long insert(String tableName, ContentValues cv) {
		return getWritableDatabase().insert(tableName, null, cv);
	}

	/**
	 * A null where clause removes every row in the table. The return value is the number of rows
	 * deleted.
	 */
	public int delete(String tableName, String where, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(tableName, where, whereArgs);
	}

	/**
	 * The returned cursor is open and owned by the caller, who must close it; every domain method
	 * here closes its own cursors.
	 */
	public Cursor select(String tableName, String[] columns, String selection, String[] selectionArgs,
			String groupby, String having, String orderby) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(tableName, columns, selection, selectionArgs, groupby, having, orderby);
	}

	/**
	 * Runs a raw SQL string with positional arguments. As with select, the caller must close the
	 * returned cursor.
	 */
	public Cursor selectFromSQL(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Returns the number of rows changed, which is 0 when the where clause matches nothing. In
	 * that case no row is created.
	 */
	public int update(String tableName, ContentValues cv, String where, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.update(tableName, cv, where, whereArgs);
	}

	// ===================================操作book表===================================
	/**
	 * 该图书是否存在
	 * 
	 * @param bookGUID 图书的唯一标识
	 * @return 如果存在则返回true，否则返回false
	 */
	public boolean isBookExist(String bookGUID) {
		// Existence is decided by the row count of a guid lookup. The finally block closes the
		// cursor even if the count throws.
		boolean flag = false;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_BOOK, null, "guid" + "=?", new String[] { bookGUID }, null,
					null, null);
			if (cursor.getCount() > 0) {
				flag = true;
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row. The cursor must
	 * also include every named column, as a select with null columns does; a missing column gives
	 * index -1 and the read fails. pressID, pressName, updateState and the ext columns are not
	 * copied into the Book.
	 */
	private Book getBookFromCursor(Cursor cs) {
		String guid = cs.getString(cs.getColumnIndex("guid"));
		String isbn = cs.getString(cs.getColumnIndex("isbn"));
		String bookID = cs.getString(cs.getColumnIndex("bookID"));
		String bookName = cs.getString(cs.getColumnIndex("bookName"));
		String splashImgPath = cs.getString(cs.getColumnIndex("splashImgPath"));
		String coverImgPath = cs.getString(cs.getColumnIndex("coverImgPath"));
		float downloadPercent = cs.getFloat(cs.getColumnIndex("downloadPercent"));
		long totalSize = cs.getLong(cs.getColumnIndex("totalSize"));
		int hotPoints = cs.getInt(cs.getColumnIndex("hotPoints"));
		int readedHotPoints = cs.getInt(cs.getColumnIndex("readedHotPoints"));
		long readTime = cs.getLong(cs.getColumnIndex("readTime"));
		int seriesID = cs.getInt(cs.getColumnIndex("seriesID"));
		String series = cs.getString(cs.getColumnIndex("series"));
		int loadState = cs.getInt(cs.getColumnIndex("loadState"));
		int lastReadIndex = cs.getInt(cs.getColumnIndex("lastReadIndex"));
		String bookType = cs.getString(cs.getColumnIndex("bookType"));
		String createDate = cs.getString(cs.getColumnIndex("createDate"));
		String fileListURL = cs.getString(cs.getColumnIndex("fileListURL"));
		Book book = new Book();
		book.setGUID(guid);
		book.setISBN(isbn);
		book.setBookID(bookID);
		book.setBookName(bookName);
		book.setSplashImagePath(splashImgPath);
		book.setCoverImagePath(coverImgPath);
		book.setDownloadPercent(downloadPercent);
		book.setTotalSize(totalSize);
		book.setHotPoints(hotPoints);
		book.setReadedHotPoints(readedHotPoints);
		book.setReadTime(readTime);
		book.setSeriesID(seriesID);
		book.setSeries(series);
		book.setLoadState(loadState);
		book.setLastReadIndex(lastReadIndex);
		book.setBookType(bookType);
		book.setCreateDate(createDate);
		book.setFileListURL(fileListURL);
		return book;
	}

	/**
	 * Builds the column set shared by addBook and updateBook. createDate and fileListURL are not
	 * written, so those two methods never change them; updateDownloadInfo is the method that sets
	 * createDate.
	 */
	private ContentValues setContentValueForBook(Book book, boolean isUpdateCtrl) {
		ContentValues cv = new ContentValues();
		// On an update, guid is left out of the values so the key itself is never rewritten; the
		// where clause in updateBook supplies it instead.
		if (!isUpdateCtrl) {
			cv.put("guid", book.getGUID());
		}
		cv.put("isbn", book.getISBN());
		cv.put("bookID", book.getBookID());
		cv.put("bookName", book.getBookName());
		cv.put("splashImgPath", book.getSplashImagePath());
		cv.put("coverImgPath", book.getCoverImagePath());
		cv.put("downloadPercent", book.getDownloadPercent());
		cv.put("totalSize", book.getTotalSize());
		cv.put("hotPoints", book.getHotPoints());
		cv.put("readedHotPoints", book.getReadedHotPoints());
		cv.put("readTime", book.getReadTime());
		cv.put("seriesID", book.getSeriesID());
		cv.put("series", book.getSeries());
		cv.put("loadState", book.getLoadState());
		cv.put("lastReadIndex", book.getLastReadIndex());
		cv.put("bookType", book.getBookType());
		return cv;
	}

	/**
	 * 获取图书信息
	 * 
	 * @param guid 唯一标识
	 * @return 返回图书信息
	 */
	public Book getBook(String guid) {
		// Returns null when no row has this guid. When a row is found, only the first one is read.
		Book book = null;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_BOOK, null, "guid" + "=?",
					new String[] { guid }, null, null, null);
			// guid is the primary key, so at most one row can match and moveToFirst is enough.
			if (cs.moveToFirst()) {
				book = getBookFromCursor(cs);
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
		return book;
	}

	/**
	 * 获取图书列表
	 * 
	 * @return 图书列表
	 */
	public ArrayList<Book> getBooks() {
		// Returns null rather than an empty list when the table is empty, so callers must check
		// for null.
		ArrayList<Book> bookList = null;
		Cursor cs = select(Tables.TABLE_BOOK, null, null, null, null, null, null);
		if (cs.moveToFirst()) {
			bookList = new ArrayList<Book>();
			do {
				Book book = getBookFromCursor(cs);
				bookList.add(book);
			} while (cs.moveToNext());
		}
		cs.close();
		return bookList;
	}

	/**
	 * 获取book列表
	 * 
	 * @return book列表
	 */
	public List<Book> getBooksWithSelection(String selection, String[] args, String orderBy) {
		// selection is inserted into the SQL as written, and its '?' placeholders are bound from
		// args in order. The result is null when no row matches, otherwise a list in orderBy
		// order.
		Cursor cs = select(Tables.TABLE_BOOK, null, selection, args, null, null, orderBy);
		List<Book> bookList = null;
		if (cs.moveToFirst()) {
			bookList = new ArrayList<Book>();
			do {
				Book book = getBookFromCursor(cs);
				bookList.add(book);
			} while (cs.moveToNext());
		}
		cs.close();
		return bookList;
	}

	/**
	 * 更新图书下载信息，如loadState、totalSize、series
	 * 
	 * @param book
	 */
	public void updateDownloadInfo(Book book) {
		// Makes a partial update: empty strings and a zero totalSize are skipped so they do not
		// overwrite stored values. For example, a Book with an empty name, totalSize 0 and
		// loadState 2 changes only loadState on the row with its guid.
		ContentValues cv = new ContentValues();
		if (!TextUtils.isEmpty(book.getBookName())) {
			cv.put("bookName", book.getBookName());
		}
		if (!TextUtils.isEmpty(book.getBookType())) {
			cv.put("bookType", book.getBookType());
		}
		if (!TextUtils.isEmpty(book.getCoverImagePath())) {
			cv.put("coverImgPath", book.getCoverImagePath());
		}
		// Zero is treated as unknown here, so a genuine total size of 0 can never be written
		// through this method.
		if (book.getTotalSize() != 0) {
			cv.put("totalSize", book.getTotalSize());
		}
		if (!TextUtils.isEmpty(book.getSeries())) {
			cv.put("series", book.getSeries());
		}
		// loadState is written unconditionally, so even a 0 state replaces whatever is stored.
		cv.put("loadState", book.getLoadState());
		if (!TextUtils.isEmpty(book.getCreateDate())) {
			cv.put("createDate", book.getCreateDate());
		}
		update(Tables.TABLE_BOOK, cv, "guid" + "=?", new String[] { book.getGUID() });
	}

	/**
	 * 更新图书
	 * 
	 * @param book 图书实体
	 */
	public void updateBook(Book book) {
		// Overwrites every column from setContentValueForBook on the row with this guid, including
		// zero counters. If no row exists, nothing is written.
		ContentValues cv = setContentValueForBook(book, true);
		update(Tables.TABLE_BOOK, cv, "guid" + "=?", new String[] { book.getGUID() });
	}

	/**
	 * 添加book
	 * 
	 * @param book book实体
	 */
	public void addBook(Book book) {
		// Inserts a new row with the guid included. If the guid already exists, insert returns -1
		// and the stored row is left unchanged.
		ContentValues cv = setContentValueForBook(book, false);
		insert(Tables.TABLE_BOOK, cv);
	}

	/**
	 * 保存图书信息，如果数据库存在图书信息则更新，否则添加图书
	 * 
	 * @param book 图书实体
	 */
	public void saveBook(Book book) {
		// Works as an upsert: an existing guid is updated and a new one is inserted. Before
		// updating, counters that are 0 on the incoming Book are replaced with the stored values,
		// so a freshly fetched Book does not wipe local progress. For example, a stored
		// lastReadIndex of 12 and an incoming 0 writes back 12.
		Cursor cs = select(Tables.TABLE_BOOK, null, "guid" + "=?",
				new String[] { book.getGUID() }, null, null, null);
		if (cs.moveToFirst()) {
			// These fallbacks change the caller's Book object in place. Because of them, setting
			// one of these four fields back to 0 needs updateBook rather than saveBook.
			if (book.getHotPoints() == 0) {
				int hotPoints = cs.getInt(cs.getColumnIndex("hotPoints"));
				book.setHotPoints(hotPoints);
			}
			if (book.getReadTime() == 0) {
				long readTime = cs.getLong(cs.getColumnIndex("readTime"));
				book.setReadTime(readTime);
			}
			if (book.getReadedHotPoints() == 0) {
				int readedHotPoints = cs.getInt(cs.getColumnIndex("readedHotPoints"));
				book.setReadedHotPoints(readedHotPoints);
			}
			if (book.getLastReadIndex() == 0) {
				int lastReadIndex = cs.getInt(cs.getColumnIndex("lastReadIndex"));
				book.setLastReadIndex(lastReadIndex);
			}
			updateBook(book);
		} else {
			addBook(book);
		}
		// The cursor is closed only after the update or insert has finished. It is not in a
		// finally block, so it stays open if either write throws.
		cs.close();
	}

	/**
	 * 删除图书
	 * 
	 * @param guid 图书唯一标识
	 */
	public void deleteBook(String guid) {
		delete(Tables.TABLE_BOOK, "guid" + "=?", new String[] { guid });
	}

	/**
	 * 更新图书下载状态
	 * 
	 * @param guid 图书唯一标识
	 * @param downloadState 下载状态
	 */
	public void updateDownloadStateForBook(String guid, int downloadState) {
		// Changes only loadState, which moves a book between the downloading, paused and waiting
		// lists below.
		ContentValues cv = new ContentValues();
		cv.put("loadState", downloadState);
		update(Tables.TABLE_BOOK, cv, "guid" + "=?", new String[] { guid });
	}

	/**
	 * 更新图书下载状态
	 * 
	 * @param guid 图书唯一标识
	 * @param downloadState 下载状态
	 * @param readTime 读取时间
	 */
	public void updateDownloadStateForBook(String guid, int downloadState, long readTime) {
		// Writes loadState and readTime together. Since the list queries sort by readTime, this
		// also changes where the book appears in them.
		ContentValues cv = new ContentValues();
		cv.put("loadState", downloadState);
		cv.put("readTime", readTime);
		update(Tables.TABLE_BOOK, cv, "guid" + "=?", new String[] { guid });
	}

	/**
	 * 获取已下载的图书
	 */
	public List<Book> getDownloadedBooks() {
		// A book counts as downloaded when downloadPercent is at least 100 and loadState is 3. The
		// list is ordered by readTime with the highest value first, and is null when nothing
		// matches.
		return getBooksWithSelection("downloadPercent>=100 AND loadState = 3", null,
				"readTime" + " desc");
	}

	/**
	 * 获取已下载的图书
	 */
	public List<Book> getDownloadedBooksExcludeExam() {
		// Rows with bookType equal to the string '2' are left out. A NULL bookType is also left
		// out, because NULL != '2' evaluates to NULL in SQL.
		return getBooksWithSelection("downloadPercent>=100 AND loadState = 3 AND bookType!='2'",
				null, "readTime" + " desc");
	}

	/**
	 * 获取下载列表，状态为正在下载
	 */
	public List<Book> getDownloadingBooks() {
		// Selects books with downloadPercent below 100 and loadState 2, the highest readTime
		// first.
		return getBooksWithSelection("(downloadPercent<100) and (loadState=2)", null,
				"readTime" + " desc");
	}

	/**
	 * 获取下载列表，状态为暂停
	 */
	public List<Book> getPauseBooks() {
		// Selects books with downloadPercent below 100 and loadState 1, the highest readTime
		// first.
		return getBooksWithSelection("(downloadPercent<100) and (loadState=1)", null,
				"readTime" + " desc");
	}

	/**
	 * 获取等待下载列表
	 */
	public List<Book> getWaitBooks() {
		// With no direction given, SQLite sorts ascending, so the lowest readTime comes first,
		// unlike the lists above.
		return getBooksWithSelection("(downloadPercent < 100) and (loadState = 0)", null,
				"readTime");
	}

	/**
	 * 获取所有book的下载信息
	 */
	public List<Book> getAllBooks() {
		// Returns every Book row ordered by readTime from lowest to highest, or null when the
		// table is empty.
		return getBooksWithSelection(null, null, "readTime" + " asc");
	}

	/**
	 * 从数据库读取图书信息
	 * 
	 * @param cs 读取图书信息的Cursor
	 * @return 图书实体
	 */
	private StoreBook getStoreBookFromCursor(Cursor cs) {
		// Maps a row from any of the three store-book tables. It does not read pressID, bookISBN
		// or bookPress.
		String bookID = cs.getString(cs.getColumnIndex("bookID"));
		String bookName = cs.getString(cs.getColumnIndex("bookName"));
		String guid = cs.getString(cs.getColumnIndex("guid"));
		String bookIconPath = cs.getString(cs.getColumnIndex("bookIconPath"));
		String bookSize = cs.getString(cs.getColumnIndex("bookSize"));
		String bookPublisher = cs.getString(cs.getColumnIndex("bookPublisher"));
		int isNew = cs.getInt(cs.getColumnIndex("isNew"));
		StoreBook recommendBook = new StoreBook();
		recommendBook.setBookId(bookID);
		recommendBook.setBookName(bookName);
		recommendBook.setGUID(guid);
		recommendBook.setBookIconPath(bookIconPath);
		recommendBook.setBookSize(bookSize);
		recommendBook.setPublisher(bookPublisher);
		// Any stored value other than 1, including 0 and NULL (which getInt reads as 0), gives
		// false.
		if (isNew == 1) {
			recommendBook.setIsNew(true);
		} else {
			recommendBook.setIsNew(false);
		}
		return recommendBook;
	}

	/**
	 * 转化推荐图书信息到ContentValues
	 * 
	 * @param recommendBook 推荐图书实体
	 * @return 转化完成之后的ContentValues
	 */
	private ContentValues setContentValueForStoreBook(StoreBook recommendBook) {
		// Used for all three store-book tables. The row's id comes from AUTOINCREMENT, so
		// inserting the same book twice creates two rows.
		ContentValues cv = new ContentValues();
		cv.put("bookID", recommendBook.getBookId());
		cv.put("bookName", recommendBook.getBookName());
		cv.put("guid", recommendBook.getGUID());
		cv.put("bookIconPath", recommendBook.getBookIconPath());
		cv.put("bookSize", recommendBook.getBookSize());
		cv.put("bookPublisher", recommendBook.getPublisher());
		// ContentValues keeps this as a Boolean, which SQLite binds as 1 or 0, so the isNew == 1
		// check in the reader round-trips it.
		cv.put("isNew", recommendBook.isNew());
		return cv;
	}

	/**
	 * 获取推荐图书列表
	 * 
	 * @return 推荐图书列表
	 */
	public List<StoreBook> getRecommendBooks(String pressID) {
		// Returns null when nothing matches. Otherwise the list is ordered by id with the highest
		// first, which puts the most recently inserted rows first.
		Cursor cs;
		// An empty pressID, or the string "0", selects rows from every press; any other value
		// filters on the pressID column.
		if (TextUtils.isEmpty(pressID) || pressID.equals("0")) {
			cs = select(Tables.TABLE_RECOMMEND_BOOK, null, null, null, null, null,
					"id" + " desc");
		} else {
			cs = select(Tables.TABLE_RECOMMEND_BOOK, null, "pressID" + "=?",
					new String[] { pressID }, null, null, "id" + " desc");
		}
		List<StoreBook> recommendBookList = null;
		if (cs.moveToFirst()) {
			recommendBookList = new ArrayList<StoreBook>();
			do {
				StoreBook recommendBook = getStoreBookFromCursor(cs);
				recommendBookList.add(recommendBook);
			} while (cs.moveToNext());
		}
		cs.close();
		return recommendBookList;
	}

	/**
	 * 删除所有推荐图书
	 */
	public void deleteAllRecommendBooks() {
		delete(Tables.TABLE_RECOMMEND_BOOK, null, null);
	}

	/**
	 * 保存推荐图书列表到数据库
	 * 
	 * @param context 上下文
	 * @param list 要保存的图书列表
	 */
	public void saveRecommendBooks(Context context, List<StoreBook> list) {
		// Appends to the table without clearing it first. To replace the stored list, call
		// deleteAllRecommendBooks beforehand; a null or empty list writes nothing.
		if (list == null || list.size() <= 0) {
			return;
		}
		for (StoreBook storeBook : list) {
			ContentValues cv = setContentValueForStoreBook(storeBook);
			insert(Tables.TABLE_RECOMMEND_BOOK, cv);
		}
	}

	/**
	 * Same press filter as getRecommendBooks, but with no ORDER BY, so rows come back in whatever
	 * order SQLite returns. The result is null when nothing matches.
	 */
	public List<StoreBook> getPopularBooks(String pressID) {
		Cursor cs;
		if (TextUtils.isEmpty(pressID) || pressID.equals("0")) {
			cs = select(Tables.TABLE_POPULAR_BOOK, null, null, null, null, null, null);
		} else {
			cs = select(Tables.TABLE_POPULAR_BOOK, null, "pressID" + "=?",
					new String[] { pressID }, null, null, null);
		}
		List<StoreBook> popularBookList = null;
		if (cs.moveToFirst()) {
			popularBookList = new ArrayList<StoreBook>();
			do {
				StoreBook popularBook = getStoreBookFromCursor(cs);
				popularBookList.add(popularBook);
			} while (cs.moveToNext());
		}
		cs.close();
		return popularBookList;
	}

	/**
	 * 删除所有热门图书
	 */
	public void deleteAllPopularBooks() {
		delete(Tables.TABLE_POPULAR_BOOK, null, null);
	}

	/**
	 * 保存热门图书列表到数据库
	 * 
	 * @param list 要保存的图书列表
	 */
	public void savePopularBooks(List<StoreBook> list) {
		// Appends rows; a null or empty list returns without touching the table. Clearing old rows
		// is left to deleteAllPopularBooks.
		if (list == null || list.size() <= 0) {
			return;
		}
		for (StoreBook storeBook : list) {
			ContentValues cv = setContentValueForStoreBook(storeBook);
			insert(Tables.TABLE_POPULAR_BOOK, cv);
		}
	}

	/**
	 * Same press filter as getRecommendBooks and no ORDER BY. The result is null when nothing
	 * matches.
	 */
	public List<StoreBook> getLatestBooks(String pressID) {
		Cursor cs;
		if (TextUtils.isEmpty(pressID) || pressID.equals("0")) {
			cs = select(Tables.TABLE_LATEST_BOOK, null, null, null, null, null, null);
		} else {
			cs = select(Tables.TABLE_LATEST_BOOK, null, "pressID" + "=?",
					new String[] { pressID }, null, null, null);
		}
		List<StoreBook> latestBookList = null;
		if (cs.moveToFirst()) {
			latestBookList = new ArrayList<StoreBook>();
			do {
				StoreBook latestBook = getStoreBookFromCursor(cs);
				latestBookList.add(latestBook);
			} while (cs.moveToNext());
		}
		cs.close();
		return latestBookList;
	}

	/**
	 * 删除所有最新图书
	 */
	public void deleteAllLatestBooks() {
		// A null where clause removes every LatestBook row.
		delete(Tables.TABLE_LATEST_BOOK, null, null);
	}

	/**
	 * 保存最新图书列表到数据库
	 * 
	 * @param list 要保存的图书列表
	 */
	public void saveLatestBooks(List<StoreBook> list) {
		// Appends rows; a null or empty list returns without touching the table. Clearing old rows
		// is left to deleteAllLatestBooks.
		if (list == null || list.size() <= 0) {
			return;
		}
		for (StoreBook storeBook : list) {
			ContentValues cv = setContentValueForStoreBook(storeBook);
			insert(Tables.TABLE_LATEST_BOOK, cv);
		}
	}

	/**
	 * 保存详细图书信息
	 * 
	 * @param bookDetail 详细图书信息
	 */
	public void saveDetailBook(BookDetail bookDetail) {
		// bookDetail是否存在，存在则更新，否则添加
		if (isDetailBookExist(bookDetail.getBookDetailId())) {
			// The existence check and the write are separate statements with no transaction
			// between them.
			updateDetailBook(bookDetail);
		} else {
			addDetailBook(bookDetail);
		}
	}

	/**
	 * 转化BookDetail到ContentValues
	 * 
	 * @param bookDetail 详细图书实体
	 * @param isUpdateCtrl 是否为更新
	 * @return 转化完成之后的ContentValues
	 */
	private ContentValues setContentValueForDetailBook(BookDetail bookDetail, boolean isUpdateCtrl) {
		// On an update, bookDetailId is left out because it serves as the where key. The publisher
		// value goes into the fromUser column.
		ContentValues cv = new ContentValues();
		if (!isUpdateCtrl) {
			cv.put("bookDetailId", bookDetail.getBookDetailId());
		}
		cv.put("bookMailURL", bookDetail.getBookMailURL());
		cv.put("bookDetailName", bookDetail.getBookDetailName());
		cv.put("bookDetailSize", bookDetail.getBookDetailSize());
		cv.put("bookNum", bookDetail.getBookNum());
		cv.put("majorID", bookDetail.getMajorID());
		cv.put("majorName", bookDetail.getMajorName());
		cv.put("bookDesc", bookDetail.getBookDesc());
		cv.put("othersURL", bookDetail.getOthersURL());
		cv.put("previewPagePic", bookDetail.getPreViewPagePic());
		cv.put("markerURL", bookDetail.getMarkerURL());
		cv.put("xmlURL", bookDetail.getXmlURL());
		cv.put("modelURL", bookDetail.getModelURL());
		cv.put("fromUser", bookDetail.getPublisher());
		return cv;
	}

	/**
	 * 从数据库读取详细图书
	 * 
	 * @param cs 包含图书信息的Cursor
	 * @return 详细图书实体
	 */
	private BookDetail getDetailBook(Cursor cs) {
		// Reads the cursor's current row, so the caller must have positioned it. It overloads the
		// public getDetailBook(String) by parameter type.
		String bookDetailId = cs.getString(cs.getColumnIndex("bookDetailId"));
		String bookMailURL = cs.getString(cs.getColumnIndex("bookMailURL"));
		String bookDetailName = cs.getString(cs.getColumnIndex("bookDetailName"));
		long bookDetailSize = cs.getLong(cs.getColumnIndex("bookDetailSize"));
		String bookNum = cs.getString(cs.getColumnIndex("bookNum"));
		String majorID = cs.getString(cs.getColumnIndex("majorID"));
		String majorName = cs.getString(cs.getColumnIndex("majorName"));
		String bookDesc = cs.getString(cs.getColumnIndex("bookDesc"));
		String othersURL = cs.getString(cs.getColumnIndex("othersURL"));
		String previewPagePic = cs.getString(cs.getColumnIndex("previewPagePic"));
		String markerURL = cs.getString(cs.getColumnIndex("markerURL"));
		String xmlURL = cs.getString(cs.getColumnIndex("xmlURL"));
		String modelURL = cs.getString(cs.getColumnIndex("modelURL"));
		String fromUser = cs.getString(cs.getColumnIndex("fromUser"));
		BookDetail bookDetail = new BookDetail();
		bookDetail.setBookDetailId(bookDetailId);
		bookDetail.setBookMailURL(bookMailURL);
		bookDetail.setBookDetailName(bookDetailName);
		bookDetail.setBookDetailSize(bookDetailSize);
		bookDetail.setBookNum(bookNum);
		bookDetail.setMajorID(majorID);
		bookDetail.setMajorName(majorName);
		bookDetail.setBookDesc(bookDesc);
		bookDetail.setOthersURL(othersURL);
		bookDetail.setPreViewPagePic(previewPagePic);
		bookDetail.setMarkerURL(markerURL);
		bookDetail.setXmlURL(xmlURL);
		bookDetail.setModelURL(modelURL);
		bookDetail.setPublisher(fromUser);
		return bookDetail;
	}

	// 操作bookdetail

	/**
	 * 添加BookDetail
	 * 
	 * @param bookDetail BookDetail实体
	 */
	public void addDetailBook(BookDetail bookDetail) {
		// Inserts a new row with bookDetailId included. The integer id is assigned by
		// AUTOINCREMENT.
		ContentValues cv = setContentValueForDetailBook(bookDetail, false);
		insert(Tables.TABLE_BOOK_DETAIL, cv);
	}

	/**
	 * 更新BookDetail
	 * 
	 * @param bookDetail BookDetail实体
	 */
	public void updateDetailBook(BookDetail bookDetail) {
		// Updates every row whose bookDetailId matches. No row is created if none exists.
		ContentValues cv = setContentValueForDetailBook(bookDetail, true);
		update(Tables.TABLE_BOOK_DETAIL, cv, "bookDetailId" + "=?",
				new String[] { bookDetail.getBookDetailId() });
	}

	/**
	 * 详细图书是否存在
	 * 
	 * @param bookDetailId 详细图书的唯一标识
	 * @return 如果存在则返回true，否则返回false
	 */
	public boolean isDetailBookExist(String bookDetailId) {
		// Existence is decided by the row count for this bookDetailId. The finally block closes
		// the cursor even if the count throws.
		boolean isExist = false;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_BOOK_DETAIL, null, "bookDetailId" + "=?",
					new String[] { bookDetailId }, null, null, null);
			if (cs.getCount() > 0)
				isExist = true;
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
		return isExist;
	}

	/**
	 * 从数据库读取详细图书信息
	 * 
	 * @param bookDetailId 详细图书的唯一标识
	 * @return 详细图书实体
	 */
	public BookDetail getDetailBook(String bookDetailId) {
		// Returns null when no row has this bookDetailId; otherwise it maps the first matching
		// row.
		BookDetail bookDetail = null;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_BOOK_DETAIL, null, "bookDetailId" + "=?",
					new String[] { bookDetailId }, null, null, null);
			if (cs.moveToFirst()) {
				bookDetail = getDetailBook(cs);
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
		return bookDetail;
	}

	// ===================================LoadInfor=================================

	/**
	 * 将书籍信息转化为LoadInfo
	 * 
	 */
	public List<LoadInfor> getDownloadInfo() {
		// Builds the download queue from two queries. The state values are joined into the SQL as
		// literal numbers rather than bound arguments. Unlike the other list methods, the result
		// is never null.
		Cursor cs = select(Tables.TABLE_BOOK, null, "downloadPercent" + " < 100 AND "
				+ "loadState" + "=" + 2, null, null, null,
				"readTime");
		List<LoadInfor> loadInfoList = new ArrayList<LoadInfor>();
		// Only the first row is used, the one in state 2 with the lowest readTime. For example, A
		// (state 2, readTime 5), B (state 2, readTime 9) and C (state 0, readTime 1) produce [A,
		// C].
		if (cs.moveToFirst()) {
			String guid = cs.getString(cs.getColumnIndex("guid"));
			String bookName = cs.getString(cs.getColumnIndex("bookName"));
			long totalSize = cs.getLong(cs.getColumnIndex("totalSize"));
			int loadState = cs.getInt(cs.getColumnIndex("loadState"));
			LoadInfor loadInfo = new LoadInfor();
			loadInfo.setBookGUID(guid);
			loadInfo.setBookName(bookName);
			loadInfo.setBookSize(totalSize);
			loadInfo.setLoadState(loadState);
			loadInfo.setPreview(false);
			loadInfoList.add(loadInfo);
		}
		cs.close();
		// The second query appends rows in state 1 or 0 after that single state-2 entry, ordered
		// by readTime from lowest to highest.
		cs = select(Tables.TABLE_BOOK, null, "downloadPercent" + " < 100 AND ("
				+ "loadState" + "=" + 1 + " OR " + "loadState" + "="
				+ 0 + ")", null, null, null, "readTime");

		if (cs.moveToFirst()) {
			do {
				String guid = cs.getString(cs.getColumnIndex("guid"));
				String bookName = cs.getString(cs.getColumnIndex("bookName"));
				long totalSize = cs.getLong(cs.getColumnIndex("totalSize"));
				int loadState = cs.getInt(cs.getColumnIndex("loadState"));
				LoadInfor loadInfo = new LoadInfor();
				loadInfo.setBookGUID(guid);
				loadInfo.setBookName(bookName);
				loadInfo.setBookSize(totalSize);
				loadInfo.setLoadState(loadState);
				loadInfo.setPreview(false);
				loadInfoList.add(loadInfo);
			} while (cs.moveToNext());
		}
		cs.close();
		return loadInfoList;
	}

	//===================================USER DATA===========================

	/**
	 * 转化USER到ContentValues
	 * 
	 * @param user 用户实体
	 * @param isUpdateCtrl 是否是更新字段
	 * @return 转化完成后的ContentValues
	 */
	private ContentValues setContentValueForUser(User user, boolean isUpdateCtrl) {
		// On an update, userID is left out so the key stays as it is. realName and the token in
		// extStr1 are not written here.
		ContentValues cv = new ContentValues();
		if (!isUpdateCtrl) {
			cv.put("userID", user.getUserID());
		}
		cv.put("nickName", user.getNickName());
		cv.put("account", user.getAccount());
		cv.put("psw", user.getPsw());
		cv.put("accountType", user.getAccountType());
		// The boolean is stored as 1 or 0, because the isLogin = '1' lookups elsewhere compare
		// against that number.
		int isLogin = 0;
		if (user.isLogin()) {
			isLogin = 1;
		}
		cv.put("isLogin", isLogin);
		return cv;
	}

	private ContentValues setContentValueForRequestUser(User user) {
		ContentValues cv = new ContentValues();
		cv.put("nickName", user.getNickName());
		cv.put("gender", user.getGender());
		cv.put("imgPath", user.getAvatar());
		cv.put("provinceID", user.getProvinceID());
		cv.put("cityID", user.getCityID());
		cv.put("areaID", user.getAreaID());
		return cv;
	}

	/**
	 * Reads columns from both User and UserDetail, so it works only on a cursor from the join in
	 * getUserIfExist. On a plain User cursor, teachCertificate has index -1 and the read fails.
	 */
	private User getUserFromCursor(Cursor cs) {
		String userID = cs.getString(cs.getColumnIndex("userID"));
		String nickName = cs.getString(cs.getColumnIndex("nickName"));
		String realName = cs.getString(cs.getColumnIndex("realName"));
		String account = cs.getString(cs.getColumnIndex("account"));
		String psw = cs.getString(cs.getColumnIndex("psw"));
		int accountType = cs.getInt(cs.getColumnIndex("accountType"));
		String teachCertificate = cs.getString(cs.getColumnIndex("teachCertificate"));
		int login = cs.getInt(cs.getColumnIndex("isLogin"));
		String schoolName = cs.getString(cs.getColumnIndex("schoolName"));
		String depName = cs.getString(cs.getColumnIndex("depName"));
		String majorName = cs.getString(cs.getColumnIndex("majorName"));

		User user = new User();
		user.setUserID(userID);
		user.setNickName(nickName);
		user.setRealName(realName);
		user.setAccount(account);
		user.setPsw(psw);
		user.setTeachCertificate(teachCertificate);
		user.setSchoolName(schoolName);
		user.setDepName(depName);
		user.setMajorName(majorName);
		user.setAccountType(accountType);
		boolean isLogin = false;
		if (login == 1) {
			isLogin = true;
		}
		user.setLogin(isLogin);

		return user;
	}

	/**
	 * Existence is checked in UserDetail, not in User. A user with only a User row reports false.
	 */
	public boolean isUserExist(String userID) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER_DETAIL, null, "userID"
					+ "=?", new String[] { userID }, null, null, null);
			if (cursor.moveToFirst()) {
				isExist = true;
			}
		}
		finally {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Runs in two steps: a quick check for any logged-in User row, then a join that also needs a
	 * matching UserDetail row. Any exception is caught, and the user read so far is returned,
	 * which can be null.
	 */
	public User getUserIfExist() {
		User user = null;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_USER, null, "isLogin" + "=?",
					new String[] { "1" }, null, null, null);
			// The early return still passes through finally, which closes this first cursor.
			if (cs == null || cs.getCount() <= 0) {
				return null;
			}
			// The first cursor is closed here before cs is reused, so the finally block only has
			// to close the join cursor.
			if (cs != null) {
				cs.close();
			}
			// Builds SELECT * FROM User a, UserDetail b WHERE a.userID = b.userID AND isLogin = 1.
			// Both tables have a userID column, but the join makes the two values equal, so it
			// does not matter which one getColumnIndex picks.
			StringBuffer sqlSB = new StringBuffer();
			sqlSB.append("SELECT * FROM ");
			sqlSB.append(Tables.TABLE_USER);
			sqlSB.append(" a");
			sqlSB.append(",");
			sqlSB.append(Tables.TABLE_USER_DETAIL);
			sqlSB.append(" b ");
			sqlSB.append("WHERE a." + "userID" + "=b." + "userID"
					+ " AND " + "isLogin" + "=1");
			MXRDebug.logD("getUserIfExist sql:" + sqlSB.toString());
			// A logged-in user with no UserDetail row produces an empty cursor here, so null is
			// returned.
			cs = selectFromSQL(sqlSB.toString(), null);
			if (cs != null && cs.moveToFirst()) {
				user = getUserFromCursor(cs);
			}
		}
		catch (Exception e) {
			// 出错时返回已读取到的用户（可能为null）
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
		return user;
	}

	/**
	 * Writes nickName, account, psw, accountType and isLogin to the row with this userID. If no
	 * row exists, nothing is written.
	 */
	public void updateUser(User user) {
		ContentValues cv = setContentValueForUser(user, true);
		update(Tables.TABLE_USER, cv, "userID" + "=?", new String[] { user.getUserID() });
	}

	/**
	 * Changes only the credentials, the token in extStr1 and the login flag. Name and type columns
	 * stay as they were.
	 */
	public void updateUserAccountAndPassword(User user) {
		ContentValues cv = new ContentValues();
		cv.put("account", user.getAccount());
		cv.put("psw", user.getPsw());
		cv.put("extStr1", user.getUserToken());
		int login = 0;
		if (user.isLogin()) {
			login = 1;
		}
		cv.put("isLogin", login);
		update(Tables.TABLE_USER, cv, "userID" + "=?", new String[] { user.getUserID() });
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user 用户实体
	 */
	public void saveUser(User user) {
		// For an existing userID it refreshes only the credentials, token and login flag; for a
		// new one it inserts a full User row. UserDetail is not touched; saveUserDetailInfo or
		// updateDetailInfo handle it.
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_USER, null, "userID" + "=?",
					new String[] { String.valueOf(user.getUserID()) }, null, null, null);
			if (cs.getCount() > 0) {
				updateUserAccountAndPassword(user);
			} else {
				addUserMainInfo(user);
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
	}

	/**
	 * 不要轻易动此类方法，添加字段也不要轻易。
	 * 
	 * @param user
	 */
	public void saveUserDetailInfo(User user) {
		// Inserts details only when the user has none. Existing details are not updated here, so
		// changes go through updateDetailInfo.
		Cursor cs = select(Tables.TABLE_USER_DETAIL, null, "userID"
				+ "=?", new String[] { String.valueOf(user.getUserID()) }, null, null, null);
		if (cs.getCount() <= 0) {
			addUserDetailInfo(user);
		}
		cs.close();
	}

	/**
	 * 添加用户主要信息
	 * 
	 * @param user
	 */
	public void addUserMainInfo(User user) {
		// Inserts the full User row, with the token in extStr1 and isLogin as 1 or 0. A duplicate
		// userID makes insert return -1.
		ContentValues cv = new ContentValues();
		cv.put("userID", user.getUserID());
		cv.put("account", user.getAccount());
		cv.put("psw", user.getPsw());
		cv.put("accountType", user.getAccountType());
		cv.put("nickName", user.getNickName());
		cv.put("realName", user.getRealName());
		cv.put("extStr1", user.getUserToken());
		int login = 0;
		if (user.isLogin()) {
			login = 1;
		}
		cv.put("isLogin", login);
		insert(Tables.TABLE_USER, cv);
	}

	/**
	 * 添加存储用户详细信息
	 * @param user
	 */
	public void addUserDetailInfo(User user) {
		// Inserts a new detail row. Because userID is not unique in UserDetail, calling this twice
		// creates two rows for the same user.
		ContentValues cv = new ContentValues();
		cv.put("userID", user.getUserID());
		cv.put("gender", user.getGender());
		cv.put("avatar", user.getAvatar());
		cv.put("provinceID", user.getProvinceID());
		cv.put("provinceName", user.getProvinceName());
		cv.put("cityID", user.getCityID());
		cv.put("cityName", user.getCityName());
		cv.put("areaID", user.getAreaID());
		cv.put("areaName", user.getAreaName());
		cv.put("schoolID", user.getSchoolID());
		cv.put("schoolName", user.getSchoolName());
		cv.put("depID", user.getDepID());
		cv.put("depName", user.getDepName());
		cv.put("majorName", user.getMajorName());
		cv.put("teachCertificate", user.getTeachCertificate());
		insert(Tables.TABLE_USER_DETAIL, cv);
	}

	/**
	 * Overwrites every profile column on rows with this userID. userID is also written, with the
	 * same value as the where key.
	 */
	public void updateDetailInfo(User user) {
		ContentValues cv = new ContentValues();
		cv.put("userID", user.getUserID());
		cv.put("gender", user.getGender());
		cv.put("avatar", user.getAvatar());
		cv.put("provinceID", user.getProvinceID());
		cv.put("provinceName", user.getProvinceName());
		cv.put("cityID", user.getCityID());
		cv.put("cityName", user.getCityName());
		cv.put("areaID", user.getAreaID());
		cv.put("areaName", user.getAreaName());
		cv.put("schoolID", user.getSchoolID());
		cv.put("schoolName", user.getSchoolName());
		cv.put("depID", user.getDepID());
		cv.put("depName", user.getDepName());
		cv.put("majorName", user.getMajorName());
		cv.put("teachCertificate", user.getTeachCertificate());
		update(Tables.TABLE_USER_DETAIL, cv, "userID" + "=?",
				new String[] { user.getUserID() });
	}

	/**
	 * Inserts into both tables without checking for existing rows; saveUser and saveUserDetailInfo
	 * are the paths that check first.
	 */
	public void addUser(User user) {
		addUserMainInfo(user);
		addUserDetailInfo(user);
	}

	public void updateRequestUserInfo(User user) {
	}

	/**
	 * Changes every row flagged as logged in, not a row chosen by userID.
	 */
	public void updateUserNickName(String name) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("nickName", name);
		update(Tables.TABLE_USER, contentValues, "isLogin" + "=?",
				new String[] { "1" });
	}

	public void updateUserPassword(String psw) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("psw", psw);
		update(Tables.TABLE_USER, contentValues, "isLogin" + "=?",
				new String[] { "1" });
	}

	/**
	 * schoolId is an int, but the column is VARCHAR, so SQLite stores it as text.
	 */
	public void updateUserSchool(String schoolName, int schoolId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("schoolName", schoolName);
		contentValues.put("schoolID", schoolId);
		// When nobody is logged in, getLoginUserID returns null. Android rejects a null bind
		// argument, so the update then throws IllegalArgumentException; the same applies to the
		// three methods below.
		String userID = getLoginUserID();
		update(Tables.TABLE_USER_DETAIL, contentValues, "userID" + "=?",
				new String[] { userID });
	}

	public void updateUserDep(String dep) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("depName", dep);
		String userID = getLoginUserID();
		update(Tables.TABLE_USER_DETAIL, contentValues, "userID" + "=?",
				new String[] { userID });
	}

	public void updateUserMajor(String major) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("majorName", major);
		String userID = getLoginUserID();
		update(Tables.TABLE_USER_DETAIL, contentValues, "userID" + "=?",
				new String[] { userID });
	}

	public void updateUserImagePath(String avatar) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("avatar", avatar);
		String userID = getLoginUserID();
		update(Tables.TABLE_USER_DETAIL, contentValues, "userID" + "=?",
				new String[] { userID });
	}

	/**
	 * 获取当前登录用户ID
	 * 
	 * @return 当前登录用户ID
	 */
	public String getLoginUserID() {
		// Returns the userID of the first logged-in row, or null when there is none.
		String userID = null;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_USER, new String[] { "userID" },
					"isLogin" + "=?", new String[] { "1" }, null, null, null);
			if (cs.moveToFirst()) {
				userID = cs.getString(0);
			}
		}
		finally {
			cs.close();
		}
		return userID;
	}

	/**
	 * Returns 0 when nobody is logged in, which looks the same as a logged-in user whose
	 * accountType is 0.
	 */
	public int getLoginAccountType() {
		int accountType = 0;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_USER, new String[] { "accountType" },
					"isLogin" + "=?", new String[] { "1" }, null, null, null);
			if (cs.moveToFirst()) {
				accountType = cs.getInt(0);
			}
		}
		finally {
			if (cs != null)
				cs.close();
		}
		return accountType;
	}

	/**
	 * 获取当前登录用户真实姓名
	 * 
	 * @return 当前登录用户真实姓名
	 */
	public String getLoginUserName() {
		// Reads realName, not nickName. The result is null when nobody is logged in or when the
		// column is NULL.
		String string = null;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, new String[] { "realName" },
					"isLogin" + "=?", new String[] { "1" }, null, null, null);
			if (cursor.moveToFirst()) {
				string = cursor.getString(cursor.getColumnIndex("realName"));
			}
		}
		finally {
			cursor.close();
		}
		return string;
	}

	/**
	 * Returns null when nobody is logged in and an empty string when the logged-in row has no
	 * token, so callers can tell the two cases apart.
	 */
	public String getLoginUserToken() {
		String string = null;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, new String[] { "extStr1" },
					"isLogin" + "=?", new String[] { "1" }, null, null, null);
			if (cursor.moveToFirst()) {
				string = cursor.getString(cursor.getColumnIndex("extStr1"));
				// The value comes from extStr1, where the token is stored.
				if (string == null) {
					string = "";
				}
			}
		}
		finally {
			cursor.close();
		}
		return string;
	}

	public int getStudentCount() {
		int studentCount = 0;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, new String[] { "studentCount" },
					"isLogin" + "=?", new String[] { "1" }, null, null, null);
			if (cursor.moveToFirst()) {
				studentCount = cursor.getInt(cursor.getColumnIndex("studentCount"));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return studentCount;
	}

	/**
	 * 获取当前登录的用户的密码
	 * 
	 * @return 用户登录密码
	 */
	public String getLoginUserPassword() {
		// Reads the stored psw of the first logged-in row, or returns null when there is none.
		String string = null;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, new String[] { "psw" },
					"isLogin" + "=?", new String[] { "1" }, null, null, null);
			if (cursor.moveToFirst()) {
				string = cursor.getString(cursor.getColumnIndex("psw"));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return string;
	}

	/**
	 * 获取当前登录用户的头像路径
	 * 
	 * @return 用户头像路径
	 */
	public String getLoginUsrAvatar() {
		// getLoginUserID runs twice, once for the check and once for the argument, so two queries
		// are made. The result is null when nobody is logged in or the user has no detail row.
		String avatar = null;
		Cursor cursor = null;
		if (getLoginUserID() != null) {
			try {
				cursor = select(Tables.TABLE_USER_DETAIL,
						new String[] { "avatar" }, "userID"
								+ "=?", new String[] { getLoginUserID() }, null, null,
						null);
				if (cursor.moveToFirst()) {
					avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return avatar;
	}

	/**
	 * 获取用户的登录账号和密码
	 * 
	 * @return 用户登录账号和密码
	 */
	public String[] getUserAccountAndPassword() {
		// Element 0 is the userID column, not account, and element 1 is psw. moveToNext on a new
		// cursor lands on the first row, just as moveToFirst would. The result is null when nobody
		// is logged in.
		String[] strings = null;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, new String[] { "userID",
					"psw" }, "isLogin" + "=?", new String[] { "1" }, null,
					null, null);
			if (cursor.moveToNext()) {
				strings = new String[] {
						cursor.getString(cursor.getColumnIndex("userID")),
						cursor.getString(cursor.getColumnIndex("psw")) };
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strings;
	}

	/**
	 * 获取用户的登录账号和密码
	 * 
	 * @return 用户登录账号和密码
	 */
	public String[] getUserDetailInfo() {
		// Runs the same query as getUserAccountAndPassword and returns the same userID and psw
		// pair.
		String[] strings = null;
		Cursor cursor = null;
		try {
			cursor = select(Tables.TABLE_USER, new String[] { "userID", "psw" }, "isLogin"
					+ "=?", new String[] { "1" }, null, null, null);
			if (cursor.moveToNext()) {
				strings = new String[] {
						cursor.getString(cursor.getColumnIndex("userID")),
						cursor.getString(cursor.getColumnIndex("psw")) };
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strings;
	}

	/**
	 * 登出
	 */
	public void logout() {
		// Sets isLogin to 0 on every row flagged as logged in. The rows themselves stay, so
		// credentials remain stored after logout.
		ContentValues cv = new ContentValues();
		cv.put("isLogin", 0);
		update(Tables.TABLE_USER, cv, "isLogin" + "=?", new String[] { "1" });
	}

	//======================================AUTH USER==================================
	/**
	 * 转化AuthUser到ContentValues
	 * 
	 * @param authUser AuthUser用户实体
	 * @param isUpdateCtrl 是否是更新字段
	 * @return 转化之后的ContentValues
	 */
	private ContentValues setContentValueForAuthUser(AuthUser authUser, boolean isUpdateCtrl) {
		// On an update, userID and authUserID are left out because userID with accountType forms
		// the where key. The isAuthorized boolean is stored as 1 or 0.
		ContentValues cv = new ContentValues();
		if (!isUpdateCtrl) {
			cv.put("userID", authUser.getUserID());
			cv.put("authUserID", authUser.getAuthUserID());
		}
		cv.put("name", authUser.getName());
		cv.put("account", authUser.getAccount());
		cv.put("psw", authUser.getPsw());
		cv.put("accountType", authUser.getAccountType());
		cv.put("gender", authUser.getGender());
		cv.put("imgPath", authUser.getAvatar());
		int isAuthorized = 0;
		if (authUser.isAuthorized()) {
			isAuthorized = 1;
		}
		cv.put("isAuthorized", isAuthorized);
		cv.put("serverURL", authUser.getServerUrl());
		return cv;
	}

	private void addAuthUser(AuthUser authUser) {
		ContentValues cv = setContentValueForAuthUser(authUser, false);
		insert(Tables.TABLE_AUTH_USER, cv);
	}

	/**
	 * Rewrites the row matching userID and accountType. Both values are bound as text through
	 * String.valueOf.
	 */
	private void updateAuthUser(AuthUser authUser) {
		ContentValues cv = setContentValueForAuthUser(authUser, true);
		update(Tables.TABLE_AUTH_USER, cv, "userID" + "=? AND "
				+ "accountType" + "=?", new String[] {
				String.valueOf(authUser.getUserID()),
				String.valueOf(authUser.getAccountType()) });
	}

	/**
	 * 保存授权用户信息
	 * 
	 * @param authUser 授权用户实体
	 */
	public void saveAuthUser(AuthUser authUser) {
		// Works as an upsert keyed by the pair userID and accountType, so one user can hold one
		// row per account type.
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_AUTH_USER, null, "userID"
					+ "=? AND " + "accountType" + "=?", new String[] {
					String.valueOf(authUser.getUserID()),
					String.valueOf(authUser.getAccountType()) }, null, null, null);
			if (cs.getCount() > 0) {
				updateAuthUser(authUser);
			} else {
				addAuthUser(authUser);
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
	}

	/**
	 * 取消授权，删除授权用户
	 * 
	 * @param userID 授权用户的userID
	 */
	public void removeAuthUser(int userID) {
		// Deletes the user's rows for every account type at once.
		delete(Tables.TABLE_AUTH_USER, "userID" + "=?",
				new String[] { String.valueOf(userID) });
	}

	/**
	 * 取消授权，删除授权用户
	 * 
	 * @param userID 授权用户的userID
	 * @param authAccountType 授权账号类型
	 */
	public void removeAuthPress(int userID, int authAccountType) {
		// Deletes only the row matching both userID and authAccountType, leaving the user's other
		// account types in place.
		delete(Tables.TABLE_AUTH_USER, "userID" + "=? AND "
				+ "accountType" + "=?", new String[] {
				String.valueOf(userID),
				String.valueOf(authAccountType) });
	}

	/**
	 * 查询用户是否已被授权
	 * 
	 * @param userID 授权用户的userID
	 * @return 如果存在则返回true，否则返回false
	 */
	public boolean isUserAuthorized(int userID, int authAccountType) {
		// A row counts only when isAuthorized is 1. A stored row with the flag at 0 reports false,
		// the same as no row at all.
		boolean isAuthorized = false;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_AUTH_USER, null, "userID" + "=? AND "
					+ "accountType" + "=? AND "
					+ "isAuthorized" + "=1", new String[] {
							String.valueOf(userID),
					String.valueOf(authAccountType) },
					null, null, null);
			if (cs.getCount() > 0) {
				isAuthorized = true;
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
		return isAuthorized;
	}

	/**
	 * Always inserts. saveCacheProgress is the path that avoids a second row for the same guid and
	 * url.
	 */
	public void addCacheProgress(CacheProgress cacheProgress) {
		ContentValues cv = new ContentValues();
		cv.put("url", cacheProgress.getUrl());
		cv.put("progress", cacheProgress.getProgress());
		cv.put("guid", cacheProgress.getGuid());
		insert(Tables.TABLE_CACHE_PROGRESS, cv);
	}

	/**
	 * Changes progress on rows matching both guid and url. If none match, nothing is written.
	 */
	public void updateCacheProgress(String guid, String url, long progress) {
		ContentValues cv = new ContentValues();
		cv.put("progress", progress);
		update(Tables.TABLE_CACHE_PROGRESS, cv, "guid"
				+ "=? AND " + "url" + "=?", new String[] {
				guid, url });
	}
	/**
	 * 保存缓存进度，如果数据库存在缓存进度，则更新，否则添加
	 * @param guid
	 * @param url
	 * @param progress
	 */
	public void saveCacheProgress(String guid, String url, long progress) {
		// Works as an upsert for the guid and url pair. The cursor is closed only after the write;
		// it is not in a finally block.
		Cursor cs = select(Tables.TABLE_CACHE_PROGRESS, null, "guid"
				+ "=? AND " + "url" + "=?", new String[] {
				guid, url }, null, null, null);
		if (cs.getCount() > 0) {
			updateCacheProgress(guid, url, progress);
		} else {
			CacheProgress cacheProgress = new CacheProgress();
			cacheProgress.setGuid(guid);
			cacheProgress.setUrl(url);
			cacheProgress.setProgress(progress);
			addCacheProgress(cacheProgress);
		}
		cs.close();
	}

	/**
	 * Looks up by url alone, across every guid, and takes the first match. It returns 0 when
	 * nothing is stored, which looks the same as a stored progress of 0.
	 */
	public long getCacheProgress(String url) {
		long progress = 0;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_CACHE_PROGRESS, new String[] { "progress" },
					"url" + "=?", new String[] { url }, null, null, null);
			if (cs.moveToFirst()) {
				progress = cs.getLong(0);
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}

		return progress;
	}

	/**
	 * 查询guid为参数对应的缓存列表
	 * @param guid
	 */
	public List<CacheProgress> getCaches(String guid) {
		// Returns null when the guid has no cache rows; otherwise it returns one CacheProgress per
		// url.
		List<CacheProgress> cacheList = null;
		Cursor cs = select(Tables.TABLE_CACHE_PROGRESS, null, "guid" + "=?",
				new String[] { guid }, null, null, null);
		if (cs.moveToFirst()) {
			cacheList = new ArrayList<CacheProgress>();
			do {
				String url = cs.getString(cs.getColumnIndex("url"));
				long progress = cs.getLong(cs.getColumnIndex("progress"));
				CacheProgress cacheProgress = new CacheProgress();
				// The guid comes from the parameter, since the query already restricted every row
				// to it.
				cacheProgress.setGuid(guid);
				cacheProgress.setUrl(url);
				cacheProgress.setProgress(progress);
				cacheList.add(cacheProgress);
			} while (cs.moveToNext());
		}
		cs.close();
		return cacheList;
	}

	/**
	 * Removes every cached url recorded for this book.
	 */
	public void deleteCacheProgress(String guid) {
		delete(Tables.TABLE_CACHE_PROGRESS, "guid" + "=?", new String[] { guid });
	}

	/**
	 * Removes the single entry for one url of this book.
	 */
	public void deleteCacheProgress(String guid, String url) {
		delete(Tables.TABLE_CACHE_PROGRESS, "guid" + "=? AND "
				+ "url" + "=?", new String[] { guid, url });
	}
	
	/**
	 * 检查是否有未读的消息
	 * @return 是否存在未读的消息 
	 */
	public boolean checkNoRead(String userID){
		// Returns true as soon as one unread Inbox row exists for the user; the rows themselves
		// are not read.
		boolean flag = false;
		 Cursor cursor = null;
		 try{
			 cursor = select(Tables.TABLE_INBOX, null,"hasRead"+"=? AND "+ "userID"+"=?",
					 new String[]{String.valueOf(HAS_NOT_READ),userID},null, null, null);
			 if(cursor.moveToFirst()){
				 flag = true;
			 }
		 }finally{
			 if(cursor!=null){
				 cursor.close();
			 }
		 }
		 return flag;
	}
	/**
	* 检查当前是否有已经登录的用户（唯一）
	* @return 是否有登陆的用户
	*/
	public boolean checkAnyoneLogin(){
		// Returns true when at least one User row has isLogin 1. The cursor is closed on both
		// return paths.
		Cursor cs = select(Tables.TABLE_USER, null,"isLogin"+"=?",
			new String[]{"1"},null, null, null);
		if(cs.moveToFirst()){
			cs.close();
			return true;
		}
		cs.close();
		return false;
	}	
	
	/**
	* 保存收件箱
	* @return 保存成功返回1
	*/
	public long saveMessage(String tableName, List<Message> list,String userID) {

		// Writes into the table given by tableName, with no transaction around the loop, so each
		// insert commits on its own. Every row is stored with HAS_NOT_READ and the given userID.
		SQLiteDatabase db = getWritableDatabase();
		// One ContentValues is reused for the whole loop. Each iteration puts the same keys again,
		// so every row carries only the current message's values.
		final ContentValues values = new ContentValues();

		// 保存最新信息
		for (int i = 0; i < list.size(); i++) {
			values.put("msgID", list.get(i).getMessageID());
			values.put("msgTitle", list.get(i).getMessageTitle());
			values.put("msgURL", list.get(i).getMessageUrl());
			values.put("msgIcon", list.get(i).getMessageThumbImg());
			// The date string is converted to epoch milliseconds; a string that fails to parse is
			// stored as 0.
			values.put("createTime", changeToLong(list.get(i).getCreateDate()));
			values.put("authorName" +" ", list.get(i).getCreaterName());
			values.put("authorType" +" ", list.get(i).getCreaterType());
			values.put("hasRead", HAS_NOT_READ);
			values.put("userID", userID);
			db.insert(tableName, null, values);
		}
		return 1;
	}
	
	/**
	* 保存发件箱
	* @return 保存成功返回1
	*/
	public long saveSentMessage(String tableName, List<MessageSent> list,String userID) {

		// Works like saveMessage, with the same reused ContentValues and one commit per insert,
		// but fills the upNum and commentNum columns instead of author and read state.
		SQLiteDatabase db = getWritableDatabase();
		final ContentValues values = new ContentValues();

		// 保存最新信息
		for (int i = 0; i < list.size(); i++) {
			values.put("msgID", list.get(i).getMsgSentID());
			values.put("msgTitle", list.get(i).getMsgTitle());
			values.put("msgURL", list.get(i).getMsgURL());
			values.put("msgIcon", list.get(i).getMsgIcon());
			values.put("createTime", changeToLong(list.get(i).getCreateTime()));
			values.put("upNum" +" ", list.get(i).getUpNum());
			values.put("commentNum", list.get(i).getCommentNum());
			values.put("userID", userID);
			db.insert(tableName, null, values);
		}
		return 1;
	}

	/**
	 * 查询所有收件箱消息
	 * @return 消息的list
	 */
	public List<Message> selectMessages(String tableName,String userID) {
		// Reads the user's rows from tableName, newest createTime first. It returns an empty list,
		// not null, when there are none.
		List<Message> list = new ArrayList<Message>();
		Cursor cursor=select(tableName, null, "userID"+"=?", new String[]{String.valueOf(userID)},null,null,"createTime" +" desc");
		   if (cursor.moveToFirst()) {
		       do {
		           Message message=new Message();
		           message.setMessageID(cursor.getString(cursor.getColumnIndex("msgID")));
		           message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("msgIcon")));
		           message.setCreaterName(cursor.getString(cursor.getColumnIndex("authorName")));
		           message.setCreaterType(cursor.getString(cursor.getColumnIndex("authorType")));
		           message.setMessageTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
		           message.setMessageUrl(cursor.getString(cursor.getColumnIndex("msgURL")));
		           // The stored milliseconds are turned back into display text by getSuitTime, so
		           // the Message holds a formatted string, not the raw time.
		           message.setCreateDate(getSuitTime(cursor.getLong(cursor.getColumnIndex("createTime"))));
		           message.setHasread(cursor.getInt(cursor.getColumnIndex("hasRead")));
		           list.add(message);
		       } while (cursor.moveToNext());
		   }
		   cursor.close();
		   return list;
	}
	
	/**
	 * 查询所有发件箱消息
	 * @return 消息的list
	 */
	public List<MessageSent> selectSentMessages(String tableName,String userID) {
		// Reads the user's sent rows from tableName, newest createTime first, and returns an empty
		// list when there are none.
		List<MessageSent> list = new ArrayList<MessageSent>();
		Cursor cursor=select(tableName, null, "userID"+"=?", new String[]{String.valueOf(userID)},null,null,"createTime" +" desc");
		   if (cursor.moveToFirst()) {
		       do {
		    	   MessageSent messageSent=new MessageSent();
		    	   messageSent.setMsgSentID(cursor.getString(cursor.getColumnIndex("msgID")));
		           messageSent.setMsgIcon(cursor.getString(cursor.getColumnIndex("msgIcon")));
		           messageSent.setUpNum(cursor.getInt(cursor.getColumnIndex("upNum")));
		           messageSent.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
		           messageSent.setMsgTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
		           messageSent.setMsgURL(cursor.getString(cursor.getColumnIndex("msgURL")));
		           messageSent.setCreateTime(getSuitTime(cursor.getLong(cursor.getColumnIndex("createTime"))));
		           list.add(messageSent);
		       } while (cursor.moveToNext());
		   }
		   cursor.close();
		   return list;
	}

	/**
	 * 删除一条消息
	 * @param whereArgs 删除条件
	 * @return 被删除记录的条数
	 */
	public int deleteMessage(String[] whereArgs) {
		// whereArgs must hold exactly one msgID. Matching Inbox rows are removed for every user,
		// because userID is not part of the clause.
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(Tables.TABLE_INBOX,"msgID" +"=?", whereArgs);
	}
	
	/**
	 * 删除发件箱中的一条消息
	 * @param whereArgs 删除条件
	 * @return 被删除记录的条数
	 */
	public int deleteSentMessage(String[] whereArgs) {
		// whereArgs must hold exactly one msgID; matching Sent rows are removed for every user.
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(Tables.TABLE_SENT, "msgID"+"=?", whereArgs);
	}
	
	/**
	 * 删除发件箱中所有消息
	 * @param whereArgs 删除条件
	 * @return 被删除记录的条数
	 */
	public int deleteAllSentMessage(String[] whereArgs) {
		// whereArgs must hold exactly one userID; every Sent row for that user is removed.
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(Tables.TABLE_SENT,"userID" +"=?", whereArgs);
	}
	
	/**
	 * 更新消息的状态为已读
	 * @param message 消息
	 */
	public void updateHasRead(Message message) {
		// Sets HAS_READ on every Inbox row with the message's msgID, regardless of userID.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("hasRead",HAS_READ);
		db.update(Tables.TABLE_INBOX, cv, "msgID"+"=?", new String[]{message.getMessageID()});
	}
	
	/**
	* 转换成date
	* @param strDate 时间字符串
	* @return long型的时间
	*/
	private long changeToLong(String strDate) {
		// Returns 0 when parsing fails, after printing the stack trace.
		long lo = 0;		
		// The single-letter H, m and s fields accept values with or without a leading zero. The
		// string is read in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:m:s", Locale.US); 
		try {
			lo = sdf.parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return lo;
	}
	
	/**
	* 根据long型的时间，选择相应的展示条件
	* @param longTime 时间
	* @return 根据条件显示时间形式
	*/
	private String getSuitTime(long longTime){
		// Chooses the display form by comparing the time with the start of today in local time.
		// Earlier times show as yyyy-MM-dd, later ones as HH:mm.
		String suitTime = null;
		Date nowDate=new Date();
		Date date = new Date(longTime); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US); 
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",Locale.US);
		try {
			// Formatting now as yyyy-MM-dd and parsing it back drops the time of day, which gives
			// the epoch milliseconds of today's local midnight.
			long todayStart=sdf.parse(sdf.format(nowDate)).getTime();
			// With an offset of 0, a time exactly at midnight, or 3,600,000 ms before it, gives a
			// difference of zero or more and shows a date. A time one millisecond after midnight
			// shows as a clock time, and so do future times. A createTime of 0 from a failed parse
			// shows as a date.
			if(todayStart-longTime >= TODAY_START_OFFSET){
				suitTime = sdf.format(date);
			}else{
				suitTime = sdf2.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return suitTime;
	}
	
	// =======================================班级========================================
	
	// =========================班级相关图书=============================
	/**
	 * 获取已选择的班级相关图书
	 * 
	 * @return 已选择的图书列表
	 */
	public ArrayList<BookChoice> getChoosedBooks() {
		// Reads ClassBook rows for every class, not for one class, and fills only the guid of each
		// BookChoice. The result is null when the table is empty.
		ArrayList<BookChoice> bookList = null;
		Cursor cs = select(Tables.TABLE_CLASS_BOOK, null, null, null,null, null, null);
		if (cs.moveToFirst()) {
			bookList = new ArrayList<BookChoice>();
			do {
				BookChoice book = new BookChoice();
				book.setGUID(cs.getString(cs.getColumnIndex("guid")));
				bookList.add(book);
			} while (cs.moveToNext());
		}
		cs.close();
		return bookList;
	}

	/**
	 * 选择班级相关图书
	 * 
	 * @param bookList 班级新选用的图书列表
	 */
	public void saveChoosedBooks(ArrayList<BookChoice> bookList, String classID) {
		// Replaces the class's book set by deleting and then inserting, without a transaction. If
		// an insert fails partway, the class keeps only the books written before it.
		delete(Tables.TABLE_CLASS_BOOK, "classID" + "=?", new String[] { classID });

		for (BookChoice bookChoice : bookList) {
			ContentValues cv = new ContentValues();
			cv.put("classID", classID);
			cv.put("guid", bookChoice.getGUID());
			cv.put("bookName", bookChoice.getBookName());
			insert(Tables.TABLE_CLASS_BOOK, cv);
		}
	}

	/**
	 * 获取班级相关图书列表
	 * 
	 * @param classID 班级ID
	 */
	public ArrayList<Book> getClassBooks(String classID) {
		// The returned Books carry only guid and bookName; every other field keeps its default.
		// The result is null when the class has no books.
		Cursor cs = select(Tables.TABLE_CLASS_BOOK, null, "classID" + "=?", new String[] { classID }, null, null, null);
		ArrayList<Book> bookList = null;
		if (cs.moveToFirst()) {
			bookList = new ArrayList<Book>();
			do {
				String guid = cs.getString(cs.getColumnIndex("guid"));
				String bookName = cs.getString(cs.getColumnIndex("bookName"));
				Book book = new Book();
				book.setGUID(guid);
				book.setBookName(bookName);
				bookList.add(book);
			} while (cs.moveToNext());
		}
		cs.close();
		return bookList;
	}

	// =========================班级=======================================
	/**
	 * 添加班级信息
	 * 
	 * @param clsInfo 保存班级的相关信息
	 * @param userID 用户ID
	 */
	public void addClass(ClassInfo clsInfo, String userID) {
		// classID is the primary key, so adding a class that already exists makes insert return -1
		// and leaves the stored row unchanged.
		ContentValues cv = new ContentValues();
		cv.put("classID", clsInfo.getClassID());
		cv.put("userID", userID);
		cv.put("className", clsInfo.getClassName());
		cv.put("invitePsw", clsInfo.getInvitePsw());
		cv.put("classMemberNum", clsInfo.getClassMemberNum());
		insert(Tables.TABLE_CLASS, cv);
	}

	/**
	 * 更新班级信息
	 * 
	 * @param clsInfo 保存班级的相关信息
	 * @param userID 用户ID
	 */
	public void updateClass(ClassInfo clsInfo, String userID) {
		// Matches on classID and userID together, so only the owner's row changes. classID is
		// rewritten with the same value it already has.
		ContentValues cv = new ContentValues();
		cv.put("classID", clsInfo.getClassID());
		cv.put("userID", userID);
		cv.put("className", clsInfo.getClassName());
		cv.put("invitePsw", clsInfo.getInvitePsw());
		cv.put("classMemberNum", clsInfo.getClassMemberNum());
		update(Tables.TABLE_CLASS, cv, "classID" + "=? AND " + "userID" + "=?",
				new String[] { clsInfo.getClassID(), userID });
	}

	/**
	 *退出登录删除班级信息
	 * 
	 * @param userID 用户ID
	 */
	public void removClassByUserID(String userID) {
		// Deletes every Class row owned by the user. Unlike removeClass, it issues no delete on
		// ClassBook.
		delete(Tables.TABLE_CLASS, "userID" + "=?", new String[] { userID });
	}

	/**
	 * 更新班级人数
	 * 
	 * @param clsID 班级ID
	 * @param userID 用户ID
	 * @param num 班级人数
	 */
	public void updateClassMemberNum(String clsID, String userID, int num) {
		// Changes only classMemberNum on the row matching both classID and userID.
		ContentValues cv = new ContentValues();
		cv.put("classMemberNum", num);
		update(Tables.TABLE_CLASS, cv, "classID" + "=? AND " + "userID" + "=?",
				new String[] { clsID, userID });
	}

	/**
	 * 查询班级是否存在
	 * 
	 * @param classID 班级ID
	 * @return 返回班级是否存在
	 */
	public boolean isClsExist(String classID, String userID) {
		// Returns true only when a row matches both classID and userID, so a class owned by
		// another user reports false.
		boolean isExist = false;
		Cursor cs = null;
		try {
			cs = select(Tables.TABLE_CLASS, null, "classID" + "=? AND " + "userID" + "=?", new String[] { classID,
					userID }, null, null, null);
			if (cs.getCount() > 0) {
				isExist = true;
			}
		}
		finally {
			if (cs != null) {
				cs.close();
			}
		}
		return isExist;
	}

	/**
	 * 从本地库获取班级信息列表
	 * 
	 * @param userID 用户ID
	 * @return clsInfoList 班级信息列表
	 */
	public ArrayList<ClassInfo> getClsList(String userID) {
		// Maps the user's classes without their book lists. The result is null when the user has
		// none.
		ArrayList<ClassInfo> clsInfoList = null;
		Cursor cs = select(Tables.TABLE_CLASS, null, "userID" + "=?", new String[] { userID }, null, null, null);
		if (cs.moveToFirst()) {
			clsInfoList = new ArrayList<ClassInfo>();
			do {
				ClassInfo clsInfo = new ClassInfo();
				String clsID = cs.getString(cs.getColumnIndex("classID"));
				String className = cs.getString(cs.getColumnIndex("className"));
				String invitePsw = cs.getString(cs.getColumnIndex("invitePsw"));
				int classMemberNum = cs.getInt(cs.getColumnIndex("classMemberNum"));
				clsInfo.setClassID(clsID);
				clsInfo.setClassName(className);
				clsInfo.setInvitePsw(invitePsw);
				clsInfo.setClassMemberNum(classMemberNum);
				clsInfoList.add(clsInfo);
			} while (cs.moveToNext());
		}
		cs.close();
		return clsInfoList;
	}

	/**
	 * 获取班级详情信息
	 * 
	 * @param classID 班级ID
	 */
	public ClassInfo getClsInfo(String userID, String classID) {
		// Returns null when no class matches. classID is the primary key, so the loop runs at most
		// once.
		Cursor cs = select(Tables.TABLE_CLASS, null,
				"userID" + "=? And " + "classID" + "=?", new String[] { userID, classID }, null, null, null);
		ClassInfo clsInfo = null;
		if (cs.moveToFirst()) {
			do {
				clsInfo = new ClassInfo();
				String clsID = cs.getString(cs.getColumnIndex("classID"));
				String className = cs.getString(cs.getColumnIndex("className"));
				String invitePsw = cs.getString(cs.getColumnIndex("invitePsw"));
				int classMemberNum = cs.getInt(cs.getColumnIndex("classMemberNum"));
				// This nested query runs while the outer cursor is still open. bookList is null
				// when the class has no ClassBook rows.
				ArrayList<Book> bookList = getClassBooks(clsID);
				clsInfo.setClassID(clsID);
				clsInfo.setClassName(className);
				clsInfo.setInvitePsw(invitePsw);
				clsInfo.setClassMemberNum(classMemberNum);
				clsInfo.setBookList(bookList);
			} while (cs.moveToNext());
		}
		cs.close();
		return clsInfo;
	}

	/**
	 * 修改班级相关信息
	 * 
	 * @param userID 用户ID
	 * @param classID 班级ID
	 * @param type 修改类型：1--班级名称；2--班级图书；3--班级访问密码
	 * @param clsInfo 修改的班级资料
	 * */
	public void modifyClsInfo(String userID, String classID, int type, ClassInfo clsInfo) {
		// Acts only on the three type constants from MXRConstant; any other type value changes
		// nothing.
		ContentValues cv = new ContentValues();
		if (type == MXRConstant.CLASS_MODIFY_TYPE_CLASS_NAME) {
			cv.put("className", clsInfo.getClassName());
			update(Tables.TABLE_CLASS, cv, "userID" + "=? AND " + "classID" + "=?",
					new String[] { userID, classID });
		} else if (type == MXRConstant.CLASS_MODIFY_TYPE_CLASS_INVITE_PSW) {
			cv.put("invitePsw", clsInfo.getInvitePsw());
			update(Tables.TABLE_CLASS, cv, "userID" + "=? AND " + "classID" + "=?",
					new String[] { userID, classID });
		} else if (type == MXRConstant.CLASS_MODIFY_TYPE_CLASS_BOOK) {
			// A null list leaves the stored books unchanged, while an empty list deletes every
			// book of the class and inserts none.
			ArrayList<Book> bookList = clsInfo.getBookList();
			if (bookList != null) {
				delete(Tables.TABLE_CLASS_BOOK, "classID" + "=?", new String[] { classID });
				for (Book book : bookList) {
					ContentValues cv1 = new ContentValues();
					cv1.put("classID", classID);
					cv1.put("guid", book.getGUID());
					cv1.put("bookName", book.getBookName());
					insert(Tables.TABLE_CLASS_BOOK, cv1);
				}
			}
		}
	}

	/**
	 * 删除班级
	 * 
	 * @param userID 用户ID
	 * @param classID 班级ID
	 * */
	public void removeClass(String userID, String classID) {
		// The ClassBook delete matches classID alone, so book rows for that classID are removed
		// even when the first delete matched no row for this user.
		delete(Tables.TABLE_CLASS, "userID" + "=? AND " + "classID" + "=?", new String[] { userID, classID });
		delete(Tables.TABLE_CLASS_BOOK, "classID" + "=?", new String[] { classID });
	}
	
	// =======================================学生得分===========================================================
	
	/**
	 * 保存学生得分信息
	 * @param userID 老师ID
	 * @param classID 班级ID
	 * @param guid 图书guid
	 * @param chapterID 章节id
	 * @param sectionID 小节id
	 * @param stuScoreList 得分列表
	 */
	public void saveStuScore(String userID,String classID,String guid,
			                 String chapterID,String sectionID,ArrayList<StudentScore> stuScoreList){
		// Empties the whole table, across all classes, books and sections, before inserting, so
		// afterwards it holds only this list.
		delete(Tables.TABLE_STUDENT_SCORE, null, null);
		for (StudentScore stuScore : stuScoreList) {
			ContentValues cv = new ContentValues();
			cv.put("userID", userID);
			cv.put("classID", classID);
			cv.put("guid", guid);
			cv.put("chapterID", chapterID);
			cv.put("sectionID", sectionID);
			cv.put("stuID", stuScore.getStuID());
			cv.put("stuName", stuScore.getStuName());
			cv.put("score", stuScore.getScore());
			// A new formatter is created for each row. The hand-in time is parsed as yyyy-MM-dd
			// HH:mm in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			try {
				// The column receives epoch milliseconds. If parsing fails, the key is left out,
				// the column keeps its default, and the row is still inserted.
				cv.put("handInTime", sdf.parse(stuScore.getHandInTime()).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			insert(Tables.TABLE_STUDENT_SCORE, cv);
		}
	}
}
