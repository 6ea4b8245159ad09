/* 替身（stand-in）：人脸 SDK 的本地人脸库。里面什么都没有，只为让 System.loadLibrary("arcsoft_face") 找到它。 */
#include <jni.h>
