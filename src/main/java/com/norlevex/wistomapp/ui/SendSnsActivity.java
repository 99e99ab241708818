/*
 * Builds and sends a post made of text, uploaded images and an optional location. Each picked
 * image becomes an entry in imagesList and starts uploading at once through updateSingleFile. A
 * successful upload marks that entry and stores the URL the server returned. addSns later sends
 * only those entries, joined by commas, together with the text and addressEntity. The location
 * label starts as GlobalVariable.PARKNAME and is replaced by the getAddress reply or by a choice
 * made in AddressActivity, and both back paths go through a confirmation dialog.
 */
package com.norlevex.wistomapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nanchen.compresshelper.CompressHelper;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.SendSnsImagesAdapter;
import com.norlevex.wistomapp.entity.AddressWrapper;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.SendSnsImageEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.internet.PhotoChooseUtil;
import com.norlevex.wistomapp.internet.ProgressUIListener;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.ActionSheetDialog;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.photopicker.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SendSnsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Images shown in the grid, in the order they were added; the adapter is built on this list,
     * and later additions are followed by notifyDataSetChanged.
     */
    private List<SendSnsImageEntity> imagesList;
    private RecyclerView imagesRV;
    private TextView addressTV;
    private EditText contentET;
    private SendSnsImagesAdapter sendSnsImagesAdapter;
    /**
     * Location sent with the post; stays null unless getAddress succeeds or an address comes back
     * from AddressActivity, and is passed to addSns as it is.
     */
    private AddressWrapper.AddressEntity addressEntity;
    private ActionSheetDialog actionSheetDialog;
    /**
     * Request code shared by gallery picking and both permission requests; onActivityResult tells
     * it apart from REQUEST_CAMERA and the literal codes 3 and 33.
     */
    private final int IMAGE_CODE = 0;
    private final int REQUEST_CAMERA = 1;
    /**
     * Read from the launching intent; when true, a successful send sets result code 3 before
     * finishing.
     */
    private boolean turnRefresh = false;

    /**
     * Path returned by PhotoChooseUtil.takeCamera and read back in onActivityResult when the
     * camera returns; it is saved in onSaveInstanceState so it survives the activity being
     * recreated while the camera is in front.
     */
    private String fileName = "";
    /**
     * Created on the main thread during construction, so messages sent from handlerBitmap's worker
     * thread are handled there; it also schedules upload retries, and all of its callbacks are
     * cleared in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String path = (String) msg.obj;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path first, since onActivityResult may be delivered to this
        // recreated instance.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName", "");
        }
        setContentView(R.layout.activity_send_sns);

        // Missing extras leave turnRefresh false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            turnRefresh = getIntent().getExtras().getBoolean("turnRefresh");
        }

        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.send_sns_add).setOnClickListener(this);
        imagesRV = (RecyclerView) findViewById(R.id.send_sns_images);
        // Three columns; each cell gets a 5 dp transparent gap on its right and bottom.
        imagesRV.setLayoutManager(new GridLayoutManager(this, 3));
        imagesRV.addItemDecoration(new UniversalItemDecoration() {

            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.right = DisplayUtil.dip2px(SendSnsActivity.this, 5);
                decoration.bottom = DisplayUtil.dip2px(SendSnsActivity.this, 5);
                decoration.decorationColor = Color.TRANSPARENT;
                return decoration;
            }
        });
        contentET = (EditText) findViewById(R.id.send_sns_content);
        addressTV = (TextView) findViewById(R.id.sns_address);
        // Shown until getAddress replies, and kept if it fails.
        addressTV.setText(GlobalVariable.PARKNAME);
        addressTV.setOnClickListener(this);

        imagesList = new ArrayList<>();
        // Images already chosen by the caller arrive in the launching intent in Matisse's result
        // form; each starts uploading immediately, and the list is handed to the adapter
        // afterwards.
        if (getIntent() != null && getIntent().getExtras() != null) {
            List<String> list = Matisse.obtainPathResult(getIntent());
            if (list != null) {
                for (String path : list) {
                    SendSnsImageEntity sendSnsImageEntity = new SendSnsImageEntity(path);
                    imagesList.add(sendSnsImageEntity);
                    updateSingleFile(sendSnsImageEntity);
                }
            }
        }

        sendSnsImagesAdapter = new SendSnsImagesAdapter(this, imagesList);
        imagesRV.setAdapter(sendSnsImagesAdapter);
        getAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finishResure();
                break;
            case R.id.send_sns_add:
                addSns();
                break;
            case R.id.sns_address:
                // Request code 33 pairs with the check for result code 3 in onActivityResult.
                startActivityForResult(new Intent(this, AddressActivity.class), 33);
                break;
        }
    }

    /**
     * Builds the action sheet on first use and reuses it afterwards. Both items first check
     * permissions. If any permission is missing, it is requested under IMAGE_CODE, and that tap
     * does nothing else.
     */
    private void showSelectPicDialog() {
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    List<String> permissions = new ArrayList<>();
                                    // The list passed in here is what then gets requested as the
                                    // missing permissions.
                                    if (PhotoChooseUtil.isNeedRequestPermissions(SendSnsActivity.this, permissions)) {
                                        requestPermissions(permissions.toArray(new String[permissions.size()]), IMAGE_CODE);
                                    } else {
                                        fileName = PhotoChooseUtil.takeCamera(SendSnsActivity.this, REQUEST_CAMERA);
                                    }
                                }
                            }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Black,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    List<String> permissions = new ArrayList<>();
                                    if (PhotoChooseUtil.isNeedRequestPermissions(SendSnsActivity.this, permissions)) {
                                        requestPermissions(permissions.toArray(new String[permissions.size()]), IMAGE_CODE);
                                    } else {
                                        PhotoChooseUtil.choosePhoto(SendSnsActivity.this, IMAGE_CODE);
                                    }
                                }
                            });
            actionSheetDialog.setSheetItems();
        }
        actionSheetDialog.showDialog();
    }

    /**
     * Delay before a failed upload is tried again: 3000 ms, so 3 seconds.
     */
    private static final long UPLOAD_RETRY_DELAY_MS = 3000;

    // Uploads one image; after a network failure the upload is retried after a delay.
    private void updateSingleFile(final SendSnsImageEntity sendSnsImageEntity) {
        HttpRequestManager.uploadFile(SendSnsActivity.this, sendSnsImageEntity.getUri(), new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {

            }
        }, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // Attempts repeat every 3 seconds for as long as network errors continue;
                // onDestroy removes any retry still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSingleFile(sendSnsImageEntity);
                    }
                }, UPLOAD_RETRY_DELAY_MS);
                Toast.makeText(SendSnsActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                // A server-side error is only shown and not retried; the entry stays un-uploaded
                // and is left out of the post.
                if (baseEntity.getErrCode() == 0) {

                    // Matches by identity, not equals, so the same path added twice is tracked as
                    // two separate entries; if the entry is no longer in the list, nothing
                    // changes.
                    for (SendSnsImageEntity entity : imagesList) {
                        if (entity == sendSnsImageEntity) {
                            entity.setUpload(true);
                            entity.setUpLoadUrl(baseEntity.getObj());
                            sendSnsImagesAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(SendSnsActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the global coordinates and, on success, builds addressEntity from the returned text
     * plus those same coordinates, with longitude passed first to LocationEntity. Errors are
     * ignored, so the park name stays shown and addressEntity keeps its previous value.
     */
    private void getAddress() {
        HttpRequestManager.getCityAndLocal(this, GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE, "", new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                if (baseEntity.getErrCode() == 0) {
                    // AddressEntity and LocationEntity are inner classes of AddressWrapper, so
                    // each needs an enclosing instance, hence the throwaway wrappers.
                    addressEntity = (new AddressWrapper()).new AddressEntity();
                    addressEntity.setAddress(baseEntity.getObj());
                    addressEntity.setLocation((new AddressWrapper()).new LocationEntity(GlobalVariable.LONGITUDE, GlobalVariable.LATITUDE));
                    addressTV.setText(addressEntity.getAddress());
                }
            }
        });
    }

    /**
     * Requires non-blank text and at least one uploaded image. Example: with entries uploaded as a
     * and b and one still uploading, photu becomes "a,b," and "a,b" is sent once the trailing
     * comma is cut.
     */
    private void addSns() {
        String content = contentET.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, "请输入分享内容", Toast.LENGTH_SHORT).show();
            return;
        }
        String photu = "";

        for (SendSnsImageEntity entity : imagesList) {
            if (entity.isUpload() && entity.getUpLoadUrl() != null && !entity.getUpLoadUrl().equals("")) {
                photu += entity.getUpLoadUrl() + ",";
            }
        }
        // Empty means no entry has finished uploading; the check also keeps the substring below
        // from running on an empty string.
        if (photu== null||photu.equals("")){
            Toast.makeText(this,"请选取一张图片",Toast.LENGTH_SHORT).show();
            return;
        }

        HttpRequestManager.addSns(this, content, photu.substring(0,photu.length()-1), addressEntity, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(SendSnsActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                if (baseEntity.getErrCode() == 0) {
                    // Result code 3 tells the caller to refresh; without turnRefresh the caller
                    // receives the default result.
                    if (turnRefresh) {
                        setResult(3);
                    }
                    finish();
                } else {
                    Toast.makeText(SendSnsActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending upload retries and undelivered messages so none of them run after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests only for data, not resultCode.
        if (requestCode == IMAGE_CODE && data != null) {
            String path = PhotoChooseUtil.getPath(this, data.getData());
            handlerBitmap(path, false);

        } else if (REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the stored fileName path; rotate is true only for camera shots.
            handlerBitmap(fileName, true);
        } else if (3 == requestCode && resultCode == Activity.RESULT_OK) {
            List<String> list = Matisse.obtainPathResult(data);
            if (list != null) {
                for (String path : list) {
                    SendSnsImageEntity sendSnsImageEntity = new SendSnsImageEntity(path);
                    imagesList.add(sendSnsImageEntity);
                    updateSingleFile(sendSnsImageEntity);
                }
                sendSnsImagesAdapter.notifyDataSetChanged();
            }
        } else if (33 == requestCode && resultCode == 3) {
            // An empty address shows the hide-location label, but addressEntity is still kept and
            // sent with the post.
            addressEntity = (AddressWrapper.AddressEntity) data.getExtras().getSerializable("addressEntity");
            if (addressEntity.getAddress() != null && !addressEntity.getAddress().equals("")) {
                addressTV.setText(addressEntity.getAddress());
            } else {
                addressTV.setText("不显示位置");
            }
        }
    }

    /**
     * Checks that the file exists on the calling thread, then on a new thread rewrites camera
     * shots upright when needed, compresses the file with CompressHelper and posts the compressed
     * path to handler.
     */
    private void handlerBitmap(final String filePath, final boolean rotate) {
        if (!new File(filePath).exists()) {
            Toast.makeText(this, "图片已被删除", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rewrite a rotated camera photo upright before compressing it
                if (rotate){
                    int degree = PhotoChooseUtil.getBitmapDegree(filePath);
                    // A degree of 0 means no rotation is needed, so the file is left untouched.
                    if (degree > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        bitmap = PhotoChooseUtil.rotateBitmapByDegree(bitmap, degree);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(filePath);
                            // Overwrites the original file as PNG; PNG is lossless, so the quality
                            // value of 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                                // Recycled in finally so the bitmap is freed whether or not the
                                // write succeeded.
                                bitmap.recycle();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                File ile2 = new File(filePath);
                String compressPath = CompressHelper.getDefault(SendSnsActivity.this).
                        compressToFile(ile2).getAbsolutePath();

                // Message.obtain takes a message from the shared pool instead of allocating one.
                Message message = Message.obtain();
                message.obj = compressPath;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The back press shows the same confirmation as the title back button.
        finishResure();
    }

    /**
     * The positive button's listener is empty; only the negative button calls finish, which
     * discards the unsent text and images.
     */
    private void finishResure() {
        new AlertButtonDialog(this).builder()
                .setTitle("确认退出？")
                .setMsg("退出后内容将不保存")
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

}
