/*
 * Hosts an EquipmentScanFragment that scans device QR codes, adding it only once camera access is
 * available. On API 23 and above it first checks the CAMERA permission and requests it if missing;
 * a denial finishes the activity. A decoded code containing the expected device page has its text
 * after "id=" passed to getInfo. getInfo fetches device data, builds an EqpDeviceInfo and opens
 * HeartResultActivity or EqpScanInfoActivity depending on isHeartCheck from the launching intent.
 * The activity finishes after every server response.
 */
package com.norlevex.wistomapp.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.entity.EqpScanWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.LoadingDialog;
import com.norlevex.wistomapp.widget.scanner.ui.CodeUtils;
import com.norlevex.wistomapp.widget.scanner.ui.EquipmentScanFragment;

import okhttp3.Request;

/**
 * 设备扫码界面
 */

public class EqpScanActivity extends BaseFragmentActivity {
    /**
     * The same key is used to read the flag from the intent and to write it into the fragment's
     * arguments, so both see one value.
     */
    public static final String INTENT_KEY = "eqp_scan_show_searche";
    /**
     * When true, a successful lookup opens HeartResultActivity instead of EqpScanInfoActivity.
     */
    private boolean isHeartCheck = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqp_scan);

        isHeartCheck = getIntent().getExtras().getBoolean(INTENT_KEY,false);

        findViewById(R.id.scanning_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runtime permission checks only apply from API 23; older versions add the fragment
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {

            if (lacksPermissions(this, PERMISSIONS)) {

                // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION, which
                // adds the fragment only if every permission was granted.
                requestPermissions(PERMISSIONS, REQUEST_PERMISSION);

            } else {
                EquipmentScanFragment newInstance = new EquipmentScanFragment();
                // Arguments and the callback are set before the commit so the fragment has them
                // when it attaches.
                setSearcheEnvent(newInstance);
                newInstance.setAnalyzeCallback(analyzeCallback);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, newInstance).commit();

            }

        } else {
            EquipmentScanFragment newInstance = new EquipmentScanFragment();
            setSearcheEnvent(newInstance);
            newInstance.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, newInstance).commit();
        }
    }

    /**
     * Stores isHeartCheck under INTENT_KEY in a new Bundle, replacing any arguments the fragment
     * already had.
     */
    private void setSearcheEnvent(EquipmentScanFragment newInstance) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_KEY,isHeartCheck);
        newInstance.setArguments(bundle);
    }

    private static final int REQUEST_PERMISSION = 4;


    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSION) {

            if (hasAllPermissionsGranted(grantResults)) {

                EquipmentScanFragment newInstance = new EquipmentScanFragment();
                setSearcheEnvent(newInstance);
                newInstance.setAnalyzeCallback(analyzeCallback);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, newInstance).commit();

            } else {

                finish();

            }

        } else {

            // Any other request code also closes the scanner.
            finish();

        }

    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {

        // An empty result array counts as not granted, so the activity finishes instead of adding
        // the fragment.
        if (grantResults.length == 0) {
            return false;
        }

        for (int grantResult : grantResults) {

            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }

        }
        return true;

    }

    private boolean lacksPermissions(Context mContexts, String... permissions) {

        // Returns true at the first denied permission; an empty list returns false.
        for (String permission : permissions) {

            if (lacksPermission(mContexts, permission)) {
                return true;
            }

        }
        return false;

    }


    private boolean lacksPermission(Context mContexts, String permission) {
        return ContextCompat.checkSelfPermission(mContexts, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // Codes without the device page path, or without "id=", are ignored. Only the piece
            // between the first and second "id=" is used, e.g. a code ending in "?id=A1" yields
            // "A1".
            if(result.contains("qr-host.example/wx/device.html")){
                String[] split = result.split("id=");
                if(split.length > 1){
                    getInfo(split[1]);
                }
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // On a failed decode the activity returns RESULT_OK with result_type 2 and an empty
            // result_string, then finishes.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            EqpScanActivity.this.setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    private void getInfo(final String unId) {
        // The loading dialog stays up until either callback dismisses it first thing.
        LoadingDialog.showDialog(this);
        HttpRequestManager.getEqpScanInfo(unId,new OkHttpClientManager.RequestResultCallback<EqpScanWrapper>() {

            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.disDialog();
                Toast.makeText(EqpScanActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(EqpScanWrapper eqpScanWrapper) {
                LoadingDialog.disDialog();
                if(eqpScanWrapper.isSuccess()){
                    EqpDeviceInfo info = new EqpDeviceInfo();
                    info.setImg(eqpScanWrapper.getData().getDeviceImg());
                    info.setAddress(eqpScanWrapper.getData().getDeviceMac());

                    // insert ':' between byte pairs of a bare MAC address
                    if(!eqpScanWrapper.getData().getDeviceMac().contains(":")){
                        String newMac = "";
                        String mac = eqpScanWrapper.getData().getDeviceMac();
                        for(int i = 0; i < mac.length(); i ++){
                            newMac += mac.charAt(i);
                            if(i%2 == 1 && i < mac.length()-1){
                                newMac += ":";
                            }
                        }
                        info.setAddress(newMac.toUpperCase());
                    }

                    info.setCode(eqpScanWrapper.getData().getDeviceType());
                    info.setId(eqpScanWrapper.getData().getDeviceId());
                    info.setName(eqpScanWrapper.getData().getDeviceName());
                    info.setUnId(unId);
                    info.setVideo(eqpScanWrapper.getData().getDeviceVideo());
                    info.setYardName(eqpScanWrapper.getData().getYardName());
                    info.setRunType(eqpScanWrapper.getData().getRunType());

                    if(isHeartCheck){
                        startActivity(new Intent(EqpScanActivity.this,HeartResultActivity.class).putExtra("eqp_scan_info",info));

                    }else{
                        startActivity(new Intent(EqpScanActivity.this,EqpScanInfoActivity.class).putExtra("eqp_scan_info",info));
                    }
                }else{
                    // On failure the server's message is shown as a toast, and the activity still
                    // finishes below.
                    Toast.makeText(EqpScanActivity.this,eqpScanWrapper.getMessage(),Toast.LENGTH_SHORT).show();
                }
                 EqpScanActivity.this.finish();
            }
        });
    }
}
