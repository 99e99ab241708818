/*
 * Splash screen that, once location, storage and phone-state permissions are settled, waits on a
 * background thread, stores the nearest park in GlobalVariable and then routes the user. The
 * worker thread only posts messages, and the main-thread handler does the navigation: what 0 opens
 * MainActivity, 1 opens the guide or a cleared login screen, and any other value starts the park
 * lookup. A stored login flag chooses between the login route and an automatic re-login through
 * getUserFullInfo, whose result goes back to the same handler. isDestore stops messages that
 * arrive after onDestroy from starting activities.
 */
package com.norlevex.wistomapp.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.NearestParkWrapper;
import com.norlevex.wistomapp.entity.UserFullWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class WelActivity extends BaseFragmentActivity {
	private boolean isDestore = false;
	/**
	 * Set on the first onStart so the permission request and the timed routing run once per
	 * instance, even though onStart repeats each time the screen becomes visible again.
	 */
	private boolean isStarted = false;

	/**
	 * Built with the no-argument constructor during field initialisation on the main thread, so it
	 * is bound to the main looper and handleMessage runs there even though doNext posts from a
	 * worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestore)
				return;

			if (msg.what == 0) {// 已经登录，跳到MainActivity
				Intent iAmain = new Intent(WelActivity.this, MainActivity.class);
				startActivity(iAmain);
				// 关闭启动页
				finish();
			} else if (msg.what == 1) {
				Intent iIntent = null;
				// showMsg is only filled by a failed automatic login, so a plain not-logged-in
				// start shows no toast.
				if (showMsg != null && !showMsg.equals("")) {
					Toast.makeText(WelActivity.this, showMsg, Toast.LENGTH_SHORT).show();
				}
				// Stored credentials are cleared only on the login branch; the guide branch leaves
				// them as they are.
				if (SharePreferceUtil.showGuideUI(WelActivity.this)) {// 引导页----登录页
					iIntent = new Intent(WelActivity.this, GuideActivity.class);
				} else {// 登陆页面
					// 清除第三方的登录授权数据
					UMShareAPI.get(WelActivity.this).deleteOauth(WelActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
						}

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
					});
					UMShareAPI.get(WelActivity.this).deleteOauth(WelActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
						}

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
					});
					// Together with the two deleteOauth calls above, these reset the session to
					// logged out with an empty token, openId, phone and password; the deletion
					// listeners are empty, so their results are neither awaited nor checked.
					SharePreferceUtil.setUserLogin(WelActivity.this, false);
					SharePreferceUtil.setUserToken(WelActivity.this, "");
					SharePreferceUtil.setUserOpenId(WelActivity.this, "");
					SharePreferceUtil.setUserPhoneAndPassword(WelActivity.this, "", "");
					iIntent = new Intent(WelActivity.this, LoginStyleActivity.class);
				}
				startActivity(iIntent);
				// 关闭
				finish();
			} else {
				// 获取最近的园区
				getNearestPark();
			}
		}
	};

	/**
	 * Written by the auto-login callback and read by the handler when message 1 arrives; it starts
	 * empty, so no toast shows by default.
	 */
	private String showMsg = "";

	/**
	 * 获取默认的园区
	 */
	private void getNearestPark() {
		// Errors are ignored, and a non-zero errCode leaves GlobalVariable.PARKID and PARKNAME at
		// whatever they held before.
		HttpRequestManager.getNearestPark(new OkHttpClientManager.RequestResultCallback<NearestParkWrapper>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(NearestParkWrapper result) {
				if (result.getErrCode() == 0) {
					GlobalVariable.PARKID = result.getObj().getParkId();
					GlobalVariable.PARKNAME = result.getObj().getParkName();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wel);

		// When the launch only brought an existing task to the front, this splash closes at once
		// instead of replaying the permission and login flow.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isStarted)
			return;
		isStarted = true;

		List<String> lstPermissonsNeedRequest = new ArrayList<String>();
		// Permissions are requested only on API 23 and above and only when at least one is
		// missing; routing then continues from onRequestPermissionsResult, otherwise the timer
		// starts directly with 2500 ms.
		if (Build.VERSION.SDK_INT >= 23 && isNeedRequestPermissions(lstPermissonsNeedRequest)) {
			requestPermissions(lstPermissonsNeedRequest.toArray(new String[lstPermissonsNeedRequest.size()]), 0);
		} else {
			doNext(2500);
		}
	}

	/**
	 * keepTime is split into two equal sleeps: with 2500 the park lookup is posted after 1250 ms
	 * and routing follows another 1250 ms later. Routing sits in finally, so it still runs if the
	 * thread is interrupted during either sleep.
	 */
	private void doNext(final long keepTime) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(keepTime / 2);
					// 获取最近的园区
					handler.sendEmptyMessage(3);

					Thread.sleep(keepTime / 2);
				} catch (InterruptedException e) {
				} finally {
					if (!SharePreferceUtil.getUserIsLogin(WelActivity.this)) {
						handler.sendEmptyMessage(1);// 登录页面
					} else {
						doAutoLogin();
					}
				}
			}
		}.start();
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean isNeedRequestPermissions(List<String> permissions) {
		addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
		addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
		return permissions.size() > 0;
	}

	private void addPermission(List<String> permissionsList, String permission) {
		// The SDK check is repeated because checkSelfPermission exists only from API 23.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Rechecks with a fresh list: the park lookup starts at once only when every permission is
		// now granted, but doNext(1500) runs whether or not the user granted them, so startup
		// continues after a denial.
		if (Build.VERSION.SDK_INT < 23 || !isNeedRequestPermissions(new ArrayList<String>())) {
			// 获取最近的园区
			getNearestPark();
		}

		doNext(1500);
	}

	/**
	 * 自动重新登录
	 */
	private void doAutoLogin() {
		// Reached only when the stored login flag is set; a network error or a non-zero errCode
		// sends the user down the login path, while errCode 0 opens MainActivity.
		HttpRequestManager.getUserFullInfo(this, new OkHttpClientManager.RequestResultCallback<UserFullWrapper>() {

			@Override
			public void onError(Request request, Exception e) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(UserFullWrapper result) {
				if (result.getErrCode() == 0) {
					handler.sendEmptyMessage(0);
					// The age is copied only when a user entity is already loaded; message 0 is
					// queued first, but the handler processes it later on the main thread.
					if (GlobalVariable.userInfoEntity != null) {
						GlobalVariable.userInfoEntity.setAge(result.getObj().getAge());
					}
				} else {
					showMsg = result.getErrMsg();
					handler.sendEmptyMessage(1);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestore = true;
	}
}
