package com.cyrorel.util;

import android.app.Dialog;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a page's WebView: JavaScript on (the pages add a JS interface), links open in the same
 * view, and the loading dialog, if any, is dismissed when a page has loaded.
 */
public class WebViewOption {
	private Dialog dialog;

	public WebViewOption(WebView webView) {
		this(webView, null);
	}

	public WebViewOption(WebView webView, Dialog dialog) {
		this.dialog = dialog;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this view; returning true stops the system from handing it
				// to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, not only the first; dismissing a dialog that is
				// already closed does nothing.
				if (WebViewOption.this.dialog != null) {
					WebViewOption.this.dialog.dismiss();
				}
			}
		});
	}
}
