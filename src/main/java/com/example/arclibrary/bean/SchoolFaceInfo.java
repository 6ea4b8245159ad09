/*
 * Gson-bound outer reply that wraps the school's face list in a nested data object.
 */
package com.example.arclibrary.bean;

/**
 * 学校人脸应答
 */
public class SchoolFaceInfo {

    private ClassFaceInfo data;

    public ClassFaceInfo getData() {
        return data;
    }
}
