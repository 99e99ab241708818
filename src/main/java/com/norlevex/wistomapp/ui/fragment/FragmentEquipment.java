/*
 * Fragment showing the user's total calories, with entry points to the record, nearby-device and
 * scan screens. onCreateView inflates the layout once and reuses it afterwards; initView sizes the
 * cover panel from the screen width, wires the click handlers and requests the equipment type
 * list. Each onResume fetches equipment data and shows the calorie sum through formatCalorie, with
 * the number enlarged. The scan entry first checks that Bluetooth exists and is on, and otherwise
 * offers a dialog that asks the system to enable it.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EquipmentTypeWrapper;
import com.norlevex.wistomapp.entity.EquipmentWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.EqpRecordActivity;
import com.norlevex.wistomapp.ui.EqpScanActivity;
import com.norlevex.wistomapp.ui.NearbyEqpsActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;

import java.math.BigDecimal;

import okhttp3.Request;

public class FragmentEquipment extends Fragment {

	/**
	 * Kept across view re-creation so the inflated layout, its sizes and its listeners survive for
	 * as long as the fragment instance lives.
	 */
	private View rootView;
	private FrameLayout coverFL;
	private LinearLayout distanceLL;
	private ImageView dataIV, nearbyIV;
	private TextView calorieTV;
	/**
	 * Set in initView from getActivity and used for every intent and request; null until the first
	 * onCreateView.
	 */
	private Context mcontext;
	/**
	 * Filled only by a successful getEquipmentTypeList response; stays null when the request fails
	 * or returns an error code.
	 */
	private EquipmentTypeWrapper equipmentTypeWrapper;
	private TextView connectTV;
	// 本地的设备类型列表
	private String localStr = "{\"msg\":\"\",\"code\":0,\"obj\":[{\"code\":\"WD01\",\"runType\":1,\"name\":\"\u8170\u90e8\u626d\u8f6c\u7ec3\u4e60\u5668\",\"id\":1,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD01.mp4\"},{\"code\":\"WD02\",\"runType\":1,\"name\":\"\u9888\u90e8\u6446\u52a8\u7ec3\u4e60\u5668\",\"id\":2,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD02.mp4\"},{\"code\":\"WD03\",\"runType\":1,\"name\":\"\u667a\u80fd\u8e6c\u529b\u5668\",\"id\":3,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD03.mp4\"},{\"code\":\"WD04\",\"runType\":1,\"name\":\"\u667a\u80fd\u949f\u6446\u5668\",\"id\":4,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD04.mp4\"},{\"code\":\"WD05\",\"runType\":1,\"name\":\"\u667a\u80fd\u626d\u8170\u5668\",\"id\":5,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD05.mp4\"},{\"code\":\"WD06\",\"runType\":1,\"name\":\"\u667a\u80fd\u8e6c\u529b\u7ec3\u4e60\u5668\",\"id\":6,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD06.mp4\"},{\"code\":\"WD07\",\"runType\":1,\"name\":\"\u667a\u80fd\u5750\u63a8\u7ec3\u4e60\u5668\",\"id\":7,\"video\":\"http://admin.fitness.example/upload/video/20180524/WD07.mp4\"},{\"code\":\"WD08\",\"runType\":0,\"name\":\"\u667a\u80fd\u5065\u8eab\u8f66\",\"id\":8,\"video\":\"http://media.example/upload/media/201802/20180201160109.mp4\"},{\"code\":\"WD09\",\"runType\":1,\"name\":\"\u667a\u80fd\u6f2b\u6b65\u673a\",\"id\":9,\"video\":\"http://media.example/upload/media/201711/20171127102723.mp4\"},{\"code\":\"WD10\",\"runType\":1,\"name\":\"\u667a\u80fd\u5750\u62c9\u8bad\u7ec3\u5668\",\"id\":10,\"video\":\"\"},{\"code\":\"WD11\",\"runType\":1,\"name\":\"\u667a\u80fd\u692d\u5706\u673a\",\"id\":11,\"video\":\"\"},{\"code\":\"WD12\",\"runType\":0,\"name\":\"\u667a\u80fd\u659c\u8eba\u5f0f\u5065\u8eab\u8f66\",\"id\":12,\"video\":\"\"},{\"code\":\"WD13\",\"runType\":0,\"name\":\"\u667a\u80fd\u624b\u90e8\u8f6c\u52a8\u5668\",\"id\":13,\"video\":\"\"},{\"code\":\"WD14\",\"runType\":1,\"name\":\"\u667a\u80fd\u6df1\u8e72\u8bad\u7ec3\u5668\",\"id\":14,\"video\":\"\"},{\"code\":\"WD15\",\"runType\":0,\"name\":\"\u667a\u80fd\u8f6c\u4f53\u5668\",\"id\":15,\"video\":\"\"},{\"code\":\"WD16\",\"runType\":0,\"name\":\"\u667a\u80fd\u63a8\u624b\u5668\",\"id\":16,\"video\":\"\"},{\"code\":\"WD17\",\"runType\":1,\"name\":\"\u667a\u80fd\u4e0a\u80a2\u9636\u68af\u5668\",\"id\":17,\"video\":\"\"}]}";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The first call inflates without a parent container; later calls detach the cached view
		// from its old parent, because a view can belong to only one parent and the framework
		// attaches the returned view again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_equipment, null);

			initView();
		} else {
			ViewParent parent = rootView.getParent();
			if (parent != null) {
				ViewGroup parentView = (ViewGroup) parent;
				parentView.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initView() {
		// Runs only on the first onCreateView, so mcontext is the activity attached at that time.
		mcontext = getActivity();
		coverFL = (FrameLayout) rootView.findViewById(R.id.fragment_musci_way_cover);
		distanceLL = (LinearLayout) rootView.findViewById(R.id.fragment_musci_way_distance_lable);
		dataIV = (ImageView) rootView.findViewById(R.id.fragment_musci_way_data);// 跳转到今日数据
		nearbyIV = (ImageView) rootView.findViewById(R.id.fragment_muscic_nearby);// 跳转到附近设备列表页面

		int screenWidth = DisplayUtil.getScreenWidth(mcontext);

		// The panel is 120 dp narrower than the screen.
		int width = screenWidth - DisplayUtil.dip2px(mcontext, 120);

		ViewGroup.LayoutParams params = coverFL.getLayoutParams();
		params.width = width;
		// Height keeps the 822:905 artwork ratio, and the sizes below are fractions of the same
		// 822 base. For a width of 600 px: height 660, distance bar height 160, left margins 14
		// and bottom margin 135, each truncated by the int cast.
		params.height = (int) (width * 905f / 822f);
		coverFL.setLayoutParams(params);

		// The cast requires distanceLL, and below dataIV, to sit directly inside a FrameLayout;
		// any other parent type would throw ClassCastException.
		FrameLayout.LayoutParams distanceParams = (FrameLayout.LayoutParams) distanceLL.getLayoutParams();
		distanceParams.width = width;
		distanceParams.height = (int) (width * 220f / 822f);
		distanceParams.leftMargin = (int) (width * 20f / 822f);
		distanceLL.setLayoutParams(distanceParams);

		FrameLayout.LayoutParams dataParams = (FrameLayout.LayoutParams) dataIV.getLayoutParams();
		dataParams.leftMargin = (int) (width * 20f / 822f);
		dataParams.bottomMargin = (int) (width * 186f / 822f);
		dataIV.setLayoutParams(dataParams);

		calorieTV = (TextView) rootView.findViewById(R.id.fragment_music_steps);

		dataIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mcontext, EqpRecordActivity.class));
			}
		});
		nearbyIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mcontext, NearbyEqpsActivity.class));
			}
		});

		connectTV = (TextView) rootView.findViewById(R.id.equipment_connect);

		connectTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // 扫描连接设备，扫描到设备即去连接
				// Without an adapter the device has no Bluetooth, and the tap does nothing.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Bluetooth Adapter 为空，手机设备无蓝牙功能
				if (mBluetoothAdapter == null) {
					return;
				}
				// When Bluetooth is off, the confirm button only starts the system enable request
				// and does not open the scan screen, so a later tap is needed to reach it.
				if (!mBluetoothAdapter.isEnabled()) {
					new AlertButtonDialog(getActivity()).builder().setTitle("提醒").setMsg("该功能需要开启蓝牙才能运行，是否开启蓝牙？\n")
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivity(enableBtIntent);
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
					return;
				} else
					startActivity(new Intent(mcontext, EqpScanActivity.class).putExtra("eqp_scan_show_searche", false));
			}
		});
		// Started once per view creation; its result only lands in equipmentTypeWrapper.
		getEquipmentTypeList();
	}

	/**
	 * Rounds half-up to two decimals only when the decimal string has more than two fraction
	 * digits, then appends the three-character unit and enlarges everything before it by 1.8.
	 * Example: 12.3456 has four fraction digits, so BigDecimal gives 12.35, the text becomes 12.35
	 * plus the unit, and the span covers indices 0 to 5; 5.0 has one fraction digit and stays 5.0.
	 */
	private SpannableString formatCalorie(double calorie) {
		String str = calorie + "";
		if (str.contains(".")) {
			if (str.split("\\.")[1].length() > 2) {
				// new BigDecimal(double) takes the exact binary value, so the half-up rule applies
				// to that value rather than to the printed decimal.
				str = new BigDecimal(calorie).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			}
		}
		str = str + "卡路里";
		SpannableString spannableString = new SpannableString(str);
		RelativeSizeSpan relativeSizeSpan01 = new RelativeSizeSpan(1.8f);
		spannableString.setSpan(relativeSizeSpan01, 0, str.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableString;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes on every resume, so returning from the record or scan screens updates the
		// calorie total.
		getData();
	}

	private void getData() {
		// Errors are ignored, and a non-zero errCode leaves the previous text in place; calorieTV
		// already exists here because onResume follows onCreateView.
		HttpRequestManager.getEquipmentData(mcontext, new OkHttpClientManager.RequestResultCallback<EquipmentWrapper>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(EquipmentWrapper result) {
				if (result.getErrCode() == 0) {
					calorieTV.setText(formatCalorie(result.getObj().getSumCalorie()));
				}
			}
		});
	}

	/**
	 * 获取设备类型列表
	 */
	private void getEquipmentTypeList() {
		HttpRequestManager.getEquipmentTypeList(new OkHttpClientManager.RequestResultCallback<EquipmentTypeWrapper>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(EquipmentTypeWrapper result) {
				if (result.getErrCode() == 0) {
					equipmentTypeWrapper = result;
				}
			}
		});
	}

}
