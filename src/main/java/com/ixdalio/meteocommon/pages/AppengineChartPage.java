/*
 * Shows a web chart for the day of the given index in a fresh WebView per page. The shared
 * progress dialog is shown before the load starts and dismissed by the client's onPageFinished
 * callback. The WebView is destroyed when the pager drops the view.
 */
package com.ixdalio.meteocommon.pages;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Page;

/**
 * Charts page for countries without hourly data: the day's chart from the charts web service,
 * with the progress dialog shown while it loads.
 */
public class AppengineChartPage extends Page {

	private Context context;
	private MeteoAddress address;
	private Dialog progressDialog;

	public AppengineChartPage(Context context, MeteoAddress address, Dialog progressDialog) {
		this.context = context;
		this.address = address;
		this.progressDialog = progressDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
		WebView webView = new WebView(root.getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismissing here ties the dialog to this view's load, so it stays up until the
				// chart has been loaded.
				progressDialog.dismiss();
			}
		});
		// The dialog is shown before loadUrl starts the load, so onPageFinished can only dismiss a
		// dialog that is already showing.
		progressDialog.show();
		webView.loadUrl(MeteoUtil.getAppengineChartsUrl(context, address, index));
		return webView;
	}

	/**
	 * The pager hands back the view built in onCreateView, so the cast holds; it must not be used
	 * after destroy.
	 */
	@Override
	public void onDestroyView(View view, int position, int index) {
		((WebView) view).destroy();
	}
}
