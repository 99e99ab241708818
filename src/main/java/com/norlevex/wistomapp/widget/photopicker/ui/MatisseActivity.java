/*
 * Runs the image picker. onCreate reads the shared Matisse.spec, builds a four-column grid, and
 * starts a background MediaStore query for images whose MIME type is in spec.mimeTypes. The
 * results fill two lists, imageUris and imagePaths, kept parallel by index. Taps toggle images
 * into the parallel selectedUris and selectedPaths, capped at spec.maxSelectable, and each toggle
 * refreshes the done label. When spec.capture is set, the first grid cell launches a camera app
 * that writes to a file exposed through a FileProvider. Either the done label or a successful shot
 * ends the activity through finishWithResult.
 */
package com.norlevex.wistomapp.widget.photopicker.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.photopicker.Matisse;
import com.norlevex.wistomapp.widget.photopicker.MimeType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The picker screen: the device's images (MediaStore, newest first) in a grid, up to
 * Matisse.spec.maxSelectable of them picked, optionally a camera cell first. "完成" or a camera
 * shot returns RESULT_OK with the picked URIs and paths.
 */
public class MatisseActivity extends BaseFragmentActivity {
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int REQUEST_CAPTURE = 24;
    /**
     * Number of grid columns; the screen width is also divided by it to size each square cell.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Bundle keys for the pending shot's file path and URI, so a reply can still be handled if the
     * activity is recreated while the camera app is in front.
     */
    private static final String STATE_CAPTURE_PATH = "capture_path";
    private static final String STATE_CAPTURE_URI = "capture_uri";

    /**
     * Picker options, read once from the static Matisse.spec; when there is none, onCreate
     * finishes at once.
     */
    private Matisse spec;
    /**
     * Query results, parallel by index: imageUris.get(i) and imagePaths.get(i) describe the same
     * MediaStore row.
     */
    private List<Uri> imageUris = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Selection in tap order, also parallel by index; this order gives the badge numbers when
     * spec.countable is set and the order of the returned lists.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private TextView doneTV;
    private ImagesAdapter adapter;
    /**
     * Target of the current camera shot, set in capture() and read back in onActivityResult.
     */
    private File captureFile;
    private Uri captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        spec = Matisse.spec;
        // Without a spec there are no options, so the screen closes before any listener or grid is
        // set up.
        if (spec == null) {
            finish();
            return;
        }
        // Restores the pending shot so that onActivityResult can still report it after recreation.
        if (savedInstanceState != null) {
            String capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
            captureFile = capturePath == null ? null : new File(capturePath);
            captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        }
        ((TextView) findViewById(R.id.simple_page_title)).setText("选择图片");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneTV = (TextView) findViewById(R.id.simple_page_action);
        doneTV.setVisibility(View.VISIBLE);
        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection makes the label do nothing; otherwise the result carries both
                // selection lists in tap order.
                if (!selectedUris.isEmpty()) {
                    finishWithResult(selectedUris, selectedPaths);
                }
            }
        });
        updateDone();

        RecyclerView gridRV = new RecyclerView(this);
        gridRV.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // Each cell is a square a quarter of the screen width, e.g. a width of 1080 gives 270; the
        // same value is the thumbnail size passed to the image engine.
        adapter = new ImagesAdapter(DisplayUtil.getScreenWidth(this) / SPAN_COUNT);
        gridRV.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.simple_page_content)).addView(gridRV);
        // Until the query returns, the grid shows only the camera cell, if there is one.
        loadImages();
    }

    private void loadImages() {
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                List<String> mimeNames = new ArrayList<>();
                for (MimeType type : spec.mimeTypes) {
                    mimeNames.add(type.getMimeTypeName());
                }
                // Builds one ? placeholder per requested type, e.g. JPEG and PNG give MIME_TYPE IN
                // (?,?) with the two MIME strings as the arguments.
                String selection = MediaStore.Images.Media.MIME_TYPE + " IN ("
                        + TextUtils.join(",", Collections.nCopies(mimeNames.size(), "?")) + ")";
                // Column 0 is the row id, later turned into a content URI, and column 1 is the
                // file path; DATE_MODIFIED DESC puts the newest images first.
                return getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                        selection, mimeNames.toArray(new String[mimeNames.size()]),
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                // No media provider (or no access) gives no cursor: the grid stays empty.
                if (cursor == null) {
                    return;
                }
                // This runs on the main thread, so the lists the adapter reads only ever change on
                // that thread.
                while (cursor.moveToNext()) {
                    imageUris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(0)));
                    imagePaths.add(cursor.getString(1));
                }
                // The cursor is closed once its rows are copied; the grid uses only the copied
                // URIs and paths.
                cursor.close();
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void updateDone() {
        // Shows the count over the cap, e.g. two picks with a cap of 9 give 完成(2/9); the label is
        // dimmed and disabled while nothing is picked.
        doneTV.setText("完成(" + selectedUris.size() + "/" + spec.maxSelectable + ")");
        doneTV.setEnabled(!selectedUris.isEmpty());
        doneTV.setAlpha(selectedUris.isEmpty() ? 0.5f : 1f);
    }

    /**
     * index points into imageUris, not into grid positions. A selected image is removed from both
     * selection lists at the same position, which keeps them parallel. A new image is appended
     * only while below the cap; otherwise a toast is shown and nothing changes.
     */
    private void toggle(int index) {
        Uri uri = imageUris.get(index);
        int selectedIndex = selectedUris.indexOf(uri);
        if (selectedIndex >= 0) {
            selectedUris.remove(selectedIndex);
            selectedPaths.remove(selectedIndex);
        } else if (selectedUris.size() >= spec.maxSelectable) {
            Toast.makeText(this, "最多只能选择" + spec.maxSelectable + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedUris.add(uri);
            selectedPaths.add(imagePaths.get(index));
        }
        // The whole grid is rebound because removing one pick renumbers the badges of every later
        // pick when countable is set.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles the capture intent, only a toast is shown.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // The public strategy writes to the shared Pictures folder; otherwise the shot goes to the
        // app-specific external Pictures folder.
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The name comes from the current local time to the second, formatted with the US locale
        // so the digits stay ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        captureFile = new File(dir, name);
        // The camera app gets a content URI from the FileProvider of the strategy's authority, and
        // the flags below grant it read and write access to that URI.
        captureUri = FileProvider.getUriForFile(this, spec.captureStrategy.authority, captureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved only when a shot was started; the URI is saved even when it is null.
        if (captureFile != null) {
            outState.putString(STATE_CAPTURE_PATH, captureFile.getAbsolutePath());
        }
        outState.putParcelable(STATE_CAPTURE_URI, captureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            // Only shared-folder files are handed to the media scanner, so that MediaStore indexes
            // the new image.
            if (spec.captureStrategy.isPublic) {
                MediaScannerConnection.scanFile(this, new String[]{captureFile.getAbsolutePath()}, null, null);
            }
            // A shot ends the picker at once with just that image, regardless of what was selected
            // in the grid.
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(captureUri);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(captureFile.getAbsolutePath());
            finishWithResult(uris, paths);
        }
    }

    /**
     * Returns the URIs and paths under the two Matisse extras, aligned by index.
     */
    private void finishWithResult(ArrayList<Uri> uris, ArrayList<String> paths) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Grid adapter: when spec.capture is set, position 0 is the camera cell and image i sits at
     * position i + 1.
     */
    private class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int cellSize;

        ImagesAdapter(int cellSize) {
            this.cellSize = cellSize;
        }

        private int offset() {
            return spec.capture ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the camera cell and 1 an image cell, e.g. with capture on, position 0
            // is type 0 and position 3 shows imageUris index 2.
            return position < offset() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int padding = DisplayUtil.dip2px(MatisseActivity.this, 2);
            FrameLayout cell = new FrameLayout(MatisseActivity.this);
            cell.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
            cell.setPadding(padding, padding, padding, padding);
            if (viewType == 0) {
                TextView cameraTV = new TextView(MatisseActivity.this);
                cameraTV.setText("拍照");
                cameraTV.setTextColor(Color.WHITE);
                cameraTV.setGravity(Gravity.CENTER);
                cameraTV.setBackgroundColor(Color.parseColor("#555555"));
                cameraTV.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_menu_camera, 0, 0);
                cell.addView(cameraTV);
                return new RecyclerView.ViewHolder(cell) {
                };
            }
            // Image cells depend on child order: the ImageView is child 0 and the check badge
            // child 1, which onBindViewHolder reads back by index.
            ImageView imageIV = new ImageView(MatisseActivity.this);
            imageIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageIV);
            TextView checkTV = new TextView(MatisseActivity.this);
            checkTV.setGravity(Gravity.CENTER);
            checkTV.setTextColor(Color.WHITE);
            checkTV.setTextSize(12);
            int checkSize = DisplayUtil.dip2px(MatisseActivity.this, 22);
            cell.addView(checkTV, new FrameLayout.LayoutParams(checkSize, checkSize, Gravity.TOP | Gravity.RIGHT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        capture();
                    }
                });
                return;
            }
            // Converts the adapter position to a list index by removing the camera offset.
            final int index = position - offset();
            FrameLayout cell = (FrameLayout) holder.itemView;
            spec.imageEngine.loadThumbnail(MatisseActivity.this, cellSize, imageUris.get(index),
                    (ImageView) cell.getChildAt(0));
            TextView checkTV = (TextView) cell.getChildAt(1);
            int selectedIndex = selectedUris.indexOf(imageUris.get(index));
            if (selectedIndex >= 0) {
                // A selected image shows its 1-based place in the selection when countable is set,
                // otherwise a tick; unselected images get an empty translucent badge.
                checkTV.setText(spec.countable ? String.valueOf(selectedIndex + 1) : "✓");
                checkTV.setBackgroundColor(Color.parseColor("#5581FF"));
            } else {
                checkTV.setText("");
                checkTV.setBackgroundColor(Color.parseColor("#66000000"));
            }
            // A new listener on each bind captures this binding's index, so a recycled cell
            // toggles the image it currently shows.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return offset() + imageUris.size();
        }
    }
}
