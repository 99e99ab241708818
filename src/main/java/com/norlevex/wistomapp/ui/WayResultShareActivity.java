/*
 * Displays the saved result image, whose file path arrives in the "bitmap" extra, and offers three
 * ways to share it. The activity is the click listener for all four buttons: back finishes, the
 * community button forwards the same path to ShareSnsActivity, and the other two call toShareImg
 * with WEIXIN or WEIXIN_CIRCLE. toShareImg wraps the file in a UMImage and starts a share action.
 * Its callback reports success, failure or cancel with a toast.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.WayWrapper;

import java.io.File;

public class WayResultShareActivity extends BaseFragmentActivity implements View.OnClickListener {
	private WayWrapper.WayData wayData;

	private String bitmapPath;

	private TextView timeTV, costCalorieTV, stepsTV, distanceTV;

	// 步道位置图片信息
	private int positionWidth = 104, positionHeight = 76;

	private ImageView wayMapIV;
	private FrameLayout positionRL;
	private RelativeLayout bitmapRL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_way_result_share);
		// This path is the file written by WayResultActivity, and Glide loads the preview straight
		// from it.
		bitmapPath = getIntent().getExtras().getString("bitmap");
		ImageView iv = (ImageView) findViewById(R.id.iv_long);
		Glide.with(this).load(bitmapPath).into(iv);

		findViewById(R.id.way_result_share_shequ).setOnClickListener(this);
		findViewById(R.id.way_result_share_wechat).setOnClickListener(this);
		findViewById(R.id.way_result_share_circle).setOnClickListener(this);

		findViewById(R.id.result_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_back:
			finish();
			break;
		case R.id.way_result_share_shequ:
			startActivity(new Intent(this, ShareSnsActivity.class).putExtra("bitmap", bitmapPath));
			break;
		case R.id.way_result_share_wechat:
			toShareImg(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.way_result_share_circle:
			toShareImg(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;

		}
	}

	/**
	 * The file at bitmapPath must exist. onStart does nothing; each of the other three callbacks
	 * shows one toast.
	 */
	private void toShareImg(SHARE_MEDIA platform) {
		new ShareAction(WayResultShareActivity.this)
				.setPlatform(platform)
				.withMedia(new UMImage(this, new File(bitmapPath)))
				.setCallback(new UMShareListener() {

					@Override
					public void onStart(SHARE_MEDIA media) {

					}

					@Override
					public void onResult(SHARE_MEDIA media) {
						Toast.makeText(WayResultShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(SHARE_MEDIA media, Throwable error) {
						Toast.makeText(WayResultShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel(SHARE_MEDIA media) {
						Toast.makeText(WayResultShareActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
					}
				}).share();
	}
}
