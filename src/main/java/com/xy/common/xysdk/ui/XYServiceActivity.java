/*
 * Hosts a full-screen WebView that loads a customer-service H5 page for the current user id, using
 * uid 1 when no user is set. JavaScript, DOM storage and file access are enabled. For image
 * uploads, the WebChromeClient stores the page's callback in a static field and starts a system
 * chooser under request code 12202; onActivityResult then passes the chosen URIs back to the page.
 * A back press within one second of the previous one closes the screen, while a slower one steps
 * back in page history. The WebView is torn down from either the back button or onDestroy, and
 * nulling the field makes that teardown run only once.
 */
package com.xy.common.xysdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.ResourceUtils;
import com.ys.fluctuation.log.LogUtils;

public class XYServiceActivity extends BaseControlActivity {

    /**
     * Set to null after teardown, so onDestroy can tell whether the back button already destroyed
     * it.
     */
    WebView webView;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    /**
     * Static, so a pending file callback is shared by every instance; only one chooser request can
     * be tracked at a time.
     */
    static ValueCallback<Uri> filePathCallback;
    static ValueCallback<Uri[]> filePathCallbacks;

    private String url; // 加载的H5链接
    /**
     * Kept for the anonymous WebChromeClient, where "this" refers to the client rather than the
     * activity.
     */
    private XYServiceActivity activity; // 用来获得上下文
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Sticky immersive mode lets a swipe reveal the navigation bar briefly before it hides
        // again.
        View decorView = getWindow().getDecorView();
        // Hide navigation bar in sticky immersive mode
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_server"));

        webView = (WebView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_wv_webview"));
        titleLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_payquery_title"));
        titleText = (TextView)findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_servertitle"));
        backButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_serverquery_back"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teardown detaches the view from its parent, loads a blank page, stops loading,
                // drops both clients and destroys it. Nulling the field afterwards makes onDestroy
                // skip a second destroy.
                if (webView != null) {
                    webView.clearHistory();

                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                }
                XYServiceActivity.this.finish();
            }
        });
        if (XYSdk.userInfo == null) {
            url = "https://api.sdkvendor.example/kfsys?type=h5&uid=1";
        } else {
            url = "https://api.sdkvendor.example/kfsys?type=h5&uid=" + XYSdk.userInfo.id;
        }
        // 初始化WebView
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);          //支持缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");

        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        //max cache size 8M
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // SDK_INT > 16 is the same threshold as >= 17 above, so both blocks apply together.
        if (Build.VERSION.SDK_INT > 16) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        // The bridge object is registered under the name "JS".
        webView.addJavascriptInterface(new JsBridge(), "JS");
        String appCachePath = this.getFilesDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int densityDpi = dm.densityDpi;

        // Only these three densities change the default zoom. Any other value, such as 320 or 480,
        // keeps the WebView default.
        if (densityDpi == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // setCacheSettings repeats the storage flags and passes getCacheDir() as a second app
        // cache path, after the files-dir path set above.
        setCacheSettings(settings);
        setWindowSettings(settings);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // A blank page is loaded first, then the service URL.
        webView.loadUrl("about:blank");
        LogUtils.debug("url", url);
        webView.loadUrl(url);
    }

    private void setCacheSettings(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        String appCaceDir = getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCaceDir);
    }

    private void setWindowSettings(WebSettings webSettings) {
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Apart from the SSL handler, these overrides only delegate to the base class, so loading
     * behaves as the default client.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    class JsBridge {

    }


    /**
     * Index 0 holds the uptime of the previous back press and index 1 the current one; both start
     * at 0.
     */
    long[] clickTimes = new long[2];

    // 1秒内连按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickTimes[1] = SystemClock.uptimeMillis();
            // Presses are compared by uptime. Presses at 5000 ms and 5600 ms are 600 ms apart,
            // under 1000, so the screen closes. On a slower press with history, the page steps
            // back. Without history, the press is only recorded and consumed.
            if (clickTimes[1] - clickTimes[0] < 1000) {
                super.onBackPressed();
                finish();
            } else {
                clickTimes[0] = clickTimes[1];
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the app will answer through the stored callback.
            // handleFileChooserResult later calls it, passing null when the user cancels.
            filePathCallbacks = filePathCallback;
            XYServiceActivity.openFileChooser(activity);
            return true;
        }
    };

    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, and also a result arriving when no array callback is
        // pending.
        if (requestCode != XYServiceActivity.FILE_CHOOSER_RESULT_CODE || filePathCallbacks == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multi-select returns URIs in ClipData. A non-null data string then replaces them, so
            // a result with three clip items plus a data string yields a one-element array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        filePathCallbacks.onReceiveValue(results);
        // The callback is cleared after use so a later chooser request starts fresh.
        filePathCallbacks = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == XYServiceActivity.FILE_CHOOSER_RESULT_CODE) {
            // The single-URI result is null when the chooser was cancelled or returned no intent.
            // The array callback takes priority over it.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (filePathCallbacks != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    public static final int FILE_CHOOSER_RESULT_CODE = 12202;

    public static void openFileChooser(Activity activity) {
        // Asks for any openable image content and wraps the request in a system chooser titled
        // "Image Chooser".
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only if the back button has not already destroyed and nulled the WebView.
        if (webView != null) {
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
}
