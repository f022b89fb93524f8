/*
 * Installs its own chrome client and page client. The chrome client drives a child progress bar.
 * The page client passes page-finished events to a single optional listener. Setting either client
 * again from outside replaces it, and the bar or the listener then stops getting events.
 */
package com.galrerix.certificate.photo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on, a thin progress bar while a page loads, and a listener called when
 * a page has finished loading.
 */
public class ProgressWebView extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished(String url);
    }

    private final ProgressView progressView;
    private OnPageFinishedListener onPageFinishedListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        progressView = new ProgressView(context);
        // Three density-independent pixels in real pixels, e.g. 9 px at density 3.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView's LayoutParams take an x and y position; 0, 0 pins the bar to the top-left
        // corner of the page area.
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressView.setProgress(newProgress);
                // The bar hides when progress reaches 100 and shows again when a new load reports
                // less.
                progressView.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The field is read when each page finishes, so the listener can be set or
                // replaced at any time after construction.
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished(url);
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.onPageFinishedListener = listener;
    }
}
