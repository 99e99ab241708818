/*
 * Shows one image full screen in a zoomable PhotoView, opening with a grow animation and closing
 * with a shrink. The image is loaded by Glide from the "image_path" extra, or taken from the
 * Bitmap extra "image_bitmap" when that path is null or empty. Both animations scale about the
 * view centre between 1.0 and the ratio of the "location_width" extra to the screen width. A tap
 * on the image or the back key runs scaleOut, which finishes the activity once its animation ends.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description: 图片的放大缩小
 */


public class FullImagViewActivity extends BaseFragmentActivity {
    PhotoView imageView = null;
    private int screenWidth;
    private int screenHeight;
    /**
     * Caches the display size in pixels; onCreate calls it before computing the starting scale,
     * which divides by screenWidth.
     */
    private void mesureWindowWH(){
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }
    private int mWidth;
    /**
     * Set while the closing animation runs; scaleOut returns at once while it is set, so repeated
     * taps or back presses start no second animation.
     */
    private boolean isDoing = false;
    /**
     * area initAreaScale = width / screenWidht;
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_img);
        mesureWindowWH();
        mWidth = getIntent().getIntExtra("location_width",0);
        getIntent().getExtras().getInt("location_x");
        getIntent().getExtras().getInt("location_y");
        getIntent().getExtras().getInt("location_height");
        getIntent().getExtras().getInt("location_width");
        // Starting scale: width 270 on a 1080-pixel screen gives 0.25, so the image grows from a
        // quarter size to full over 300 ms; a missing extra gives 0, and it grows from nothing.
        float initAreaScale = mWidth * 1.0f / screenWidth;
        imageView = (PhotoView)findViewById(R.id.full_img_photo);
        String path = getIntent().getExtras().getString("image_path");
        if (path == null || path.equals("")){
            // Falls back to the bitmap extra; without one, the view gets resource id 0 and is left
            // with no drawable.
            Bitmap picture = (Bitmap) this.getIntent().getExtras().get("image_bitmap");
            if (picture != null){
                imageView.setImageBitmap(picture);
            }else{
                imageView.setImageResource(0);
            }
        }else{
            Glide.with(this).load(path).into(imageView);
        }
        ScaleAnimation  ScaleAnimationnn = new ScaleAnimation(initAreaScale ,  1.0f ,
                 initAreaScale , 1.0f ,
                 ScaleAnimation.RELATIVE_TO_SELF,  0.5f ,
                 ScaleAnimation.RELATIVE_TO_SELF,  0.5f  );
        ScaleAnimationnn.setDuration(300);

        imageView.startAnimation(ScaleAnimationnn);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                scaleOut();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back runs the shrink animation rather than finishing at once.
        scaleOut();
    }

    private void scaleOut(){
        if (isDoing){
            return;
        }
        // Resets any pinch zoom without animation so the shrink starts from the unzoomed image.
        imageView.setScale(1.0f,false);
        float initAreaScale = mWidth * 1.0f / screenWidth;
        ScaleAnimation  ScaleAnimationnn = new ScaleAnimation( 1.0f , initAreaScale ,
                1.0f , initAreaScale ,
                ScaleAnimation.RELATIVE_TO_SELF,  0.5f ,
                ScaleAnimation.RELATIVE_TO_SELF,  0.5f  );
        ScaleAnimationnn.setDuration(300);
        // Holds the shrunken scale after the run ends so the view does not jump back to full size
        // before finish takes effect.
        ScaleAnimationnn.setFillAfter(true);
        imageView.startAnimation(ScaleAnimationnn);

        ScaleAnimationnn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isDoing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FullImagViewActivity.this.finish();
                isDoing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // When finishing, the system exit transition is turned off so the shrink is the only
        // visible closing effect.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }
}
