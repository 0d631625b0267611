package com.fentanex.android.oauthv1.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentanex.android.widget.LoadingProgressDialog;

/**
 * @desc Base of the web OAuth screens: a WebView as content view and one reusable progress dialog.
 *       Pages load in the WebView; a custom-scheme URL (the OAuth 1.0a callback) goes to the system,
 *       which brings the singleTop subclass back through its manifest intent-filter with that URL
 *       as getIntent().getData().
 */
public abstract class AbstractWebViewActivity extends Activity {
	private WebView mWebView;
	private LoadingProgressDialog mProgressDialog;
	private boolean mStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https pages stay in the WebView. Any other scheme, such as the OAuth
				// callback, is handed to the system.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		// Created once and reused by every task of the subclass.
		mProgressDialog = new LoadingProgressDialog(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// mStopped tells onNewIntent whether the system will run onStart by itself.
		mStopped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mStopped = true;
	}

	/**
	 * The callback arrives here. The subclasses read getIntent().getData() in onStart, which the
	 * system runs after this only when the activity was stopped; on top it is only paused, so
	 * onStart is run here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent() in onStart would still return the first launch's intent, which
		// has no callback URI.
		setIntent(intent);
		if (!mStopped) {
			onStart();
		}
	}

	@Override
	protected void onDestroy() {
		// Closed before super so the dialog does not outlive its window.
		dismissProgressDialog();
		super.onDestroy();
	}

	protected WebView getWebView() {
		return mWebView;
	}

	protected void showProgressDialog(String message) {
		mProgressDialog.show(message, true);
	}

	/**
	 * No-op when the dialog is not showing, so also after onDestroy has closed it.
	 */
	protected void dismissProgressDialog() {
		mProgressDialog.cancel();
	}
}
