/*
 * Receives the best score of a one-to-many search and its index in the list.
 */
package com.example.arclibrary.facerecognition;

/**
 * 1:N 人脸搜索结果：最高相似度和它在人脸列表中的角标
 */
public interface FaceSerchListener {
    void serchFinish(float score, int pos);
}
