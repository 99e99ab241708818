package com.norlevex.wistomapp.ui;

import android.os.Bundle;

import com.norlevex.wistomapp.BaseFragmentActivity;

/**
 * 更多功能: none is open in this area yet, as the home page also tells.
 */
public class MoreActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PointsMarketActivity.showNotice(this, "更多", "抱歉，该地区暂未开放更多功能");
    }
}
