/*
 * Gson-bound reply that keeps only the status code; Gson ignores any other fields.
 */
package com.example.arclibrary.bean;

/**
 * 通用应答，code 为 200 表示成功
 */
public class CommonResponse {

    private int code;

    public int getCode() {
        return code;
    }
}
