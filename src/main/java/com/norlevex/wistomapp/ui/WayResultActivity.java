/*
 * Shows the result of a finished way session and lets the user share it as an image. onCreate
 * reads the "wayData" and "runResultEntity" extras and an optional "vo2MRTWrapper", fills the
 * stats and header from them and from GlobalVariable, and places a marker for each device over the
 * way map once layout has measured it. The share button calls createBitmap, which captures
 * bitmapRL, combines it with a QR code image off the main thread, saves it, and opens
 * WayResultShareActivity with the saved path. The path is kept in saveBitmapPath, so later shares
 * reuse the file. Both back paths ask for confirmation before finishing.
 */
package com.norlevex.wistomapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.RunResultEntity;
import com.norlevex.wistomapp.entity.Vo2MRTWrapper;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.PhotoUtils;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.TipsDialog;
import com.norlevex.wistomapp.widget.Vo2MRTDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WayResultActivity extends BaseFragmentActivity {

    private WayWrapper.WaysEntity wayData;

    private TextView timeTV, costCalorieTV, stepsTV, speedTV, distanceTV;
    private LinearLayout heartRateLL;
    private TextView dateTV, nameTV, parkNameTV, heartRateTV;

    // 步道位置图片信息
    private int positionWidth = 104, positionHeight = 76;


    /**
     * Null until the first capture finishes; after that, createBitmap skips rebuilding and reuses
     * the saved file.
     */
    private String saveBitmapPath;
    private ImageView wayMapIV;
    private ImageView userHeaderIV;
    private FrameLayout positionRL;
    /**
     * The view that is captured as the share image.
     */
    private RelativeLayout bitmapRL;


    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_way_result);


        // Read without a null check; later code uses its image and device list directly.
        wayData = (WayWrapper.WaysEntity) getIntent().getExtras().getSerializable("wayData");

        bitmapRL = (RelativeLayout) findViewById(R.id.way_result_bitmap);
        positionRL = (FrameLayout) findViewById(R.id.music_running_position_al);

        wayMapIV = (ImageView) findViewById(R.id.music_running_content);
        userHeaderIV = (ImageView) findViewById(R.id.way_result_user_header);

        nameTV = (TextView) findViewById(R.id.way_result_user_name);
        parkNameTV = (TextView) findViewById(R.id.way_result_title);


        heartRateLL = (LinearLayout) findViewById(R.id.way_result_heartrate_lable);
        heartRateTV = (TextView) findViewById(R.id.way_result_heartrate);

        nameTV.setText(GlobalVariable.userInfoEntity.getNickName());
        parkNameTV.setText(" " + GlobalVariable.PARKNAME);

        Glide.with(this).load(wayData.getWayImg()).into(wayMapIV);

        Glide.with(this).load(GlobalVariable.userInfoEntity.getHeadLogo()).into(userHeaderIV);

        findViewById(R.id.result_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertButtonDialog(WayResultActivity.this).builder().setTitle("提示")
                        .setMsg("退出后将无法再次分享本次运动结果,确定退出？").setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
            }
        });
        findViewById(R.id.result_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBitmap();
            }
        });

        // post defers this until after layout, so the measured width and height are the real size
        // of the map area rather than 0.
        positionRL.post(new Runnable() {

            @Override
            public void run() {
                int height = positionRL.getMeasuredHeight();
                int width = positionRL.getMeasuredWidth();
                for (WayWrapper.DeviceEntity device : wayData.getDevices()) {
                    ImageView iv = new ImageView(WayResultActivity.this);
                    // Each marker's view id is the device id.
                    iv.setId(device.getId());
                    iv.setImageResource(R.mipmap.icon_way_position);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(positionWidth, positionHeight);
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    // posX and posY are fractions of the area; the marker is centred horizontally
                    // on the point, with its bottom edge on it. Example: width 1000 and posX 0.3
                    // give a left margin of 300 - 52 = 248; height 600 and posY 0.5 give a top
                    // margin of 300 - 76 = 224.
                    layoutParams.setMargins(((int) (width * device.getPosX())) - positionWidth / 2, (int) (height * device.getPosY()) - positionHeight, 0, 0);
                    iv.setLayoutParams(layoutParams);
                    positionRL.addView(iv);
                }
            }
        });


        RunResultEntity runResultEntity = (RunResultEntity) getIntent().getExtras().getSerializable("runResultEntity");


        // Times is parsed and divided by 1000 into whole seconds for countDown2Time; distance is
        // likewise divided by 1000 and shown with the kilometre unit.
        long d = Long.valueOf(runResultEntity.getTimes()) / 1000;
        double distanceD = Double.valueOf(runResultEntity.getDistance()) / 1000;
        DisplayUtil.getDiceNumberString(distanceD/(3600*d),2);

        timeTV = (TextView) findViewById(R.id.music_running_time);
        costCalorieTV = (TextView) findViewById(R.id.music_running_kaluli);
        stepsTV = (TextView) findViewById(R.id.music_running_steps);
        speedTV = (TextView) findViewById(R.id.music_running_speed);
        distanceTV = (TextView) findViewById(R.id.music_running_distance);
        dateTV = (TextView) findViewById(R.id.way_result_date);
        // For example, 754 seconds is shown as "12:34".
        timeTV.setText(countDown2Time(d));
        speedTV.setText(runResultEntity.getSpeed());
        costCalorieTV.setText(runResultEntity.getCalories());
        stepsTV.setText(runResultEntity.getSteps());
        distanceTV.setText(getDistance(DisplayUtil.getDiceNumberString(distanceD, 2)));

        // The date shown is the moment this screen opens, not a time taken from the run data.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        dateTV.setText(sdf.format(new Date(System.currentTimeMillis())));


        // The heart-rate row only becomes visible when a non-empty value was sent.
        if (runResultEntity.getHeartRate() != null && !"".equals(runResultEntity.getHeartRate())) {
            heartRateLL.setVisibility(View.VISIBLE);
            heartRateTV.setText(" " + runResultEntity.getHeartRate());
        }

        Vo2MRTWrapper vo2MRTWrapper = (Vo2MRTWrapper) getIntent().getExtras().getSerializable("vo2MRTWrapper");
        // This extra is optional; when it is present, a dialog shows vo2 formatted with 1 as the
        // digit count.
        if (vo2MRTWrapper != null) {
            new Vo2MRTDialog(this).builder().setContent(DisplayUtil.getDiceNumberString(vo2MRTWrapper.getObj().getVo2(), 1)).show();
        }
    }

    /**
     * Formats seconds as minutes:seconds, each part padded to two digits; minutes are not wrapped
     * into hours, so 3725 gives "62:05".
     */
    public static String countDown2Time(long time) {
        String timeStr = getNumberString(time / 60) + ":";
        return timeStr + getNumberString(time % 60);
    }

    /**
     * Pads only single digits with a zero; 100 or more is shown in full.
     */
    private static String getNumberString(long num) {
        return num < 10 ? "0" + num : "" + num;
    }

    /**
     * This unit has a leading space, so the last three characters are shrunk (the space plus the
     * two-character unit), e.g. "2.35 公里".
     */
    private SpannableString getDistance(String d) {
        String ding = d + " 公里";
        SpannableString result = new SpannableString(ding);
        result.setSpan(new RelativeSizeSpan(0.5f), ding.length() - 3, ding.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    @Override
    public void onBackPressed() {
        new AlertButtonDialog(this).builder().setTitle("提示")
                .setMsg("退出后将无法再次分享本次运动结果,确定退出？").setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

    private void createBitmap() {
        // Capture happens only once: the first tap builds and saves the image, and later taps go
        // straight to the share screen with the stored path.
        if (saveBitmapPath == null || saveBitmapPath.equals("")) {
            new AsyncTask<Void, Void, Bitmap>() {

                private Bitmap viewBitmap;

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // viewBitmap was drawn in onPreExecute on the main thread, because views must
                    // be touched there; this background step only compresses and combines the
                    // images.
                    Bitmap b = PhotoUtils.comp(viewBitmap);

                    Bitmap srcBm = PhotoUtils.comp(BitmapFactory.decodeResource(getResources(), R.mipmap.wistom_qrcode));


                    // Combines the captured screen b with the compressed QR code srcBm into one
                    // image.
                    Bitmap formBitmap = PhotoUtils.newBitmap(b, srcBm);
                    // Set on the worker thread; onPostExecute runs after doInBackground returns,
                    // so it reads the finished path.
                    saveBitmapPath = PhotoUtils.saveMyBitmap(formBitmap, WayResultActivity.this);
                    // The return value is unused; onPostExecute reads saveBitmapPath instead.
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    viewBitmap = PhotoUtils.createBitmap(bitmapRL);
                    // The progress dialog stays open until onPostExecute dismisses it.
                    TipsDialog.showDialog(WayResultActivity.this, "");
                }

                @Override
                protected void onPostExecute(Bitmap result) {

                    TipsDialog.disDialog();
                    Intent intent = new Intent(WayResultActivity.this, WayResultShareActivity.class);
                    intent.putExtra("bitmap", saveBitmapPath);
                    startActivity(intent);
                }
            }.execute();
        } else {
            Intent intent = new Intent(this, WayResultShareActivity.class);
            intent.putExtra("bitmap", saveBitmapPath);
            startActivity(intent);
        }
    }

}
