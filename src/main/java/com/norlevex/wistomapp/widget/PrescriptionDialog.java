/*
 * Builds a popup dialog whose content is sized from 80% of the default display's width, using
 * fixed ratios against an 852-unit reference width. builder() inflates the layout, sizes the two
 * images, the text and the background, and creates the Dialog. The other methods use the views and
 * dialog that builder() creates, so builder() must run first. show() displays the dialog and then
 * slides the top image upward.
 */
package com.norlevex.wistomapp.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;

public class PrescriptionDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private ImageView showIV,bottomIV;
	private TextView clickToTV;
	private Display display;
	private int showHeight,bottomHeight;
	private int dxHeight;
	private View.OnClickListener singlerClickListener;

	public PrescriptionDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	@SuppressLint("InflateParams")
	public PrescriptionDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_dialog_prescription, null);
		// Example: a 1080 px display gives windowWidth 864, so showIV is 803x687, bottomIV is
		// 864x364 and dxHeight is 30.
		float windowWidth = display.getWidth()* 0.8f;
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		showIV = (ImageView) view.findViewById(R.id.prescription_show);
		bottomIV = (ImageView) view.findViewById(R.id.prescription_bottom);
		clickToTV = (TextView) view.findViewById(R.id.prescription_goto);
		
		ViewGroup.LayoutParams params = showIV.getLayoutParams();
		params.width = (int) (windowWidth*792f/852f);
		params.height = (int) (windowWidth*678f/852f);
		showIV.setLayoutParams(params);
		showHeight = params.height;
		
		params = bottomIV.getLayoutParams();
		params.width = (int) windowWidth;
		params.height = (int) (windowWidth*359f/852f);
		bottomIV.setLayoutParams(params);
		bottomHeight = params.height;
		
		dxHeight =(int) (windowWidth*30f/852f);
		
		FrameLayout.LayoutParams flparams = (FrameLayout.LayoutParams) clickToTV.getLayoutParams();
		// params now holds bottomIV's layout, so the text sits a third of the bottom image's
		// height above the bottom, e.g. 364/3 = 121.
		flparams.bottomMargin = params.height/3;
		clickToTV.setLayoutParams(flparams);
		
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// The two images overlap by dxHeight, so the background height is their sum minus that
		// overlap, e.g. 364+687-30 = 1021, at the bottom image's width.
		FrameLayout.LayoutParams flparams2 = new FrameLayout.LayoutParams(params.width, bottomHeight+showHeight-dxHeight);
		lLayout_bg.setLayoutParams(flparams2);

		return this;
	}
	
	public void disMissDialog(){
		dialog.dismiss();
	}

	public PrescriptionDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public PrescriptionDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	

	/**
	 * The listener must be non-null; it runs after the dialog has been dismissed.
	 */
	public PrescriptionDialog setSingleButton(final View.OnClickListener listener) {
		clickToTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
		showAnimation();
	}

	/**
	 * The first animator starts and ends at the same value, so it only holds showIV at
	 * showHeight-4*dxHeight for 200 ms before the 1000 ms rise to dxHeight, e.g. from 567 to 30.
	 */
	private void showAnimation() {
		 AnimatorSet set = new AnimatorSet();
		  ObjectAnimator animator = ObjectAnimator.ofFloat(showIV, "translationY",  showHeight-4*dxHeight,showHeight- 4*dxHeight);
		  animator.setDuration(200);
		  ObjectAnimator animator1 = ObjectAnimator.ofFloat(showIV, "translationY",  showHeight-4*dxHeight,dxHeight);
		  animator1.setDuration(1000);
		  animator1.setInterpolator(new AccelerateDecelerateInterpolator());
		  set.play(animator1).after(animator);
		  set.start();
	}

}
