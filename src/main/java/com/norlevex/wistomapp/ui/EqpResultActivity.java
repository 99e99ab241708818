/*
 * Shows one workout's results from an EqpResultEntity passed as a serializable intent extra,
 * filling text views and a speed bar chart, and lets the user share them. Sharing always goes
 * through getViewBitmap, which renders the share_root layout into a bitmap on the main handler.
 * The bitmap is then either written to a PNG that opens ShareSnsActivity, or handed to the share
 * library for a SHARE_MEDIA target. The written path is cached in saveBitmapPath so later saves
 * reuse the first file. The share button and the back-press dialog open the same three-choice
 * ShareDialog.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.LocalActivityManager;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.WistomApp;
import com.norlevex.wistomapp.entity.EqpResultEntity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.EqpResultView;
import com.norlevex.wistomapp.widget.LoadingDialog;
import com.norlevex.wistomapp.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本次成绩
 */
public class EqpResultActivity extends BaseFragmentActivity {
    private EqpResultView chartERV;
    private LinearLayout shareRootLL;
    /**
     * Created on the thread running onCreate, so posted captures run on the main thread after the
     * current click handling has returned.
     */
    private Handler mHandler = new Handler();
    /**
     * Path of the PNG written by saveMyBitmap; null until the first successful write, after which
     * saveMyBitmap reuses it instead of writing again.
     */
    private String saveBitmapPath;
    private TextView stepsTV, stepUnitTV,stepUnit1TV, timeTV, caloriesTV, dpmTV,distanceTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#333950"));
        setContentView(R.layout.activity_eqp_result);

        EqpResultEntity eqpResultEntity = (EqpResultEntity) getIntent().getExtras().getSerializable("eqpResultEntity");

        chartERV = (EqpResultView) findViewById(R.id.eqp_result_chart);
        shareRootLL = (LinearLayout)findViewById(R.id.share_root);
        stepsTV = (TextView)findViewById(R.id.eqp_result_step);
        stepUnitTV = (TextView)findViewById(R.id.eqp_result_step_unit);
        timeTV = (TextView)findViewById(R.id.eqp_result_time);
        caloriesTV = (TextView)findViewById(R.id.eqp_result_calories);
        dpmTV = (TextView)findViewById(R.id.eqp_result_heartrate);
        distanceTV = (TextView)findViewById(R.id.eqp_result_distance);
        stepUnit1TV = (TextView)findViewById(R.id.eqp_result_step_unit1);
        stepsTV.setText(eqpResultEntity.getStepNum());
        // Device type "0" keeps the layout's default step units; any other type relabels them as
        // counts and counts per minute.
        if(!eqpResultEntity.getDeviceType().equals("0")){

            stepUnitTV.setText(" 次");
            stepUnit1TV.setText(" 次/分钟");
        }
        // The chart only receives data when speed data is present; otherwise EqpResultView keeps
        // its default content.
        if(eqpResultEntity.getSpeedDatas() != null) {
            chartERV.setBarDatas(eqpResultEntity.getSpeedDatas());
        }

        // consumeTime is parsed as milliseconds and integer-divided to whole seconds, e.g.
        // "125000" becomes 125 and is shown as "用时 00:02:05".
        timeTV.setText("用时 "+getTimeStr(Long.valueOf(eqpResultEntity.getConsumeTime())/1000));
        caloriesTV.setText(eqpResultEntity.getConsumeCalorie());
        dpmTV.setText(eqpResultEntity.getDpm());
        // Distance is parsed as a double and divided by 1000 before formatting with 2 passed to
        // DisplayUtil.getDiceNumberString, e.g. "2500" becomes 2.5.
        distanceTV.setText(DisplayUtil.getDiceNumberString(Double.valueOf(eqpResultEntity.getDistance())/1000,2));

        findViewById(R.id.eqp_result_return_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves MainActivity as the only activity that LocalActivityManager keeps, which
                // also removes this screen.
                LocalActivityManager.getInstance().clearOthers("MainActivity");
            }
        });

        findViewById(R.id.eqp_result_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice becomes a type code for getViewBitmap: setShareShequ gives 1 (save,
                // then ShareSnsActivity), setShareWechat gives 2 (WEIXIN), setShareCircle gives 3
                // (WEIXIN_CIRCLE).
                new ShareDialog(EqpResultActivity.this).builder().setShareShequ(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewBitmap(1);
                    }
                }).setShareWechat(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewBitmap(2);
                    }
                }).setShareCircle(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewBitmap(3);
                    }
                }).showDialog();
            }
        });
    }

    private void getViewBitmap(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The layout is captured at its current on-screen size, and any loading dialog is
                // dismissed before the result is routed.
                Bitmap bitmap = createBitmap(shareRootLL);
                LoadingDialog.disDialog();
                if (bitmap == null) {
                    Toast.makeText(EqpResultActivity.this, "图片生成失败，请重新操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Types 1 and 4 both go through saveMyBitmap, differing only in whether
                // ShareSnsActivity is opened; any other value does nothing with the bitmap.
                switch (type) {
                    case 1:
                        saveMyBitmap(bitmap, false);
                        break;
                    case 2:
                        toShareImg(SHARE_MEDIA.WEIXIN, bitmap);
                        break;
                    case 3:
                        toShareImg(SHARE_MEDIA.WEIXIN_CIRCLE, bitmap);
                        break;
                    case 4:
                        saveMyBitmap(bitmap, true);
                        break;
                }
            }
        });
    }
    /**
     * When a file already exists, the new bitmap is ignored: onlySave false reopens
     * ShareSnsActivity with the cached path, and true only shows the saved toast.
     */
    public void saveMyBitmap(Bitmap bitmap, boolean onlySave) {
        if (saveBitmapPath != null && !saveBitmapPath.equals("")) {
            if (!onlySave) {
                Intent shareIntent = new Intent(this, ShareSnsActivity.class);
                shareIntent.putExtra("bitmap", saveBitmapPath);
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, "图片已保存到本地", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The file name is the storage path from WistomApp, a slash, the current time in
        // milliseconds, and "trace.png".
        String bitName = WistomApp.getInstance().getSDCardPath(this) + "/" + System.currentTimeMillis() + "trace.png";
        File file = new File(bitName);
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // The path is cached only after the write has finished. A first save with onlySave
            // true stores the file without a toast.
            saveBitmapPath = bitName;
            if (!onlySave) {
                Intent shareIntent = new Intent(this, ShareSnsActivity.class);
                shareIntent.putExtra("bitmap", saveBitmapPath);
                startActivity(shareIntent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片生成失败，请重新操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the bitmap in a UMImage and shares it to the given platform; the listener toasts on
     * success, error and cancel, and does nothing on start.
     */
    private void toShareImg(SHARE_MEDIA media, Bitmap bitmap) {
        new ShareAction(this)
                .setPlatform(media)
                .withMedia(new UMImage(EqpResultActivity.this, bitmap))
                .setCallback(new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(EqpResultActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(EqpResultActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(EqpResultActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                }).share();
    }

    /**
     * Formats whole seconds as zero-padded HH:MM:SS with no cap on hours, e.g. 3725 gives
     * "01:02:05" and 360000 gives "100:00:00".
     */
    private String getTimeStr(long time) {
        String timeStr = "";
        if (time >= 3600l) {
            if (time / 3600l < 10l)
                timeStr += "0";
            timeStr += (time / 3600l) + ":";
        } else {
            timeStr += "00:";
        }

        if (time >= 60l) {
            // minutes within the current hour
            long minutes = (time % 3600l) / 60l;
            if (minutes < 10l) {
                timeStr += "0";
            }
            timeStr += minutes + ":";
        } else {
            timeStr += "00:";
        }

        // Seconds are always padded to two digits, so 5 seconds becomes "05".
        if (time % 60 < 10l) {
            timeStr += "0";
        }
        timeStr += (time % 60);
        return timeStr;
    }


    private Bitmap createBitmap(View view) {
        // The view must already be laid out, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the scroll offset places the visible part of the view at the bitmap origin,
        // and clearing first leaves areas the view does not paint transparent.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back press does not finish the activity; it offers the same three share choices, or a
        // return to main through clearOthers.
        new AlertButtonDialog(this).builder().setTitle("提示").setMsg("放弃分享如此优秀的成绩？").setNegativeButton("分享成绩", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(EqpResultActivity.this).builder().setShareShequ(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewBitmap(1);
                    }
                }).setShareWechat(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewBitmap(2);
                    }
                }).setShareCircle(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewBitmap(3);
                    }
                }).showDialog();
            }
        }).setPositiveButton("返回主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalActivityManager.getInstance().clearOthers("MainActivity");
            }
        }).show();
    }
}
