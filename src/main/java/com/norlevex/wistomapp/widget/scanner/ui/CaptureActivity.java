package com.norlevex.wistomapp.widget.scanner.ui;

import android.content.Intent;
import android.os.Bundle;

import com.norlevex.wistomapp.ui.EqpScanActivity;

/**
 * The home screen's scanner: an equipment scan (device card on a device code), opened without
 * extras, so the equipment mode is set here before EqpScanActivity reads it.
 */
public class CaptureActivity extends EqpScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIntent(new Intent(getIntent()).putExtra(EqpScanActivity.INTENT_KEY, false));
        super.onCreate(savedInstanceState);
    }
}
