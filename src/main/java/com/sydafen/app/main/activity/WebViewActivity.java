/*
 * Shows a web page in a WebView with JavaScript and zoom enabled; the title and the page come from
 * the title and schoolUrl extras. A back press walks the page history before leaving the activity,
 * and onDestroy blanks, detaches and destroys the WebView.
 */
package com.sydafen.app.main.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydafen.app.R;

public class WebViewActivity extends KDevBaseActivity {
    private TextView titleView;
    private WebView webView;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = (WebView) findViewById(R.id.webView1);
        titleView = (TextView) findViewById(R.id.headTitle);
        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // A wide viewport with overview mode fits the page to the screen width on first load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                System.out.println("标题在这里");

            }

            public void onProgressChanged(WebView view, int progress) {
            }
        });
        // A WebView keeps one WebViewClient, so this later one is the one in effect, and link
        // loading follows its default handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("开始加载了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

        });

        Bundle data = getIntent().getExtras();
        // getExtras must not be null; the title is shown as given.
        String title = data.getString("title");
        String schoolUrl = data.getString("schoolUrl");
        titleView.setText(title);
        loadPage(schoolUrl);
    }

    public void loadPage(String pageUrl) {
        // Skips loading once onDestroy has cleared webView.
        if (webView != null) {
            webView.loadUrl(pageUrl);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) //表示在当前的activity中监听返回键，当按下按键时作出指定动作

    {
        // Only a back press with history is consumed; other keys, and back with no history, go to
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);  //这个时候当按下的键不是返回键的时候，我们就把它交给系统处理，
    }
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page and history are blanked before the view is removed from its parent and
            // destroyed; webView is then nulled so later loadPage calls do nothing.
            webView.loadDataWithBaseURL (null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
