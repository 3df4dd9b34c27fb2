/*
 * Shows a titled screen whose WebView loads a fixed web page each time the activity is created.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

public class HotActivity extends BaseActivity{

	private TitleBarView mTitle;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		initView();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "热门应用", 0, "");
		
		webView = (WebView) findViewById(R.id.hot_wb_main);
		// The page is fetched in onCreate, so recreating the activity loads it again.
		webView.loadUrl("http://www.appsite.example/web/hotApp.html");
		
	}

}
