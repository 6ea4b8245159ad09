/*
 * Gson-bound upload reply that carries a list of strings under data.
 */
package com.example.arclibrary.bean;

import java.util.List;

/**
 * 上传应答，data 的第一项为图片地址
 */
public class Upload {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
