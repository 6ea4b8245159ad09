/*
 * A process-wide holder for the context and the SDK credentials, set by init and read by the face
 * services, the camera and the image helpers. The static getUpdate keeps the local face database
 * in step with the server. It asks for the school's face version and, only if that differs from
 * the stored "faceVersion", downloads all faces. It then replaces the faces of the given sdkType
 * in Room on a background thread and stores the new version. Both requests go through ApiUtil,
 * whose callbacks run on the main thread.
 */
package com.example.arclibrary.manager;

import android.content.Context;
import android.util.Log;

import com.example.arclibrary.ApiUtil;
import com.example.arclibrary.bean.ClassFaceInfo;
import com.example.arclibrary.bean.FaceVersion;
import com.example.arclibrary.bean.SchoolFaceInfo;
import com.example.arclibrary.dao.UserDatabase;
import com.example.arclibrary.dao.UserFace;
import com.example.arclibrary.util.SPUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 保存上下文、appId 和检测(FD)、追踪(FT)、识别(FR)三个 key，供人脸服务和相机使用；
 * getUpdate 在启动时更新本地人脸库
 */
public class ArcFaceManager {
    /**
     * Created on first use; the getters return null until init runs, so init must come before any
     * engine or camera setup.
     */
    private static ArcFaceManager instance;

    private Context context;
    private String freeSdkAppId;
    private String fdSdkKey;
    private String ftSdkKey;
    private String frSdkKey;

    public static ArcFaceManager getInstance() {
        if (instance == null) {
            instance = new ArcFaceManager();
        }
        return instance;
    }

    /**
     * Stores references only, and a later call replaces every value.
     */
    public void init(Context context, String freeSdkAppId, String fdSdkKey, String ftSdkKey, String frSdkKey) {
        this.context = context;
        this.freeSdkAppId = freeSdkAppId;
        this.fdSdkKey = fdSdkKey;
        this.ftSdkKey = ftSdkKey;
        this.frSdkKey = frSdkKey;
    }

    public Context getContext() {
        return context;
    }

    public String getFreeSdkAppId() {
        return freeSdkAppId;
    }

    public String getFdSdkKey() {
        return fdSdkKey;
    }

    public String getFtSdkKey() {
        return ftSdkKey;
    }

    public String getFrSdkKey() {
        return frSdkKey;
    }

    /**
     * 启动时更新人脸库：服务器版本与本地 "faceVersion" 不同时，下载学校人脸替换该 sdkType 的数据库人脸并保存版本号
     *
     * @param userType 用户类型（2 教师），版本和学校人脸接口都不按它区分，不读取
     * @param schoolId 学校id
     * @param sdkType  人脸 SDK 类型，替换数据库中这一类型的人脸
     * @param context
     * @param path     外部存储目录，更新不在磁盘上保存文件，不使用
     */
    public static void getUpdate(int userType, final int schoolId, final int sdkType, final Context context, String path) {
        // 启动时没有 token，服务器不校验
        ApiUtil.teacherFaceApiVersion(schoolId, "").enqueue(new Callback<FaceVersion>() {
            @Override
            public void onResponse(Call<FaceVersion> call, Response<FaceVersion> response) {
                FaceVersion body = response.body();
                // The default is a single space, so when no version is stored, any server version
                // except a single space counts as new.
                String faceVersion = (String) SPUtils.get(context, "faceVersion", " ");
                Log.d("lytest", "getUpdate: faceVersion=" + faceVersion + " body=" + body);
                // Retrofit gives a null body for a failed HTTP status as well. A null body or null
                // data skips the update without saving anything, so the check repeats on the next
                // start.
                if (body != null && body.getData() != null && !body.getData().equals(faceVersion)) {
                    // The version is passed along and stored only after the faces have been
                    // written.
                    getFaceInfoBySchoolId(schoolId, sdkType, body.getData(), context);
                } else {
                    Log.d("lytest", "getUpdate: 没有新版本人脸");
                }
            }

            @Override
            public void onFailure(Call<FaceVersion> call, Throwable t) {
                // A network or decoding failure is only logged, and nothing is retried until the
                // next call.
                Log.d("lytest", "getUpdate: 新版本人脸库请求失败");
            }
        });
    }

    /**
     * 下载学校人脸，删除该 sdkType 的人脸后插入，最后保存版本号
     */
    private static void getFaceInfoBySchoolId(int schoolId, final int sdkType, final String faceVersion, final Context context) {
        ApiUtil.getFaceInfoBySchoolId(schoolId, "").enqueue(new Callback<SchoolFaceInfo>() {
            @Override
            public void onResponse(Call<SchoolFaceInfo> call, Response<SchoolFaceInfo> response) {
                SchoolFaceInfo body = response.body();
                // A null or empty reply returns before touching the database, keeping the old
                // faces and the old version so the next start tries again.
                if (body == null || body.getData() == null) {
                    return;
                }
                ClassFaceInfo data = body.getData();
                if (data.getData() == null || data.getData().size() <= 0) {
                    return;
                }
                final List<UserFace> faces = data.getData();
                // 数据库操作不在主线程
                new Thread(new Runnable() {
                    // The steps run as delete, insert, then save version. If the thread dies
                    // before the save, the stored version stays old and the next start redoes the
                    // whole replacement. Only rows with this sdkType are deleted, so faces of
                    // other types remain.
                    @Override
                    public void run() {
                        //删除入库人脸
                        UserDatabase.getInstance(context).getUserDao().deleteAllFace(sdkType);
                        //插入入库人脸
                        UserDatabase.getInstance(context).getUserDao().insert(faces);
                        //更新版本号
                        SPUtils.put(context, "faceVersion", faceVersion);
                        Log.d("lytest", "getUpdate: 获取服务器人脸成功" + faces.size());
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<SchoolFaceInfo> call, Throwable t) {
                Log.d("lytest", "getUpdate: 人脸库下载失败");
            }
        });
    }
}
