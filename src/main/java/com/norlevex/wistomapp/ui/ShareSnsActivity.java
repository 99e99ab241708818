/*
 * Shares a single image file as a post with text; the file's path comes in the launching intent
 * under "bitmap". The file is uploaded as soon as the screen opens. uploadPath, uploading and
 * imageUrl track that upload so addSns sends only once imageUrl holds the returned URL. Tapping
 * the image opens a full-screen viewer given the image's screen position and size.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;

import okhttp3.Request;

public class ShareSnsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView snsImageIV;
    private EditText contentET;
    /**
     * URL returned by a successful upload; null until then, and unchanged by a failed or rejected
     * upload.
     */
    private String imageUrl;
    private String uploadPath;
    /**
     * True while an upload request is outstanding, so addSns does not start a second one.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_sns);
        // Extras must be present; this path is used for display, for the full-screen viewer and
        // for the upload.
        final String filePath = getIntent().getExtras().getString("bitmap");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.send_sns_add).setOnClickListener(this);
        snsImageIV = (ImageView) findViewById(R.id.send_sns_image);
        contentET = (EditText) findViewById(R.id.send_sns_content);
        Glide.with(this).load(filePath).into(snsImageIV);
        snsImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the view's screen position and measured size to the viewer; the zero
                // transition below suppresses the default activity animation.
                int location[] = new int[2];
                snsImageIV.getLocationOnScreen(location);
                int width = snsImageIV.getMeasuredWidth();
                int height = snsImageIV.getMeasuredHeight();
                startActivity(new Intent(ShareSnsActivity.this, FullImagViewActivity.class)
                        .putExtra("image_path", filePath)
                        .putExtra("location_x", location[0])
                        .putExtra("location_y", location[1])
                        .putExtra("location_height", height)
                        .putExtra("location_width", width)
                );
                ShareSnsActivity.this.overridePendingTransition(0,0);
            }
        });
        ((TextView) findViewById(R.id.sns_address)).setText(GlobalVariable.PARKNAME);
        // A failed upload leaves imageUrl null and is started again when the user taps send.
        updateSingleFile(filePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.send_sns_add:
                addSns();
                break;
        }
    }

    /**
     * Remembers the path so addSns can retry it. Both callbacks clear uploading, so a failed or
     * rejected upload can be started again.
     */
    private void updateSingleFile(String path) {
        uploadPath = path;
        uploading = true;
        HttpRequestManager.uploadFile(this, path, null, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                uploading = false;
                Toast.makeText(ShareSnsActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                uploading = false;
                if (baseEntity.getErrCode() == 0) {
                    imageUrl = baseEntity.getObj();
                } else {
                    Toast.makeText(ShareSnsActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addSns() {
        String content = contentET.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, "请输入分享内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends no address, unlike the multi-image post.
        if (imageUrl != null && !imageUrl.equals("")) {
            HttpRequestManager.addSns(this, content, imageUrl,  new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(ShareSnsActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseEntity baseEntity) {
                    if (baseEntity.getErrCode() == 0) {
                            finish();
                    } else {
                        Toast.makeText(ShareSnsActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            // Example: after a failed upload, uploading is false and uploadPath is set, so this
            // tap starts a new upload; while an upload is still running, the tap only shows the
            // wait message.
            if (!uploading && uploadPath != null) {
                updateSingleFile(uploadPath);
            }
            Toast.makeText(this, "请稍等，正在解析图片", Toast.LENGTH_SHORT).show();
        }
    }
}
