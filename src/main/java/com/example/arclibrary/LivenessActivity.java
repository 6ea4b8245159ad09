/*
 * Runs either face enrollment or face recognition, chosen by the CHOOSE_FLAG extra, inside a
 * ScanFaceView added to the layout. Once camera and storage permissions are granted, start reads
 * the intent extras, sets up the face SDK builder and gives the view a listener for the chosen
 * mode. In enrollment, a captured preview frame becomes a compressed JPEG, which is uploaded; the
 * returned first string is then registered together with the hex feature code. In recognition, the
 * candidate list comes from the server for one user or from a versioned school library cached in a
 * local database, with the version stored in SharedPreferences. Retrofit callbacks and background
 * threads assign the view's faceListByte, and results reach the caller through setResult before
 * finish.
 */
package com.example.arclibrary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.example.arclibrary.bean.ClassFaceInfo;
import com.example.arclibrary.bean.CommonResponse;
import com.example.arclibrary.bean.FaceVersion;
import com.example.arclibrary.bean.SchoolFaceInfo;
import com.example.arclibrary.bean.Upload;
import com.example.arclibrary.bean.UserFaceInfo;
import com.example.arclibrary.builder.AcrFaceManagerBuilder;
import com.example.arclibrary.camera.ArcFaceCamera;
import com.example.arclibrary.dao.UserDatabase;
import com.example.arclibrary.dao.UserFace;
import com.example.arclibrary.facefind.FaceFindService;
import com.example.arclibrary.facerecognition.FaceRecognitionService;
import com.example.arclibrary.util.ByteUtils;
import com.example.arclibrary.util.ImageUtils;
import com.example.arclibrary.util.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LivenessActivity extends AppCompatActivity {

    /**
     * Key of the int extra that selects the mode; with any value other than FACE_ENTER or
     * FACE_RECOGNITION (default 0), start adds the view without a listener and never starts it.
     */
    public static final String CHOOSE_FLAG = "CHOOSE_FLAG";


    /**
     * 人脸入库
     */
    public static final int FACE_ENTER = 1;
    /**
     * 人脸识别
     */
    public static final int FACE_RECOGNITION = 2;
    /**
     * Static, so every instance shares it; it holds the mode last read in start.
     */
    public static int flag;

    /**
     * Keys of required int extras; start finishes with RESULT_CANCELED when either is missing and
     * so reads as -1.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_TYPE = "USER_TYPE";

    private int userId;
    private String rongtoken;
    private String token;
    private int userType;
    /**
     * Recognition sub-mode: 1 matches against this user's own stored face and then fetches login
     * data; 2 matches against the school library and returns the matched userId.
     */
    private int isLogin;
    private int schoolId;

    private ScanFaceView scanFaceView;
    private FrameLayout flContainer;
    private FaceFindService faceFindService;
    private FaceRecognitionService faceRecognitionService;
    private ProgressDialog progressDialog;
    /**
     * Holds the one-face list built in getFaceInfoByUserId; the same list object is handed to
     * scanFaceView.
     */
    private List<UserFace> faceListByte;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);

        // start runs only after both permissions are granted; a refusal cancels and closes the
        // activity without building any view.
        PermissonUtil.checkPermission(this, new PermissionListener() {
            @Override
            public void havePermission() {
                start();
            }

            @Override
            public void requestPermissionFail() {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");


    }

    private void start() {
        flag = getIntent().getIntExtra(CHOOSE_FLAG, 0);
        userId = getIntent().getIntExtra(USER_ID, -1);
        userType = getIntent().getIntExtra(USER_TYPE, -1);
        isLogin = getIntent().getIntExtra("isLogin", -1);
        schoolId = getIntent().getIntExtra("schoolId", -1);
        rongtoken = getIntent().getStringExtra("rongtoken");
        token = getIntent().getStringExtra("token");
        // Checked before any SDK or view setup, so a bad id leaves scanFaceView null, which
        // onDestroy allows for.
        if (userId == -1 || userType == -1) {
            toast("用户id异常");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        AcrFaceManagerBuilder acrFaceManagerBuilder = new AcrFaceManagerBuilder();
        // The SDK app id and the three keys are set on the builder before ScanFaceView is created.
        acrFaceManagerBuilder.setContext(this).setFreeSdkAppId(Constants.FREESDKAPPID)
                .setFdSdkKey(Constants.FDSDKKEY).setFtSdkKey(Constants.FTSDKKEY)
                .setFrSdkKey(Constants.FRSDKKEY)
                .create();
        //获取控件
        flContainer = findViewById(R.id.fl_container);
        //创建人脸识别控件
        scanFaceView = new ScanFaceView(this);
        // Enrollment: each time the view reports a face frame plus its feature bytes, that single
        // frame is processed and uploaded.
        if (flag == FACE_ENTER) {
            //人脸入库
            scanFaceView.setEnterFaceListener(new EnterFaceListener() {
                @Override
                public void onEnter(byte[] data, Camera camera, byte[] featureData) {
                    // The dialog is created on the first capture and only shown again later;
                    // resetCamera dismisses it on every outcome.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(LivenessActivity.this,
                                "提示", "正在录入人脸信息...", false);
                    } else {
                        progressDialog.show();
                    }

                    // Freezes the preview so no further frames arrive while the upload runs;
                    // resetCamera reopens the camera after a failure.
                    camera.stopPreview();
                    Bitmap bitmap = runInPreviewFrame(data, camera);
                    File file = ImageUtils.compressImage(bitmap);
                    // The orientation tag is written into the compressed file before it is
                    // uploaded.
                    setPictureDegreeZero(file.getPath());
                    // The raw feature bytes are sent as a hex string, two characters per byte, so
                    // a 2,000-byte feature becomes 4,000 characters.
                    uploadFace(file, ByteUtils.bytesToHexString(featureData));

                }
            });
            scanFaceView.start();
        }
        if (flag == FACE_RECOGNITION) {
            scanFaceView.setOnRecognitionListener(new OnRecognitionListener() {
                @Override
                public void onFinish(float exactValue, int i) {
                    Log.d("lytest", "onFinish: " + exactValue);
                    //人脸识别
                    if (exactValue > 0.56) {
                        // Reached only when the similarity score is above 0.56, for example 0.60
                        // but not 0.56 itself. userType 2 takes the teacher path and 3 takes the
                        // parent path; any other type takes neither.
                        if (isLogin == 1) {
                            //教师登录拉取数据
                            if (userType == 2) {
                                teacherLogin();
                            }
                            //家长登录拉取数据
                            if (userType == 3) {
                                parentLogin();
                            }
                        }
                        if (isLogin == 2) {
                            Intent data = new Intent();
                            // i indexes the view's current faceListByte, so the callback expects
                            // the list it scored against to still be in place.
                            data.putExtra("userId", scanFaceView.faceListByte.get(i).getUserId());
                            setResult(RESULT_OK, data);
                            finish();
                        }

                    }
                }
            });
            // The view starts before any candidates arrive; the network or database callbacks
            // below assign its list later.
            scanFaceView.start();
            //按用户id获取单个人脸进行识别登录
            if (isLogin == 1) {
                // isLogin 1 loads only this user's face, so a match confirms the identity before
                // the login data request.
                getFaceInfoByUserId();
            }
            //其他身份普通识别
            if (isLogin == 2) {
                // isLogin 2 first checks whether the cached school library is current.
                teacherFaceApiVersion();
            }
        }

        // The view is added in every mode that passes the id check, including an unrecognised
        // flag.
        flContainer.addView(scanFaceView);


    }

    /**
     * 家长登录
     */
    private void parentLogin() {
        // Returns the raw response text under "patriarch_face". A null body, which Retrofit gives
        // for a non-2xx status, cancels; a read error cancels with an empty intent; every branch
        // finishes.
        ApiUtil.patriarch_face(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                ResponseBody body = response.body();
                if (body == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    try {
                        // ResponseBody.string() consumes the stream, so the text is read once and
                        // reused for the extra and the log.
                        String string = body.string();
                        data.putExtra("patriarch_face",string);
                        Log.d("lytest", "onResponse: "+string );
                        setResult(RESULT_OK, data);

                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, data);
                    }

                }
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 教师登录
     */
    private void teacherLogin() {
        Log.d("lytest", "teacherLogin: " + userId);
        // Same flow as parentLogin, but the text is returned under the "tch_face" key.
        ApiUtil.tch_face(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                ResponseBody body = response.body();
                if (body == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    try {
                        String string = body.string();
                        data.putExtra("tch_face",string);
                        Log.d("lytest", "onResponse: "+string );
                        setResult(RESULT_OK, data);

                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, data);
                    }

                }
                finish();


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // scanFaceView stays null when the permission was refused or the id check failed, because
        // start never built it.
        if (scanFaceView != null) {
            scanFaceView.onDestroy();
        }
    }

    /**
     * Requests the single stored face for this user id and type. When data arrives, the list holds
     * exactly that face. A null body or null data leaves the current list as it is; a network
     * failure ends the activity with RESULT_CANCELED.
     */
    public void getFaceInfoByUserId() {
        ApiUtil.getFaceInfoByUserIdAndType(userId, userType, 1).enqueue(new Callback<UserFaceInfo>() {
            @Override
            public void onResponse(Call<UserFaceInfo> call, Response<UserFaceInfo> response) {
                UserFaceInfo body = response.body();
                Log.d("lytest", "onResponse: " + body);
                if (body != null) {
                    UserFace data = body.getData();
                    if (data != null) {
                        // Replaces any earlier list instead of appending, so recognition compares
                        // against exactly one face and index 0 maps to this user.
                        faceListByte = new ArrayList<>();
                        faceListByte.add(data);
                        // Assigned on the callback thread Retrofit uses for delivery; later
                        // recognition callbacks read userIds from this list.
                        scanFaceView.faceListByte = faceListByte;

                    }
                }
            }

            @Override
            public void onFailure(Call<UserFaceInfo> call, Throwable t) {
                toast("获取人脸失败，请检查网络连接！");
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }


    /**
     * Uploads the image as the multipart part "file". On a response, enteringFace registers the
     * first string of the upload data together with faceInfo, the hex-encoded feature.
     */
    private void uploadFace(final File file, final String faceInfo) {
        // One form-data part named "file", carrying the file name and its bytes, is sent through
        // the parts list.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        //传图片
        builder.addFormDataPart("file", file.getName(), body);
        ApiUtil.uploadFace(builder.build().parts())
                .enqueue(new Callback<Upload>() {
                    @Override
                    public void onResponse(Call<Upload> call, Response<Upload> response) {
                        Upload body = response.body();
                        Log.d("lytest", "onResponse: " + body);
                        // The body is null for an error status; enteringFace treats that case as a
                        // failed entry.
                        enteringFace(body, faceInfo);
                    }

                    @Override
                    public void onFailure(Call<Upload> call, Throwable t) {
                        // A transport failure never reaches enteringFace; the camera is reopened
                        // so the user can try again.
                        resetCamera();
                        toast("录入失败，请检查网络连接！");
                    }
                });

    }

    /**
     * 录入人脸
     *
     * @param body
     * @param faceInfo
     */
    private void enteringFace(Upload body, String faceInfo) {
        // If the upload response is null or its data is empty, the entry fails and the camera is
        // reopened.
        if (body != null && body.getData() != null && body.getData().size() > 0) {
            // Registers the first returned string along with the hex feature, userId and userType;
            // any further strings in the list are ignored.
            ApiUtil.enteringFace(body.getData().get(0), faceInfo, userId, userType, 1).enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    CommonResponse commonResponse = response.body();
                    // Only a successful answer with code 200 ends with RESULT_OK; an error status
                    // or another code keeps the activity for another try.
                    resetCamera();
                    // A null body covers error statuses, because Retrofit leaves the body null for
                    // them.
                    if (commonResponse == null || commonResponse.getCode() != 200) {
                        toast("录入失败！");
                        return;
                    }
                    toast("录入成功！");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    resetCamera();
                    toast("录入失败，请检查网络连接！");
                }
            });
        } else {
            resetCamera();
            toast("录入失败！");
        }

    }


    private void resetCamera() {
        // Relies on the dialog that onEnter created, since this runs only after an enrollment
        // capture. Closing and then starting the camera restarts the preview that onEnter stopped.
        progressDialog.dismiss();
        ArcFaceCamera.getInstance().closeCamera();
        ArcFaceCamera.getInstance().start();
    }

    public void toast(final String text) {
        // Posted to the UI thread because callers include Retrofit callbacks and worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LivenessActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 通过bitmap提取此人脸的特征码
     *
     * @param bitmap
     */
    private void findFaceAndRegistByBitmap(Bitmap bitmap, UserFace userFace) {
        // Converts the bitmap to NV21, detects faces, and returns early when none are found. Both
        // services are created lazily and reused, and the features of only the first detected face
        // are extracted into a local AFR_FSDKFace.
        byte[] data = ImageUtils.getNV21(bitmap);
        if (faceFindService == null) {
            faceFindService = new FaceFindService();
        }
        // The detector needs the frame size set before findFace so it can read the NV21 buffer
        // correctly.
        faceFindService.setSize(bitmap.getWidth(), bitmap.getHeight());
        List<AFD_FSDKFace> afd_fsdkFaces = faceFindService.findFace(data);
        if (afd_fsdkFaces.size() == 0) {
            return;
        }
        if (faceRecognitionService == null) {
            faceRecognitionService = new FaceRecognitionService();
        }
        AFR_FSDKFace afr_fsdkFace = new AFR_FSDKFace();

        AFD_FSDKFace afd_fsdkFace = afd_fsdkFaces.get(0);
        faceRecognitionService.getFrEngine().AFR_FSDK_ExtractFRFeature(data,
                bitmap.getWidth(), bitmap.getHeight(), AFR_FSDKEngine.CP_PAF_NV21,
                afd_fsdkFace.getRect(), afd_fsdkFace.getDegree(), afr_fsdkFace);

    }

    /**
     * Downloads and decodes an image on the calling thread, which must not be the main thread,
     * since Android rejects network I/O there. Any exception is logged and null is returned, and
     * the connection is always disconnected in finally.
     */
    public Bitmap getImageInputStream(String path) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            Log.i("lytest", "getImageInputStream: " + path);
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            //获取网络连接超时
            conn.setConnectTimeout(6000);
            //设置允许输入
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到网络返回的输入流
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, so a 1280x960 image gives a 640x480 bitmap and a
            // quarter of the pixels.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            //不要忘记关闭输入流释放连接
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;

    }


    /**
     * 将相机预览帧转换为Bitmap
     *
     * @param data
     * @param camera
     * @return 预览帧的Bitmap
     */
    public Bitmap runInPreviewFrame(byte[] data, Camera camera) {
        // Clears the one-shot callback so this frame is not delivered again while it is converted.
        camera.setOneShotPreviewCallback(null);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        // The NV21 preview buffer is compressed to a full-frame JPEG at quality 100 and then
        // decoded again into a Bitmap.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0,
                previewSize.width, previewSize.height), 100, outputStream);
        byte[] buffer = outputStream.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel, so a 640x480 frame takes 614,400 bytes instead of
        // 1,228,800 in ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

        return bitmap;
    }


    /**
     * Only the file's EXIF orientation tag is rewritten; the pixels are left as they are. An
     * IOException is logged and the file keeps its previous tag.
     */
    public void setPictureDegreeZero(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 按摄像头写入图片的旋转角度：摄像头id为1时旋转270度，否则旋转90度
            if (ArcFaceCamera.getInstance().getCameraId() == 1) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
            } else {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            }
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Compares the server face version with the one saved under "faceVersion". A different,
     * non-null version downloads the school library. The same version, a null body, a network
     * failure or a failed download loads the local database copy instead.
     */
    public void teacherFaceApiVersion() {
        Log.d("lytest", "teacherFaceApiVersion: schoolId="+schoolId);

        // The school id and token are sent so the server can report the current library version.
        ApiUtil.teacherFaceApiVersion(schoolId, token).enqueue(new Callback<FaceVersion>() {
            @Override
            public void onResponse(Call<FaceVersion> call, Response<FaceVersion> response) {
                FaceVersion body = response.body();
                // Defaults to " " when nothing is saved yet, so on the first run any non-null
                // server version differs and triggers a download.
                String faceVersion = (String) SPUtils.get(LivenessActivity.this, "faceVersion", " ");
                Log.d("lytest", "onResponse: faceVersion="+faceVersion);
                Log.d("lytest", "onResponse: body="+body);
                // Any difference counts as new, so the version strings are only compared for
                // equality, never ordered.
                if (body != null && body.getData() != null && !body.getData().equals(faceVersion)) {

                    Log.d("lytest", "onResponse: 获取新版本人脸成功");
                    getFaceInfoBySchoolId(body.getData());
                } else {
                    Log.d("lytest", "onResponse: 没有新版本人脸");
                    //加载数据库人脸
                    loadDBFace();
                }
            }

            @Override
            public void onFailure(Call<FaceVersion> call, Throwable t) {
                Log.d("lytest", "onResponse: 新版本人脸库请求失败");
               //加载人脸方法
                loadDBFace();
            }
        });
    }

    /***
     * 从数据库加载人脸
     */
    private void loadDBFace() {
        // The database read runs on a new thread, so the view's list is assigned after loadDBFace
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<UserFace> allUsers = UserDatabase.getInstance(LivenessActivity.this).getUserDao().getAllUsers();
                if (scanFaceView != null) {

                    // May assign a null or empty list; the log below reports that case.
                    scanFaceView.faceListByte = allUsers;
                }



                Log.d("lytest", "run: ----加载数据库人脸---"+(allUsers==null||allUsers.size()==0?"数据库null":allUsers.size()+""));

            }
        }).start();
    }

    /**
     * 获取人员信息
     *
     * @param faceVersion
     */
    private void getFaceInfoBySchoolId(final String faceVersion) {

        // A null body, null data, an empty list or a failure leaves the database and the saved
        // version unchanged and loads the database faces instead.
        ApiUtil.getFaceInfoBySchoolId(schoolId, token).enqueue(new Callback<SchoolFaceInfo>() {
            @Override
            public void onResponse(Call<SchoolFaceInfo> call, Response<SchoolFaceInfo> response) {
                // Retrofit gives a null body for an error status, which also falls back to the
                // local copy.
                SchoolFaceInfo body = response.body();
                if (body == null || body.getData() == null) {
                    loadDBFace();
                    return;
                }
                ClassFaceInfo data = body.getData();
                if (data.getData() == null || data.getData().size() <= 0) {
                    loadDBFace();
                    return;
                }
                List<UserFace> faces = data.getData();

                // Delete, insert and then save the version, in that order, on a worker thread. If
                // the thread stops before the version is saved, the old version stays stored and
                // the next check downloads again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //删除入库人脸
                        UserDatabase.getInstance(LivenessActivity.this).getUserDao().deleteAllFace(1);
                        //插入入库人脸
                        UserDatabase.getInstance(LivenessActivity.this).getUserDao().insert(faces);
                        //更新版本号
                        SPUtils.put(LivenessActivity.this, "faceVersion", faceVersion);
                        if (scanFaceView != null) {

                            // The view receives the downloaded list directly instead of reading it
                            // back from the database.
                            scanFaceView.faceListByte = faces;
                        }



                        Log.d("lytest", "run: 获取服务器人脸成功" + faces.size()+"----"+faces.toString());

                    }
                }).start();


            }

            @Override
            public void onFailure(Call<SchoolFaceInfo> call, Throwable t) {
                // A network failure keeps the cached library and version as they are.
                loadDBFace();
            }
        });


    }
}
