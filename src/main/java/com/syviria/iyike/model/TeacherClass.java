package com.syviria.iyike.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so that lists of classes can travel inside a Bundle between activities.
 */
public class TeacherClass implements Parcelable{
    String classID;  //班级id
    String className;  //班级名
    String createdID;  //创建者id
    String createdName;  //创建着姓名
    /**
     * isCreated and isJoin are strings; callers treat "1" as true.
     */
    String isCreated;  //是否是创建者
    String isJoin;  //是否是参与
    String classPwd;  //班级密码
    int classMemberNum;  //班级成员数量

    /**
     * Leaves every string null and the member count at 0.
     */
    public TeacherClass(){

    }

    /**
     * @param classID 班级id
     * @param className 班级名
     * @param createdID 创建者id
     * @param createdName 创建着姓名
     * @param isCreated 是否是创建者
     * @param isJoin 是否是参与
     * @param classPwd 班级密码
     * @param classMemberNum 班级成员数量
     */
    public TeacherClass(String classID, String className, String createdID, String createdName,
                        String isCreated, String isJoin, String classPwd, int classMemberNum){
        this.classID = classID;
        this.className = className;
        this.createdID = createdID;
        this.createdName = createdName;
        this.isCreated = isCreated;
        this.isJoin = isJoin;
        this.classPwd = classPwd;
        this.classMemberNum = classMemberNum;
    }
    /**
     * 获取班级id
     */
    public String getClassID() {
        return classID;
    }

    /**
     * 获取班级名
     */
    public String getClassName() {
        return className;
    }

    /**
     * 设置班级id
     * @param classID 班级id
     */
    public void setClassID(String classID) {
        this.classID = classID;
    }

    /**
     * 设置班级名
     * @param className 班级名
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 获取创建者id
     */
    public String getCreatedID() {
        return createdID;
    }

    /**
     * 获取创建着姓名
     */
    public String getCreatedName() {
        return createdName;
    }

    /**
     * 设置创建者id
     * @param createdID 创建者id
     */
    public void setCreatedID(String createdID) {
        this.createdID = createdID;
    }

    /**
     * 设置创建着姓名
     * @param createdName 创建着姓名
     */
    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    /**
     * 获取是否是创建者
     */
    public String getIsCreated() {
        return isCreated;
    }


    /**
     * 设置是否是创建者
     * @param isCreated 是否是创建者
     */
    public void setIsCreated(String isCreated) {
        this.isCreated = isCreated;
    }

    /**
     * 设置班级密码
     * @param classPwd 班级密码
     */
    public void setClassPwd(String classPwd) {
        this.classPwd = classPwd;
    }

    /**
     * 获取是否是参与
     */
    public String getIsJoin() {
        return isJoin;
    }

    /**
     * 获取班级密码
     */
    public String getClassPwd() {
        return classPwd;
    }

    /**
     * 设置是否是参与
     * @param isJoin 是否是参与
     */
    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    /**
     * 获取班级成员数量
     */
    public int getClassMemberNum() {
        return classMemberNum;
    }

    /**
     * 设置班级成员数量
     */
    public void setClassMemberNum(int classMemberNum) {
        this.classMemberNum = classMemberNum;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }



    /**
     * Flatten this object in to a Parcel.
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in createFromParcel exactly; a new field
        // goes into both at the same position.
        out.writeString(classID);
        out.writeString(className);
        out.writeString(createdID);
        out.writeString(createdName);
        out.writeString(isCreated);
        out.writeString(isJoin);
        out.writeString(classPwd);
        out.writeInt(classMemberNum);
    }

    public static final Creator<TeacherClass> CREATOR = new Creator<TeacherClass>() {
        @Override
        public TeacherClass createFromParcel(Parcel in) {
            // These empty values are overwritten at once; a string written as null reads back as
            // null.
            TeacherClass tc = new TeacherClass("", "", "", "", "", "", "", 0);

            tc.classID = in.readString();
            tc.className = in.readString();
            tc.createdID = in.readString();
            tc.createdName = in.readString();
            tc.isCreated = in.readString();
            tc.isJoin = in.readString();
            tc.classPwd = in.readString();
            tc.classMemberNum = in.readInt();

            return tc;
        }

        @Override
        public TeacherClass[] newArray(int size) {
            // Parcel calls this when it reads arrays of this type.
            return new TeacherClass[size];
        }
    };
}
