/*
 * Shows the about screen with a title carrying the version name, a fixed description, and a logo
 * that counts taps: tap 20 opens LocalBuckUpActivity, taps 18–19 and 30–35 show countdown toasts,
 * and tap 36 shows a final toast and restarts the count.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * 关于页面
 * 
 */
public class AboutusActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIv_logo;
	private TextView mTv_title, cotent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_aboutus);
		setTitle("关于", 0);
		initView();
	}

	private void initView() {
		// 获取ID
		mIv_logo = (ImageView) findViewById(R.id.aboutme_iv_image);
		mTv_title = (TextView) findViewById(R.id.aboutus_tv_title);

		String version = Utils.getVersionName(this);
		// When Utils.getVersionName returns null, the title keeps the text from the layout.
		if (version != null) {
			mTv_title.setText("松鼠记账 " + version);
		}

		mIv_logo.setOnClickListener(this);

		String contentText = "    “轻”生活！“简”记账！\n" + "      欢迎来到松鼠记账管理平台，不管你是北漂族、学生党还是高级白领，都有一本适合你的独家定制账本，打破常规理财界面，设计更加时尚清新与众不同，上百种类目任君挑选；" + "不管你身在何处，动动手指3秒钟快速记账，自动退出；想要查询历史账单？只需一键滑动，每月支出收入报表一目了然，更有每月消费账单自动发送，帮您合理分析资金流向\n"
				+ "      我们不做千篇一律的数据搬运，只做您最贴心的记账管家！\n" + "      \n" + "      官方微信公众号：ExampleBook\n" + "      官方微博：ExampleBook\n" + "      官方QQ交流群：123456789\n" ;
		cotent = (TextView) findViewById(R.id.cotent);
		cotent.setText(contentText);

	}

	/**
	 * Tap counter for the logo; onClick is its only writer and resets it only at 36, so it keeps
	 * rising past 20.
	 */
	private int count;

	@Override
	public void onClick(final View v) {
		count++;
		// Each check is an exact match, so counts 21 to 29 show nothing; opening the screen at 20
		// does not reset, so further taps after returning lead on to the 30–36 messages.
		if (count == 18) {
			showToast("*****开启隐藏功能还有2步******");
		}
		if (count == 19) {
			showToast("*****开启隐藏功能还有1步******");
		}
		if (count == 20) {
			openActivity(LocalBuckUpActivity.class);
		}
		if (count == 30) {
			showToast("*****你即将发现一个秘密******");
		}
		if (count == 31) {
			showToast("*****距离秘密还有5步******");
		}
		if (count == 32) {
			showToast("*****距离秘密还有4步******");
		}
		if (count == 33) {
			showToast("*****距离秘密还有3步******");
		}
		if (count == 34) {
			showToast("*****距离秘密还有2步******");
		}
		if (count == 35) {
			showToast("*****距离秘密还有1步******");
		}
		if (count == 36) {
			Toast.makeText(this, "❤❤❤❤❤我爱你❤❤❤❤❤", Toast.LENGTH_LONG).show();
			// Resetting here makes the sequence repeatable: the next tap counts as 1 again.
			count = 0;
		}
	}

}
