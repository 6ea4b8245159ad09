package com.example.arclibrary;

/**
 * Receives the recognition score and the index of the matched entry in the face list.
 */
interface OnRecognitionListener {
    /**
     * 人脸识别结果
     * @param exactValue 识别到的置信度
     * @param i 人脸数组角标
     */
    void onFinish(float exactValue, int i);
}
