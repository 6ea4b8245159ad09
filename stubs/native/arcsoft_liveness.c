/*
 * 替身（stand-in）：人脸 SDK 的本地活体库，实现 com.arcsoft.liveness.LivenessEngine 的 native 方法。
 * 活体规则：人脸框内亮度有变化为 LIVE(1)，平坦为 NOT_LIVE(0)；多于一张脸时每张都是 MORE_THAN_ONE_FACE(-2)。
 * 授权：ALActivation 一律拒绝（非 0）。
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define LICENCE_REFUSED 90114
#define CP_PAF_BGR24 0x201
#define MIN_VARIANCE 4.0

typedef struct {
    jlong mode;
} Engine;

static void set_code(JNIEnv *env, jobject errorInfo, jlong code) {
    jclass cls = (*env)->GetObjectClass(env, errorInfo);
    (*env)->SetLongField(env, errorInfo, (*env)->GetFieldID(env, cls, "mCode", "J"), code);
}

static int get_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static int clamp(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

/* 人脸框内亮度的方差是否超过 MIN_VARIANCE */
static int varies(const unsigned char *px, int width, int height, int format, int l, int t, int r, int b) {
    double sum = 0, sum2 = 0;
    long n = 0;
    l = clamp(l, 0, width); r = clamp(r, 0, width);
    t = clamp(t, 0, height); b = clamp(b, 0, height);
    for (int y = t; y < b; y++) {
        for (int x = l; x < r; x++) {
            const unsigned char *p;
            double v;
            if (format == CP_PAF_BGR24) {
                p = px + 3 * (y * width + x);
                v = (p[0] + p[1] + p[2]) / 3.0;
            } else {
                v = px[y * width + x];
            }
            sum += v;
            sum2 += v * v;
            n++;
        }
    }
    if (n == 0) {
        return 0;
    }
    double mean = sum / n;
    return sum2 / n - mean * mean > MIN_VARIANCE;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_liveness_LivenessEngine_ALActivation(JNIEnv *env, jobject self,
        jobject context, jstring appid, jstring sdkkey) {
    return LICENCE_REFUSED;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_liveness_LivenessEngine_ALInitEngine(JNIEnv *env, jobject self,
        jobject context, jlong mode, jobject errorInfo) {
    Engine *engine = malloc(sizeof(Engine));
    engine->mode = mode;
    set_code(env, errorInfo, 0);
    return (jlong) (intptr_t) engine;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_liveness_LivenessEngine_ALUninitEngine(JNIEnv *env, jobject self, jlong handle) {
    free((Engine *) (intptr_t) handle);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_liveness_LivenessEngine_ALGetVersion(JNIEnv *env, jobject self, jlong handle) {
    return (*env)->NewStringUTF(env, "1.0.0 stand-in");
}

JNIEXPORT jint JNICALL Java_com_arcsoft_liveness_LivenessEngine_ALLiveness(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint width, jint height, jint format, jobjectArray faceInfo, jobjectArray liveness,
        jobject errorInfo) {
    int faces = (*env)->GetArrayLength(env, faceInfo);
    int slots = (*env)->GetArrayLength(env, liveness);
    int count = faces < slots ? faces : slots;
    jbyte *px = (*env)->GetByteArrayElements(env, data, NULL);
    for (int i = 0; i < count; i++) {
        jobject face = (*env)->GetObjectArrayElement(env, faceInfo, i);
        jobject rect = (*env)->GetObjectField(env, face,
                (*env)->GetFieldID(env, (*env)->GetObjectClass(env, face), "mRect", "Landroid/graphics/Rect;"));
        int result = faces > 1 ? -2 : varies((unsigned char *) px, width, height, format,
                get_int(env, rect, "left"), get_int(env, rect, "top"),
                get_int(env, rect, "right"), get_int(env, rect, "bottom"));
        jobject slot = (*env)->GetObjectArrayElement(env, liveness, i);
        (*env)->SetIntField(env, slot, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, slot), "mLiveness", "I"), result);
        (*env)->DeleteLocalRef(env, face);
        (*env)->DeleteLocalRef(env, rect);
        (*env)->DeleteLocalRef(env, slot);
    }
    (*env)->ReleaseByteArrayElements(env, data, px, JNI_ABORT);
    set_code(env, errorInfo, 0);
    return count;
}
