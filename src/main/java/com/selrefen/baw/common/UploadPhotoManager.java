/*
 * Runs a process-wide singleton that drives several capture-and-upload flows for one host
 * activity: picking or shooting a photo, recording video, scanning an ID card or a bank card, and
 * a liveness check. Each flow launches an activity for a result through webMain, and the host
 * later calls back into the matching upload method. Background threads compress and upload files,
 * then post progress and results to Handlers on the main looper, which update the shared loading
 * dialog. The handlers write result keys into moduleArgs and pass that same table to
 * callModuleCallback. setMain must run before any other method, because it creates the dialog and
 * the three card and liveness handlers that the later steps use without null checks.
 */
package com.selrefen.baw.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.bean.Result;
import com.selrefen.baw.ui.BaseActivity;
import com.selrefen.baw.ui.IDCardMain;
import com.selrefen.baw.utils.ImageUtils;
import com.selrefen.baw.utils.PicUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.LoadingDialog;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.sensetime.liveness.util.LivenessUtils;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 上传照片管理器
 */
public class UploadPhotoManager {

    /**
     * One dialog shared by every flow, rebuilt by setMain for the current host activity. Progress
     * percentages reach it as what 0 messages from the upload threads.
     */
    private static LoadingDialog loadingDialog = null;
    // 从相机返回的临时文件
    private Uri mOrigUri;
    /**
     * Computed once when the class loads. Camera captures go here, and getLocalTempFile makes sure
     * the folder exists before its fallback lookups.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/BAW/Portrait/";

    // 拍摄的原始照片
    private File protraitFile;
    /**
     * Absolute path of the image to upload. It is set by getCameraTempFile, getUploadTempFile or
     * getLocalTempFile and is read by the upload thread for existence checks and compression.
     */
    private String protraitPath;
    // 原始照片读取出来的Bitmap
    private Bitmap protraitBitmap;
    // 图片裁切的输出大小
    private static final int CROP = 400;

    /**
     * Host activity used for permission checks, starting activities, toasts and the app context's
     * network calls. It stays null until setMain is called.
     */
    private BaseActivity webMain;
    /**
     * Describes the request in progress. upload, uploadMedia and the setters overwrite it, and the
     * cancel listener of the chooser dialog clears it.
     */
    private ConstValue.EnumModuleID moduleID;
    /**
     * Serves as both input and output. Callers put uploadid, width, height, q, idID, idName and
     * idImage in it, and the handlers add flag, url, idInfo, bankInfo or livenessInfo before
     * returning the same table through the callback.
     */
    private Hashtable<String, String> moduleArgs;
    private CmdProcesser.CallModuleCallback callModuleCallback;

    /**
     * Created and started by mediaChoose. It is stopped and released only in onDestroy.
     */
    private MediaRecorder mediaRecorder;
    private File videoFile;

    /**
     * Must be called before any flow starts. It builds a new dialog for this activity and three
     * handlers tied to the activity's main looper, so messages sent from worker threads are
     * handled on the UI thread, where touching the dialog is allowed.
     */
    public void setMain(BaseActivity main) {
        webMain = main;

        if (loadingDialog != null) {
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(webMain);

        // Message protocol shared with uploadThread: what 0 carries a progress string, what 1 a
        // Result, what -1 an AppException and what -2 a missing file or uploadid. Only what 1
        // reaches the callback, so the caller gets no reply after an upload error.
        idCardHandler = new Handler(webMain.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {
                    Result res = (Result) msg.obj;
                    // Both outcomes write flag and idImage and then fall through to the callback.
                    // A successful Result gives flag "1" and the server's returned string. Any
                    // other Result gives flag "0" and "error", so the caller can tell them apart
                    // from the flag alone.
                    if (res != null && res.OK()) {
                        moduleArgs.put("flag", "1");
                        try {
                            UIHelper.ToastMessage(webMain, "身份证上传成功");
                            idJson.put("idImage",(String) res.getResultData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        moduleArgs.put("flag", "0");
                        try {
                            idJson.put("idImage","error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // idJson must already hold the scanned fields from uploadIDCardData, and it
                    // must have been created by startIDCardScan. It is serialized as a whole into
                    // idInfo.
                    moduleArgs.put("idInfo", idJson.toString());
                    Log.v("idInfo", idJson.toString());
                    // 关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }

                    if (callModuleCallback != null) {
                        callModuleCallback.Callback(moduleID, moduleArgs);
                    }

                } else if (msg.what == -1 && msg.obj != null) {
                    // Error branches only show a toast and hide the dialog. moduleArgs is left
                    // untouched and the callback is not invoked.
                    UIHelper.ToastMessage(webMain, "上传出错，请重新识别身份证");
                    loadingDialog.hide();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(webMain, "身份证图像不存在，上传失败");
                    loadingDialog.hide();
                } else if (msg.what == 0) {
                    // Progress messages carry a String such as "50%", which becomes the dialog
                    // text.
                    String message = (String) msg.obj;
                    loadingDialog.setText(message);
                }
            }
        };

        // Same protocol as idCardHandler, but it fills bankJson and writes bankInfo. bankJson must
        // have been created by startBankCardScan.
        bankCardHandler = new Handler(webMain.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {
                    Result res = (Result) msg.obj;
                    if (res != null && res.OK()) {
                        moduleArgs.put("flag", "1");
                        try {
                            UIHelper.ToastMessage(webMain, "银行卡上传成功");
                            bankJson.put("bankImage",(String) res.getResultData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        moduleArgs.put("flag", "0");
                        try {
                            bankJson.put("bankImage","error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    moduleArgs.put("bankInfo", bankJson.toString());
                    Log.v("bankInfo", bankJson.toString());
                    // 关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }

                    if (callModuleCallback != null) {
                        callModuleCallback.Callback(moduleID, moduleArgs);
                    }

                } else if (msg.what == -1 && msg.obj != null) {
                    UIHelper.ToastMessage(webMain, "银行卡上传出错，请重新识别银行卡");
                    loadingDialog.hide();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(webMain, "银行卡图像不存在，上传失败");
                    loadingDialog.hide();
                } else if (msg.what == 0) {
                    String message = (String) msg.obj;
                    loadingDialog.setText(message);
                }
            }
        };

        // Collects the per-file uploads of a liveness run. what 1 is the image file, what 2 a data
        // file, and what 3 the verification reply from uploadThirdParty. Errors (-1, -2) do not
        // advance the counter.
        livenesshandler = new Handler(webMain.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {

                    // Every upload reply counts, whether or not its Result is OK. Only what 1 and
                    // what 2 increment, so the verification call starts only after every file in
                    // livenessList has reported one of them.
                    livenessCount++;

                    Result res = (Result) msg.obj;
                    try {
                        // Stores the upload id of the image file. A later image reply would
                        // overwrite it, but uploadLivenessData sends at most one file with an
                        // empty extension.
                        livenessJson.put("livenessImageID",(String) res.getResultData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                    }

                    // The uploads run on separate threads, so image and data replies can arrive in
                    // any order, and whichever reply brings the count to the list size starts the
                    // verification. Example: one jpg and two data files give replies 1, 2, 2 in
                    // any order, and the third reply brings the count to 3 and calls
                    // uploadThirdParty once.
                    if(livenessList!= null && livenessCount == livenessList.size()){
                        // 上传成功之后调用第三方数据
                        uploadThirdParty(livenesshandler);
                    }
                } else if (msg.what == 2 && msg.obj != null) {

                    livenessCount++;

                    Result res = (Result) msg.obj;
                    try {
                        // Each data reply overwrites livenessDataID, so with several data files
                        // the value from the last reply to arrive is the one sent to verification.
                        livenessJson.put("livenessDataID",(String) res.getResultData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(livenessCount == livenessList.size()){
                        // 上传成功之后调用第三方数据
                        uploadThirdParty(livenesshandler);
                    }

                } else if (msg.what == 3 && msg.obj != null) {
                    // The reply's data is parsed as a JSON object. A missing "Success" key counts
                    // as success. On failure a toast shows "Msg" only when that key exists, and no
                    // callback is made. On success the parsed object is nested into livenessJson
                    // and passed back as livenessInfo.
                    Result res = (Result) msg.obj;

                    try {
                        if (res != null && res.OK()) {
                            moduleArgs.put("flag", "1");

                            String result = (String) res.getResultData();
                            JSONObject json = new JSONObject(result);
                            Boolean success = true;
                            String msgString = "";
                            if (json.has("Success")) {
                                success = json.getBoolean("Success");
                            }
                            if (!success) {
                                if (json.has("Msg")) {
                                    msgString = json.getString("Msg");
                                    UIHelper.ToastMessage(webMain, "人脸识别上传失败:" + msgString,5000);
                                }
                            } else {
                                UIHelper.ToastMessage(webMain, "人脸识别数据上传成功");
                                livenessJson.put("livenessCheckInfo", json);
                                moduleArgs.put("livenessInfo", livenessJson.toString());
                                if (callModuleCallback != null) {
                                    callModuleCallback.Callback(moduleID, moduleArgs);
                                }
                            }
                        } else {
                            // A non-OK Result updates flag and livenessInfo but does not call the
                            // callback on this branch.
                            UIHelper.ToastMessage(webMain, "人脸识别出错：" + res.getErrorMessage(),5000);
                            moduleArgs.put("flag", "0");
                            livenessJson.put("livenessCheckInfo","error");
                            moduleArgs.put("livenessInfo", livenessJson.toString());
                        }

                        Log.v("livenessInfo", livenessJson.toString());
                        // 关闭加载框
                        if(loadingDialog.isShowing()){
                            loadingDialog.hide();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == -1 && msg.obj != null) {
                    UIHelper.ToastMessage(webMain, "人脸识别上传出错，请重新识别");
                    loadingDialog.hide();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(webMain, "人脸识别图片不存在，上传失败，请重新识别");
                    loadingDialog.hide();
                } else if (msg.what == 0) {
                    String message = (String) msg.obj;
                    loadingDialog.setText(message);
                }
            }
        };
    }

    /**
     * Call this when the host activity is destroyed. MediaRecorder.stop throws a RuntimeException
     * when no valid data was recorded, so the exception is caught and release still runs. Nulling
     * the field lets a later recording start fresh.
     */
    public void onDestroy(){
        if(loadingDialog != null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
        // 停止录像，释放相机和麦克风
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * A single shared instance lives as long as the process, so its state (args, paths, JSON
     * objects) carries over between flows and between host activities until the next reset.
     */
    private static UploadPhotoManager current = null;

    /**
     * Created lazily on the first call. Every later call returns the same object.
     */
    public static UploadPhotoManager current() {
        if (current == null) {
            current = new UploadPhotoManager();
        }
        return current;
    }

    /**
     * Clears the previous image so a new pick or capture cannot upload a stale file. It runs at
     * the start of each tool, album and camera entry point.
     */
    private void initValue() {
        protraitFile = null;
        protraitPath = null;
        protraitBitmap = null;
        mOrigUri = null;
    }

    public void setModuleArgs(Hashtable<String, String> args) {
        moduleArgs = args;
    }

    public void setModuleId(ConstValue.EnumModuleID moduleId) {
        moduleID = moduleId;
    }

    public void setModuleCallback(CmdProcesser.CallModuleCallback callback) {
        callModuleCallback = callback;
    }

    /**
     * Lets the caller read or replace the URI that uploadToolsPhoto later resolves into a local
     * path.
     */
    public Uri getOrigUri() {
        return mOrigUri;
    }

    public void setOrigUri(Uri origUri) {
        this.mOrigUri = origUri;
    }

    /**
     * Entry point from the command layer. A null args table is replaced with an empty one, because
     * the handlers later put into it without checks. The photo module opens the album or camera
     * chooser. Any other ID goes to startTools, which acts only on the liveness, ID scanner and
     * bank card IDs and does nothing for the rest.
     */
    public void upload(ConstValue.EnumModuleID moduleId,
                       Hashtable<String, String> args, CmdProcesser.CallModuleCallback callback) {
        moduleID = moduleId;
        if (args == null) {
            moduleArgs = new Hashtable<String, String>();
        } else {
            moduleArgs = args;
        }
        callModuleCallback = callback;

        if (ConstValue.EnumModuleID.enumModuleID_Upload_Photo == moduleID) {
            // The order matters: index 0 is the album and index 1 is the camera, which is how
            // imageChooseItem maps clicks.
            CharSequence[] items = {
                    webMain.getResources().getString(R.string.img_from_album),
                    webMain.getResources().getString(R.string.img_from_camera) };
            imageChooseItem(items);
        } else {
            startTools();
        }
    }

    /**
     * On API 23 and later, only CAMERA is checked. If it is missing, camera and both storage
     * permissions are requested under REQUEST_PERMISSIONS_TOOLS and no tool starts on this call.
     * Below API 23, permissions come from the manifest, so the tool starts at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startTools() {
        initValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = webMain
                    .checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                webMain.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                webMain.requestPermissions(new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, ConstValue.REQUEST_PERMISSIONS_TOOLS);
            }else{
                if (ConstValue.EnumModuleID.enumModuleID_Tools_STLiveness == moduleID) {
                    startLiveness();
                } else if (ConstValue.EnumModuleID.enumModuleID_Tools_IDScanner == moduleID) {
                    startIDCardScan();
                } else if (ConstValue.EnumModuleID.enumModuleID_Tools_BankCardScanner == moduleID) {
                    startBankCardScan();
                }
            }
        }else{
            if (ConstValue.EnumModuleID.enumModuleID_Tools_STLiveness == moduleID) {
                startLiveness();
            } else if (ConstValue.EnumModuleID.enumModuleID_Tools_IDScanner == moduleID) {
                startIDCardScan();
            } else if (ConstValue.EnumModuleID.enumModuleID_Tools_BankCardScanner == moduleID) {
                startBankCardScan();
            }
        }
    }

    //**************上传视频*****************
    public void uploadMedia(ConstValue.EnumModuleID moduleId,
                             Hashtable<String, String> args, CmdProcesser.CallModuleCallback callback) {
        // Stores the request like upload does and then starts recording at once. Nothing in this
        // class invokes the callback for a video.
        moduleID = moduleId;
        if (args == null) {
            moduleArgs = new Hashtable<String, String>();
        } else {
            moduleArgs = args;
        }
        callModuleCallback = callback;
        mediaChoose();
    }
    /**
     * Turns the host window fullscreen with the screen kept on, then records from camera and
     * microphone. requestWindowFeature takes effect only if the activity has not yet set its
     * content view.
     */
    private void mediaChoose(){
        Window window = webMain.getWindow();

        // 先去掉Window的标题。
        webMain.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏。
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置屏幕常亮。
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // MediaRecorder needs its calls in this order: sources, then output format, then size,
        // frame rate and encoders, then output file, prepare and start. Moving a call earlier or
        // later throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Video is 480x320 at 3 frames per second, encoded as H.263 with AMR-NB audio inside an
        // MPEG-4 container.
        mediaRecorder.setVideoSize(480, 320);
        mediaRecorder.setVideoFrameRate(3);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //录像视频的路径
        videoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis()+".MP4");
        // The file sits in the storage root and is named by the current millisecond, so each
        // recording gets its own file.
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        // Failures are only logged. The recorder stays assigned, so onDestroy still tries to stop
        // and release it.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // ******************上传照片*****************//
    /**
     * 选择头像
     */
    public void imageChooseItem(CharSequence[] items) {
        // Shows the source chooser. Picking an item starts that source and keeps the request
        // state. Cancelling with back or an outside tap clears moduleID, moduleArgs and the
        // callback, so no upload for this request can report back.
        AlertDialog imageDialog = new AlertDialog.Builder(webMain)
                .setTitle("上传")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // 这里item是根据选择的方式，在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
                        if (item == 0) {
                            startImagePick();
                        } else if (item == 1) {
                            startActionCamera();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        moduleID = null;
                        moduleArgs = null;
                        callModuleCallback = null;
                    }
                }).create();

        imageDialog.show();
    }

    /**
     * 直接从相册获取
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startImagePick() {
        // Follows the same permission gate as startTools, keyed on CAMERA even for the album, with
        // its own request code so the permission result can be told apart from the other entry
        // points.
        initValue();
        StatWrapper.onEvent(webMain, "Tools", "onStartImagePick--调用相册");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = webMain
                    .checkSelfPermission(Manifest.permission.CAMERA);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED){
                webMain.shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA);
                webMain.requestPermissions(new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, ConstValue.REQUEST_PERMISSIONS_BYCROP_TOOLS);
            }else{
                startContent();
            }

        }else{
            startContent();
        }

    }

    /**
     * Opens a chooser for any openable image. The result comes back to the host under request code
     * 5, which the host must match in its result handling.
     */
    private void startContent(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        webMain.startActivityForResult(Intent.createChooser(intent, "选择图片"),
                5);
    }

    // 调用相机拍照
    @TargetApi(Build.VERSION_CODES.M)
    public void startActionCamera() {
        // Follows the same permission gate as startImagePick, with the camera-specific request
        // code.
        initValue();
        StatWrapper.onEvent(webMain, "Tools", "onStartCamera--调用相机");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = webMain
                    .checkSelfPermission(Manifest.permission.CAMERA);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED){
                webMain.shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA);
                webMain.requestPermissions(new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, ConstValue.REQUEST_PERMISSIONS_BYCAMERA_TOOLS);
            }else{
                startCapture();
            }

        }else{
            startCapture();
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image to the file prepared by getCameraTempFile
     * instead of returning a thumbnail. getCameraTempFile also sets mOrigUri, so the later crop or
     * upload step can find the capture.
     */
    private void startCapture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        webMain.startActivityForResult(intent,
                ConstValue.REQUEST_CODE_GETIMAGE_BYCAMERA_TOOLS);
    }

    /**
     * Returns null after a toast when external storage is not mounted. Otherwise it creates the
     * save folder if needed and names the file with a timestamp of second precision, so two
     * captures in the same second share a name and the later one overwrites the first.
     */
    private Uri getCameraTempFile() {
        Uri cameraUri = null;
        // 保存拍摄的照片到临时文件
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            UIHelper.ToastMessage(webMain, "无法保存上传，请检查SD卡是否挂载");
            return cameraUri;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String cropFileName = "baw_camera_" + timeStamp + ".jpg";

        // 拍摄照片的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);
        cameraUri = Uri.fromFile(protraitFile);
        // A second URI for the same file is kept in mOrigUri for the upload step. Both values
        // compare equal.
        this.mOrigUri = Uri.fromFile(protraitFile);
        return cameraUri;
    }

    // 开始裁切
    public void startActionCrop(Uri data) {
        // Uses the platform crop action with a square aspect and a CROP x CROP output, upscaling
        // small images. The output URI comes from getUploadTempFile, so for a file URI the cropped
        // result overwrites the source file. The result returns under request code 3.
        if (data != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
            intent.putExtra("crop", "true");
            // 裁剪宽高比
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪输出大小
            intent.putExtra("outputX", CROP);
            intent.putExtra("outputY", CROP);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            webMain.startActivityForResult(intent,
                    3);
        }else{
            UIHelper.ToastMessage(webMain, "没有选中图片，请重新拍照或选择！");
        }
    }

    // 根据file Uri确定原始照片路径
    private Uri getUploadTempFile(Uri uri) {
        String thePath = uri.toString();
        if(uri.toString().startsWith("file://")){
            protraitPath = thePath.substring("file://".length());
        }

        protraitFile = new File(protraitPath);
        mOrigUri = Uri.fromFile(protraitFile);
        return mOrigUri;
    }

    // 根据Uri确定原始照片的本地路径
    private Uri getLocalTempFile(Uri uri) {
        String scheme;
        String thePath = null;
        Uri localUri = null;
        if (uri != null) {
            scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                localUri = getUploadTempFile(uri);
            } else {
                if ("content".equals(scheme)) {
                    Cursor cursor = webMain.getContentResolver().query(uri,
                            new String[] { MediaStore.Images.ImageColumns.DATA },
                            null, null, null);
                    if (null != cursor) {
                        // An empty cursor leaves thePath null, which sends the lookup on to the
                        // fallbacks. The cursor is closed on both outcomes.
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (index > -1) {
                                thePath = cursor.getString(index);
                            }
                        }
                        cursor.close();
                    }
                }
                if (StringUtils.isEmpty((thePath))) {
                    String storageState = Environment
                            .getExternalStorageState();
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        File savedir = new File(FILE_SAVEPATH);
                        if (!savedir.exists()) {
                            savedir.mkdirs();
                        }
                    } else {
                        UIHelper.ToastMessage(webMain, "无法保存上传，请检查SD卡是否挂载");
                        return localUri;
                    }
                    thePath = ImageUtils.getAbsolutePathFromNoStandardUri(
                            webMain, uri);
                }
                if (StringUtils.isEmpty((thePath))) {
                    thePath = ImageUtils.getAbsoluteImagePath(webMain, uri);
                }
                try {
                    protraitPath = thePath;
                    // Decoding through the content resolver handles providers that expose a stream
                    // but no filesystem path. The saved copy gives the upload step a real path to
                    // compress from.
                    if (uri != null && StringUtils.isEmpty((thePath))
                            && webMain.getContentResolver()
                            .openInputStream(uri) != null) {
                        protraitBitmap = ImageUtils.getBitmap(webMain, uri);
                        if (protraitBitmap == null) {
                            // A failed decode stops here with localUri still null, and the fields
                            // set earlier are left as they are.
                            return localUri;
                        }
                        protraitPath = PicUtil
                                .saveBitmapToSDCard(webMain,
                                        System.currentTimeMillis() + ".jpg",
                                        protraitBitmap);
                    }
                } catch (FileNotFoundException e) {
                    // If the stream can't be opened, the exception is logged and the code
                    // continues with the path found so far, which may be empty.
                    e.printStackTrace();
                }
                protraitFile = new File(protraitPath);
                this.mOrigUri = Uri.fromFile(protraitFile);
                localUri = this.mOrigUri;
            }
        }
        return localUri;
    }

    // 上传图片和照片
    public void uploadToolsPhoto() {

        // 先确定原始图片的本地路径
        getLocalTempFile(mOrigUri);

        // Created with the no-argument constructor, so it binds to the calling thread's Looper.
        // uploadToolsPhoto must therefore run on a thread that has one, normally the main thread,
        // which is also where the dialog can be updated.
        final Handler toolshandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is hidden before the Result is examined. Success returns flag "1"
                // with the server's URL string, and failure returns flag "0" with "error", through
                // the callback in both cases.
                if (msg.what == 1 && msg.obj != null) {
                    loadingDialog.hide();
                    Result res = (Result) msg.obj;
                    if (res != null && res.OK()) {
                        UIHelper.ToastMessage(webMain, "图片、照片上传成功");
                        moduleArgs.put("flag", "1");
                        moduleArgs.put("url", (String) res.getResultData());
                    } else {
                        UIHelper.ToastMessage(webMain, "图片、照片上传失败，请重新选择");
                        moduleArgs.put("flag", "0");
                        moduleArgs.put("url", "error");
                    }
                    if (callModuleCallback != null) {
                        callModuleCallback.Callback(moduleID, moduleArgs);
                    }
                } else if (msg.what == -1 && msg.obj != null) {
                    UIHelper.ToastMessage(webMain, "图片、照片上传失败，请重新选择");
                    loadingDialog.hide();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(webMain, "图片、照片不存在，上传失败，请重新上传");
                    loadingDialog.hide();
                } else if (msg.what == 0) {
                    String message = (String) msg.obj;
                    loadingDialog.setText(message);
                }
            }
        };

        // 加载进度条
        if (loadingDialog != null) {
            loadingDialog.show();
            loadingDialog.setText("0%");
        }

        // The worker posts rising progress text: 10%, then 50%, 40% or 60% depending on how the
        // image was found, then 90% and 100% around the network call. It ends with exactly one
        // final result message.
        new Thread() {
            public void run() {
                Message message = new Message();
                message.what = 0;
                message.obj = "10%";
                toolshandler.sendMessage(message);

                try {
                    // The bitmap loaded here only decides whether an upload happens. It must be
                    // non-null, and the file that is sent is compressed again from protraitPath.
                    if (!StringUtils.isEmpty((protraitPath))
                            && protraitFile.exists()) {
                        protraitBitmap = ImageUtils.loadImgThumbnail(
                                protraitPath, 720, 720);
                        // message2 leaves what at Message's default of 0, so the handler still
                        // treats it as progress text.
                        Message message2 = new Message();
                        message2.obj = "50%";
                        toolshandler.sendMessage(message2);
                    } else {
                        // 从Uri读取照片
                        if (mOrigUri != null && webMain.getContentResolver() != null
                                && webMain.getContentResolver().openInputStream(mOrigUri) != null) {
                            protraitBitmap = ImageUtils.getBitmap(webMain,
                                    mOrigUri);
                            Message message2 = new Message();
                            message2.what = 0;
                            message2.obj = "40%";
                            toolshandler.sendMessage(message2);
                        }else{
                            Message message2 = new Message();
                            message2.what = 0;
                            message2.obj = "60%";
                            toolshandler.sendMessage(message2);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // After sending -2 the thread continues. If protraitBitmap is still null it
                    // then sends a second -2 as its final message.
                    toolshandler.sendEmptyMessage(-2);
                }

                Message msg = new Message();
                // The upload needs a decoded image and an uploadid key. Without either, the final
                // message is -2 and the callback is not called.
                if (protraitBitmap != null && moduleArgs != null
                        && moduleArgs.containsKey("uploadid")) {
                    try {
                        // Absent or empty arguments give width 0, height 0, quality 50 and
                        // uploadid 0. Example: {"uploadid":" 7","q":"80"} gives quality 80, width
                        // 0, height 0 and uploadid 7 after trimming.
                        int uploadid = 0;
                        int widthIn = 0;
                        int heightIn = 0;
                        int qualityIn = 50;
                        if (moduleArgs.containsKey("width")) {
                            String widthString = moduleArgs.get("width");
                            if (!StringUtils.isNullOrEmpty(widthString)) {
                                widthIn = Integer.parseInt(widthString.trim());
                            }
                        }

                        if (moduleArgs.containsKey("height")) {
                            String heightString = moduleArgs.get("height");
                            if (!StringUtils.isNullOrEmpty(heightString)) {
                                heightIn = Integer.parseInt(heightString.trim());
                            }
                        }


                        if (moduleArgs.containsKey("height")) {
                            String heightString = moduleArgs.get("height");
                            if (!StringUtils.isNullOrEmpty(heightString)) {
                                heightIn = Integer.parseInt(heightString.trim());
                            }
                        }

                        if (moduleArgs.containsKey("q")) {
                            String qualityString = moduleArgs.get("q");
                            if (!StringUtils.isNullOrEmpty(qualityString)) {
                                qualityIn = Integer.parseInt(qualityString.trim());
                            }
                        }

                        protraitFile = ImageUtils.compressImageFile(webMain,
                                protraitPath, qualityIn, widthIn, heightIn);

                        String idString = moduleArgs.get("uploadid");
                        if (!StringUtils.isNullOrEmpty(idString)) {
                            uploadid = Integer.parseInt(idString.trim());
                        }
                        Message message2 = new Message();
                        message2.what = 0;
                        message2.obj = "90%";
                        toolshandler.sendMessage(message2);
                        // This blocking network call runs on the worker thread. Its Result is
                        // passed unchanged to the handler as what 1.
                        Result res = webMain.baseAppContext().uploadFile(
                                protraitFile, uploadid, "");

                        Message message3 = new Message();
                        message3.what = 0;
                        message3.obj = "100%";
                        toolshandler.sendMessage(message3);

                        msg.what = 1;
                        msg.obj = res;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        msg.what = -2; // 文件不存在
                    }
                } else {
                    msg = new Message();
                    msg.what = -2;
                }
                // The final message is sent on every path that reaches here, carrying either a
                // Result, an AppException or a bare -2.
                toolshandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Assigned in setMain. uploadThread and uploadThirdParty receive them as their reply target.
     */
    Handler idCardHandler;
    Handler bankCardHandler;
    Handler livenesshandler;
    //*******************人脸识别*******************//
    List<String> livenessList;
    String storageFolder;
    /**
     * Counts the what 1 and what 2 replies of the current run. startLiveness resets it to 0.
     */
    int livenessCount = 0;
    /**
     * Each JSON object is created by its flow's start method and then filled by the upload method
     * and handler of that flow. The handlers use them without null checks, so the start method
     * must run first in each process.
     */
    JSONObject idJson;
    JSONObject bankJson;
    JSONObject livenessJson;
    //启动人脸识别
    public void startLiveness(){
        livenessJson = new JSONObject();
        livenessCount = 0;
        livenessList = null;
        StatWrapper.onEvent(webMain, "Tools", "onLiveness--启动人脸识别");
        Intent intent = new Intent();
        intent.setClass(webMain, LivenessActivity.class);
        //设置动作模式
        intent.putExtra("com.sensetime.liveness.motionSequence","BLINK YAW");
        //设置是否支持声音
        intent.putExtra("soundNotice", true);
        //设置输出类型
        intent.putExtra("output_type_config", 0);
        //获取文件存储路径
        storageFolder = LivenessUtils.storageFolder;
        File livenessFolder = new File(storageFolder);
        if (!livenessFolder.exists()) {
            livenessFolder.mkdirs();
        }
        //删除原来的文件
        deleteFiles(storageFolder);
        // Tells the liveness activity where to write its image and data files.
        intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH, storageFolder);
        webMain.startActivityForResult(intent, ConstValue.REQUEST_CODE_GET_LIVENESS);
    }
    //删除文件夹内文件
    private void deleteFiles(String folderPath)
    {
        // Deletes only regular files directly inside the folder. Subfolders and their contents are
        // kept. A missing path or a non-directory returns without doing anything.
        File dir = new File(folderPath);
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.listFiles() == null)
            return;
        for (File file : dir.listFiles())
        {
            if (file.isFile())
                file.delete();
        }

    }
    //上传人脸识别数据
    public void uploadLivenessData(){
        // Uses storageFolder from startLiveness. It proceeds only when the folder lists at least
        // one image, and otherwise hides the dialog. Any exception, including one from a missing
        // folder, is swallowed, leaving the dialog as it was.
        StatWrapper.onEvent(webMain, "Tools", "onUploadLivenessData--上传人脸识别数据");
        try
        {
            livenessList = LivenessUtils.getListName(storageFolder);
            if(livenessList != null && LivenessUtils.getImageListName(storageFolder).size()>0)
            {
                //加载进度条
                if(loadingDialog != null){
                    UIHelper.ToastMessage(webMain, "人脸识别中···");
                    loadingDialog.show();
                    loadingDialog.setText("0%");
                }
                //上传livess，第一张jpg作为图片上传，其余作为数据上传
                boolean isFirst = true;
                for(int i = 0; i< livenessList.size();i++){
                    if(isFirst && livenessList.get(i).endsWith(".jpg")){
                        // Paths are joined by plain concatenation, so they are correct only when
                        // storageFolder ends with a separator. Each file gets its own worker
                        // thread.
                        uploadThread(storageFolder+livenessList.get(i),livenesshandler,"");
                        isFirst = false;
                    }else{
                        uploadThread(storageFolder+livenessList.get(i),livenesshandler,"txt");
                    }
                }
            }else{
                if(loadingDialog != null){
                    loadingDialog.hide();
                }
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Runs the final verification on a worker thread. It needs uploadid, idID, idName and idImage
     * in moduleArgs, and otherwise replies -2. It posts what 3 with the server Result to the given
     * handler.
     */
    private void uploadThirdParty(final Handler handler){
        StatWrapper.onEvent(webMain, "Tools", "onUploadThirdParty--三证识别接口");
        new Thread() {
            public void run() {
                Message msg = null;
                if (moduleArgs != null && moduleArgs.containsKey("uploadid") && moduleArgs.containsKey("idID") && moduleArgs.containsKey("idName") && moduleArgs.containsKey("idImage")) {
                    msg = new Message();
                    String idString = moduleArgs.get("uploadid");
                    String data = "";
                    try {
                        // The body names the method alias and passes six parameters: the internal
                        // user ID, uploadid unquoted (so it must already be a JSON number), the ID
                        // number, the name, the ID image ID and livenessDataID. Example: uploadid
                        // "7" appears as 7. If livenessDataID is missing, data stays "" and that
                        // empty body is still sent.
                        data = String.format("{\"MethodAlias\":\"Verify3Certs\",\"Parameter\":[%d,%s,\"%s\",\"%s\",\"%s\",\"%s\"]}",webMain.baseAppContext().getContextInfo().getInternalUserID(),idString,moduleArgs.get("idID"),moduleArgs.get("idName"),moduleArgs.get("idImage"),livenessJson.getString("livenessDataID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Result res = webMain.baseAppContext().getThirdPartyData(data);

                    msg.what = 3;
                    msg.obj = res;
                } else {
                    msg = new Message();
                    msg.what = -2;
                }
                handler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * Sets the dialog text on the calling thread, so callers must be on the main thread. The
     * worker thread then reports 50%, 80%, 90% and 99% and ends with one final message. An empty
     * ext marks an image, which is compressed and replied as what 1. Any other ext uploads the
     * file as is and replies as what 2. The ID and bank handlers act only on what 1, so their
     * callers pass "".
     */
    private void uploadThread(final String filePath,final Handler handler,final String ext){
        loadingDialog.setText("10%");
        new Thread() {
            public void run() {
                Message msg = new Message();
                // Without an uploadid nothing is uploaded and the reply is -2, which in the
                // liveness flow leaves the counter short of the list size.
                if (moduleArgs != null && moduleArgs.containsKey("uploadid")) {
                    try {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = "50%";
                        handler.sendMessage(message);
                        int widthIn = 0;
                        int heightIn = 0;
                        int qualityIn = 50;
                        int uploadid = 0;
                        if (moduleArgs.containsKey("width")) {
                            String widthString = moduleArgs.get("width");
                            if (!StringUtils.isNullOrEmpty(widthString)) {
                                widthIn = Integer.parseInt(widthString.trim());
                            }
                        }

                        if (moduleArgs.containsKey("height")) {
                            String heightString = moduleArgs.get("height");
                            if (!StringUtils.isNullOrEmpty(heightString)) {
                                heightIn = Integer.parseInt(heightString.trim());
                            }
                        }

                        if (moduleArgs.containsKey("q")) {
                            String qualityString = moduleArgs.get("q");
                            if (!StringUtils.isNullOrEmpty(qualityString)) {
                                qualityIn = Integer.parseInt(qualityString.trim());
                            }
                        }
                        Message message2 = new Message();
                        message2.what = 0;
                        message2.obj = "80%";
                        handler.sendMessage(message2);
                        // 只有图片需要压缩，数据文件直接上传
                        File file = new File(filePath);
                        if(StringUtils.isNullOrEmpty(ext)){
                            file = ImageUtils.compressImageFile(webMain,
                                    filePath, qualityIn, widthIn, heightIn);
                        }

                        String idString = moduleArgs.get("uploadid");
                        if (!StringUtils.isNullOrEmpty(idString)) {
                            // Unlike uploadToolsPhoto, the id string is parsed without trimming.
                            uploadid = Integer.parseInt(idString);
                        }

                        Message message3 = new Message();
                        message3.what = 0;
                        message3.obj = "90%";
                        handler.sendMessage(message3);

                        Result res = webMain.baseAppContext().uploadFile(
                                file, uploadid, ext);

                        Message message4 = new Message();
                        message4.what = 0;
                        message4.obj = "99%";
                        handler.sendMessage(message4);

                        if(StringUtils.isNullOrEmpty(ext)){
                            msg.what = 1;
                        }else{
                            msg.what = 2;
                        }

                        msg.obj = res;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        msg.what = -2; // 文件不存在
                    }
                }else{
                    msg.what = -2;
                }
                handler.sendMessage(msg);
            }

        }.start();
    }
    //*******************人脸识别*******************//


    //*****************身份证识别********************//
    public void startIDCardScan(){
        // Creates a new idJson for this scan, then opens the ID card scanner for the front side
        // with face detection, full and rectified images, scan tips, a back button drawable and no
        // scan rectangle offset. The result comes back under REQUEST_CODE_GET_IDSCANNER.
        idJson = new JSONObject();
        StatWrapper.onEvent(webMain, "Tools", "onIDCardScan--启动身份证识别");
        Intent scanIntent = new Intent(webMain, IDCardActivity.class);
        scanIntent.putExtra("com.sensetime.card.orientation", 1);
        scanIntent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
        scanIntent.putExtra("com.sensetime.idcard.face", true);

        scanIntent.putExtra("com.sensetime.card.image", true);
        // Requesting the rectified image makes the result carry the byte array that the upload
        // methods decode and save.
        scanIntent.putExtra("com.sensetime.card.rectifiedImage", true);
        scanIntent.putExtra("com.sensetime.card.scanTips", "请将身份证与扫描边缘对齐，并保持设备稳定");
        scanIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
        scanIntent.putExtra("com.sensetime.card.scanRectOffset", 0);

        webMain.startActivityForResult(scanIntent, ConstValue.REQUEST_CODE_GET_IDSCANNER);
    }

    /**
     * Handles the scanner result by its result code. For a finished front-side scan it saves the
     * rectified image, starts its upload to idCardHandler and then fills idJson from the scan. The
     * handler runs on the main looper, so if this method is also called on the main thread, the
     * upload reply is processed only after these fields are in place. A back-side scan does
     * nothing.
     */
    public void uploadIDCardData(Intent data, int resultCode){
        StatWrapper.onEvent(webMain, "Tools", "onEditIDCardData--编辑身份证识别数据");

        switch (resultCode) {
            // User canceled the scanning
            case 0:
                UIHelper.ToastMessage(webMain, "扫描被取消");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            // Scanning finished
            case 1:
                // The dialog is shown only for a finished scan. The other cases just hide it if it
                // is already visible.
                if (loadingDialog != null) {
                    loadingDialog.show();
                    loadingDialog.setText("0%");
                }
                // The IDCard object
                IDCard idcard = data
                        .getParcelableExtra("com.sensetime.card.scanResult");

                // The rectified card image
                byte[] rectifiedImage = data
                        .getByteArrayExtra("com.sensetime.card.rectifiedImage");
                Bitmap picRes = null;
                // picRes stays null when the result has no rectified image.
                if (null != rectifiedImage) {
                    picRes = BitmapFactory.decodeByteArray(rectifiedImage, 0, rectifiedImage.length);
                }
                if (idcard == null) {
                    UIHelper.ToastMessage(webMain,
                            "身份证识别结果出现异常，请确定身份证都能清晰看到");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }

                } else if (idcard.getSide() == IDCard.Side.FRONT) { // Card
                    // front
                    try {
                        // Any exception from saving the image or starting its upload is ignored,
                        // and the scanned fields are still written to idJson.
                        String idcardPath = PicUtil.saveBitmapToSDCard(webMain,
                                System.currentTimeMillis() + ".jpg", picRes);
                        uploadThread(idcardPath, idCardHandler, "");
                    } catch (Exception e) {
                    }

                    try {
                        idJson.put("UserInfoChanged", "0");
                        idJson.put("idName", idcard.getStrName());
                        idJson.put("idID", idcard.getStrID());
                        idJson.put("idNation", idcard.getStrNation());
                        idJson.put("idFrontalInfo", idcard.getFrontalInfo());
                        // The side value is put as the object the scanner returns.
                        idJson.put("idSide", idcard.getSide());
                        idJson.put("idStrAddress", idcard.getStrAddress());
                        idJson.put("idStrAuthority", idcard.getStrAuthority());
                        idJson.put("idStrValidity", idcard.getStrValidity());
                        idJson.put("idStrSex", idcard.getStrSex());
                        idJson.put("idStrDate", idcard.getStrDate());

                        // Here only the presence of "isEdit" counts, whatever its boolean value.
                        // The edited strings are copied even when some are absent, which puts a
                        // null value into idJson.
                        if (data.hasExtra("isEdit")) {
                            idJson.put("isEdit", true);
                            idJson.put("edit_idName",
                                    data.getStringExtra("edit_idName"));
                            idJson.put("edit_idID",
                                    data.getStringExtra("edit_idID"));
                            idJson.put("edit_idNation",
                                    data.getStringExtra("edit_idNation"));
                            idJson.put("edit_idStrAddress",
                                    data.getStringExtra("edit_idStrAddress"));
                            idJson.put("edit_idStrSex",
                                    data.getStringExtra("edit_idStrSex"));
                        } else {
                            idJson.put("isEdit", false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (idcard.getSide() == IDCard.Side.BACK) { // Card back

                } else {
                    UIHelper.ToastMessage(webMain,
                            "身份证识别结果出现异常，请确定身份证都能清晰看到");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                }
                break;

            // Can't open camera
            case 2:
                UIHelper.ToastMessage(webMain, "摄像头不可用，或用户拒绝授权使用");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            // Failed to initialize
            case 3:
                UIHelper.ToastMessage(webMain,
                        "身份证识别程序Recognizer无法初始化，请退出后再尝试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            default:
                UIHelper.ToastMessage(webMain, "身份证识别出现未知结果，请稍后重试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;
        }
    }

    /**
     * Uses the same result-code handling as uploadIDCardData, but a front-side scan is not
     * uploaded. It is forwarded to IDCardMain for editing, and no dialog is shown for a finished
     * scan.
     */
    public void editIDCardData(Intent data, int resultCode){
        StatWrapper.onEvent(webMain, "Tools", "onEditIDCardData--编辑身份证识别数据");

        switch (resultCode) {
            // User canceled the scanning
            case 0:
                UIHelper.ToastMessage(webMain, "扫描被取消");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            // Scanning finished
            case 1:
                // The IDCard object
                IDCard idcard = data
                        .getParcelableExtra("com.sensetime.card.scanResult");

                if (idcard == null) {
                    UIHelper.ToastMessage(webMain, "身份证识别出现未知异常，请稍后重试");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }

                } else if (idcard.getSide() == IDCard.Side.FRONT) { // Card
                    // front
                    Intent intent = new Intent(webMain, IDCardMain.class);
                    // Copies every extra of the scan result, including the card object and the
                    // rectified image bytes, so the next screen receives the full result.
                    intent.putExtras(data);
                    webMain.startActivity(intent);

                } else if (idcard.getSide() == IDCard.Side.BACK) { // Card back

                } else {
                    UIHelper.ToastMessage(webMain,
                            "身份证识别结果出现异常，请确定身份证都能清晰看到");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                }
                break;

            // Can't open camera
            case 2:
                UIHelper.ToastMessage(webMain, "摄像头不可用，或用户拒绝授权使用");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            // Failed to initialize
            case 3:
                UIHelper.ToastMessage(webMain,
                        "身份证识别程序Recognizer无法初始化，请退出后再尝试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            default:
                UIHelper.ToastMessage(webMain, "身份证识别出现未知结果，请稍后重试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;
        }
    }

    /**
     * Uploads a scan result that may carry edits, with no result code to check. It follows the
     * same save, upload and fill path as the result-code variant, and also writes edit_idStrDate
     * from the scanned date. idJson must already exist from startIDCardScan.
     */
    public void uploadIDCardData(Intent data){
        StatWrapper.onEvent(webMain, "Tools", "onUploadIDCardData--上传身份证识别数据");
        if(loadingDialog != null){
            loadingDialog.show();
            loadingDialog.setText("0%");
        }
        // The IDCard object
        IDCard idcard = data
                .getParcelableExtra("com.sensetime.card.scanResult");

        // The rectified card image
        byte[] rectifiedImage = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
        Bitmap picRes = null;
        if (null != rectifiedImage) {
            picRes = BitmapFactory.decodeByteArray(rectifiedImage, 0, rectifiedImage.length);
        }
        if (idcard == null) {
            UIHelper.ToastMessage(webMain, "身份证识别结果出现异常，请重新识别");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.hide();
            }

        } else if (idcard.getSide() == IDCard.Side.FRONT) { // Card
            // front
            try {
                String idcardPath = PicUtil.saveBitmapToSDCard(webMain,
                        System.currentTimeMillis() + ".jpg", picRes);
                uploadThread(idcardPath, idCardHandler, "");
            } catch (Exception e) {
            }

            try {
                idJson.put("UserInfoChanged", "0");
                idJson.put("idName", idcard.getStrName());
                idJson.put("idID", idcard.getStrID());
                idJson.put("idNation", idcard.getStrNation());
                idJson.put("idFrontalInfo", idcard.getFrontalInfo());
                idJson.put("idSide", idcard.getSide());
                idJson.put("idStrAddress", idcard.getStrAddress());
                idJson.put("idStrAuthority", idcard.getStrAuthority());
                idJson.put("idStrValidity", idcard.getStrValidity());
                idJson.put("idStrSex", idcard.getStrSex());
                idJson.put("idStrDate", idcard.getStrDate());

                // Here isEdit must be present and true. The date is not editable, so edit_idStrDate is the scanned one.
                if (data.hasExtra("isEdit") && data.getBooleanExtra("isEdit",false)) {
                    idJson.put("isEdit", true);
                    idJson.put("edit_idName",
                            data.getStringExtra("edit_idName"));
                    idJson.put("edit_idID",
                            data.getStringExtra("edit_idID"));
                    idJson.put("edit_idNation",
                            data.getStringExtra("edit_idNation"));
                    idJson.put("edit_idStrAddress",
                            data.getStringExtra("edit_idStrAddress"));
                    idJson.put("edit_idStrDate",
                            idcard.getStrDate());
                    idJson.put("edit_idStrSex",
                            data.getStringExtra("edit_idStrSex"));
                } else {
                    idJson.put("isEdit", false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (idcard.getSide() == IDCard.Side.BACK) { // Card back

        } else {
            UIHelper.ToastMessage(webMain, "身份证识别结果出现异常，请确定身份证都能清晰看到");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
        }
    }
    //*****************身份证识别********************//

    //*****************银行卡识别********************//
    public void startBankCardScan(){
        // Creates a new bankJson, then opens the bank card scanner asking only for the rectified
        // image, with scan tips and the back drawable. The result returns under
        // REQUEST_CODE_GET_BANKCARDSCANNER.
        bankJson = new JSONObject();
        StatWrapper.onEvent(webMain, "Tools", "onBankCardScan--启动银行卡识别");
        Intent scanIntent = new Intent(webMain, BankCardActivity.class);
        scanIntent.putExtra("com.sensetime.card.backDrawable",
                R.drawable.scan_back);
        scanIntent.putExtra("com.sensetime.card.rectifiedImage", true);
        scanIntent.putExtra("com.sensetime.card.orientation", 1);
        scanIntent.putExtra("com.sensetime.card.scanTips",
                "请将银行卡与扫描边缘对齐，并保持设备稳定");
        scanIntent.putExtra("com.sensetime.card.scanRectOffset", 0);
        webMain.startActivityForResult(scanIntent, ConstValue.REQUEST_CODE_GET_BANKCARDSCANNER);
    }

    public void uploadBankCardData(Intent data, int resultCode){
        StatWrapper.onEvent(webMain, "Tools", "onUploadBankCardData--上传银行卡识别数据");
        // The dialog is shown before the result code is checked, so every branch other than a
        // successful upload has to hide it again.
        if(loadingDialog != null){
            loadingDialog.show();
            loadingDialog.setText("0%");
        }
        switch (resultCode) {
            // User canceled the scanning
            case 0:
                UIHelper.ToastMessage(webMain, "扫描被取消");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            // Scanning finished
            case 1:
                BankCard bankCard = data.getParcelableExtra("com.sensetime.card.scanResult");
                byte[] rectifiedImage = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
                if (bankCard != null) {
                    // 卡号每4位一组，以空格分隔
                    StringBuffer cardNumber = new StringBuffer();
                    int length;
                    // The number of groups is the digit count divided by 4, rounded up. A space
                    // follows every group, including the last. Example: 16 digits give 4 groups of
                    // 4 with a trailing space, and 19 digits give 4 groups of 4 plus one of 3. An
                    // empty number gives an empty string.
                    if (bankCard.getNumber().length() % 4 == 0) {
                        length = bankCard.getNumber().length() / 4;
                    } else {
                        length = bankCard.getNumber().length() / 4 + 1;
                    }
                    for (int i = 0; i < length; i++) {
                        if (i == (length - 1)) {
                            // Only the last group takes the remainder, which keeps substring
                            // within bounds when the count isn't a multiple of 4.
                            cardNumber.append(bankCard.getNumber().substring(i * 4, bankCard.getNumber().length()));
                        } else {
                            cardNumber.append(bankCard.getNumber().substring(i * 4, i * 4 + 4));
                        }
                        cardNumber.append(" ");
                    }
                    String resultStr = cardNumber.toString();
                    try {
                        bankJson.put("bankNo", resultStr);
                        bankJson.put("bankName", bankCard.getBankName());
                        bankJson.put("bankID",
                                bankCard.getBankIdentificationNumber());
                        bankJson.put("bankCardName", bankCard.getCardName());
                        bankJson.put("bankCardType", bankCard.getCardType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    UIHelper.ToastMessage(webMain, "银行卡识别结果出现异常，请确保银行能被拍摄");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                }
                // The image is uploaded whenever it is present, even when bankCard is null, in
                // which case bankJson carries only bankImage and flag.
                if(rectifiedImage != null){
                    try{
                        Bitmap bitmap = BitmapFactory.decodeByteArray(rectifiedImage, 0, rectifiedImage.length);
                        // Bitmap.copy needs a non-null config. Decoded images can report none, so
                        // ARGB_8888 is used in that case. The copy is mutable.
                        Bitmap.Config config = bitmap.getConfig();
                        if(config == null){
                            config = Bitmap.Config.ARGB_8888;
                        }
                        bitmap = bitmap.copy(config, true);
                        String bankcardPath = PicUtil.saveBitmapToSDCard(webMain,
                                System.currentTimeMillis() + ".jpg", bitmap);
                        // Any exception while decoding, saving or starting the upload is ignored
                        // inside this block.
                        uploadThread(bankcardPath,bankCardHandler,"");
                    }catch(Exception e){}
                }
                break;

            // Can't open camera
            case 2:
                UIHelper.ToastMessage(webMain, "摄像头不可用，或用户拒绝授权使用");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            // Failed to initialize
            case 3:
                // The package name is appended to the toast, which helps match the failure to the
                // running app.
                String pkName = webMain.getPackageName();
                UIHelper.ToastMessage(webMain,
                        "银行卡识别程序Recognizer无法初始化" + pkName);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;

            default:
                UIHelper.ToastMessage(webMain, "银行卡识别程序出现未知结果，请稍后重试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
                break;
        }
    }
    //*****************银行卡识别********************//

}
