/*
 * Shows one piece of equipment taken from the launching intent: its yard name, code, name and a
 * cover image loaded through Glide with only the bottom-left corner rounded. Buttons close the
 * screen, open a report screen with the device's unId, open a video screen with the whole object,
 * or open a stroll or bicycle screen chosen by run type. A Bluetooth LE and classic search request
 * is built once in onCreate, started on every resume and stopped in onStop and onDestroy. The
 * nested transform center-crops the bitmap to the target aspect ratio before painting it with
 * selectable rounded corners.
 */
package com.norlevex.wistomapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestOptions;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.security.MessageDigest;

public class EqpScanInfoActivity extends BaseFragmentActivity implements SearchResponse {

	public static final String INTENT_KEY = "eqp_scan_info";
	private TextView companyTV, nameTV, codeTV;
	private ImageView coverIV;
	
	private BluetoothClient bluetoothClient;
	private SearchRequest searchRequest;
	private EqpDeviceInfo eqpDeviceInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eqp_scan_info);
		Bundle bundle = getIntent().getExtras();
        // The launching intent must carry an EqpDeviceInfo under INTENT_KEY, because the text
        // fills and every button handler below dereference eqpDeviceInfo.
        eqpDeviceInfo = (EqpDeviceInfo) bundle.getSerializable(INTENT_KEY);
		
		findViewById(R.id.scanning_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.scan_info_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
		
		findViewById(R.id.scan_info_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The report screen gets only the unId under the "EqpDeviceInfo" key, while the
			    // video screen below gets the whole object under the same key name.
			    startActivity(new Intent(EqpScanInfoActivity.this, EqpReportActivity.class).putExtra("EqpDeviceInfo", eqpDeviceInfo.getUnId()));
			}
		});
		
		findViewById(R.id.scan_info_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startActivity(new Intent(EqpScanInfoActivity.this, VideoPlayActivity.class).putExtra("EqpDeviceInfo", eqpDeviceInfo));
			}
		});
		
		companyTV = (TextView) findViewById(R.id.scan_info_company);
		nameTV = (TextView) findViewById(R.id.scan_info_name);
		codeTV = (TextView) findViewById(R.id.scan_info_code);
		coverIV = (ImageView) findViewById(R.id.scan_info_cover);
		
		companyTV.setText(eqpDeviceInfo.getYardName());
		codeTV.setText(eqpDeviceInfo.getCode());
		nameTV.setText(eqpDeviceInfo.getName());
        // The radius is 25 dp converted to pixels; the flags keep only the left-bottom corner
        // rounded, and the other three are squared by the transform.
        RoundedCornersTransform transform = new RoundedCornersTransform(this, DisplayUtil.dip2px(this, 25));
        transform.setNeedCorner(false, false, true, false);
		// Null or empty image paths skip the load, so the cover view keeps whatever the layout
		// gives it.
		if(eqpDeviceInfo.getImg() != null && !"".equals(eqpDeviceInfo.getImg())){
			Glide.with(EqpScanInfoActivity.this)
			.asBitmap()
			.load(eqpDeviceInfo.getImg())
			.apply(new RequestOptions().optionalTransform(transform))
			.into(coverIV);
		}
		
		// Three LE scans of 3 s each, then a 5 s classic scan, then one 2 s LE scan, run in that
		// order on each search.
		searchRequest = new SearchRequest.Builder()
				.searchBluetoothLeDevice(3 * 1000, 3)
				.searchBluetoothClassicDevice(5 * 1000)
				.searchBluetoothLeDevice(2000).build();
		bluetoothClient = new BluetoothClient(this);
	}
	
	private void connect(){
	    // A run type of 0 opens the stroll screen; any other value opens the bicycle screen, both
	    // receiving the full device under "device".
	    if(eqpDeviceInfo.getRunType() == 0){
	        startActivity(new Intent(this, StrollActivity.class).putExtra("device", eqpDeviceInfo));
	    }else{
            startActivity(new Intent(this, BicycleActivity.class).putExtra("device", eqpDeviceInfo));
	    }
	}
	
	/**
	 * Crops the decoded bitmap to the aspect ratio of the requested size, scales the corner radius
	 * to the cropped size and draws it through a shader onto a pooled bitmap.
	 */
	class RoundedCornersTransform implements Transformation<Bitmap> {

        private BitmapPool mBitmapPool;
        /**
         * A corner flag of true keeps that corner rounded; false squares it off after the rounded
         * rectangle is drawn.
         */
        private float radius; // 图片圆角的弧度(单位:像素(px))
        private boolean isLeftTop;
        private boolean isRightTop;
        private boolean isLeftBottom;
        private boolean isRightBotoom;

        public void setNeedCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBotoom) {
            this.isLeftTop = isLeftTop;
            this.isRightTop = isRightTop;
            this.isLeftBottom = isLeftBottom;
            this.isRightBotoom = isRightBotoom;
        }

        public RoundedCornersTransform(Context context, float radius) {
            // Output bitmaps are taken from and returned to Glide's shared pool.
            this.mBitmapPool = Glide.get(context).getBitmapPool();
            this.radius = radius;
        }

        @Override
        @NonNull
        public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap source = resource.get();
            // The requested height is kept because outHeight is overwritten with the crop height,
            // and the radius is rescaled by their ratio; e.g. radius 75 px, requested height 200,
            // crop height 500 gives 187.5 px.
            int requestedHeight = outHeight;
            float aw = 0, ah = 0;
            // Landscape target: full source width, height from the target ratio; e.g. target
            // 400x200 on a 1000x800 source gives a 1000x500 crop, but on a 600x200 source 300
            // exceeds 200, so the crop becomes 400x200.
            if (outWidth > outHeight) {
                aw = outHeight;
                ah = outWidth;
                outWidth = source.getWidth();
                outHeight = (int) (source.getWidth() * (aw / ah));
                if (outHeight > source.getHeight()) {
                    outHeight = source.getHeight();
                    outWidth = (int) (source.getHeight() * (ah / aw));
                }
            } else if (outWidth < outHeight) {
                aw = outWidth;
                ah = outHeight;
                outHeight = source.getHeight();
                outWidth = (int) (source.getHeight() * (aw / ah));
                if (outWidth > source.getWidth()) {
                    outWidth = source.getWidth();
                    outHeight = (int) (source.getWidth() * (ah / aw));
                }
            } else {
                // A square target crops to the shorter source edge.
                outWidth = Math.min(source.getWidth(), source.getHeight());
                outHeight = outWidth;
            }
            // scale the corner radius from the requested size to the cropped bitmap size
            float radius = this.radius * (float) outHeight / requestedHeight;
            // An exact-size ARGB_8888 bitmap is reused from the pool when one is available;
            // otherwise a new one is allocated.
            Bitmap result = mBitmapPool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Offsets center the crop in the source; e.g. a 1000x800 source cropped to 1000x500
            // gives dx 0 and dy 150, and the shader is shifted up by 150.
            int dx = (source.getWidth() - outWidth) / 2;
            int dy = (source.getHeight() - outHeight) / 2;
            if (dx != 0 || dy != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-dx, -dy);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // Each corner marked false is overdrawn with a radius-sized square using the same
            // shader paint, so source pixels cover the rounded arc and the corner looks square.
            if (!isLeftTop) {
            	canvas.drawRect(0, 0, radius, radius, paint);            	
            }
            if (!isRightTop) {
            	canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
            }
            if (!isLeftBottom) {
            	canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
            }
            if (!isRightBotoom) {
            	canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
            }
            // Wrapping with the pool lets Glide return the bitmap to the pool when the resource is
            // released.
            return BitmapResource.obtain(result, mBitmapPool);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }
    }

	/**
	 * All four SearchResponse callbacks are empty, so the scan started in onResume has no visible
	 * effect on this screen.
	 */
	@Override
	public void onSearchStarted() {
	}

	@Override
	public void onDeviceFounded(SearchResult device) {
	}

	@Override
	public void onSearchStopped() {
	}

	@Override
	public void onSearchCanceled() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The search restarts on each resume and is stopped in onStop, so it runs only while the
		// screen is in the foreground.
		if (bluetoothClient != null) {
			bluetoothClient.search(searchRequest, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (bluetoothClient != null) {
			bluetoothClient.stopSearch();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bluetoothClient != null){
			bluetoothClient.stopSearch();
		}
	}
}
