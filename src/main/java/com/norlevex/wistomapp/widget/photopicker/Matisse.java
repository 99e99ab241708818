package com.norlevex.wistomapp.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.norlevex.wistomapp.widget.photopicker.engine.impl.GlideEngine;
import com.norlevex.wistomapp.widget.photopicker.internal.entity.CaptureStrategy;
import com.norlevex.wistomapp.widget.photopicker.ui.MatisseActivity;

import java.util.List;
import java.util.Set;

/**
 * Opens the image picker for a result: Matisse.from(activity or fragment), the options, then
 * forResult(requestCode). The result (RESULT_OK) carries the picked images' URIs and file paths,
 * read with obtainResult and obtainPathResult.
 */
public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    /**
     * The options of the picker being opened; MatisseActivity reads them.
     */
    public static Matisse spec;

    private Activity activity;
    private Fragment fragment;
    public Set<MimeType> mimeTypes;
    public boolean countable;
    public int maxSelectable = 1;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public GlideEngine imageEngine = new GlideEngine();

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public Matisse choose(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    /**
     * Countable: picked images show their order number instead of a check mark.
     */
    public Matisse countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * Capture: the grid starts with a camera cell.
     */
    public Matisse capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public Matisse imageEngine(GlideEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        spec = this;
        Intent intent = new Intent(activity, MatisseActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
