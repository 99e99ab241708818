/*
 * Shows a web page in an AgentWeb view under a fixed title, loading the URL passed in the intent
 * extra keyed by FILECHOOSER. Lifecycle and key events are forwarded to AgentWeb, so the page
 * pauses, resumes, handles keys and is torn down along with the activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.PermissionInterceptor;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;

public class DeivceManagerActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the page URL. onCreate reads it through getExtras(), which returns null
     * when the intent carries no extras, so starting this activity without them throws.
     */
    public static String FILECHOOSER = "load_url";
    private AgentWeb mAgentWeb;

    /**
     * Returns false for every URL and permission, so this hook holds none of them back.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {

        @Override
        public boolean intercept(String url, String[] permissions, String action) {

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getExtras().getString(FILECHOOSER);
        setContentView(R.layout.activity_information_detail);
        ((TextView) findViewById(R.id.app_title_tv)).setText("器材管理");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The web view fills detail_container with matching width and height and loads the URL as
        // soon as it is built.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.detail_container), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
                .useDefaultIndicator()// 使用默认进度条
                .setAgentWebWebSettings(new AbsAgentWebSettings() {
                    @Override
                    protected void bindAgentWebSupport(AgentWeb AgentWeb) {

                    }
                })
                .setPermissionInterceptor(mPermissionInterceptor)
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        // Videos without their own poster show the default_image bitmap instead.
                        return BitmapFactory.decodeResource(DeivceManagerActivity.this.getResources(), R.mipmap.default_image);
                    }
                })
                .setWebViewClient(new WebViewClient())
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AgentWeb consumes the key, for example back while the page has history, the
        // activity never sees it.
        if (mAgentWeb.handleKeyEvent(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own onPause; onResume and onDestroy forward
        // to AgentWeb before calling super in the same way.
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
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
