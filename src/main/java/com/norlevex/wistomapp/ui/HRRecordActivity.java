/*
 * Lists the user's heart-rate records fetched from the server and offers two ways to add a
 * measurement. getHrRecord runs on every onResume, so the list reloads each time the screen comes
 * back to the front, and tapping the no-data image retries the load. The add button opens
 * HeartCheckDialog. Its camera choice checks the CAMERA permission on API 23 and above, requests
 * it when missing and shows HeartRateDialog once granted. Its other choice opens EqpScanActivity.
 */
package com.norlevex.wistomapp.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.HRRecordAdapter;
import com.norlevex.wistomapp.entity.HeartRateWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.HeartCheckDialog;
import com.norlevex.wistomapp.widget.HeartRateDialog;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;

import okhttp3.Request;

public class HRRecordActivity extends BaseFragmentActivity {

    private RecyclerView contentRV;
    private ImageView noDataIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_record);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataIV = (ImageView) findViewById(R.id.content_nodata);
        findViewById(R.id.title_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HeartCheckDialog(HRRecordActivity.this).builder()
                        .setCameraListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Before API 23 permissions are granted at install time, so the
                                // dialog opens directly. From API 23 on, a missing permission is
                                // requested first and the dialog is opened from
                                // onRequestPermissionsResult instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (lacksPermissions(HRRecordActivity.this, PERMISSIONS)) {
                                        requestPermissions(PERMISSIONS, REQUEST_PERMISSION);
                                    } else {
                                        new HeartRateDialog(HRRecordActivity.this).builder().show();
                                    }
                                } else {
                                    new HeartRateDialog(HRRecordActivity.this).builder().show();
                                }
                            }
                        }).setColumListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(HRRecordActivity.this, EqpScanActivity.class).putExtra("eqp_scan_show_searche", true));
                    }
                }).show();
            }
        });
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(this));
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                // Every row gets the same decoration: a white 10 dp gap below it, converted to
                // pixels for this screen's density.
                UniversalItemDecoration.ColorDecoration decoration = new UniversalItemDecoration.ColorDecoration();
                decoration.decorationColor = Color.parseColor("#ffffff");
                decoration.bottom = DisplayUtil.dip2px(HRRecordActivity.this, 10);
                return decoration;
            }
        });

        noDataIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is hidden before the request, so it stays hidden unless the new
                // response again returns an empty list; an error leaves it hidden.
                noDataIV.setVisibility(View.GONE);
                getHrRecord();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here also covers the first start, since onResume follows onCreate. It also
        // refreshes the list after returning from EqpScanActivity or any other screen.
        getHrRecord();
    }

    /***********
     * 权限相关
     ******/
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA};//这个是权限组

    /**
     * Request code that ties the prompt started in the camera listener to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 0x0004;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // When the user denies or cancels, nothing is shown, and the camera option has to
                // be tapped again to ask anew.
                if (hasAllPermissionsGranted(grantResults)) {
                    new HeartRateDialog(this).builder().show();
                }
                break;
        }
    }

    /**
     * 判断是否所有权限都已授予
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array means the request was cancelled and returns false.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            // A single denied entry fails the check, so every requested permission must be
            // granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否缺少其中任一权限
     */
    private boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Returns true at the first missing permission without checking the rest.
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }


    private void getHrRecord() {
        HttpRequestManager.getUserBpm(this, new OkHttpClientManager.RequestResultCallback<HeartRateWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HRRecordActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(HeartRateWrapper entity) {
                // Only a zero error code with a non-null list updates the screen. Any other
                // response, and a network error apart from its toast, leaves the current list and
                // the no-data image as they were.
                if (entity.getErrCode() == 0 && entity.getObj() != null) {
                    // A new adapter is set on each load, so the whole list is replaced rather than
                    // merged.
                    contentRV.setAdapter(new HRRecordAdapter(HRRecordActivity.this, entity.getObj()));
                    // An empty list still installs an empty adapter and then shows the no-data
                    // image; a non-empty list hides it.
                    if (entity.getObj() != null && entity.getObj().size() == 0) {
                        noDataIV.setVisibility(View.VISIBLE);
                    }else
                    {
                        noDataIV.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
