/*
 * Shows a web page in a WebView. The entry URL is built from the device IMEI, the app version name
 * and a package version of 0. When a load cannot succeed, a network-error or server-error layout
 * is shown instead of the page. The WebViewClient shows a progress dialog around each load, and
 * after each finished load it runs script that passes the page's getId() value to the WebApp
 * bridge, which stores it in LogId. Leaving from the entry page loads an exit URL carrying that
 * LogId, then finishes; leaving from any other page first returns to the entry page.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.myview.CustomProgress;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class Rong360Activity extends BaseActivity implements OnClickListener{
	private WebView mWebview;
	private ImageView mIv_back;
	/**
	 * Where the activity was opened from: 0 opens HomeActivity on exit, and -1 means the extra was
	 * absent.
	 */
	private int mStartFrom;
	private CustomProgress mCustomProgress;
	private LinearLayout server_error;
	private LinearLayout net_error;
	private Button refresh,refresh2;
	/**
	 * Log id reported by the page through WebApp.getId and sent with the exit URL; stays "0" if
	 * the page never reports one.
	 */
	private String LogId="0";
	private String url="";
	private int packageVersion=0;
	/**
	 * Set when the current load reports an error and cleared when a new page starts, so
	 * onPageFinished does not reveal the WebView over the server-error layout.
	 */
	private boolean mLoadError=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rong360);

		url="http://203.0.113.27:10887/service/r360/Index.jhtml?mobileId="+Utils.getImei()+"&os=1&appVersion="+Utils.getPackageInfo().versionName+"&packageVersion="+packageVersion;
		initView();
		initDate();
	}

	private void initView(){
		mStartFrom=getIntent().getIntExtra("startfrom", -1);
		mIv_back=(ImageView) findViewById(R.id.titlebar_iv_leftImage);
		mWebview=(WebView) findViewById(R.id.rong_wb_main);
		server_error=(LinearLayout) findViewById(R.id.server_error);
		net_error=(LinearLayout)findViewById(R.id.net_error);
		refresh=(Button) findViewById(R.id.refresh_btn);
		refresh2=(Button) findViewById(R.id.refresh_btn2);
		mIv_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		refresh2.setOnClickListener(this);
		MeApplication.getConnectedType();

	}

	private void initDate(){
		mWebview.getSettings().setJavaScriptEnabled(true);
		// Exposes WebApp to page script under the name local_obj, which the script injected in
		// onPageFinished calls.
		mWebview.addJavascriptInterface(new WebApp(this), "local_obj");
		mWebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Utils.debug("onPageStarted");
				super.onPageStarted(view, url, favicon);
				mLoadError=false;
				showProgress("加载中...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// getConnectedType is called just before NETWORK_STATE is read; -1 is treated as
				// no network.
				MeApplication.getConnectedType();
				if(MeApplication.NETWORK_STATE==-1){
					showNetErrorView();
					closeProgress();
				}else{
					Utils.debug("onPageFinished:"+url);
					// Passes the page's own getId() result to the bridge; a page with no getId
					// function leaves LogId unchanged.
					view.loadUrl("javascript:window.local_obj.getId(getId());");
					closeProgress();
					if(!mLoadError){
						hiddenErrorView();
					}
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Utils.debug("onReceivedError===errorCode:"+errorCode);
				mLoadError=true;
				showServerErrorView();
				closeProgress();
			}

		});
		// With no network the page is never requested and the network-error layout shows until a
		// refresh button retries.
		if(MeApplication.NETWORK_STATE==-1){
			showNetErrorView();
		}else{
			mWebview.loadUrl(url);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_iv_leftImage:
				Utils.debug("mWebview.getUrl():"+mWebview.getUrl());
				Utils.debug("mWebview.getOriginalUrl():"+mWebview.getOriginalUrl());
				// A null URL or a hidden WebView, meaning an error layout is showing, just
				// finishes. Otherwise contains(url) tests whether the current page is the entry
				// page, since url holds the full entry address with its query.
				if (mWebview.getUrl()!=null&& mWebview.getVisibility()!=View.GONE) {
					if (mWebview.getUrl().contains(url)) {

						/**
						 * 如果是从首页过来
						 * 点击返回 到首页的理财页面
						 */
						if(mStartFrom==0){

							// When opened from the home screen (startfrom 0), HomeActivity is
							// opened on page 1 first. In both branches the exit URL is loaded when
							// the network is up, then the activity finishes.
							startActivity(new Intent(this, HomeActivity.class).putExtra("showpage", 1));
							if(MeApplication.NETWORK_STATE!=-1){
								mWebview.loadUrl("http://203.0.113.27:10887/service/r360/Out.jhtml?logId="+LogId+"&appVersion="+Utils.getPackageInfo().versionName+"&packageVersion="+packageVersion);
							}
							finish();
						}else{
							if(MeApplication.NETWORK_STATE!=-1){
								mWebview.loadUrl("http://203.0.113.27:10887/service/r360/Out.jhtml?logId="+LogId+"&appVersion="+Utils.getPackageInfo().versionName+"&packageVersion="+packageVersion);
							}
							finish();
						}
					}else{
						mWebview.loadUrl(url);
					}
				}else{
					finish();
				}
				break;
			case R.id.refresh_btn:
			case R.id.refresh_btn2:
				refresh();
				break;
			default:
				break;
		}
	}

	/**
	 * Follows the same rules as the title-bar back button: finish while an error shows, exit from
	 * the entry page, otherwise reload the entry page instead of stepping back through WebView
	 * history.
	 */
	@Override
	public void onBackPressed() {
		Utils.debug("mWebview.getUrl():"+mWebview.getUrl());
		Utils.debug("mWebview.getOriginalUrl():"+mWebview.getOriginalUrl());
		if (mWebview.getUrl()!=null && mWebview.getVisibility() != View.GONE) {
			if (mWebview.getUrl().contains(url)) {

				/**
				 * 如果是从首页过来
				 * 点击返回 到首页的理财页面
				 */
				if(mStartFrom==0){

					startActivity(new Intent(this, HomeActivity.class).putExtra("showpage", 1));
					if(MeApplication.NETWORK_STATE!=-1){
						mWebview.loadUrl("http://203.0.113.27:10887/service/r360/Out.jhtml?logId="+LogId+"&appVersion="+Utils.getPackageInfo().versionName+"&packageVersion="+packageVersion);
					}
					finish();
				}else{
					if(MeApplication.NETWORK_STATE!=-1){
						mWebview.loadUrl("http://203.0.113.27:10887/service/r360/Out.jhtml?logId="+LogId+"&appVersion="+Utils.getPackageInfo().versionName+"&packageVersion="+packageVersion);
					}
					finish();
				}
			}else{
				mWebview.loadUrl(url);
				Utils.debug("=====");
			}
		}else{
			finish();
		}
	}

	/**
	 * 重新加载
	 */
	public void refresh() {
		if(MeApplication.NETWORK_STATE==-1){
			showNetErrorView();
		}else{
			mWebview.loadUrl(url);
		}

	}

	/**
	 * 显示网络错误布局
	 */
	public void showNetErrorView() {
		net_error.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
	}

	/**
	 * 显示服务器错误布局
	 */
	public void showServerErrorView() {
		server_error.setVisibility(View.VISIBLE);
		net_error.setVisibility(View.GONE);
		mWebview.setVisibility(View.GONE);
	}
	/**
	 * 隐藏错误布局
	 */
	public void hiddenErrorView() {
		mWebview.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
		net_error.setVisibility(View.GONE);
	}

	/**
	 * Reuses one dialog while it exists; closeProgress drops it, so the next call creates a new
	 * one.
	 */
	@Override
	public void showProgress(String message) {
		try {
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, message,
						false, null);
			} else {
				mCustomProgress.setMessage(message);
				mCustomProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭提示框Dialog
	 */
	@Override
	public void closeProgress() {
		try {
			if (mCustomProgress != null && mCustomProgress.isShowing()) {
				mCustomProgress.dismiss();
				mCustomProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		closeProgress();
		super.onDestroy();
	}
	/**
	 * Bridge object for page script; its annotated method runs on the WebView's JavaScript thread,
	 * not the UI thread.
	 */
	public class WebApp
	{

		/**
		 * 定义上下文
		 */
		private Context mContext;

		/**
		 * 初始化上下文
		 */
		WebApp(Context mContext)
		{
			this.mContext = mContext;
		}

		/**
		 * 供页面JS调用，传回页面的日志ID
		 */
		@JavascriptInterface
		public void getId(String id)
		{
			Utils.debug("==========="+id);
			LogId = id;
		}
	}
}
