/*
 * Shows a full-screen camera preview with a centered guide frame and a hint, and decodes QR codes
 * one preview frame at a time. surfaceCreated starts a decode thread and opens the camera. Each
 * one-shot frame is posted to that thread and decoded; only then is the next frame requested on
 * the main thread, so at most one frame is pending. A found code becomes a thumbnail bitmap and is
 * reported on the main thread. surfaceDestroyed releases the camera and stops the thread.
 */
package com.norlevex.wistomapp.widget.scanner.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.io.IOException;

/**
 * Camera preview that decodes QR codes from its frames and reports each new code text to the
 * AnalyzeCallback; a text already reported is not reported again. onAnalyzeFailed means the
 * camera could not be opened. The argument "eqp_scan_show_searche" marks the heart-check scan.
 */
public class EquipmentScanFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String lastResult;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        SurfaceView preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The hint text depends on the heart-check flag; missing arguments give the plain
        // equipment hint.
        boolean heartCheck = getArguments() != null && getArguments().getBoolean("eqp_scan_show_searche", false);
        TextView hintTV = new TextView(getContext());
        hintTV.setText(heartCheck ? "扫描心率检测器材上的二维码" : "将器材上的二维码放入框内，即可自动扫描");
        hintTV.setTextColor(Color.WHITE);
        hintTV.setTextSize(14);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = DisplayUtil.dip2px(getContext(), 80);
        root.addView(hintTV, hintParams);

        View frameView = new View(getContext());
        frameView.setBackgroundResource(android.R.drawable.dialog_frame);
        // The guide is a square two thirds of the screen width, e.g. 1080 gives 720; it is only
        // drawn, and decoding still reads the whole frame.
        int frameSize = DisplayUtil.getScreenWidth(getContext()) * 2 / 3;
        root.addView(frameView, new FrameLayout.LayoutParams(frameSize, frameSize, Gravity.CENTER));
        return root;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The decode thread starts before the camera, so decodeHandler exists by the time the
        // first frame arrives.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous-picture focus is set only where it is supported; otherwise the camera
            // keeps its default focus mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The one-shot callback delivers a single frame, and onPreviewFrame re-arms it after
            // decoding, which limits frames to the decode speed.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
        decodeThread.quit();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no further frame arrives during shutdown; the field
            // is then nulled, and the re-arm step checks for that.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A preview frame: decoded on the worker thread, then the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decodeFrame(data, size.width, size.height);
                // Re-arming is posted to the main thread, where the camera field is set and
                // cleared, and it is skipped once the camera has been released.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (camera != null) {
                            camera.setOneShotPreviewCallback(EquipmentScanFragment.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one camera frame (NV21 / YUV420SP: the luminance plane first).
     */
    public void decodeFrame(byte[] yuv, int width, int height) {
        // Uses the whole frame as the crop without mirroring; only the luminance plane, the first
        // width×height bytes, is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        String text = CodeUtils.decode(source);
        if (text != null) {
            // The thumbnail pixels come from the luminance source, so the delivered bitmap is a
            // greyscale, reduced copy of the frame.
            int[] pixels = source.renderThumbnail();
            deliver(Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                    Bitmap.Config.ARGB_8888), text);
        }
    }

    private void deliver(final Bitmap bitmap, final String text) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                // The check is skipped when the text equals the last reported one or when no
                // callback is set; in the second case lastResult stays unchanged, so the code can
                // still be reported once a callback exists.
                if (text.equals(lastResult) || analyzeCallback == null) {
                    return;
                }
                lastResult = text;
                analyzeCallback.onAnalyzeSuccess(bitmap, text);
            }
        };
        // Runs inline on the main thread and is posted there otherwise, so lastResult and the
        // callback are only touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            mainHandler.post(report);
        }
    }
}
