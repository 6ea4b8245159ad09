/*
 * Room entity for one stored face, filled by Gson from server replies and by Room from the
 * database. Room reads and writes the private fields through these getters and setters. The
 * server's id and the local myId are separate columns, so the same server face can be stored more
 * than once.
 */
package com.example.arclibrary.dao;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 人脸库中的一条人脸：服务器下发的人脸信息（faceInfo 为特征值的十六进制串）
 */
@Entity
public class UserFace {
    /**
     * A local key only: a row inserted with myId 0 gets a new value from SQLite, and Gson leaves
     * it 0 when the JSON has no myId field.
     */
    @PrimaryKey(autoGenerate = true)
    private int myId;
    private int id;
    private String faceUrl;
    private String faceInfo;
    private int userId;
    private int userType;
    private int schoolId;
    /**
     * Selects which rows an update replaces, because ArcFaceManager deletes by this value before
     * inserting.
     */
    private int sdkType;
    private String name;

    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(String faceInfo) {
        this.faceInfo = faceInfo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "UserFace{userId=" + userId + ", userType=" + userType + ", schoolId=" + schoolId
                + ", sdkType=" + sdkType + ", name=" + name + "}";
    }
}
