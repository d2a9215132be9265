package com.ixdalio.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that knows whether a page is loading, so a cancelled progress dialog can stop the load.
 * It installs its own WebViewClient to follow the loads.
 */
public class SimpleWebView extends WebView {

	private boolean loading = false;

	public SimpleWebView(Context context) {
		super(context);
		init();
	}

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loading = false;
			}
		});
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void stopLoading() {
		super.stopLoading();
		loading = false;
	}
}
