/*
 * Shows the discovery web page in a WebView and swaps it for a network-error or server-error panel
 * when loading goes wrong. Each page start clears the error flag, the page title can set it, and
 * page finish picks which view to show from connectivity and that flag. Back navigation walks the
 * WebView history first and only then closes the screen with result code 13, and the title-bar
 * back button does the same.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class FindActivity extends BaseActivity implements  View.OnClickListener, TitleBarView.LeftClick {
	
	private WebView mWebview;
	/**
	 * Set by onReceivedTitle when the title looks like an error page, and reset at every page
	 * start and every manual refresh.
	 */
	private boolean isServiError = false;
	
	 private LinearLayout server_error, net_error;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		setTitle("发现",0);
		mTitle.setLeftClickListener(this);
		initView();
		initDate();	

	}
	private void initView() {
		Button refresh = (Button) findViewById(R.id.refresh_btn);
		Button refresh2 = (Button) findViewById(R.id.refresh_btn2);
		mWebview = (WebView) findViewById(R.id.find_web);
		server_error = (LinearLayout) findViewById(R.id.server_error);
		net_error = (LinearLayout) findViewById(R.id.net_error);
		refresh.setOnClickListener(this);
		refresh2.setOnClickListener(this);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initDate() {
		mWebview.loadUrl(getUrl());
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView and returns true, so no external browser is
                // opened.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	isServiError = false;
            	showProgress("加载中...");
            }
           
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A connect type of -1 means no network and takes priority over the server-error
                // flag; the page itself is shown only when neither holds.
                if (Utils.getConnectType() == -1) {
                	showNetErrorView();
		            closeProgress();
                }else if(isServiError){
                	showServerErrorView();
                    closeProgress();
                }else{
                	closeProgress();
                	hiddenErrorView();
                }

            }
		});
		mWebview.setWebChromeClient(new WebChromeClient(){
			  public void onReceivedTitle(WebView view, String title) {  
		            if(!TextUtils.isEmpty(title)){ 
		            	// The codes and "error" are matched against the lower-cased title, so a
		            	// title such as "Server Error 500" flags an error; the two Chinese titles
		            	// are compared exactly.
		            	if(title.toLowerCase().contains("500") || title.toLowerCase().contains("404") ||
	                       title.toLowerCase().contains("error") || title.equals("找不到网页") || 
	                       title.equals("网页无法打开")){
	                         isServiError = true;
	                    }
		            }
		          }  
		});
		
	}
	private String getUrl() {
		UserInfo mUser = UserInfo.getCurUserInfo(FindActivity.this);
		String url="";
		// Logged-out users are identified by device id, logged-in users by their session token.
		if(mUser==null){
			url = "http://www.ledger-host.example:10889/app/m/find_static/Find.jhtml?mobileId="+Utils.getImei();
		}else{
			url = "http://www.ledger-host.example:10889/app/m/find_static/Find.jhtml?token="+mUser.getUserToken();
		}
		return url;
	}
	
	public void refresh(){
		// When offline the page is not reloaded and the network-error panel is shown; otherwise
		// the flag is cleared so that only the new load's title decides.
		if(Utils.getConnectType()==-1){
			showNetErrorView();
		}else{
			isServiError = false;
			mWebview.loadUrl(getUrl());
		}
	}

	private void showNetErrorView() {
		net_error.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
	}
	
	private void showServerErrorView() {
        server_error.setVisibility(View.VISIBLE);
        net_error.setVisibility(View.GONE);
        mWebview.setVisibility(View.GONE);
    }
	
	private void hiddenErrorView() {
		mWebview.setVisibility(View.VISIBLE);
        server_error.setVisibility(View.GONE);
        net_error.setVisibility(View.GONE);
    }

 
	@Override
    public void onBackPressed() {
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
        	 setResult(13);
             super.onBackPressed();
        }
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_btn:
		case R.id.refresh_btn2:
			refresh();
			break;
		}
	}
	@Override
	public void leftClick() {
		if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
        	 setResult(13);
        	 finish();
        }	
	}
}
