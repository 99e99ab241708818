/*
 * Shows a finished run: it fills the distance, time, calorie and step text from the
 * RunningFreeData extra, then one second later sets up the map and pages through the history
 * track, drawing the collected points once the last page arrives. The share and screenshot buttons
 * go through getViewBitmap. That method snapshots the map, lays the shareImgFL overlay on top and
 * caches the result in shareBitmap. saveMyBitmap writes that image to a PNG once and keeps the
 * path in saveBitmapPath, so later saves and shares reuse the file. mapUtil stays null until the
 * delayed setup runs, so the lifecycle methods and getViewBitmap check it first.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TransportMode;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.WistomApp;
import com.norlevex.wistomapp.entity.RunningFreeData;
import com.norlevex.wistomapp.utils.CommonUtil;
import com.norlevex.wistomapp.utils.MapBitmapUtil;
import com.norlevex.wistomapp.utils.MapUtil;
import com.norlevex.wistomapp.widget.LoadingDialog;
import com.norlevex.wistomapp.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackQueryActivity extends BaseFragmentActivity {
    private WistomApp trackApp = null;
    private MapUtil mapUtil = null;
    /**
     * Reused for every page: queryHistoryTrack resets it through initRequest and refills its
     * fields, and the listener advances its page index.
     */
    private HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(); // 历史轨迹请求实例
    private OnTrackListener mTrackListener = null; // 轨迹监听器

    /**
     * Both bounds are overwritten in init before any query is sent.
     */
    private long startTime = CommonUtil.getCurrentTime();// 开始时间
    private long endTime = CommonUtil.getCurrentTime(); // 结束时间

    /**
     * Grows across all pages and is drawn in one go after the last page.
     */
    private List<LatLng> trackPoints = new ArrayList<LatLng>(); // 轨迹坐标点
    private SortType sortType = SortType.asc; // 排序方式
    /**
     * Starts at 1 and is advanced by the listener while more pages remain.
     */
    private int pageIndex = 1; // 分页索引
    private long lastQueryTime = 0; // 最近一次查询轨迹时间

    private TextView timeTV, kaluliTV, stepsTV;

    /**
     * The map snapshot with the overlay drawn on top; it is built once and reused by every later
     * share or save.
     */
    private Bitmap shareBitmap;
    private FrameLayout shareImgFL;
    /**
     * Path of the saved PNG. While it is null or empty, getViewBitmap takes the snapshot branch.
     */
    private String saveBitmapPath;

    /**
     * Created with the activity, so runnables posted from the snapshot callback run on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trackquery);

        findViewById(R.id.trackquery_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog entries map to share types 1 (save, then open ShareSnsActivity), 2
                // (WeChat friends) and 3 (WeChat Moments), which getViewBitmap dispatches on.
                new ShareDialog(TrackQueryActivity.this).builder()
                        .setShareShequ(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewBitmap(1);
                            }
                        })
                        .setShareWechat(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewBitmap(2);
                            }
                        })
                        .setShareCircle(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewBitmap(3);
                            }
                        }).showDialog();
            }
        });

        shareImgFL = (FrameLayout) findViewById(R.id.track_query_shareimg);

        findViewById(R.id.trackquery_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 4 only saves the image to a file.
                getViewBitmap(4);
            }
        });

        findViewById(R.id.trackquery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The cast assumes the application class is WistomApp; queryHistoryTrack uses its
        // initRequest and mClient.
        trackApp = (WistomApp) getApplicationContext();

        init();
    }

    /**
     * Acts on the finished image according to shareType. Once a file has been saved, shareBitmap
     * already exists and the action runs at once. Otherwise the map is snapshotted asynchronously
     * and the action runs after the composite is built.
     */
    private void getViewBitmap(final int shareType) {
        if (saveBitmapPath != null && !saveBitmapPath.equals("")) {
            switch (shareType) {
                case 1:
                    saveMyBitmap(shareBitmap, false);
                    break;
                case 2:
                    toShareImg(SHARE_MEDIA.WEIXIN, shareBitmap);
                    // 发送到微信朋友界面
                    break;
                case 3:
                    // 发送到微信朋友圈界面
                    toShareImg(SHARE_MEDIA.WEIXIN_CIRCLE, shareBitmap);
                    break;
                case 4:
                    saveMyBitmap(shareBitmap, true);
                    break;

                default:
                    break;
            }
        } else {
            // Until the map is set up, a second after the screen opens, there is nothing to capture.
            if (mapUtil == null) return;
            LoadingDialog.showDialog(this);
            // The snapshot arrives in a callback, and the work is posted to mHandler so that
            // merging, dialogs and toasts run on the UI thread.
            mapUtil.mapView.getMap().snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(final Bitmap snapshot) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Built only from the first snapshot that succeeds; after that the
                            // cached image is kept, so the picture stays the same for the life of
                            // this screen.
                            if (shareBitmap == null) {
                                shareBitmap = mergeBitmap(snapshot, createBitmap(shareImgFL));
                            }
                            LoadingDialog.disDialog();
                            // mergeBitmap returns null if either image is missing or recycled, and
                            // then nothing is saved or shared.
                            if (shareBitmap == null) {
                                Toast.makeText(TrackQueryActivity.this, "图片生成失败，请重新操作",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            switch (shareType) {
                                case 1:
                                    saveMyBitmap(shareBitmap, false);
                                    break;
                                case 2:
                                    // 发送到微信朋友界面
                                    toShareImg(SHARE_MEDIA.WEIXIN, shareBitmap);
                                    break;
                                case 3:
                                    // 发送到微信朋友圈界面
                                    toShareImg(SHARE_MEDIA.WEIXIN_CIRCLE, shareBitmap);
                                    break;
                                case 4:
                                    saveMyBitmap(shareBitmap, true);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 合并bitmap
     *
     * @param backBitmap 底图
     * @param frontBitmap 叠加在上层的图
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        // Returns null instead of drawing when either input is null or recycled.
        if (backBitmap == null || backBitmap.isRecycled() || frontBitmap == null
                || frontBitmap.isRecycled()) {
            return null;
        }
        // Drawing happens on a mutable ARGB_8888 copy, so the snapshot passed in is left unchanged
        // and the overlay's transparent pixels blend over the map.
        Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        // The overlay area inside the back image's bounds is drawn at the same position, so pixels
        // line up one-to-one: overlay pixel (x, y) lands on (x, y) of the copy.
        canvas.drawBitmap(frontBitmap, baseRect, baseRect, null);
        return bitmap;
    }

    /**
     * 通过代码获得View的的Bitmap对象
     **/
    private Bitmap createBitmap(View view) {
        // Needs a laid-out view, because Bitmap.createBitmap throws IllegalArgumentException for a
        // zero width or height.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        returnedBitmap.setHasAlpha(true);

        Canvas c = new Canvas(returnedBitmap);
        // Shifts the canvas by the scroll offset so that the visible content, not the
        // scrolled-away part, lands at the bitmap origin.
        c.translate(-view.getScrollX(), -view.getScrollY());
        // Clears to fully transparent, so areas the view leaves undrawn stay see-through when
        // merged over the map.
        c.drawColor(0x0000, PorterDuff.Mode.CLEAR);
        view.draw(c);
        return returnedBitmap;
    }

    /**
     * 通过友盟分享图片
     */
    private void toShareImg(SHARE_MEDIA platform, Bitmap shareImg) {
        // The listener only reports the outcome with a toast; onStart does nothing.
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(new UMImage(this, shareImg))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        Toast.makeText(TrackQueryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable throwable) {
                        Toast.makeText(TrackQueryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        Toast.makeText(TrackQueryActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                }).share();
    }

    /**
     * Writes the bitmap to a PNG once and remembers its path; with onlySave false it then opens
     * ShareSnsActivity with the path under the extra "bitmap". Later calls reuse the file: a share
     * opens ShareSnsActivity again, and a save only shows a toast.
     */
    public void saveMyBitmap(Bitmap bitmap, boolean onlySave) {
        if (saveBitmapPath == null || saveBitmapPath.equals("")) {
            // A millisecond timestamp prefix keeps names distinct between saves, e.g.
            // <dir>/123456trace.png.
            String sdCardPath = WistomApp.getInstance().getSDCardPath(this) + "/"
                    + System.currentTimeMillis() + "trace.png";
            File f = new File(sdCardPath);
            try {
                f.createNewFile();
                FileOutputStream fOut = null;
                fOut = new FileOutputStream(f);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } finally {
                    // Closed in finally, so the stream is released even when compress or flush
                    // throws.
                    fOut.close();
                }

                // Set only after the write completes, so a failed write leaves the path empty and
                // the next call tries again.
                saveBitmapPath = sdCardPath;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "图片生成失败，请重新操作", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!onlySave) {
                Intent intent = new Intent(this, ShareSnsActivity.class);
                intent.putExtra("bitmap", saveBitmapPath);
                startActivity(intent);
            }
        } else {
            if (!onlySave) {
                Intent intent = new Intent(this, ShareSnsActivity.class);
                intent.putExtra("bitmap", saveBitmapPath);
                startActivity(intent);
            } else {
                Toast.makeText(this, "图片已保存到本地", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void init() {
        MapBitmapUtil.init();
        // Expects the launching intent to carry a serialized RunningFreeData under
        // "runningFreeData"; getSerializable is called on the extras with no null check.
        Bundle b = getIntent().getExtras();
        RunningFreeData runningFreeData = (RunningFreeData) b.getSerializable("runningFreeData");
        // The query bounds are the run's times divided by 1000 with the remainder dropped, e.g.
        // 1,234,567 becomes 1,234.
        startTime = runningFreeData.getStartTime() / 1000;
        endTime = runningFreeData.getEndTime() / 1000;

        TextView distanceTV = (TextView) findViewById(R.id.running_result_distance);
        timeTV = (TextView) findViewById(R.id.running_result_time);
        kaluliTV = (TextView) findViewById(R.id.fragment_music_kaluli);
        stepsTV = (TextView) findViewById(R.id.fragment_music_steps);

        distanceTV.setText(getDistance(runningFreeData.getDistance()));
        timeTV.setText(getTime(runningFreeData.getConsumeTime()));
        kaluliTV.setText(runningFreeData.getConsumeCalorie());
        stepsTV.setText(runningFreeData.getStepNum());

        // The listener must exist before queryHistoryTrack runs, because that call hands it to the
        // client.
        initListener();
        // Map setup and the first query run after a one-second delay; until then mapUtil is null.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mapUtil = MapUtil.getInstance();
                mapUtil.init((MapView) findViewById(R.id.track_query_mapView));
                queryHistoryTrack();
            }
        }, 1000);

    }

    /**
     * For "3.5", temp is "3.5 公里" (length 6). Indices 0–4, the number and the space, get #E55452,
     * and the two-character unit at 4–6 is drawn at half size.
     */
    private SpannableString getDistance(String distance) {
        String temp = distance + " 公里";
        SpannableString sp = new SpannableString(temp);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#E55452")), 0, temp.length() - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(0.5f), temp.length() - 2, temp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * The prefix "耗时 " is three characters, so indices 0–3 are drawn at 0.8 size and everything
     * after it, the time itself, gets #E55452.
     */
    private SpannableString getTime(String time) {
        String temp = "耗时 " + time;
        SpannableString sp = new SpannableString(temp);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#E55452")), 3, temp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(0.8f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 查询历史轨迹
     */
    private void queryHistoryTrack() {
        // Points are looked up under the entity name returned by CommonUtil.getImei.
        String entityName = CommonUtil.getImei(this);

        // 初始化请求
        trackApp.initRequest(historyTrackRequest);
        // 设置需要纠偏结果
        historyTrackRequest.setProcessed(true);
        // 创建纠偏选项实例
        ProcessOption processOption = new ProcessOption();
        // 设置需要去噪
        processOption.setNeedDenoise(true);
        // 设置需要抽稀
        processOption.setNeedVacuate(true);
        // 设置精度过滤值(定位精度大于100米的过滤掉)
        processOption.setRadiusThreshold(100);
        // 设置交通方式为骑行
        processOption.setTransportMode(TransportMode.riding);
        // 设置纠偏选项
        historyTrackRequest.setProcessOption(processOption);
        // 设置entity标识
        historyTrackRequest.setEntityName(entityName);
        // 设置轨迹查询起止时间
        historyTrackRequest.setStartTime(startTime);
        historyTrackRequest.setEndTime(endTime);
        // 设置分页索引和分页大小
        historyTrackRequest.setPageIndex(pageIndex);
        // This page size must match the 5000 used in the listener's page check.
        historyTrackRequest.setPageSize(5000);
        trackApp.mClient.queryHistoryTrack(historyTrackRequest, mTrackListener);
    }

    private void initListener() {
        mTrackListener = new OnTrackListener() {
            // 历史轨迹回调
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                // onDestroy drops trackPoints; an answer that comes after it goes nowhere.
                if (trackPoints == null) return;
                // Compared below against pageIndex * 5000 to decide whether another page is
                // requested.
                int total = response.getTotal();
                if (0 != response.getStatus()) {
                    Toast.makeText(TrackQueryActivity.this, response.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                } else if (0 == total) {
                    Toast.makeText(TrackQueryActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                } else {
                    List<TrackPoint> points = response.getTrackPoints();
                    if (null != points) {
                        for (TrackPoint trackPoint : points) {
                            // Points that CommonUtil.isZeroPoint flags are skipped, and the rest
                            // are converted by MapUtil.convertTrace2Map before being stored.
                            if (!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(),
                                    trackPoint.getLocation().getLongitude())) {
                                trackPoints.add(MapUtil.convertTrace2Map(trackPoint.getLocation()));
                            }
                        }
                    }
                }
                // Runs after error responses too. For example, a total of 12000 requests pages 2
                // and 3; after page 3 the test 12000 > 15000 fails and the collected points are
                // drawn.
                if (total > (pageIndex * 5000)) {
                    pageIndex++;
                    historyTrackRequest.setPageIndex(pageIndex);
                    queryHistoryTrack();
                } else {
                    // Draws even when no points were collected, passing ascending sort order.
                    mapUtil.drawHistoryTrack(trackPoints, sortType);
                }
            }

            @Override
            public void onDistanceCallback(DistanceResponse response) {
                super.onDistanceCallback(response);
            }

            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                super.onLatestPointCallback(response);
            }

        };
    }

    /**
     * Removes each marker from the map and then empties the list; a null list is ignored.
     */
    private void clearOverlays(List<Marker> overlays) {
        if (overlays == null) {
            return;
        }
        for (Marker overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapUtil is null until the delayed setup in init has run.
        if (mapUtil != null) {
            mapUtil.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapUtil != null) {
            mapUtil.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackPoints != null) {
            trackPoints.clear();
        }
        trackPoints = null;
        if (mapUtil != null) {
            mapUtil.clear();
        }
    }

}
