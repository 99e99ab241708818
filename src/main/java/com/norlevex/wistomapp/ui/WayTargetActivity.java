/*
 * Lets the user pick a target from 5 to 50 in steps of 5 on a horizontal picker, then, if
 * Bluetooth is on, opens WaySelectActivity with that target as the targetDistance extra. When
 * Bluetooth is off, a dialog offers the system enable request, and the user must tap start again
 * afterwards.
 */
package com.norlevex.wistomapp.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.ScrollPickerView;
import com.norlevex.wistomapp.widget.StringScrollPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择驰骋之路目标的页面
 */

public class WayTargetActivity extends BaseFragmentActivity {
    private StringScrollPicker mPickerHorizontal3;
    private List<String> newList;
    /**
     * Starts at 5 to match picker position 0, which is selected below; the picker's selection
     * listener updates it.
     */
    private int targetDistance = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_way_target);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        newList = new ArrayList<>();
        // Builds the ten entries "5", "10" up to "50"; the listener parses the chosen string back
        // to an int.
        for (int i = 5; i <= 50; i += 5)
            newList.add(String.valueOf(i));
        mPickerHorizontal3 = (StringScrollPicker) findViewById(R.id.picker_05_horizontal);
        mPickerHorizontal3.setData(newList);
        mPickerHorizontal3.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                targetDistance = Integer.valueOf(newList.get(position));
            }
        });
        mPickerHorizontal3.setSelectedPosition(0);
        findViewById(R.id.fragment_music_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system enable request is started without waiting for a result, so this
                // branch never goes on to route selection.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    new AlertButtonDialog(WayTargetActivity.this).builder()
                            .setTitle("提醒")
                            .setMsg("该功能需要开启蓝牙才能运行，是否开启蓝牙？\n")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivity(enabler);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    startActivity(new Intent(WayTargetActivity.this, WaySelectActivity.class).putExtra("targetDistance", targetDistance));
                    // Finishing here means that going back from route selection skips this picker.
                    finish();
                }
            }

        });
    }
}
