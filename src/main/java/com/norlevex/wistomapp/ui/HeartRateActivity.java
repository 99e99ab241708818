/*
 * Builds a page of text lines, opens the back camera in onResume and receives every preview frame
 * in onPreviewFrame, which forwards it to onFrame with a timestamp. onFrame reduces each frame to
 * a red average, stores {time, red in thousandths} in samples while a finger is present, and
 * clears the list as soon as it isn't. Once the samples span the measuring time, countBpm smooths
 * the curve with prefix-sum window averages and counts its rises. A bpm from 40 to 200 sets
 * finished, releases the camera and starts saveBpm; any other value restarts collection. onPause
 * releases the camera and drops the samples, so an interrupted measurement starts over on return.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Measures the pulse with the back camera and its flash under a fingertip: the red average of
 * each preview frame rises and falls with the blood flow. A frame counts only while a finger
 * covers the lens (red average above 100 and over twice the green one); after 15 s of such
 * frames the rises of the red curve give the bpm, which is shown, saved, and answered with
 * result code 3.
 */
public class HeartRateActivity extends BaseFragmentActivity implements Camera.PreviewCallback {
    /**
     * Length of finger-covered data needed, counted from the first kept sample; 15000 ms.
     */
    private static final long MEASURE_MS = 15000;

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * Each entry is {elapsedRealtime ms, red average × 1000}, in arrival order, and always
     * contiguous finger-covered frames.
     */
    private List<long[]> samples = new ArrayList<>();
    /**
     * Set once a valid bpm is found; after that onFrame ignores frames and onResume no longer
     * opens the camera.
     */
    private boolean finished;
    private TextView tipsTV;
    private TextView bpmTV;
    private TextView progressTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_title)).setText("心率测量");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, DisplayUtil.dip2px(this, 50), 0, 0);
        // Large number line, showing "--" until a result is set.
        bpmTV = addText(content, "--", 60, "#5581FF");
        addText(content, "次/分", 14, "#999999");
        progressTV = addText(content, "", 16, "#333333");
        tipsTV = addText(content, "请将手指轻轻覆盖在后置摄像头和闪光灯上", 14, "#999999");
        ((ViewGroup) findViewById(R.id.simple_page_content)).addView(content);
    }

    /** A line of text under the last one (HeartResultActivity builds its page the same way). */
    static TextView addText(LinearLayout parent, String text, int sizeSp, String color) {
        // Static so HeartResultActivity can reuse it. The view is appended to parent, so lines
        // appear in call order.
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(Color.parseColor(color));
        int padding = DisplayUtil.dip2px(parent.getContext(), 4);
        textView.setPadding(0, padding, 0, padding);
        parent.addView(textView);
        return textView;
    }

    static String grade(int bpm) {
        // Bands are inclusive at both ends of the normal range: 60 and 100 give "正常", 59 gives
        // "心率低" and 101 gives "心率高".
        return bpm < 60 ? "心率低" : bpm > 100 ? "心率高" : "正常";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a result the page only shows it, so no camera is reopened.
        if (finished) {
            return;
        }
        try {
            // Camera.open() is called on the main thread, so preview callbacks and the view
            // updates inside onFrame also arrive on it.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Picks the size with the fewest pixels, for example 176×144 over 320×240, since only
            // colour averages are needed and smaller frames cost less per callback.
            Camera.Size smallest = parameters.getSupportedPreviewSizes().get(0);
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (size.width * size.height < smallest.width * smallest.height) {
                    smallest = size;
                }
            }
            previewWidth = smallest.width;
            previewHeight = smallest.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
            // The torch lights the fingertip from behind. On a camera without torch support,
            // measuring proceeds with ambient light only.
            if (parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            // No preview is shown (the finger covers the lens), but frames need a target.
            camera.setPreviewTexture(new SurfaceTexture(0));
            // The callback is set before startPreview so no frame is missed. onPreviewFrame uses
            // the stored preview size to index the buffer.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Any failure, including Camera.open when another app holds the camera, releases what
            // was opened and closes the page.
            releaseCamera();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        // Clearing here means a measurement interrupted by leaving the page restarts from zero.
        samples.clear();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping and releasing, so no frame reaches onFrame
            // for a released camera. Setting camera to null makes repeated calls harmless.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        onFrame(data, previewWidth, previewHeight, SystemClock.elapsedRealtime());
    }

    /**
     * One NV21 frame taken at timeMs.
     */
    public void onFrame(byte[] nv21, int width, int height, long timeMs) {
        if (finished) {
            return;
        }
        long redSum = 0, greenSum = 0, count = 0;
        int frameSize = width * height;
        // Every second row and column is sampled, so a quarter of the pixels feed the averages.
        for (int row = 0; row < height; row += 2) {
            for (int col = 0; col < width; col += 2) {
                int y = nv21[row * width + col] & 0xFF;
                // Each VU pair covers a 2×2 block. For row 5, col 7 the pair starts at frameSize +
                // 2*width + 6.
                int uvIndex = frameSize + (row / 2) * width + (col & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                // YUV-to-RGB red and green, each clamped to 0–255 before summing.
                redSum += Math.max(0, Math.min(255, (int) (y + 1.402f * v)));
                greenSum += Math.max(0, Math.min(255, (int) (y - 0.344f * u - 0.714f * v)));
                count++;
            }
        }
        // averages in thousandths, so that small pulses survive the integer maths
        long red = redSum * 1000 / count;
        long green = greenSum * 1000 / count;
        // red must average at least 100 and be at least twice green. An uncovered lens, or light
        // colours, fail this, which restarts collection.
        if (red < 100 * 1000 || red < 2 * green) {
            samples.clear();
            tipsTV.setText("请将手指轻轻覆盖在后置摄像头和闪光灯上");
            progressTV.setText("");
            return;
        }
        samples.add(new long[]{timeMs, red});
        // Time since the first kept sample; a single dropped frame resets it through the clear
        // above.
        long elapsed = timeMs - samples.get(0)[0];
        tipsTV.setText("测量中，请保持手指不动");
        // Shown as a whole percent capped at 100; for example, 7500 ms gives 50%.
        progressTV.setText(Math.min(100, elapsed * 100 / MEASURE_MS) + "%");
        if (elapsed >= MEASURE_MS) {
            int bpm = countBpm();
            // A value outside 40–200, including the 0 from too few beats, discards the samples,
            // and measuring continues while the finger stays.
            if (bpm < 40 || bpm > 200) {
                samples.clear();
                Toast.makeText(this, "测量失败，请保持手指不动重新测量", Toast.LENGTH_SHORT).show();
                return;
            }
            finished = true;
            releaseCamera();
            bpmTV.setText(String.valueOf(bpm));
            tipsTV.setText(grade(bpm));
            saveBpm(bpm);
        }
    }

    /**
     * Beats per minute from the red curve, smoothed over about 160 ms and less its slow drift (the
     * average over about two seconds); 0 when fewer than two beats are found.
     */
    private int countBpm() {
        int n = samples.size();
        // At least 1 ms, so the divisions below never divide by zero.
        long duration = Math.max(1, samples.get(n - 1)[0] - samples.get(0)[0]);
        // prefix[i] holds the sum of the first i red values, so each window average costs two
        // lookups.
        double[] prefix = new double[n + 1];
        for (int i = 0; i < n; i++) {
            prefix[i + 1] = prefix[i] + samples.get(i)[1];
        }
        // Samples in 80 ms: 450 samples over 15000 ms give 450*80/15000 = 2, a 5-sample window of
        // about 160 ms; at low frame rates this becomes 0, a single sample.
        int shortHalf = (int) (n * 80 / duration);
        // Samples in one second, at least 1; with the same numbers it is 30, a 61-sample window.
        // Subtracting its average removes slow drift.
        int longHalf = (int) Math.max(1, n * 1000 / duration);
        double[] pulse = new double[n];
        for (int i = 0; i < n; i++) {
            pulse[i] = average(prefix, i, shortHalf) - average(prefix, i, longHalf);
        }
        // A beat is a rise from below -threshold to above +threshold (half the RMS of the curve).
        double squares = 0;
        for (double value : pulse) {
            squares += value * value;
        }
        // Threshold is half the RMS, so it scales with each recording's pulse strength instead of
        // being fixed.
        double threshold = Math.sqrt(squares / n) / 2;
        boolean low = false;
        int beats = 0;
        long firstBeat = 0, lastBeat = 0;
        for (int i = 0; i < n; i++) {
            if (pulse[i] < -threshold) {
                low = true;
            } else if (low && pulse[i] > threshold) {
                low = false;
                lastBeat = samples.get(i)[0];
                if (beats == 0) {
                    firstBeat = lastBeat;
                }
                beats++;
            }
        }
        if (beats < 2) {
            return 0;
        }
        // Beats are timed between the first and last rise: 16 beats from 500 ms to 14500 ms give
        // 15*60000/14000 = 64.3, rounded to 64.
        return (int) Math.round((beats - 1) * 60000.0 / (lastBeat - firstBeat));
    }

    /**
     * Mean of samples center-half through center+half, clipped at both ends. For center 0 and half
     * 2 it averages samples 0–2, three values instead of five.
     */
    private double average(double[] prefix, int center, int half) {
        int from = Math.max(0, center - half);
        // prefix.length - 2 is the last sample index, n - 1.
        int to = Math.min(prefix.length - 2, center + half);
        return (prefix[to + 1] - prefix[from]) / (to - from + 1);
    }

    private void saveBpm(int bpm) {
        HttpRequestManager.saveUserBpm(this, bpm, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HeartRateActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                if (baseEntity.getErrCode() == 0) {
                    Toast.makeText(HeartRateActivity.this, "测量结果已保存", Toast.LENGTH_SHORT).show();
                    // Result code 3 is set only when the server reports errCode 0, so the caller
                    // sees it only for a saved result.
                    setResult(3);
                } else {
                    Toast.makeText(HeartRateActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
