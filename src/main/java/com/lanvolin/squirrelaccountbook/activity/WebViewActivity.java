/*
 * Shows a web page in a WebView and bridges its links back into the app. The target comes from the
 * "url" intent extra, with {mobileId} and {token} filled in before loading. The page's special
 * songshu:: links open app screens, and other links stay inside the WebView. A page-start reset, a
 * title check and a page-finish check share the isServiError flag to choose between the page, a
 * network error view and a server error view. Back and the title bar's left button step back
 * through web history before closing with result code 13.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, TitleBarView.LeftClick{
	private WebView mWebview;
	private String mUrl;
	private LinearLayout net_error,server_error;
	/**
	 * Set by onReceivedTitle when a title looks like an error page, and cleared on each page
	 * start. onPageFinished reads it to decide whether to show the server error view.
	 */
	private boolean isServiError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		setTitle("松鼠",0);
		mTitle.setLeftClickListener(this);
		initView();
		initDate();
	}

	/**
	 * Must run before initDate, because it assigns mWebview and mUrl, which initDate loads from. A
	 * blank or missing extra calls finish().
	 */
	private void initView(){
		Button refresh = (Button) findViewById(R.id.refresh_btn);
		Button refresh2 = (Button) findViewById(R.id.refresh_btn2);
		mWebview = (WebView) findViewById(R.id.find_web);
		server_error = (LinearLayout) findViewById(R.id.server_error);
		net_error = (LinearLayout) findViewById(R.id.net_error);
		refresh.setOnClickListener(this);
		refresh2.setOnClickListener(this);
		
		mUrl = getIntent().getStringExtra("url");
		if(Utils.isBlank(mUrl)){
			finish();
		}else{
			// fill the device id and user token placeholders of the url
			UserInfo infp = UserInfo.getCurUserInfo(this);
			if(infp == null){
				// Each placeholder is replaced everywhere it occurs. For example, with no
				// signed-in user, a query part t={token} becomes t= and {mobileId} becomes the
				// Utils.getImei() value.
				mUrl = mUrl.replaceAll("\\{mobileId\\}", Utils.getImei());
				mUrl = mUrl.replaceAll("\\{token\\}", "");
			}else{
				mUrl = mUrl.replaceAll("\\{mobileId\\}", Utils.getImei());
				mUrl = mUrl.replaceAll("\\{token\\}", infp.getUserToken());
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initDate(){
		mWebview.loadUrl(mUrl);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("songshu::jizhang")) {
                	openActivity(AccountInputActivity.class);
                }else if(url.equals("songshu::zhuye")){
                	openActivity(HomeActivity.class);
                }else if(url.equals("songshu::faxian")){
                	openActivity(FindActivity.class);
                }else if(url.equals("songshu::denglu")){
                	// Opens login only when no user is signed in; otherwise the link does nothing.
                	if(UserInfo.getCurUserInfo(WebViewActivity.this) == null)openActivity(LoginActivity.class);
                }else if(url.equals("songshu::shezhi")){
                	openActivity(SettingActivity.class);
                }else{
                	view.loadUrl(url);
                } 
                return true; 
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Cleared here so that an error title from the previous page cannot mark the new
				// page as failed.
				isServiError = false;
				showProgress("加载中...");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Whether the page is shown is decided only when loading ends. A connect type of
				// -1 takes precedence over a server-error title.
				if(Utils.getConnectType() == -1){
					showNetErrorView();
					closeProgress();
				}else{
					if(isServiError){
						showServerErrorView();
						closeProgress();
					}else{
						closeProgress();
						hiddenErrorView();
					}
				}
			}
		});
		mWebview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if(!TextUtils.isEmpty(title)){
					setTitle(title,0);
					// The match ignores case. A title of "404 Not Found" lowers to "404 not found"
					// and contains "404", so the flag is set and the server error view replaces
					// the page when loading finishes.
					if (title.toLowerCase().contains("500") || title.toLowerCase().contains("404") || title.toLowerCase().contains("error") || title.equals("找不到网页") || title.equals("网页无法打开")) {  
                        isServiError = true;  
                    }
				}else{
					setTitle("松鼠",0);
				}
			}
		});
	}
	
	/**
	 * Used by both error-view buttons. It reloads the initial substituted mUrl rather than the
	 * page last shown in history, and only when the connect type is not -1.
	 */
	public void refresh(){
		if(Utils.getConnectType() == -1){
			showNetErrorView();
		}else{
			hiddenErrorView();
			mWebview.loadUrl(mUrl);
		}
	}
	
	private void showNetErrorView(){
		net_error.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
	}
	
	private void showServerErrorView(){
		server_error.setVisibility(View.VISIBLE);
		net_error.setVisibility(View.GONE);
		mWebview.setVisibility(View.GONE);
	}
	
	private void hiddenErrorView(){
		mWebview.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
		net_error.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history and leaves the activity only when no earlier page
		// remains. It sets result code 13 before leaving.
		if(mWebview != null && mWebview.canGoBack()){
			mWebview.goBack();
		}else{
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

		default:
			break;
		}
	}

	@Override
	public void leftClick() {
		// Same back logic as onBackPressed, but ends by calling finish() directly.
		if(mWebview != null && mWebview.canGoBack()){
			mWebview.goBack();
		}else{
			setResult(13);
			finish();
		}
	}
}
