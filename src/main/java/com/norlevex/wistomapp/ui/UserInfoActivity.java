/*
 * Shows and edits the signed-in user's profile. onCreate wires the views and fetches the current
 * profile, which fills the text views. Each field's dialog writes its choice straight into that
 * text view, so the text views are the only form state. Commit reads them back through
 * getFormParams, strips the unit suffixes and posts them. The avatar goes from the action sheet to
 * the camera or gallery, then onActivityResult, then handlerBitmap on a worker thread, which
 * passes the final path to the main-thread handler to upload and display it.
 */
package com.norlevex.wistomapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.internet.PhotoChooseUtil;
import com.norlevex.wistomapp.widget.ActionSheetDialog;
import com.norlevex.wistomapp.widget.LoadingDialog;
import com.norlevex.wistomapp.widget.NicknameDialog;
import com.norlevex.wistomapp.widget.SelectorDateDialog;
import com.norlevex.wistomapp.widget.SelectorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 个人资料
 */

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView userNameTV, sexTV, heightTV, weightTV, birthdayTV;
    private LinearLayout commitLL, updateLL;
    private ImageView userIconIV;
    private ArrayList<String> weightList;
    private ArrayList<String> heightList;
    private ArrayList<String> sexList;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (0) from a camera shot (1).
     */
    private final int IMAGE_CODE = 0;
    private final int REQUEST_CAMERA = 1;
    private final String IMAGE_TYPE = "image/*";
    private ActionSheetDialog actionSheetDialog;
    /**
     * Path of the file the camera writes to, returned by PhotoChooseUtil.takeCamera; it stays
     * empty until a photo is requested.
     */
    private String fileName = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a camera result delivered to a recreated activity still finds the photo
        // path.
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera path before any result can arrive; with no saved value it falls
            // back to empty.
            fileName = savedInstanceState.getString("fileName", "");
        }
        setContentView(R.layout.activity_userinfo);
        userNameTV = (TextView) findViewById(R.id.userinfo_name);
        sexTV = (TextView) findViewById(R.id.userinfo_sex);
        heightTV = (TextView) findViewById(R.id.userinfo_height);
        weightTV = (TextView) findViewById(R.id.userinfo_weight);
        birthdayTV = (TextView) findViewById(R.id.userinfo_birth);
        userIconIV = (ImageView) findViewById(R.id.userinfo_header);

        findViewById(R.id.title_back).setOnClickListener(this);
        commitLL = (LinearLayout) findViewById(R.id.userinfo_commit);
        updateLL = (LinearLayout) findViewById(R.id.userinfo_update);
        userIconIV.setOnClickListener(this);
        commitLL.setOnClickListener(this);
        userNameTV.setOnClickListener(this);
        sexTV.setOnClickListener(this);
        heightTV.setOnClickListener(this);
        weightTV.setOnClickListener(this);
        birthdayTV.setOnClickListener(this);
        // The request is asynchronous, so the fields stay as the layout sets them until the
        // response fills them.
        getUserInfo();
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userinfo_header:
                showSelectPicDialog();
                break;
            case R.id.userinfo_commit:
                commitUserInfo();
                break;
            case R.id.userinfo_name:
                // The chosen nickname only changes the text view; nothing is sent until the commit
                // button is tapped.
                NicknameDialog nicknameDialog = new NicknameDialog(this);
                nicknameDialog.builder().setInputTypeText().setNickNameListener(new NicknameDialog.NickNameListener() {
                    @Override
                    public void getNickname(String nickName) {
                        userNameTV.setText(nickName);
                    }
                }).show();

                break;
            case R.id.userinfo_sex:
                // Built once and reused. The two labels must match the strings getUserInfo shows
                // and getFormParams compares against.
                if (sexList == null) {
                    sexList = new ArrayList<>();
                    sexList.add("男");
                    sexList.add("女");
                }
                new SelectorDialog(this).builder(sexList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String text) {
                        sexTV.setText(text);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_height:
                if (heightList == null) {
                    heightList = new ArrayList<>();
                    // 140 entries, from "60 cm" to "199 cm"; getFormParams relies on the
                    // three-character " cm" suffix.
                    for(int int_height = 60; int_height < 200; int_height++){
                        heightList.add(int_height + " cm");
                    }
                }
                new SelectorDialog(this).builder(heightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String text) {
                        heightTV.setText(text);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_weight:
                if (weightList == null) {
                    weightList = new ArrayList<>();
                    // 130 entries, from "20 kg" to "149 kg", with the same three-character suffix
                    // that getFormParams strips.
                    for(int int_weight = 20; int_weight < 150; int_weight++){
                        weightList.add(int_weight + " kg");
                    }
                }
                new SelectorDialog(this).builder(weightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String text) {
                        weightTV.setText(text);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_birth:
                new SelectorDateDialog(this).builder().setLessonSelectedListener(new SelectorDateDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String text) {
                        birthdayTV.setText(text);
                    }
                }).showDialog();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        HttpRequestManager.getLoginInfo(this, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(UserInfoActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UserInfoWrapper entity) {
                // An error code of 0 means success; any other code shows the server's message and
                // leaves the fields unchanged.
                if (entity.getErrCode() == 0) {
                    UserInfoWrapper.UserInfoEntity userInfoEntity = entity.getObj();
                    // Sex 1 shows 男 and every other value shows 女, which getFormParams later sends
                    // back as 2.
                    sexTV.setText(userInfoEntity.getSex() == 1 ? "男" : "女");
                    birthdayTV.setText(userInfoEntity.getBirth());
                    userNameTV.setText(userInfoEntity.getNickName());
                    // Units are appended in the same form the selector items use, so getFormParams
                    // can strip them the same way either way.
                    weightTV.setText(userInfoEntity.getWeight() + " kg");
                    heightTV.setText(userInfoEntity.getHeight() + " cm");
                    // An absent or empty logo URL leaves the image the layout already shows, as does a
                    // screen already closed.
                    if(userInfoEntity.getHeadLogo() != null && !"".equals(userInfoEntity.getHeadLogo()) && !isDestroyed()){
                        Glide.with(UserInfoActivity.this).load(userInfoEntity.getHeadLogo()).into(userIconIV);
                    }
                } else {
                    Toast.makeText(UserInfoActivity.this, entity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 点击确定。提交信息
     */
    private void commitUserInfo() {
        // The first call only validates and shows the toast for the first missing field; the map
        // actually sent comes from the second call.
        if (getFormParams() == null) return;
        HttpRequestManager.updateAppUser(this, getFormParams(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(UserInfoActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity entity) {
                if (entity.getErrCode() == 0) {
                    // Result code 3 tells the caller the profile changed; the activity stays open.
                    setResult(3);
                    Toast.makeText(UserInfoActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserInfoActivity.this, entity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 获取提交的数据
     *
     * @return 表单参数，校验不通过时为 null
     */
    private Map<String, String> getFormParams() {
        // Checks run in this order: nickname, then height, then weight, so only the first failing
        // field is reported.
        Map<String, String> params = new HashMap<String, String>();
        String nickNameString = userNameTV.getText().toString().trim();
        if ("".equals(nickNameString)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("nickName", nickNameString);
        // The birth date is sent as displayed, even when empty.
        params.put("birth", birthdayTV.getText().toString().trim());
        String sexString = sexTV.getText().toString().trim();
        // Anything other than 男, including an empty field, is sent as "2".
        sexString = sexString.equals("男") ? "1" : "2";
        params.put("sex", sexString);
        String weightString = weightTV.getText().toString().trim();
        String heightString = heightTV.getText().toString().trim();

        if(heightString.equals("")){
            Toast.makeText(this, "请选择身高", Toast.LENGTH_SHORT).show();
            return null;
        }else{
            // Drops the last three characters, the unit: "175 cm" becomes "175".
            heightString = heightString.substring(0 ,heightString.length()-3);
        }
        if("".equals(weightString)){
            Toast.makeText(this, "请选择体重", Toast.LENGTH_SHORT).show();
            return null;
        }else{
            // "60 kg" becomes "60".
            weightString = weightString.substring(0 ,weightString.length()-3);
        }

        params.put("height", heightString);
        params.put("weight", weightString);
        return params;
    }

    private void showSelectPicDialog() {
        // The sheet is built on first use and shown again on later taps.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(UserInfoActivity.this).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    List<String> permissionList = new ArrayList<>();
                                    // When permissions are missing, the list filled here is
                                    // requested with code 0 and the camera is not opened on this
                                    // tap.
                                    if (PhotoChooseUtil.isNeedRequestPermissions(UserInfoActivity.this, permissionList)) {
                                        requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);

                                    } else {
                                        // The returned path is stored so onActivityResult can find
                                        // the photo once the camera finishes.
                                        fileName = PhotoChooseUtil.takeCamera(UserInfoActivity.this, REQUEST_CAMERA);
                                    }

                                }
                            }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Black,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    List<String> permissionList = new ArrayList<>();
                                    if (PhotoChooseUtil.isNeedRequestPermissions(UserInfoActivity.this, permissionList)) {
                                        requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);

                                    } else {
                                        // The gallery result comes back under IMAGE_CODE with the
                                        // picked image in the Intent data.
                                        PhotoChooseUtil.choosePhoto(UserInfoActivity.this, IMAGE_CODE);
                                    }
                                }
                            });
            actionSheetDialog.setSheetItems();
        }
        actionSheetDialog.showDialog();
    }

    /**
     * 上传头像文件
     *
     * @param fileAbPath 图片的绝对路径
     */
    private void updateSingleFile(String fileAbPath) {
        // Both callbacks dismiss the loading dialog that handlerBitmap opened.
        HttpRequestManager.changeHeadImg(this, fileAbPath,
                new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.disDialog();
                        Toast.makeText(UserInfoActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseEntity response) {
                        LoadingDialog.disDialog();
                        if (response.getErrCode() == 0) {
                            // Same result code as a profile commit, so the caller sees either
                            // change the same way.
                            setResult(3);
                            Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserInfoActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any queued message from handlerBitmap, so a path that is still pending is not
            // uploaded or shown after the screen closes.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results are accepted whenever data is present. Camera results need RESULT_OK and
        // are read from fileName instead of from the Intent.
        if (requestCode == IMAGE_CODE && data != null) {
            String path = PhotoChooseUtil.getPath(this, data.getData());
            // Gallery images skip the rotation check; only camera photos are rotated, at the next
            // branch.
            handlerBitmap(path, false);
        } else if (REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
            handlerBitmap(fileName, true);
        }
    }

    /**********************************
     * 按需旋转并压缩图片后上传
     *************************************/
    private void handlerBitmap(final String picturePath, final boolean checkDegree) {

        // Stays visible through compression and upload, and is dismissed on a missing file or in
        // updateSingleFile's callbacks.
        LoadingDialog.showDialog(this);
        File file = new File(picturePath);
        if (!file.exists()) {
            LoadingDialog.disDialog();
            Toast.makeText(this, "图片已被删除", Toast.LENGTH_SHORT).show();
            return;
        }
        // Decoding, rotating and compressing run off the main thread; the result returns through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkDegree) {
                    int degree = PhotoChooseUtil.getBitmapDegree(picturePath);
                    // A nonzero orientation is rotated and written back over the original file as
                    // PNG, and Android ignores the quality value for PNG.
                    if (degree > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                        bitmap = PhotoChooseUtil.rotateBitmapByDegree(bitmap, degree);
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(picturePath);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                os.flush();
                                os.close();
                                bitmap.recycle();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                File tempFile = new File(picturePath);
                String fileAbsPath = picturePath;
                // 超过 2MB 时反复压缩
                while (tempFile.length() > 2 * 1024 * 1024) {
                    File newFile = CompressHelper.getDefault(UserInfoActivity.this).compressToFile(tempFile);
                    fileAbsPath = newFile.getAbsolutePath();
                    tempFile = new File(fileAbsPath);
                }
                // The path goes through the handler because Glide's into() and the toasts in the
                // upload callbacks must run on the main thread.
                Message message = Message.obtain();
                message.obj = fileAbsPath;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String path = (String) msg.obj;
            updateSingleFile(path);
            // The local file is shown right away, whatever the upload's outcome.
            Glide.with(UserInfoActivity.this).load(new File(path)).into(userIconIV);
        }

    };
}
