package com.example.arclibrary.bean;

/**
 * 通用应答，调用方不读取其内容
 */
public class CommonResponse {
}
