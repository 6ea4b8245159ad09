/*
 * Gson-bound list of a teacher's classes. Gson fills the private fields by name from the JSON, so
 * the field names must match the server's keys.
 */
package com.example.arclibrary.bean;

import java.util.List;

/**
 * 教师的班级列表
 */
public class ClassList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private long id;
        private String coursesName;

        public long getId() {
            return id;
        }

        public String getCoursesName() {
            return coursesName;
        }
    }
}
