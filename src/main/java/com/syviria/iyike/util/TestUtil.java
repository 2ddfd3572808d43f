/*
 * Seeds the local database with a fixed teacher account when no user is logged in, so code that
 * needs a current user can run without a real login. When a login user already exists, it only
 * logs that user's ID.
 */
package com.syviria.iyike.util;

import android.content.Context;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.User;

public class TestUtil {

    /**
     * 静态实例
     */
    private static TestUtil sInstance = null;

    /**
     * 返回单例实例
     */
    public static synchronized TestUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TestUtil();
        }

        return sInstance;
    }

    public void initTestUserInfo(Context context){
        String userID = MXRDBManager.getInstance(context).getLoginUserID();
        // The test user is added only when getLoginUserID returns null; a stored empty-string ID
        // counts as logged in and is just logged.
        if (userID == null){
            User user = new User();
            user.setUserID("123");
            user.setNickName("testuser");
            user.setPsw("123456");
            user.setAccountType(MXRConstant.ACCOUNT_TYPE_TEACHER);
            user.setLogin(true);
            user.setRealName("测试用户");
            user.setAvatar("http://avatar.example/test_avatar.jpg");
            user.setGender(1);
            user.setSchoolID("001");
            user.setSchoolName("宇宙大学");
            user.setDepID("001002");
            user.setDepName("星球学院");
            user.setMajorName("计算机专业");
            user.setTeachCertificate("T99333");

            MXRDBManager.getInstance(context).addUser(user);
        }else{
            MXRDebug.logD(userID);
        }
    }

}
