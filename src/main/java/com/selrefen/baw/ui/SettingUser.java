/*
 * Shows the signed-in user's profile in fixed rows, lets the user dial the sales contact, and
 * replaces the avatar through a pick-or-shoot, crop and upload chain. The avatar chain runs
 * through activity results: gallery pick (request 2) or camera capture (request 1) leads to
 * startActionCrop, whose crop result (request 0) triggers uploadNewPhoto. On Android M and later
 * each entry point first checks a runtime permission, and onRequestPermissionsResult resumes the
 * deferred action. The fields protraitPath, protraitFile, cropUri and protraitBitmap carry the
 * chosen image between these steps, so whichever step ran last decides what gets uploaded. Network
 * calls run on plain threads and report back through Handlers created on the UI thread.
 */
package com.selrefen.baw.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrefen.baw.AppException;
import com.selrefen.baw.R;
import com.selrefen.baw.api.ApiClient;
import com.selrefen.baw.bean.KeyValueInfo;
import com.selrefen.baw.bean.Result;
import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.UIHelper;
import com.selrefen.baw.utils.FileUtils;
import com.selrefen.baw.utils.ImageUtils;
import com.selrefen.baw.utils.PicUtil;
import com.selrefen.baw.utils.StatWrapper;
import com.selrefen.baw.utils.StringUtils;
import com.selrefen.baw.widget.LoadingDialog;
import com.selrefen.baw.widget.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Profile screen built on SettingBase, which supplies the title bar whose right button triggers
 * DoSubmitClick and the app and user contexts used throughout.
 */
public class SettingUser extends SettingBase {

    /**
     * Flat row model for MyAdapter: each section header followed by its data rows; filled only by
     * initData.
     */
    private List<KeyValueInfo> list = null;
    private List<KeyValueInfo> groupkey; // 组分类中对应关键字信息
    private List<KeyValueInfo> aList; // 第一组信息：账号信息
    private List<KeyValueInfo> bList; // 第二组信息：联系方式
    private List<KeyValueInfo> cList; // 第三组信息：客户服务
    /**
     * Per-position cache of row views for MyAdapter; it must have exactly list.size() slots, which
     * initData guarantees by sizing it after the list is complete.
     */
    private View[] views;
    private RoundedImageView frame_service_photo;
    private LinearLayout frame_service;
    /**
     * Bitmap of the image being uploaded; replaced by decoding in the crop steps and by the
     * thumbnail in uploadNewPhoto, and shown in the avatar view after a successful upload.
     */
    private Bitmap protraitBitmap;
    /**
     * Path of the file uploadNewPhoto sends; the temp-file helpers overwrite it, so the last
     * helper called before the upload decides which file is used.
     */
    private String protraitPath;
    /**
     * Dialog shown only by RefreshUserData; the upload flow uses the separate loading field below.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Set when the edit page is opened so the next onResume reloads the profile; false at start,
     * so the first resume does not refresh.
     */
    private Boolean isNeedRefresh = false;
    private File protraitFile;
    /**
     * Target file URI shared by capture and crop: getCameraTempFile sets it before the camera
     * starts, and onActivityResult case 1 reads it back as the crop input.
     */
    private Uri cropUri;
    private String phone;
    /**
     * Computed once when the class loads and ends with a slash, so file names are appended
     * directly, e.g. FILE_SAVEPATH + "baw_camera_..." in getCameraTempFile.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BAW/Portrait/";
    private String userPhoto;
    private LoadingDialog loading;
    /**
     * Edge length in pixels used both as the crop output size (200 by 200) and as the bounds of
     * the thumbnail loaded before upload.
     */
    private static final int CROP = 200;

    /**
     * Kept as constants because getView compares row keys against these exact strings to colour
     * phone rows; changing a label text means changing it only here.
     */
    private static final String SaleMPhoneText = "服务手机：";
    private static final String KefuText = "客服电话：";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_user);
        super.initBaseView("个人资料", "修改");

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through untouched, leaving the temp-file fields as the
        // last step set them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 is the crop started by startActionCrop; by now protraitPath and
                // protraitFile point at the crop output chosen in getUploadTempFile.
                case 0:
                    uploadNewPhoto();
                    break;
                // Request 1 is the camera capture; the photo was written to cropUri, which
                // getCameraTempFile prepared, so that URI becomes the crop input.
                case 1: {
                    startActionCrop(cropUri);// 拍照后裁切
                }
                break;
                // Request 2 is the gallery chooser from startContent; the picked content URI comes
                // back in data.
                case 2: {// 选择系统图库
                    if (data != null) {
                        startActionCrop(data.getData());// 选图后裁切
                    } else {
                        UIHelper.ToastMessage(this, "没有选中图片，请重新选择！");
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, for example when the permission prompt is dismissed, is reported
        // as a denial and nothing is resumed.
        if (grantResults.length == 0) {
            UIHelper.ToastMessage(this, "权限被拒绝, 不能启动拍照、保存文件等功能");
            return;
        }
        // Only grantResults[0] is inspected, so for the three-permission camera and gallery
        // requests the outcome rests on CAMERA, the first entry of each request array.
        if (requestCode == ConstValue.REQUEST_PERMISSIONS_BYCAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActionCamera();
            } else {
                UIHelper.ToastMessage(this, "Camera、相册权限被拒绝, 不能启动拍照上传");
            }
        } else if (requestCode == ConstValue.REQUEST_PERMISSIONS_BYCROP) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImagePick();
            } else {
                UIHelper.ToastMessage(this, "Camera、相册权限被拒绝, 不能启动相册上传");
            }
        } else if (requestCode == ConstValue.REQUEST_PERMISSIONS_CALL) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the call with the number the click listener stored in the phone field
                // before asking for CALL_PHONE.
                this.callPhone(this.phone);
            } else {
                UIHelper.ToastMessage(this, "权限被拒绝, 不能拨打电话");
            }
        }
    }

    private void initView() {
        // Rows are filled from the cached user in the beta context; RefreshUserData updates that
        // cache and calls initView again, which redraws the rows and also re-registers listeners,
        // creates a new upload dialog and reloads the avatar.
        final UserInfo user = this.baseBetaContext().getUser();
        LinearLayout user_account = (LinearLayout) findViewById(R.id.user_account);
        // Each section block and row is an included layout sharing the same child ids, so labels
        // and values are found within each parent view rather than across the whole screen.
        TextView accountTitle = (TextView) user_account.findViewById(R.id.setting_list_item_text);
        accountTitle.setText("账号信息");
        final LinearLayout user_account_id = (LinearLayout) findViewById(R.id.user_account_id);
        TextView accountIdLabel = (TextView) user_account_id.findViewById(R.id.setting_list_item_left);
        accountIdLabel.setText("账号：");
        TextView accountIdValue = (TextView) user_account_id.findViewById(R.id.setting_list_item_right);
        accountIdValue.setText(user.getUserID());
        LinearLayout user_account_name = (LinearLayout) findViewById(R.id.user_account_name);
        TextView accountNameLabel = (TextView) user_account_name.findViewById(R.id.setting_list_item_left);
        accountNameLabel.setText("姓名：");
        TextView accountNameValue = (TextView) user_account_name.findViewById(R.id.setting_list_item_right);
        accountNameValue.setText(user.getUserName());
        LinearLayout user_account_company = (LinearLayout) findViewById(R.id.user_account_company);
        TextView companyLabel = (TextView) user_account_company.findViewById(R.id.setting_list_item_left);
        companyLabel.setText("公司：");
        TextView companyValue = (TextView) user_account_company.findViewById(R.id.setting_list_item_right);
        companyValue.setText(user.getUserCompany());
        LinearLayout user_contact = (LinearLayout) findViewById(R.id.user_contact);
        TextView contactTitle = (TextView) user_contact.findViewById(R.id.setting_list_item_text);
        contactTitle.setText("联系方式");
        LinearLayout user_contact_phone = (LinearLayout) findViewById(R.id.user_contact_phone);
        TextView phoneLabel = (TextView) user_contact_phone.findViewById(R.id.setting_list_item_left);
        phoneLabel.setText("手机：");
        TextView phoneValue = (TextView) user_contact_phone.findViewById(R.id.setting_list_item_right);
        phoneValue.setText(user.getUserMPhone());
        LinearLayout user_contact_mail = (LinearLayout) findViewById(R.id.user_contact_mail);
        TextView mailLabel = (TextView) user_contact_mail.findViewById(R.id.setting_list_item_left);
        mailLabel.setText("邮箱：");
        TextView mailValue = (TextView) user_contact_mail.findViewById(R.id.setting_list_item_right);
        mailValue.setText(user.getUserEmail());
        LinearLayout user_contact_tel = (LinearLayout) findViewById(R.id.user_contact_tel);
        TextView telLabel = (TextView) user_contact_tel.findViewById(R.id.setting_list_item_left);
        telLabel.setText("固话：");
        TextView telValue = (TextView) user_contact_tel.findViewById(R.id.setting_list_item_right);
        telValue.setText(user.getUserPhone());
        LinearLayout user_service = (LinearLayout) findViewById(R.id.user_service);
        TextView serviceTitle = (TextView) user_service.findViewById(R.id.setting_list_item_text);
        serviceTitle.setText("客户服务");
        LinearLayout user_service_manager = (LinearLayout) findViewById(R.id.user_service_manager);
        TextView managerLabel = (TextView) user_service_manager.findViewById(R.id.setting_list_item_left);
        managerLabel.setText("客户经理：");
        TextView managerValue = (TextView) user_service_manager.findViewById(R.id.setting_list_item_right);
        managerValue.setText(user.getSalesName());
        LinearLayout user_service_phone = (LinearLayout) findViewById(R.id.user_service_phone);

        user_service_phone.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // A missing sales mobile becomes the empty string, which callPhone passes on as a
                // call request without a number argument.
                phone = (user.getSalesMPhone() == null ? "" : user.getSalesMPhone().toString());
                // Below M the permission is granted at install, so the call goes out immediately;
                // from M on a missing permission defers the call to onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                        requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, ConstValue.REQUEST_PERMISSIONS_CALL);
                    } else {
                        callPhone(phone);
                    }
                }else {
                    callPhone(phone);
                }
            }
        });

        TextView servicePhoneLabel = (TextView) user_service_phone.findViewById(R.id.setting_list_item_left);
        servicePhoneLabel.setText("服务手机：");
        TextView servicePhoneValue = (TextView) user_service_phone.findViewById(R.id.setting_list_item_right);
        servicePhoneValue.setText(user.getSalesMPhone());
        LinearLayout user_service_tel = (LinearLayout) findViewById(R.id.user_service_tel);
        user_service_tel.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // The empty number routes callPhone to its branch that passes null arguments to
                // the phone-call module.
                phone = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                        requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, ConstValue.REQUEST_PERMISSIONS_CALL);
                    } else {
                        callPhone(phone);
                    }
                }else {
                    callPhone(phone);
                }
            }
        });
        TextView serviceTelLabel = (TextView) user_service_tel.findViewById(R.id.setting_list_item_left);
        serviceTelLabel.setText("客服电话：");
        TextView serviceTelValue = (TextView) user_service_tel.findViewById(R.id.setting_list_item_right);
        serviceTelValue.setText("400-000-0000");
        LinearLayout user_service_mail = (LinearLayout) findViewById(R.id.user_service_mail);
        TextView serviceMailLabel = (TextView) user_service_mail.findViewById(R.id.setting_list_item_left);
        serviceMailLabel.setText("服务邮箱：");
        TextView serviceMailValue = (TextView) user_service_mail.findViewById(R.id.setting_list_item_right);
        serviceMailValue.setText("service@support.example");

        this.frame_service_photo = (RoundedImageView) findViewById(R.id.frame_service_userface_photo);
        this.frame_service = (LinearLayout) findViewById(R.id.frame_service);
        this.frame_service.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event, then offers album and camera choices whose order
                // must match the indexes tested in imageChooseItem.
                StatWrapper.onEvent(SettingUser.this, "SettingUserPage", "onUserPhoto--修改头像");
                CharSequence[] items = {getString(R.string.img_from_album), getString(R.string.img_from_camera)};
                imageChooseItem(items);
            }
        });
        // Created before LoadUserFace so the upload flow always finds a dialog once the screen is
        // built.
        loading = new LoadingDialog(this);
        LoadUserFace();
    }

    /**
     * Hands dialling to the global command processor's phone-call module rather than starting a
     * dial intent here.
     */
    private void callPhone(String phone) {
        StatWrapper.onEvent(this, "SettingUserPage", "onCallCenter--热线电话");
        // A non-empty number is passed under the key "phone"; an empty or null one sends null
        // arguments, leaving the module to decide what to open.
        if (!StringUtils.isNullOrEmpty(phone)) {
            Hashtable<String, String> args = new Hashtable<String, String>();
            args.put("phone", phone);
            baseAppContext().getContextInfo().getCmdProcesserGlobal()
                    .CallModule(ConstValue.EnumModuleID.enumModuleID_PhoneCall, args, this.getBaseContext());
        } else {
            baseAppContext().getContextInfo().getCmdProcesserGlobal()
                    .CallModule(ConstValue.EnumModuleID.enumModuleID_PhoneCall, null, this.getBaseContext());
        }
    }

    /**
     * Builds the adapter model: header plus three account rows, header plus three contact rows,
     * header plus four service rows, giving 13 entries and a 13-slot views array.
     */
    private void initData() {
        final UserInfo user = this.baseBetaContext().getUser();

        list = new ArrayList<KeyValueInfo>();
        groupkey = new ArrayList<KeyValueInfo>();
        aList = new ArrayList<KeyValueInfo>();
        bList = new ArrayList<KeyValueInfo>();
        cList = new ArrayList<KeyValueInfo>();

        // Headers carry an empty value; MyAdapter recognises them by membership in groupkey, not
        // by their content.
        groupkey.add(new KeyValueInfo("账号信息", ""));
        groupkey.add(new KeyValueInfo("联系方式", ""));
        groupkey.add(new KeyValueInfo("客户服务", ""));

        aList.add(new KeyValueInfo("账号：", user.getUserID()));
        aList.add(new KeyValueInfo("姓名：", user.getUserName()));
        aList.add(new KeyValueInfo("公司：", user.getUserCompany()));

        list.add(groupkey.get(0));
        list.addAll(aList);

        bList.add(new KeyValueInfo("手机：", user.getUserMPhone()));
        bList.add(new KeyValueInfo("邮箱：", user.getUserEmail()));
        bList.add(new KeyValueInfo("固话：", user.getUserPhone()));

        list.add(groupkey.get(1));
        list.addAll(bList);

        cList.add(new KeyValueInfo("客户经理：", user.getSalesName()));
        cList.add(new KeyValueInfo(SaleMPhoneText, user.getSalesMPhone()));
        cList.add(new KeyValueInfo("服务邮箱：", user.getSalesEmail()));
        cList.add(new KeyValueInfo(KefuText, "400-000-0000"));

        list.add(groupkey.get(2));
        list.addAll(cList);

        views = new View[list.size()];
    }

    public void LoadUserFace() {
        // Created on the calling thread, so when called from initView on the UI thread,
        // handleMessage runs there and may touch the avatar view.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Only a successful fetch with a non-empty photo URL changes anything; failures
                // (what -1) are ignored, leaving the current avatar in place. The URL is also kept
                // in userPhoto, which uploadNewPhoto uses to name its local copy.
                if (msg.what == 1 && msg.obj != null) {
                    final UserInfo user = (UserInfo) msg.obj;
                    if (!StringUtils.isNullOrEmpty(user.getUserPhoto())) {
                        userPhoto = user.getUserPhoto();
                        UIHelper.showUserFace(frame_service_photo, userPhoto);
                    }
                }
            }
        };

        // The profile request runs off the UI thread; an AppException is turned into a what -1
        // message instead of escaping the thread.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    UserInfo user = ApiClient.GetUserInfoByID(baseAppContext());
                    msg.what = 1;
                    msg.obj = user;
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Item index 0 is the album and 1 is the camera, matching the order of the items array built
     * in initView.
     */
    public void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            startImagePick();
                        } else if (item == 1) {
                            startActionCamera();
                        }
                    }
                })
                .create();
        imageDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startImagePick() {

        // Asks for camera and both storage permissions together under the crop request code; on
        // grant, onRequestPermissionsResult calls startImagePick again, which then reaches
        // startContent.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, ConstValue.REQUEST_PERMISSIONS_BYCROP);
            } else {
                startContent();
            }
        }else {
            startContent();
        }

    }

    /**
     * Opens a chooser for any openable image; the pick returns through onActivityResult with
     * request code 2.
     */
    public void startContent(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择图片"),2);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startActionCamera() {
        // Same permission gate as startImagePick but under the camera request code, so a grant
        // re-enters this method and reaches startCapture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, ConstValue.REQUEST_PERMISSIONS_BYCAMERA);
            } else {
                startCapture();
            }
        }else {
            startCapture();
        }
    }

    public void startCapture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getCameraTempFile both builds the output URI and records it in cropUri and protraitFile;
        // when storage is not mounted it returns null and a toast is shown.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        startActivityForResult(intent, 1);
    }

    /**
     * Starts the system crop activity with request code 0 on a square 200 by 200 output; a null
     * URI only shows a toast.
     */
    public void startActionCrop(Uri data) {
        if (data != null) {
            try {
                Intent intent = new Intent("com.android.camera.action.CROP");
                // When the source can be opened, the image is decoded and saved as a
                // timestamp-named JPEG, e.g. 1700000000000.jpg, and the crop works on that copy
                // instead of the original URI.
                InputStream inputStream = getContentResolver().openInputStream(data);
                if (inputStream != null) {
                    this.protraitBitmap = ImageUtils.getBitmap(this, data);
                    this.protraitPath = PicUtil.saveBitmapToSDCard(this, System.currentTimeMillis() + ".jpg", this.protraitBitmap);
                    intent.setDataAndType(Uri.fromFile(new File(this.protraitPath)), "image/*");
                } else {
                    intent.setDataAndType(data, "image/*");
                }
                // Called after the input is chosen, so the fields it sets (protraitPath,
                // protraitFile, cropUri) replace the ones set above and mark the crop output as
                // the file to upload.
                intent.putExtra("output", getUploadTempFile(data));
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);// 裁剪框比例
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", CROP);// 输出图片大小
                intent.putExtra("outputY", CROP);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                Log.v("", e.getMessage());
            }
        } else {
            UIHelper.ToastMessage(this, "没有选中图片，请重新拍照或选择！");
        }
    }

    /**
     * Uploads protraitFile in the background and reports through a UI-thread handler: what 1
     * carries the server Result, -1 a thrown exception, -2 a thumbnail that could not be decoded.
     */
    public void uploadNewPhoto() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (loading != null) {
                    loading.dismiss();
                }
                // A what 1 message shows the server's message for 5000 ms; the avatar view is
                // updated only when the Result reports OK.
                if (msg.what == 1 && msg.obj != null) {
                    Result res = (Result) msg.obj;
                    UIHelper.ToastMessage(SettingUser.this, res.getErrorMessage(), 5000);
                    if (res.OK()) {
                        frame_service_photo.setImageBitmap(SettingUser.this.protraitBitmap);
                    }
                } else if (msg.what == -1 && msg.obj != null) {
                    UIHelper.ToastMessage(SettingUser.this, "照片上传出错，请重新拍照、选择相册");
                    loading.hide();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(SettingUser.this, "图像不存在，上传失败，请重新操作");
                    loading.hide();
                }
            }
        };

        // The dialog is shown before the thread starts, and every outcome, including the early
        // return inside the thread, dismisses or hides it.
        if (this.loading != null) {
            UIHelper.ToastMessage(this, "正在上传头像···");
            this.loading.show();
        }

        new Thread() {
            public void run() {
                // The || short-circuit means protraitFile.exists() is evaluated only when a path
                // is set. This early exit sends no message, so its own UI-thread runnable hides
                // the dialog.
                if (StringUtils.isEmpty(protraitPath) || !protraitFile.exists()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UIHelper.ToastMessage(SettingUser.this, "图像不存在，上传失败，请重新拍照、选择相册");
                            loading.hide();
                        }
                    });
                    return;
                } else {
                    // 获取头像缩略图
                    protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP, CROP);
                }
                Message msg;
                if (protraitBitmap != null) {
                    msg = new Message();
                    try {
                        // 上传文件
                        Result res = baseAppContext().updatePortrait(protraitFile);
                        // On success the thumbnail is saved locally under the file name taken from
                        // the current avatar URL in userPhoto, so the cached image matches the new
                        // upload.
                        if (res != null && res.OK()) {
                            ImageUtils.saveImage(SettingUser.this, FileUtils.getFileName(userPhoto), protraitBitmap);
                        }
                        msg.what = 1;
                        msg.obj = res;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    } catch (IOException e) {
                        msg.what = -1;
                        msg.obj = e;
                        e.printStackTrace();
                    }
                } else {
                    msg = new Message();
                    msg.what = -2;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Chooses where the crop writes its output and records it in the upload fields; returns null
     * when external storage is not mounted.
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            UIHelper.ToastMessage(this, "无法保存上传，请检查SD卡是否挂载");
            return null;
        }

        // Fourteen-digit local timestamp, down to seconds, that keeps successive crop files from
        // reusing a name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        // If no file path can be resolved, the content is decoded and saved as a timestamped JPEG
        // whose URI is returned directly, so the crop writes over that copy and the upload sends
        // it.
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
        if (StringUtils.isEmpty(thePath)) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (null != inputStream) {
                    protraitBitmap = ImageUtils.getBitmap(this, uri);
                    protraitPath = PicUtil.saveBitmapToSDCard(this, System.currentTimeMillis() + ".jpg", protraitBitmap);
                    protraitFile = new File(protraitPath);
                    this.cropUri = Uri.fromFile(protraitFile);
                    return this.cropUri;
                }
                // Reached only when the stream is null; a FileNotFoundException skips this and
                // leaves thePath empty, which the extension step below turns into "jpg".
                thePath = ImageUtils.getAbsoluteImagePath(this, uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The source extension is reused for the crop file, e.g. a path ending in .png gives
        // baw_crop_<timestamp>.png if getFileFormat returns "png"; an empty result falls back to
        // jpg.
        String ext = FileUtils.getFileFormat(thePath);
        ext = StringUtils.isEmpty(ext) ? "jpg" : ext;

        this.protraitPath = FILE_SAVEPATH + "baw_crop_" + timeStamp + "." + ext;
        this.protraitFile = new File(protraitPath);
        this.cropUri = Uri.fromFile(protraitFile);

        return this.cropUri;
    }

    /**
     * Prepares the capture target under FILE_SAVEPATH as baw_camera_<timestamp>.jpg and stores it
     * in protraitPath, protraitFile and cropUri so the later crop and upload steps find it.
     */
    private Uri getCameraTempFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            UIHelper.ToastMessage(this, "无法保存上传，请检查SD卡是否挂载");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        this.protraitPath = FILE_SAVEPATH + "baw_camera_" + timeStamp + ".jpg";
        this.protraitFile = new File(protraitPath);
        this.cropUri = Uri.fromFile(protraitFile);

        return this.cropUri;
    }

    /**
     * 修改按钮--打开用户资料修改页面
     */
    @Override
    protected void DoSubmitClick(View v) {
        // Set before leaving so onResume reloads the profile once the edit page closes.
        this.isNeedRefresh = true;
        StatWrapper.onEvent(this, "SettingUserPage", "onUserEdit--修改用户");
        // Both placeholders use %d, so the internal user ID and LoginSvcID are formatted as
        // integers, e.g. 42 and 3 give "InternalUserID=42...LoginSvcID=3".
        String url = String.format("/AuthServer/MActivation.aspx?DevType=PHONEANDROID&InternalUserID=%d&IsRedirect=0&IsEdit=1&LoginSvcID=%d", baseAppContext()
                .getContextInfo().getInternalUserID(), ConstValue.LoginSvcID);
        // The relative path is resolved against the server registered under the name AuthServer
        // before it is passed to the popup web module.
        url = this.baseAppContext().GetUrlWithServer("AuthServer", url);

        Hashtable<String, String> args = new Hashtable<String, String>();
        args.put("url", url);

        this.baseAppContext().getContextInfo().getCmdProcesserGlobal()
                .CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, args, v.getContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared once the background refresh has started, so later resumes do not
        // refetch unless the edit page is opened again.
        if (this.isNeedRefresh) {
            RefreshUserData();
            this.isNeedRefresh = false;
        }
    }

    public void RefreshUserData() {
        // The dialog is created lazily on first use and reused on later refreshes.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }

        // The dialog is dismissed for every message, so failures (what -1) only close it, with no
        // message shown and the cached user left unchanged.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                loadingDialog.dismiss();
                if (msg.what == 1 && msg.obj != null) {
                    final UserInfo user = (UserInfo) msg.obj;
                    // A response without a positive internal ID is treated as empty and changes
                    // nothing. Only the five editable profile fields are copied; IDs, sales
                    // contact and photo keep their cached values. initView then redraws the rows.
                    if (user.getInternalUserID() > 0) {
                        UserInfo tmpUser = SettingUser.this.baseBetaContext().getUser();
                        tmpUser.setUserName(user.getUserName());
                        tmpUser.setUserCompany(user.getUserCompany());
                        tmpUser.setUserEmail(user.getUserEmail());
                        tmpUser.setUserPhone(user.getUserPhone());
                        tmpUser.setUserMPhone(user.getUserMPhone());
                        SettingUser.this.baseBetaContext().setUser(tmpUser);

                        // 刷新数据
                        SettingUser.this.initView();
                    }
                }
            }
        };

        // Same fetch as LoadUserFace, but the result is merged into the cached user instead of
        // only updating the avatar.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    UserInfo user = ApiClient.GetUserInfoByID(baseAppContext());
                    msg.what = 1;
                    msg.obj = user;
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * ListView适配器
     */
    private class MyAdapter extends BaseAdapter {
        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // Depends on initData having filled list, groupkey and views first; the adapter holds
            // no data of its own.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // 禁止分类项响应click事件
            if (groupkey.contains(getItem(position))) {
                // Header entries in list are the very objects held in groupkey, so contains finds
                // them and their rows are reported as disabled.
                return false;
            }
            return super.isEnabled(position);
        }

        /**
         * Each row view is built once and kept in views by position; convertView is never reused,
         * so every position keeps its own view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (views[position] != null) {
                view = views[position];
            } else {
                KeyValueInfo tmpInfo = (KeyValueInfo) getItem(position);
                if (groupkey.contains(tmpInfo)) {
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_list_item_tag, null);
                    TextView text = (TextView) view.findViewById(R.id.setting_list_item_text);
                    text.setText(tmpInfo.getKey());
                } else {
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_list_item, null);
                    TextView text = (TextView) view.findViewById(R.id.setting_list_item_left);
                    text.setText(tmpInfo.getKey());
                    TextView valueText = (TextView) view.findViewById(R.id.setting_list_item_right);
                    // A null value is shown as an empty string instead of the text "null".
                    valueText.setText(tmpInfo.getValue() == null ? "" : tmpInfo.getValue().toString());

                    // Only the customer-service line and the sales mobile rows, matched by their
                    // exact label constants, get the highlight colour.
                    if (tmpInfo.getKey().equals(KefuText) || tmpInfo.getKey().equals(SaleMPhoneText)) {
                        valueText.setTextColor(getResources().getColor(R.color.redtitle));
                    }
                }
                // Cached only after the row is fully set up, so a later call for the same position
                // returns the finished view without inflating again.
                views[position] = view;
            }
            return view;
        }
    }

}
