/*
 * Reads the equipment from the intent and checks it for a video address. If there is one, it
 * builds the simple-page layout titled with the equipment name, puts a VideoView with media
 * controls on a black content area and streams from that address. Playback starts by itself once
 * the video is prepared, and a playback error only shows a toast while the page stays open.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;

/**
 * Plays the tutorial video of the equipment in the "EqpDeviceInfo" extra. Equipment without a
 * video closes the page with a message.
 */
public class VideoPlayActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EqpDeviceInfo device = (EqpDeviceInfo) getIntent().getSerializableExtra("EqpDeviceInfo");
        if (TextUtils.isEmpty(device.getVideo())) {
            Toast.makeText(this, "该器材暂无教学视频", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here stops the layout and player from being built for a page that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_title)).setText(device.getName());
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup content = (ViewGroup) findViewById(R.id.simple_page_content);
        content.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        content.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPlayActivity.this, "视频播放失败，请检查网络", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        // This is set last, after both listeners are in place, so the prepared and error callbacks
        // for this load reach them.
        videoView.setVideoURI(Uri.parse(device.getVideo()));
    }
}
