package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misanix.dingding.R;

/**
 * Shows the page of the "url" extra under the "title" extra. Links open in the same view.
 */
public class WebActivity extends NavBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackVisible(true);
		setMyTitle(getIntent().getStringExtra("title"));
		setContentView(R.layout.activity_web);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// A caller may pass no url.
		String url = getIntent().getStringExtra("url");
		if (url != null) webView.loadUrl(url);
	}
}
