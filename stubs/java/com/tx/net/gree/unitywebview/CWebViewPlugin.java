package com.tx.net.gree.unitywebview;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the Java side of the unity-webview plug-in (outside code that no registry serves):
 * a real android.webkit.WebView laid over the running activity.
 */
public class CWebViewPlugin {
    private static final String TAG = "CWebViewPlugin";
    private WebView mWebView;

    /**
     * gameObject goes unused here; the unity-webview plug-in sends page events to that object
     * through UnitySendMessage.
     */
    public void Init(final String gameObject, final boolean transparent) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(activity);
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.getSettings().setJavaScriptEnabled(true);
                if (transparent) {
                    mWebView.setBackgroundColor(Color.TRANSPARENT);
                }
                activity.addContentView(mWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void LoadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }
}
