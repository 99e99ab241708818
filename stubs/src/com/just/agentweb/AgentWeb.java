// Stand-in for AgentWeb: an android.webkit.WebView added to the given parent, with an optional top progress bar.
package com.just.agentweb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private final Activity activity;
    private final FrameLayout frame;
    private final WebView webView;
    private ProgressBar indicator;
    private final PermissionInterceptor permissionInterceptor;

    /**
     * This stub only forwards onResume and onPause to the WebView. AgentWeb's own lifecycle also
     * resumes and pauses the WebView's JavaScript timers.
     */
    private final WebLifeCycle webLifeCycle = new WebLifeCycle() {
        @Override
        public void onResume() {
            webView.onResume();
        }

        @Override
        public void onPause() {
            webView.onPause();
        }

        @Override
        public void onDestroy() {
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) frame.getParent();
            if (parent != null) {
                parent.removeView(frame);
            }
            webView.destroy();
        }
    };

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private AgentWeb(AgentBuilder builder) {
        activity = builder.activity;
        permissionInterceptor = builder.permissionInterceptor;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.useDefaultIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
        }
        builder.parent.addView(frame, builder.layoutParams);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(builder.webViewClient != null ? builder.webViewClient : new WebViewClient());
        webView.setWebChromeClient(new ChromeClient(builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient()));
        if (builder.settings != null) {
            builder.settings.bindAgentWebSupport(this);
        }
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    // BACK steps back through the page history while there is one.
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public enum SecurityType {
        STRICT_CHECK
    }

    // Drives the progress bar and asks the interceptor about location requests; the rest goes to the app's client.
    private class ChromeClient extends WebChromeClient {
        private final WebChromeClient delegate;

        ChromeClient(WebChromeClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (indicator != null) {
                indicator.setProgress(newProgress);
                indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
            delegate.onProgressChanged(view, newProgress);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return delegate.getDefaultVideoPoster();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (permissionInterceptor != null && permissionInterceptor.intercept(webView.getUrl(), permissions, "Location")) {
                return;
            }
            // When the location permission is not held, this stub refuses the page at once.
            // AgentWeb asks the user for the runtime permission first.
            boolean granted = activity.checkCallingOrSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED;
            callback.invoke(origin, granted, false);
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean useDefaultIndicator;
        private AbsAgentWebSettings settings;
        private PermissionInterceptor permissionInterceptor;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            useDefaultIndicator = true;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(AbsAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        // The stand-in adds no JavaScript interfaces, so there is nothing to check.
        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
