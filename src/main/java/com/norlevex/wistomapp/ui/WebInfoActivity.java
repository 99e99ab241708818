/*
 * Displays the page named by the "loadUrl" extra in an AgentWeb view and lets the user share that
 * URL to WeChat or WeChat Moments through UMeng. The URL sets both the screen title and the share
 * title: any URL containing "physicalTestIndex" gets the 体测机检测报告 label. Lifecycle callbacks and
 * key presses are forwarded to AgentWeb, so the embedded page pauses, resumes, is torn down and
 * handles back navigation along with the activity.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.widget.ShareDialog;

/**
 * 显示html的通用activity
 */
public class WebInfoActivity extends BaseFragmentActivity {
    private AgentWeb mAgentWeb;
    private TextView titleTV;
    /**
     * Read once in onCreate and reused by shareContent, so the shared link is always the starting
     * URL, not a page reached later.
     */
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinfo_detail);
        titleTV = (TextView) findViewById(R.id.webinfo_title);
        findViewById(R.id.weather_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is built with setShequInVisiable and two WeChat handlers, each calling
        // shareContent with its platform.
        findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(WebInfoActivity.this).builder().setShequInVisiable().setShareWechat(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareContent(SHARE_MEDIA.WEIXIN);
                    }
                }).setShareCircle(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
                                      }
                                  }
                ).showDialog();
            }
        });
        // Requires the extras and the key to be present; other URLs keep the title from the
        // layout.
        loadUrl = getIntent().getExtras().getString("loadUrl");
        if (loadUrl.contains("physicalTestIndex"))
            titleTV.setText("体测机检测报告");
        // Attaches a web view that fills detail_container, with the default progress indicator, a
        // plain WebViewClient and strict security checking, then starts loading loadUrl.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.detail_container), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient() {
                    // Supplies a local image as the poster for videos that have none of their own.
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        return BitmapFactory.decodeResource(WebInfoActivity.this.getResources(), R.mipmap.default_image);
                    }
                })
                .setWebViewClient(new WebViewClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(loadUrl);
    }

    /**
     * Builds a web-link share whose title is chosen from the URL and whose thumbnail is the
     * launcher icon, and reports success, failure or cancellation by toast.
     */
    private void shareContent(SHARE_MEDIA media) {
        UMWeb web = new UMWeb(loadUrl);
        if (loadUrl.contains("physicalTestIndex"))
            web.setTitle("体测机检测报告");
        else
            web.setTitle("健走指导");
        web.setThumb(new UMImage(this, R.mipmap.ic_launcher));

        new ShareAction(this).setPlatform(media).withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(WebInfoActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(WebInfoActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(WebInfoActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                })
                .share();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, so back steps through the page history before the activity
        // handles it and closes.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own pause, and it is resumed before
        // super.onResume.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity itself is destroyed.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
