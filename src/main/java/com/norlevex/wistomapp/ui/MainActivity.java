/*
 * Hosts the five bottom-tab fragments declared in the layout. It switches between them in one
 * transaction that hides all five, shows one and restyles the tab labels and icons. Startup also
 * checks for a newer app version and shows an advice dialog at most once per formatted date. Two
 * loops run on mHandler: one waits for the Umeng token status to settle before registering the
 * token with the server, the other waits for a nonzero location before fetching the nearest park
 * into GlobalVariable and the main fragment. Back exits the whole process after confirmation.
 */
package com.norlevex.wistomapp.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.LocalActivityManager;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.WistomApp;
import com.norlevex.wistomapp.entity.NearestParkWrapper;
import com.norlevex.wistomapp.entity.VersionWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.fragment.FragmentMain;
import com.norlevex.wistomapp.ui.fragment.FragmentSports;
import com.norlevex.wistomapp.utils.CommonUtil;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.MusicAdviseDialog;
import com.norlevex.wistomapp.widget.VersionUpdateDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView mainIV, sportsIV, centerIV, informationIV, userinfoIV;
    private TextView mainTV, sportsTV, centerTV, informationTV, userinfoTV;
    private FragmentManager fragmentManager;
    /**
     * Reused across switches; every tab change builds a fresh transaction into this field and
     * commits it in the same call.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Index order is fixed by initView: 0 main, 1 training (the centre sports tab), 2 information,
     * 3 userinfo, 4 shequ. skipToSports and getNearestPark cast by these positions.
     */
    private List<Fragment> mFragments;
    private LocationRun locationRun;

    /**
     * Polls WistomApp.UMtokenStatus: 2 stops the poll, 0 retries in ten seconds, and any other
     * value registers the stored Umeng token with the server once, ignoring the outcome. Runnables
     * posted to this handler, such as LocationRun, are run directly and never reach handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (WistomApp.UMtokenStatus == 2) {
                return;
            } else if (WistomApp.UMtokenStatus == 0) {
                sendEmptyMessageDelayed(0, 1000 * 10);
                return;
            }
            HttpRequestManager.registerUmeng(MainActivity.this, SharePreferceUtil.getUmengToken(MainActivity.this), new OkHttpClientManager.RequestResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String s) {

                }
            });
        }
    };

    /**
     * Set only after a successful nearest-park response, so onStart stops restarting the location
     * loop once a park is known; a failed request leaves it false and the next onStart tries
     * again.
     */
    private boolean alreadyLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarDrawable(R.drawable.shape_userinfo_title);
        initView();
        checkVersion();
    }

    private void initView() {
        mFragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        // These five findFragmentById calls must stay in this order because the rest of the class
        // addresses fragments by their list index.
        mFragments.add(fragmentManager.findFragmentById(R.id.main_fragment_main));
        mFragments.add(fragmentManager.findFragmentById(R.id.main_fragment_training));
        mFragments.add(fragmentManager.findFragmentById(R.id.main_fragment_information));
        mFragments.add(fragmentManager.findFragmentById(R.id.main_fragment_userinfo));
        mFragments.add(fragmentManager.findFragmentById(R.id.main_fragment_shequ));
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments.get(0))
                .hide(mFragments.get(1))
                .hide(mFragments.get(2))
                .hide(mFragments.get(3))
                .hide(mFragments.get(4));
        // Index 1 is the first visible tab, so startup shows the centre sports fragment.
        fragmentTransaction.show(mFragments.get(1)).commit();
        mainTV = (TextView) findViewById(R.id.main_tab_main_lable);
        centerTV = (TextView) findViewById(R.id.main_tab_sports_text);
        mainIV = (ImageView) findViewById(R.id.main_tab_main_icon);
        sportsTV = (TextView) findViewById(R.id.main_tab_training_lable);
        sportsIV = (ImageView) findViewById(R.id.main_tab_training_icon);
        informationTV = (TextView) findViewById(R.id.main_tab_information_lable);
        informationIV = (ImageView) findViewById(R.id.main_tab_information_icon);
        userinfoTV = (TextView) findViewById(R.id.main_tab_userinfo_lable);
        userinfoIV = (ImageView) findViewById(R.id.main_tab_userinfo_icon);
        centerIV = (ImageView) findViewById(R.id.main_tab_sports);
        findViewById(R.id.main_tab_main).setOnClickListener(this);
        findViewById(R.id.main_tab_training).setOnClickListener(this);
        findViewById(R.id.main_tab_information).setOnClickListener(this);
        findViewById(R.id.main_tab_userinfo).setOnClickListener(this);
        findViewById(R.id.main_tab_sports_lable).setOnClickListener(this);
        // The dialog appears only when the stored date string differs from today's; today's string
        // is saved first, so a second launch on the same formatted date finds them equal and skips
        // it.
        String nowDate = DisplayUtil.formatTimeDate(System.currentTimeMillis());
        if (!SharePreferceUtil.getShowAdviceDate(this).equals(nowDate)) {
            SharePreferceUtil.setShowAdviceDate(this, nowDate);
            new MusicAdviseDialog(this)
                    .builder()
                    .show();
        }
        // Starts the Umeng token poll in mHandler.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location loop starts only when the platform is older than M, or when the needed
        // permissions are already granted; the && short-circuits so the API 23 permission check
        // never runs on older releases. onStart runs on every return to the foreground, hence the
        // alreadyLocation guard.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isNeedRequestPermissions(new ArrayList<String>()))) {
            if (!alreadyLocation)
                getRealTimeLocaltion();
        }
    }

    /**
     * Lazily creates a single LocationRun and reuses it for every start.
     */
    private void getRealTimeLocaltion() {
        if (locationRun == null)
            locationRun = new LocationRun();
        mHandler.post(locationRun);
    }

    private class LocationRun implements Runnable {
        @Override
        public void run() {
            // While the shared coordinates are still at the zero point, the runnable re-posts
            // itself with no delay, checking again on each pass of the message queue; once they
            // change it fetches the park and stops.
            if (CommonUtil.isZeroPoint(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE)) {
                mHandler.post(locationRun);
            } else {
                getNearestPark();
            }
        }
    }

    /**
     * 获取最近的球馆
     */
    private void getNearestPark() {
        // Requests the park for the current location; a zero errCode records it globally and
        // refreshes the park name in the main fragment at index 0, and errors are ignored.
        HttpRequestManager.getNearestPark(new OkHttpClientManager.RequestResultCallback<NearestParkWrapper>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(NearestParkWrapper nearestParkWrapper) {
                if (nearestParkWrapper.getErrCode() == 0) {
                    alreadyLocation = true;
                    GlobalVariable.PARKID = nearestParkWrapper.getObj().getParkId();
                    GlobalVariable.PARKNAME = nearestParkWrapper.getObj().getParkName();
                    ((FragmentMain) (mFragments.get(0))).setParkName();
                }
            }
        });
    }

    /**
     * Collects each of fine location, external storage write and phone state that is not granted;
     * the caller only uses the boolean, discarding the list, and must call it on API 23 or later
     * because checkSelfPermission requires it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isNeedRequestPermissions(List<String> permissions) {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        return permissions.size() > 0;
    }

    /**
     * Puts all five tabs into the grey, unselected look so each caller only has to highlight its
     * chosen tab.
     */
    private void tabReset() {
        int color = getResources().getColor(R.color.color_999999);
        mainTV.setTextColor(color);
        sportsTV.setTextColor(color);
        informationTV.setTextColor(color);
        userinfoTV.setTextColor(color);
        centerTV.setTextColor(color);
        centerIV.setImageResource(R.mipmap.main_tab_sports_unselect1);
        mainIV.setImageResource(R.mipmap.main_tab_main_unselect);
        sportsIV.setImageResource(R.mipmap.main_tab_shequ_unselect);
        informationIV.setImageResource(R.mipmap.main_tab_found_unselect);
        userinfoIV.setImageResource(R.mipmap.main_tab_userinfo_unselect);
    }

    /**
     * Public so other code can switch to the information fragment (index 2);
     * commitAllowingStateLoss lets the switch proceed even after the activity state has been
     * saved.
     */
    public void skipToFound() {
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments.get(0))
                .hide(mFragments.get(1))
                .hide(mFragments.get(2))
                .hide(mFragments.get(3))
                .hide(mFragments.get(4));
        tabReset();
        informationTV.setTextColor(getResources().getColor(R.color.color_main));
        informationIV.setImageResource(R.mipmap.main_tab_found_select);
        fragmentTransaction.show(mFragments.get(2));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the shequ fragment at index 4 and highlights the tab that uses the shequ icons,
     * matching the main_tab_training click.
     */
    public void skipToShequ() {
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments.get(0))
                .hide(mFragments.get(1))
                .hide(mFragments.get(2))
                .hide(mFragments.get(3))
                .hide(mFragments.get(4));
        tabReset();
        sportsTV.setTextColor(getResources().getColor(R.color.color_main));
        sportsIV.setImageResource(R.mipmap.main_tab_shequ_select);
        fragmentTransaction.show(mFragments.get(4));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the sports fragment at index 1 and sets its inner page to count before committing,
     * restoring the drawable status bar that this tab uses.
     */
    public void skipToSports(int count) {
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments.get(0))
                .hide(mFragments.get(1))
                .hide(mFragments.get(2))
                .hide(mFragments.get(3))
                .hide(mFragments.get(4));
        tabReset();
        setStatusBarDrawable(R.drawable.shape_userinfo_title);
        centerTV.setTextColor(getResources().getColor(R.color.color_main));
        centerIV.setImageResource(R.mipmap.main_tab_sports_select1);
        fragmentTransaction.show(mFragments.get(1));
        ((FragmentSports) (mFragments.get(1))).setCurrentItem(count);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Every click hides all five fragments, greys all tabs and sets a grey status bar; the sports
     * and userinfo cases then put the drawable status bar back. Each of the five registered ids
     * has a case, so exactly one fragment is shown when the transaction commits.
     */
    @Override
    public void onClick(View v) {
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments.get(0))
                .hide(mFragments.get(1))
                .hide(mFragments.get(2))
                .hide(mFragments.get(3))
                .hide(mFragments.get(4));
        tabReset();
        setStatusBarColor(Color.parseColor("#cccccc"));
        switch (v.getId()) {
            case R.id.main_tab_main:
                mainTV.setTextColor(getResources().getColor(R.color.color_main));
                mainIV.setImageResource(R.mipmap.main_tab_main_select);
                fragmentTransaction.show(mFragments.get(0));
                break;
            // The training tab shows index 4 (shequ), while the centre sports label below shows
            // index 1.
            case R.id.main_tab_training:
                sportsTV.setTextColor(getResources().getColor(R.color.color_main));
                sportsIV.setImageResource(R.mipmap.main_tab_shequ_select);
                fragmentTransaction.show(mFragments.get(4));
                break;
            case R.id.main_tab_sports_lable:
                setStatusBarDrawable(R.drawable.shape_userinfo_title);
                centerTV.setTextColor(getResources().getColor(R.color.color_main));
                centerIV.setImageResource(R.mipmap.main_tab_sports_select1);
                fragmentTransaction.show(mFragments.get(1));
                break;
            case R.id.main_tab_information:
                informationTV.setTextColor(getResources().getColor(R.color.color_main));
                informationIV.setImageResource(R.mipmap.main_tab_found_select);
                fragmentTransaction.show(mFragments.get(2));
                break;
            case R.id.main_tab_userinfo:
                setStatusBarDrawable(R.drawable.shape_userinfo_title);
                userinfoTV.setTextColor(getResources().getColor(R.color.color_main));
                userinfoIV.setImageResource(R.mipmap.main_tab_userinfo_select);
                fragmentTransaction.show(mFragments.get(3));
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Asks the server for version information and, when isUpdated is false, shows a dialog whose
     * button opens the download link in a browser; errors and nonzero errCodes show nothing.
     */
    private void checkVersion() {
        HttpRequestManager.checkVersion(this, new OkHttpClientManager.RequestResultCallback<VersionWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(final VersionWrapper wrapper) {
                if (wrapper.getErrCode() == 0) {
                    final VersionWrapper.VersionEntity responseObj = wrapper.getObj();
                    if (!responseObj.isUpdated()) {
                        new VersionUpdateDialog(MainActivity.this)
                                .builder()
                                .setSingleButton(responseObj.getShowVersion(), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.addCategory("android.intent.category.BROWSABLE");
                                        intent.setData(Uri.parse(responseObj.getDownloadLink()));
                                        MainActivity.this.startActivity(intent);
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes both the token poll messages and any pending LocationRun, which share this
        // handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Consumes the back key by returning true, so the activity is not finished by default; only
     * the dialog's positive button ends the app, clearing tracked activities and exiting the
     * process, while the negative button does nothing here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertButtonDialog(this)
                    .builder()
                    .setTitle("提示")
                    .setMsg("确定退出当前应用？")
                    .setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalActivityManager.getInstance().clear();
                            System.exit(0);
                        }
                    })
                    .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
