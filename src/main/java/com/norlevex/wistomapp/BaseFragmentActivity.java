package com.norlevex.wistomapp;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base of the app's screens: keeps LocalActivityManager up to date and colours the status bar.
 * Both status bar setters work on the window, before or after setContentView.
 */
public class BaseFragmentActivity extends FragmentActivity {

    // drawn under a transparent status bar by setStatusBarDrawable
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        LocalActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (statusBarView != null) {
            statusBarView.setVisibility(color == Color.TRANSPARENT ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarDrawable(int drawableRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (statusBarView == null) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            statusBarView = new View(this);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        statusBarView.setBackgroundResource(drawableRes);
        setStatusBarColor(Color.TRANSPARENT);
    }
}
