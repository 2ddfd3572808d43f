/*
 * Wraps each class-related server request in its own background call: creating, reading, modifying
 * and deleting a class, listing and removing members, setting a member's comment type, listing a
 * teacher's classes, and listing a class's books. Each public method starts a new thread. It
 * passes an action name and its arguments, in a fixed order as a string array, to
 * ConnectServer.requestServer. It then parses the JSON reply's HResult, ResultMessage and
 * ResultData fields and reports through its own listener interface. The shared singleton keeps no
 * per-request state; every result travels only through the listener passed to that call, and
 * callbacks run on the worker thread rather than the caller's.
 */
package com.syviria.iyike.util;

import android.text.TextUtils;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.ClassMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a listener is non-null, each request calls exactly one of its two methods, either the
 * completed one or the failed one. Both are invoked from the background thread, so any UI work
 * done in them has to be posted to the main thread by the caller.
 */
public class ServerClassManager {

    /**
     * 接口回调
     */

    public interface ICreateClassServerListener{
        /**
         * The class ID arrives as the decimal string of the integer the server returned. It is
         * null when the reply's ResultData array was empty.
         */
        public abstract void onCreateClsCompleted(String classID);
        public abstract void onCreateClsFailed(String errorMsg);
    }

    public interface IRemoveClassServerListener{
        public abstract void onRemoveClsCompleted();
        public abstract void onRemoveClsFailed(String errorMsg);
    }

    public interface IClassModifyServerListener{
        public abstract void onModifyClsInfoCompleted();
        public abstract void onModifyClsInfoFailed(String errorMsg);
    }

    public interface IClassInfoServerListener{
        /**
         * clsInfo is null when ResultData was empty. When ResultData holds several entries, only
         * the last one is delivered.
         */
        public abstract void onGetClsInfoCompleted(ClassInfo clsInfo);
        public abstract void onGetClsInfoFailed(String errorMsg);
    }

    public interface IGetClassMemberServerListener {
        /**
         * On success the list is never null, but it may be empty.
         */
        public abstract void onGetClsMemberCompleted(ArrayList<ClassMember> clsMemberList);
        public abstract void onGetClsMemberFailed(String errorMsg);
    }

    public interface IRemoveClassMemberServerListener{
        public abstract void onRemoveMemberCompleted();
        public abstract void onRemoveMemberFailed(String errorMsg);
    }

    public interface ISetCommentServerListener{
        /**
         * Receives the value that was actually sent to the server, which is the flipped form of
         * the type the caller passed in.
         */
        public abstract void onSetCommentCompleted(int latestCommentType);
        public abstract void onSetCommentFailed(String errorMsg);
    }

    public interface IGetClassesByTchIDServerListener {
        /**
         * tchClsList can be null when a failed HResult is reported as success through the no-data
         * code path.
         */
        public abstract void onGetClsByTchIDCompleted(ArrayList<ClassInfo> tchClsList);
        /**
         * Receives the server's ResultMessage, or the local text "json is null" when no reply
         * arrived.
         */
        public abstract void onGetGlsByTchIDFailed(String errorMsg);
    }

    public interface IGetClassBooksServerListener{
        /**
         * bookList can be null on the same no-data path as the class list.
         */
        public abstract void onGetClsBooksCompleted(ArrayList<Book> bookList);
        public abstract void onGetClsBooksFailed(String errorMsg);
    }


    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ServerClassManager mInstance = null;

    private ServerClassManager(){

    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized ServerClassManager getInstance(){
        if (mInstance == null){
            mInstance = new ServerClassManager();
        }

        return mInstance;
    }    


    /**
     * Returns at once; the outcome arrives later through createClassListener. bookGUIDs is sent as
     * the single string the caller built.
     */
    public void createClass(
            final String userID, final String className, final String invitePsw, final String bookGUIDs,
            final ICreateClassServerListener createClassListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The array's position defines which server parameter each value fills, so
                // reordering the entries changes what the server receives.
                String[] args = {userID,className,invitePsw,bookGUIDs};
                String json = ConnectServer.getInstance().requestServer("createClass", args);

                // The flag starts true and is cleared by a non-success code, a non-empty message
                // or any JSON error, so only a fully parsed good reply stays true.
                boolean isComplete = true;

                // TextUtils.isEmpty treats both null and "" as no reply, which goes straight to
                // failure without any parsing.
                if(!TextUtils.isEmpty(json)){
                    String classID = null;
                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");

                        // Success needs both conditions together. For example, HResult 0 with
                        // ResultMessage "x" counts as a failure.
                        if(rsltCode == 0 && TextUtils.isEmpty(rsltMsg)){

                            // 获取result数组
                            JSONArray rsltArray = jo.getJSONArray("ResultData");
                            // Each pass overwrites classID, so with several entries the last ID
                            // wins. With no entries, classID stays null and success is still
                            // reported.
                            for (int i = 0; i < rsltArray.length(); i++) {
                                JSONObject jsonObj = rsltArray.getJSONObject(i);
                                // getInt then valueOf turns 42 into "42". A non-numeric value
                                // throws JSONException, which marks the call as failed.
                                classID = String.valueOf(jsonObj.getInt("classID"));
                            }
                        }else{
                            isComplete = false;
                        }
                        // Reached only when parsing got this far; an exception above skips the
                        // log.
                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }

                    if (isComplete && createClassListener != null){
                        createClassListener.onCreateClsCompleted(classID);
                    }else if (createClassListener != null){
                        createClassListener.onCreateClsFailed("create faild");
                    }

                }else if (createClassListener != null){
                    createClassListener.onCreateClsFailed("create faild");
                }
            }
        }).start();
    }

    /**
     * Fetches one class's details together with its book list and delivers them as a ClassInfo.
     */
    public void getClassInfo(
            final String userID, final String classID,
            final IClassInfoServerListener classInfoListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID,classID};
                String json = ConnectServer.getInstance().requestServer("getClassInfo", args);
                boolean isComplete = true;

                if(!TextUtils.isEmpty(json)){
                    ClassInfo clsInfo = null;
                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");
                        // Unlike createClass, any non-negative HResult is accepted here.
                        // ResultMessage must still exist, because getString throws if the key is
                        // missing, but its text does not change the outcome.
                        if (rsltCode >= 0){
                            // 获取result数组
                            JSONArray rsltArray = jo.getJSONArray("ResultData");
                            for (int i = 0; i < rsltArray.length(); i++) {
                                JSONObject jsonObj = rsltArray.getJSONObject(i);

                                // A fresh ClassInfo is built for each entry and replaces the
                                // previous one, so only the final entry reaches the listener.
                                clsInfo = new ClassInfo();
                                clsInfo.setClassMemberNum(jsonObj.getInt("classMemberNun"));
                                clsInfo.setClassID(String.valueOf(jsonObj.getInt("classID")));
                                clsInfo.setClassName(jsonObj.getString("className"));
                                clsInfo.setInvitePsw(jsonObj.getString("invitePsw"));

                                // A missing "books" key throws and fails the whole request. An
                                // empty array gives an empty book list.
                                JSONArray bookArray = jsonObj.getJSONArray("books");
                                ArrayList<Book> bookList = new ArrayList<Book>();
                                for (int j = 0; j < bookArray.length(); j++) {
                                    JSONObject jObj = bookArray.getJSONObject(j);
                                    Book book = new Book();
                                    book.setGUID(jObj.getString("guid"));
                                    book.setBookName(jObj.getString("bookName"));
                                    bookList.add(book);
                                }
                                clsInfo.setBookList(bookList);
                            }
                        }else{
                            isComplete = false;
                        }
                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }
                    if (isComplete && classInfoListener != null){
                        classInfoListener.onGetClsInfoCompleted(clsInfo);
                    }else if (classInfoListener != null){
                        classInfoListener.onGetClsInfoFailed("---faild");
                    }

                }else if (classInfoListener != null){
                    classInfoListener.onGetClsInfoFailed("---faild");
                }
            }
        }).start();
    }

    /**
     * type is sent as its decimal string and content as given. This method does not interpret what
     * each type value means.
     */
    public void modifyClassInfo(
            final String userID, final String classID, final int type, final String content,
            final IClassModifyServerListener clsModifyListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID,classID,String.valueOf(type),content};
                String json = ConnectServer.getInstance().requestServer("modifyClassInfo", args);

                boolean isComplete = true;

                if(!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");

                        // No ResultData is read. Success depends only on HResult being 0 and
                        // ResultMessage being empty.
                        if(rsltCode != 0 || !TextUtils.isEmpty(rsltMsg)){
                            isComplete = false;
                        }

                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }

                    if (isComplete && clsModifyListener != null){
                        clsModifyListener.onModifyClsInfoCompleted();
                    }else if(clsModifyListener != null){
                        clsModifyListener.onModifyClsInfoFailed("---faild");
                    }
                }else if(clsModifyListener != null){
                    clsModifyListener.onModifyClsInfoFailed("---faild");
                }
            }
        }).start();
    }

    /**
     * Asks the server to delete the class. The listener only learns whether the request succeeded;
     * no data is returned.
     */
    public void removeClass(
            final String userID, final String classID, 
            final IRemoveClassServerListener removeClassListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID,classID};
                String json = ConnectServer.getInstance().requestServer("removeClass", args);

                boolean isComplete = true;

                if(!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");

                        // Same acceptance rule as modifyClassInfo: any non-zero code or any
                        // message means failure.
                        if(rsltCode != 0 || !TextUtils.isEmpty(rsltMsg)){
                            isComplete = false;
                        }

                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }

                    if (isComplete && removeClassListener != null){
                        removeClassListener.onRemoveClsCompleted();
                    }else if(removeClassListener != null){
                        removeClassListener.onRemoveClsFailed("---faild");
                    }
                }else if(removeClassListener != null){
                    removeClassListener.onRemoveClsFailed("---faild");
                }

            }
        }).start();
    }

    /**
     * Loads the member list of a class and builds one ClassMember per ResultData entry.
     */
    public void getClassMember(
            final String userID, final String classID,
            final IGetClassMemberServerListener classMemberListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID,classID};
                String json = ConnectServer.getInstance().requestServer("getClassMember", args);

                boolean isComplete = true;

                if(!TextUtils.isEmpty(json)){
                    // Stays null on every failure path. On success it is created before the loop,
                    // so an empty ResultData yields an empty list rather than null.
                    ArrayList<ClassMember> clsMemberList = null;

                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");

                        if(rsltCode == 0 && TextUtils.isEmpty(rsltMsg)){
                            clsMemberList = new ArrayList<ClassMember>();

                            // 获取result数组
                            JSONArray rsltArray = jo.getJSONArray("ResultData");
                            for (int i = 0; i < rsltArray.length(); i++) {
                                JSONObject jsonObj = rsltArray.getJSONObject(i);

                                ClassMember clsMember = new ClassMember();
                                // This local int shadows the userID parameter inside the loop, so
                                // any use of userID in this block refers to the member's ID, not
                                // the caller's.
                                int userID = jsonObj.getInt("userID");
                                String account = jsonObj.getString("userAccount");
                                String realName = jsonObj.getString("realName");
                                String avatar = jsonObj.getString("avatar");
                                int schoolID = jsonObj.getInt("schoolID");
                                String schoolName = jsonObj.getString("schoolName");
                                String depName = jsonObj.getString("depName");
                                String major = jsonObj.getString("major");
                                // Copied into the member unchanged; setComment later expects this
                                // value back as its current type.
                                int commentType = jsonObj.getInt("commentType");

                                // Numeric IDs are converted to strings, so 7 becomes "7". A
                                // non-integer value in the JSON throws and fails the whole list,
                                // not just that member.
                                clsMember.setUserID(String.valueOf(userID));
                                clsMember.setAccount(account);
                                clsMember.setRealName(realName);
                                clsMember.setAvatar(avatar);
                                clsMember.setSchoolID(String.valueOf(schoolID));
                                clsMember.setSchoolName(schoolName);
                                clsMember.setDepName(depName);
                                clsMember.setMajorName(major);
                                clsMember.setCommentType(commentType);

                                clsMemberList.add(clsMember);
                            }
                        }else{
                            isComplete = false;
                        }

                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }

                    if (isComplete && classMemberListener != null){
                        classMemberListener.onGetClsMemberCompleted(clsMemberList);
                    }else if(classMemberListener != null){
                        classMemberListener.onGetClsMemberFailed("---faild");
                    }
                }else if(classMemberListener != null){
                    classMemberListener.onGetClsMemberFailed("---faild");
                }
            }
        }).start();
    }

    /**
     * memberUserID is the third positional argument and names the member to drop; userID and
     * classID keep the same order as the other calls.
     */
    public void removeClassMember(
            final String userID, final String classID, final String memberUserID,
            final IRemoveClassMemberServerListener removeClassMemberListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID,classID,memberUserID};
                String json = ConnectServer.getInstance().requestServer("removeClassMember", args);

                boolean isComplete = true;

                if (!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");

                        if(rsltCode != 0 || !TextUtils.isEmpty(rsltMsg)){
                            isComplete = false;
                        }

                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }

                    if (isComplete && removeClassMemberListener != null){
                        removeClassMemberListener.onRemoveMemberCompleted();
                    }else if(removeClassMemberListener != null){
                        removeClassMemberListener.onRemoveMemberFailed("---faild");
                    }

                }else if(removeClassMemberListener != null){
                    removeClassMemberListener.onRemoveMemberFailed("---faild");
                }
            }
        }).start();
    }

    /**
     * commentType is the member's current type. The method sends the opposite value and reports
     * that value back on success.
     */
    public void setComment(
            final String userID, final String classID, final String memberUserID, final int commentType,
            final ISetCommentServerListener setCommentListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Flips between 0 and 1: a current 0 sends 1 and a current 1 sends 0. Other inputs
                // are not clamped, so 2 would send -1.
                int latestCommentType = 1 - commentType;
                String[] args = {userID,classID,memberUserID,String.valueOf(latestCommentType)};
                String json = ConnectServer.getInstance().requestServer("setComment", args);

                boolean isComplete = true;
                if (!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jo = new JSONObject(json);
                        int rsltCode = jo.getInt("HResult");
                        String rsltMsg = jo.getString("ResultMessage");
                        if(rsltCode != 0 || !TextUtils.isEmpty(rsltMsg)){
                            isComplete = false;
                        }
                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }

                    if (isComplete && setCommentListener != null){
                        // Passes the value that was sent, so the caller can update its stored
                        // member without fetching the list again.
                        setCommentListener.onSetCommentCompleted(latestCommentType);
                    }else if(setCommentListener != null){
                        setCommentListener.onSetCommentFailed("---faild");
                    }
                }else if(setCommentListener != null){
                    setCommentListener.onSetCommentFailed("---faild");
                }
            }
        }).start();
    }

    /**
     * Lists the classes tied to userID, with only the ID, name and member count filled in each
     * ClassInfo.
     */
    public void getClassesByTchID(
            final String userID,final IGetClassesByTchIDServerListener getClasssesByTchIDListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID};
                String json = ConnectServer.getInstance().requestServer("getClassesByTchID", args);

                boolean isComplete = true;

                // These defaults are what the empty-reply branch reports: message "json is null"
                // and code 0.
                String rsltMsg = "json is null";
                int rsltCode = 0;
                if(!TextUtils.isEmpty(json)){
                    ArrayList<ClassInfo> tchClsList = null;
                    try {
                        JSONObject jo = new JSONObject(json);
                        rsltCode = jo.getInt("HResult");
                        rsltMsg = jo.getString("ResultMessage");

                        // A non-negative HResult is treated as success; the message text is not
                        // checked.
                        if(rsltCode >= 0){
                            tchClsList = new ArrayList<ClassInfo>();

                            // 获取result数组
                            JSONArray rsltArray = jo.getJSONArray("ResultData");
                            for (int i = 0; i < rsltArray.length(); i++) {
                                JSONObject jsonObj = rsltArray.getJSONObject(i);
                                ClassInfo tchCls = new ClassInfo();
                                String classID = String.valueOf(jsonObj.getInt("classID"));
                                String className = jsonObj.getString("className");
                                // A missing or non-integer count throws and fails the whole list.
                                int classMemberNum = jsonObj.getInt("classMemberNum");

                                tchCls.setClassID(classID);
                                tchCls.setClassName(className);
                                tchCls.setClassMemberNum(classMemberNum);

                                tchClsList.add(tchCls);
                            }
                        }else{
                            isComplete = false;
                        }
                        MXRDebug.logD(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }


                    if (isComplete && getClasssesByTchIDListener != null){
                        getClasssesByTchIDListener.onGetClsByTchIDCompleted(tchClsList);
                    }else if(getClasssesByTchIDListener != null ){
                        // A failure whose HResult equals RSLT_CODE_NO_DATA is still delivered as
                        // completed. The list is null unless the ResultData branch ran, so the
                        // listener has to accept null here. If parsing fails after HResult was
                        // read, rsltCode keeps that parsed value.
                        if(rsltCode == MXRConstant.RSLT_CODE_NO_DATA){
                            getClasssesByTchIDListener.onGetClsByTchIDCompleted(tchClsList);
                        }else{
                            // Forwards the server's message. If parsing failed before
                            // ResultMessage was read, the default "json is null" is sent instead.
                            getClasssesByTchIDListener.onGetGlsByTchIDFailed(rsltMsg);
                        }
                    }

                }else if(getClasssesByTchIDListener != null){
                    // Only reached when the reply was empty, so rsltMsg still holds its default
                    // text here.
                    getClasssesByTchIDListener.onGetGlsByTchIDFailed(rsltMsg);
                }

            }
        }).start();
    }

    /**
     * Loads the GUID and name of each book attached to the class and follows the same no-data rule
     * as getClassesByTchID.
     */
    public void getClassBooks(
            final String userID,final String classID,final IGetClassBooksServerListener getClassBooksServerListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userID,classID};
                String json = ConnectServer.getInstance().requestServer("getClassBooks", args);

                boolean isComplete = true;

                String rsltMsg = "json is null";
                int rsltCode = 0;
                if(!TextUtils.isEmpty(json)){
                    ArrayList<Book> bookList = null;

                    try {
                        // Logs before parsing, unlike the other requests, so even a reply that
                        // fails to parse still shows up in the debug log.
                        MXRDebug.logD(json);
                        JSONObject jo = new JSONObject(json);
                        rsltCode = jo.getInt("HResult");
                        rsltMsg = jo.getString("ResultMessage");
                        // Any non-negative HResult creates the list; an empty ResultData then
                        // gives an empty, non-null list.
                        if(rsltCode >= 0){
                            bookList = new ArrayList<Book>();

                            // 获取result数组
                            JSONArray rsltArray = jo.getJSONArray("ResultData");
                            for (int i = 0; i < rsltArray.length(); i++) {
                                JSONObject jsonObj = rsltArray.getJSONObject(i);
                                Book book = new Book();
                                String guid = jsonObj.getString("guid");
                                String bookName = jsonObj.getString("bookName");

                                book.setGUID(guid);
                                book.setBookName(bookName);

                                bookList.add(book);
                            }
                        }else{
                            isComplete = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isComplete = false;
                    }



                    if (isComplete && getClassBooksServerListener != null){
                        getClassBooksServerListener.onGetClsBooksCompleted(bookList);
                    }else if(getClassBooksServerListener != null ){
                        // Same no-data handling as in getClassesByTchID: a matching code reports
                        // completed, possibly with a null list.
                        if(rsltCode == MXRConstant.RSLT_CODE_NO_DATA){
                            getClassBooksServerListener.onGetClsBooksCompleted(bookList);
                        }else{
                            getClassBooksServerListener.onGetClsBooksFailed(rsltMsg);
                        }
                    }

                }else if(getClassBooksServerListener != null){
                    // Only reached for an empty reply, so the message is always the default text.
                    getClassBooksServerListener.onGetClsBooksFailed(rsltMsg);
                }

            }
        }).start();
    }
}
