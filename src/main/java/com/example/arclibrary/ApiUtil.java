/*
 * Wraps the campus server's face, class and parent endpoints as Retrofit calls. Every public
 * static method goes through api(), which builds one Retrofit service from the campus.baseUrl
 * system property and rebuilds it only when that property changes. The methods only create Call
 * objects, so the caller must enqueue or execute each one. Enqueued callbacks are delivered on the
 * Android main thread. Gson decodes responses into the bean classes, except for the two face-login
 * calls, which return the raw body.
 */
package com.example.arclibrary;

import android.os.Handler;
import android.os.Looper;

import com.example.arclibrary.bean.ClassList;
import com.example.arclibrary.bean.CommonResponse;
import com.example.arclibrary.bean.EnteringFace;
import com.example.arclibrary.bean.FaceVersion;
import com.example.arclibrary.bean.ParentList;
import com.example.arclibrary.bean.SchoolFaceInfo;
import com.example.arclibrary.bean.Upload;
import com.example.arclibrary.bean.UserFaceInfo;

import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 校园服务器接口
 * 服务器地址取自系统属性 campus.baseUrl（默认 http://localhost:8080/），属性改变时重新创建服务。
 */
public class ApiUtil {

    /**
     * The url the cached api was built for; every api() call compares it with the current property
     * to detect a change.
     */
    private static String baseUrl;
    private static Api api;

    /**
     * Paths are relative to the base url, and each query name must match the server's parameter
     * name exactly.
     */
    interface Api {
        @GET("api/face/patriarch_face")
        Call<ResponseBody> patriarch_face(@Query("userId") int userId);

        @GET("api/face/tch_face")
        Call<ResponseBody> tch_face(@Query("userId") int userId);

        @GET("api/face/user")
        Call<UserFaceInfo> getFaceInfoByUserIdAndType(@Query("userId") int userId, @Query("userType") int userType, @Query("sdkType") int sdkType);

        @Multipart
        @POST("api/face/upload")
        Call<Upload> uploadFace(@Part List<MultipartBody.Part> parts);

        @POST("api/face/enter")
        Call<CommonResponse> enteringFace(@Body EnteringFace enteringFace);

        @GET("api/face/version")
        Call<FaceVersion> teacherFaceApiVersion(@Query("schoolId") int schoolId, @Query("token") String token);

        @GET("api/face/school")
        Call<SchoolFaceInfo> getFaceInfoBySchoolId(@Query("schoolId") int schoolId, @Query("token") String token);

        @GET("api/classes")
        Call<ClassList> getAllClassInfoByTeacherId(@Query("teacherId") long teacherId, @Query("token") String token);

        @GET("api/parents")
        Call<ParentList> getAllParentInfoByclassesId(@Query("classesId") long classesId, @Query("token") String token);
    }

    /**
     * Synchronized so concurrent callers never build two services at once and never see api and
     * baseUrl half-updated. Example: with the property unset, the localhost default is used and
     * the service is built once; after the property is set to another url, the next call rebuilds
     * it, and later calls with that same url reuse the cached service. Retrofit rejects a base url
     * whose path does not end in a slash, so the property must keep its trailing slash.
     */
    private static synchronized Api api() {
        String url = System.getProperty("campus.baseUrl", "http://localhost:8080/");
        if (api == null || !url.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调交给主线程，和 Android 上 Retrofit 的默认做法一样
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Because each callback is posted to the main looper, response
                            // handlers may touch views but must move blocking work, such as
                            // database writes, to another thread.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(Api.class);
            // Recorded only after a successful build, so a url that fails to build is tried again
            // on the next call.
            baseUrl = url;
        }
        return api;
    }

    /**
     * 家长人脸登录
     */
    public static Call<ResponseBody> patriarch_face(int userId) {
        return api().patriarch_face(userId);
    }

    /**
     * 教师人脸登录
     */
    public static Call<ResponseBody> tch_face(int userId) {
        return api().tch_face(userId);
    }

    /**
     * 获取某用户已录入的人脸
     */
    public static Call<UserFaceInfo> getFaceInfoByUserIdAndType(int userId, int userType, int sdkType) {
        return api().getFaceInfoByUserIdAndType(userId, userType, sdkType);
    }

    /**
     * 上传人脸图片
     */
    public static Call<Upload> uploadFace(List<MultipartBody.Part> parts) {
        return api().uploadFace(parts);
    }

    /**
     * 录入人脸
     */
    public static Call<CommonResponse> enteringFace(String faceUrl, String faceInfo, int userId, int userType, int sdkType) {
        // The request bean holds the ids as strings, so the ints are converted here; for example,
        // userId 42 is sent as "42".
        EnteringFace enteringFace = new EnteringFace();
        enteringFace.faceUrl = faceUrl;
        enteringFace.faceInfo = faceInfo;
        enteringFace.userId = String.valueOf(userId);
        enteringFace.userType = String.valueOf(userType);
        enteringFace.sdkType = String.valueOf(sdkType);
        return api().enteringFace(enteringFace);
    }

    /**
     * 学校人脸库版本号
     */
    public static Call<FaceVersion> teacherFaceApiVersion(int schoolId, String token) {
        return api().teacherFaceApiVersion(schoolId, token);
    }

    /**
     * 学校全部人脸
     */
    public static Call<SchoolFaceInfo> getFaceInfoBySchoolId(int schoolId, String token) {
        return api().getFaceInfoBySchoolId(schoolId, token);
    }

    /**
     * 教师的全部班级
     */
    public static Call<ClassList> getAllClassInfoByTeacherId(long teacherId, String token) {
        return api().getAllClassInfoByTeacherId(teacherId, token);
    }

    /**
     * 班级的全部家长
     */
    public static Call<ParentList> getAllParentInfoByclassesId(long classesId, String token) {
        return api().getAllParentInfoByclassesId(classesId, token);
    }
}
