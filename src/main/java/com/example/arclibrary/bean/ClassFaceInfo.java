/*
 * Gson-bound wrapper whose data list ArcFaceManager inserts into the local face database.
 */
package com.example.arclibrary.bean;

import com.example.arclibrary.dao.UserFace;

import java.util.List;

/**
 * 学校的人脸列表
 */
public class ClassFaceInfo {

    private List<UserFace> data;

    public List<UserFace> getData() {
        return data;
    }
}
