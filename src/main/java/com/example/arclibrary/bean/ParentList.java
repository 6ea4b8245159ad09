/*
 * Gson-bound list of a class's parents; only each entry's username is read from the JSON.
 */
package com.example.arclibrary.bean;

import java.util.List;

/**
 * 班级的家长列表
 */
public class ParentList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String username;

        public String getUsername() {
            return username;
        }
    }
}
