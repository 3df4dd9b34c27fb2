/*
 * A list row that shows one bookkeeping entry and lets the user edit it in place. The constructor
 * inflates the row layout, and initView must run next because it binds every widget and stores the
 * entry that the other methods read. initView fills the row from the entry: colours and category
 * icon by income/expense and colortype, detail text, an optional picture, the category and the
 * amount split around the decimal point. Clicks soft-delete the entry, toggle the detail panel,
 * pick or replace a picture, or save the detail text. Each change is written to the local ACCOUNT
 * table and, when a user is logged in, also sent to the server. A horizontal swipe on the row
 * drags the side delete button open.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 记账条目View，封装了view的基本属性，并处理事件逻辑
 * 
 */
public class AccountInfoView extends LinearLayout implements View.OnClickListener,View.OnTouchListener,
		 View.OnLongClickListener{
	/**
	 * 详细信息布局
	 */
	private RelativeLayout mRl_info;
	/**
	 * 最外层Layout
	 */
	private RelativeLayout mRl_date;
	/**
	 * EditText
	 */
	private EditText mEt_content;
	/**
	 * money（大）
	 */
	private TextView mTv_money1;
	/**
	 * money（小）
	 */
	private TextView mTv_money2;
	/**
	 * 账目种类
	 */
	private TextView mTv_type;
	/**
	 * 图像种类，用于区分种类
	 */
	private ImageView mIv_type;
	/**
	 * 侧边删除按钮
	 */
	private Button mBtn_delete;
	/**
	 * 选择图片
	 */
	private ImageView mIv_image;
	/**
	 * 默认图片（也就是选择图片的载体）
	 */
	private ImageView mIv_default;
	/**
	 * 控制背景图片和edittext的visible
	 */
	private FrameLayout mFl_image;
	/**
	 * 详细信息按钮
	 */
	private ImageView mBtn_info;
	/**
	 * 完成按钮
	 */
	private ImageView mBtn_ok;
	/**
	 * 记录按钮当前状态
	 */
	private boolean infoState = false;
	/**
	 * 判断账目种类（收入，支出）
	 */
	private boolean moneyType = false;
	
	/**
	 * 维护一个数组，存储支出的图标icons
	 */
	private int[] icons = { R.drawable.hamburger, R.drawable.lingshi, R.drawable.jiaotong, R.drawable.cloth, R.drawable.jianshen, R.drawable.yiyao, R.drawable.meirong, R.drawable.shopping, R.drawable.jujia, R.drawable.phone, R.drawable.yanjiu,
			R.drawable.study, R.drawable.riyong, R.drawable.tour, R.drawable.lanzhang, R.drawable.guanxi, R.drawable.yule, R.drawable.chongwu, R.drawable.other, R.drawable.fanka, R.drawable.fubai, R.drawable.shuidian, R.drawable.wangfei,
			R.drawable.huodong, R.drawable.dianying, R.drawable.tushu, R.drawable.microphone, R.drawable.lipin, R.drawable.jiudian ,R.drawable.jiaotong,R.drawable.huoche,R.drawable.jipiao
			,R.drawable.keche,R.drawable.gongguan,R.drawable.shafa,R.drawable.chuang,R.drawable.dianshigui,R.drawable.yigui,R.drawable.bingxiang,R.drawable.xiyiji
			,R.drawable.kongtiao,R.drawable.dianshi,R.drawable.zhuoyi,R.drawable.menchuang,R.drawable.diban,R.drawable.cizhuan,R.drawable.dengju,R.drawable.chuju,R.drawable.qingfu,R.drawable.qiangqi,
			R.drawable.jieju,R.drawable.zaoju,R.drawable.dianzi};

	/**
	 * 维护一个数组，存储支出图标的另一套样式
	 */
	private int[] icons_e = { R.drawable.hamburger_e, R.drawable.lingshi_e, R.drawable.jiaotong_e, R.drawable.cloth_e, R.drawable.jianshen_e, R.drawable.yiyao_e, R.drawable.meirong_e, R.drawable.shopping_e, R.drawable.jujia_e, R.drawable.phone_e,
			R.drawable.yanjiu_e, R.drawable.study_e, R.drawable.riyong_e, R.drawable.tour_e, R.drawable.lanzhang_e, R.drawable.guanxi_e, R.drawable.yule_e, R.drawable.chongwu_e, R.drawable.other_e, R.drawable.fanka_e, R.drawable.fubai_e,
			R.drawable.shuidian_e, R.drawable.wangfei_e, R.drawable.huodong_e, R.drawable.dianying_e, R.drawable.tushu_e, R.drawable.microphone_e, R.drawable.lipin_e ,R.drawable.jiudian_e, R.drawable.jiaotong_e,R.drawable.huoche_e,
			R.drawable.jipiao_e,R.drawable.keche_e,R.drawable.gongguan_e,R.drawable.shafa_e,R.drawable.chuang_e,R.drawable.dianshigui_e,R.drawable.yigui_e,R.drawable.bingxiang_e,R.drawable.xiyiji_e,R.drawable.kongtiao_e,R.drawable.dianshi_e,
			R.drawable.zhuoyi_e,R.drawable.menchuang_e,R.drawable.diban_e,R.drawable.cizhuan_e,R.drawable.dengju_e,R.drawable.chuju_e,R.drawable.qingfu_e,R.drawable.qiangqi_e,R.drawable.jieju_e,R.drawable.zaoju_e,R.drawable.dianzi_e};

	/**
	 * 维护一个数组，存储收入的图标
	 */
	private int[] icons_g = { R.drawable.gongzi, R.drawable.jiangjin, R.drawable.waikuai, R.drawable.fenhong, R.drawable.buzhu };
	
	/**
	 * Shared singleton used for ACCOUNT table updates on delete and on saving the text.
	 */
	private DbManger dbManger;
	/**
	 * Entry shown by this row, set in initView; click handlers, draw and the server requests all
	 * dereference it, so none of them may run before initView.
	 */
	private AccountInfo mInfo ;
	private Context mContext;
	public AccountInfoView(Context context) {
		super(context);
		// Inflated with a null root and added as this layout's only child; the delete animation
		// later reaches it through getChildAt(0).
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_account, null);
		mContext = context;
		this.addView(view);
		dbManger = DbManger.getInstence();
	}

	public AccountInfoView(Context context, RelativeLayout view, AccountInfo info) {
		super(context);
		
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Overrides whatever size the caller asks for: the passed params object itself is changed
		// to full width and content height before being applied.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}

	/**
	 * colortype only matters for expense entries: 2 selects blue colours and the icons_e set, and
	 * any other value keeps the layout's default colours and the icons set. Income entries (type
	 * 1) always use green and icons_g.
	 */
	public void initView(AccountInfo info, int colortype) {
		mEt_content = ((EditText) findViewById(R.id.accountitem_et_content));
		mTv_money1 = ((TextView) findViewById(R.id.accountitem_tv_money1));
		mTv_money2 = ((TextView) findViewById(R.id.accountitem_tv_money2));
		mTv_type = ((TextView) findViewById(R.id.accountitem_tv_type));
		mIv_type = ((ImageView) findViewById(R.id.accountitem_iv_type));
		mIv_image = ((ImageView) findViewById(R.id.accountitem_iv_image));
		mIv_default = ((ImageView) findViewById(R.id.accountitem_iv_default));
		mFl_image = ((FrameLayout) findViewById(R.id.accountitem_fl_info));
		mBtn_info = ((ImageView) findViewById(R.id.accountitem_iv_info));
		mBtn_ok = ((ImageView) findViewById(R.id.accountitem_btn_ok));
		mRl_info = ((RelativeLayout) findViewById(R.id.accountitem_rl_info));
		// Despite the field's comment, this is the main row area; it receives both the swipe touch
		// listener and a click listener.
		mRl_date = ((RelativeLayout) findViewById(R.id.accountitem_rl_main));
		mBtn_delete = ((Button) findViewById(R.id.accountitem_btn_delete));
		mIv_default.setOnClickListener(this);
		mIv_image.setOnClickListener(this);
		mRl_date.setOnTouchListener(this);
		mRl_date.setOnClickListener(this);
		mBtn_delete.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
		mBtn_info.setOnClickListener(this);
		// A long press on the text field gives it focus and opens the keyboard; see onLongClick.
		mEt_content.setOnLongClickListener(this);
		mInfo = info;
		// 注意：0是支出，1是收入
		if (mInfo.getType() == 1) {
			moneyType = true;
			mTv_money1.setTextColor(this.getResources().getColor(R.color.color_13));
			mTv_money2.setTextColor(this.getResources().getColor(R.color.color_13));
			mTv_type.setTextColor(this.getResources().getColor(R.color.color_13));
			mBtn_info.setImageResource(R.drawable.i_green);
			// Income lookups index icons_g, which has only five entries, so only the income
			// category names mapped to indices 0 to 4 resolve through the array.
			setTypeImage(selectCategory(mInfo.getCategory(),1));
		} else if (colortype == 2) {
			mTv_money1.setTextColor(this.getResources().getColor(R.color.color_14));
			mTv_money2.setTextColor(this.getResources().getColor(R.color.color_14));
			mTv_type.setTextColor(this.getResources().getColor(R.color.color_14));
			mBtn_info.setImageResource(R.drawable.i_blue);
			setTypeImage(selectCategory(mInfo.getCategory(),2));
		}else{
			setTypeImage(selectCategory(mInfo.getCategory(),0));
		}
		// Widgets must already be bound above because initDate writes into them.
		initDate(info);
	}

	/**
	 * Detail text is only set when non-empty, so the field keeps its layout default otherwise. The
	 * detail panel always starts hidden, which matches infoState being false.
	 */
	private void initDate(AccountInfo info) {
		if (info.getTextDetail() != null && !info.getTextDetail().equals("")) {
			setTextViewContent(info.getTextDetail());
		}
		// A non-empty local path swaps the placeholder for the picture frame; with no path, only
		// the placeholder is shown.
		if (info.getLocalImagePath() != null && !info.getLocalImagePath().equals("")) {
			mIv_default.setVisibility(View.GONE);
			mFl_image.setVisibility(View.VISIBLE);
			if (info.getLocalImagePath() != null) {
				setInfoImage(info.getLocalImagePath());
			}
			mIv_default.setOnClickListener(this);
		} else {
			mIv_default.setVisibility(View.VISIBLE);
			mFl_image.setVisibility(View.GONE);
		}
		setTextViewType( info.getCategory());
		setTextViewMoney(info.getMoney());
		mRl_info.setVisibility(View.GONE);
	}

	/**
	 * Only displays the file through ImageLoader with the app-wide display options; unlike draw it
	 * writes nothing to the database.
	 */
	public void setInfoImage(String path) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
		mFl_image.setVisibility(View.VISIBLE);
	}

	public void setTypeImage(int resId) {
		mIv_type.setImageResource(resId);
	}

	public void setTextViewContent(CharSequence text) {
		mEt_content.setText(text);

	}

	public void setTextViewType(CharSequence text) {
		mTv_type.setText(text);
	}

	/**
	 * Splits the amount at the first '.', putting the integer part plus the dot in mTv_money1 and
	 * the digits after it in mTv_money2. Example: "12.5" gives "12." and "5"; "30" becomes "30.00"
	 * and gives "30." and "00". If nothing follows the dot, mTv_money2 is left unchanged.
	 */
	public void setTextViewMoney(CharSequence text) {
		String str = text.toString();
		StringBuffer sb = new StringBuffer();
		if (str.indexOf(".") == -1) {
			str += ".00";
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(c);
			if (c == '.') {
				if (moneyType) {
					mTv_money1.setText(sb.toString());
				} else {
					mTv_money1.setText(sb.toString());
				}
				// Clears the buffer and keeps only the text after the dot so the second loop
				// builds the decimal part.
				sb.delete(0, sb.length());
				str = str.substring(i+1, str.length());
				break;
			}
		}
		
		// The text is reset on every character, so the final value is the whole decimal part.
		for(int i =0;i<str.length();i++){
			char c = str.charAt(i);
			sb.append(c);
			mTv_money2.setText(sb.toString());
		}
	}

	/**
	 * 画图
	 * 
	 * @param path
	 */
	private void draw(String path) {
		// Shows the newly chosen picture, then stores its path. updateState 1, isUpdate 0 and the
		// current time are the same flags the text save writes for a modified row.
		if (mIv_image != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
			// Drops ImageLoader's whole in-memory cache after queuing the new picture.
			imageLoader.clearMemoryCache();
			mFl_image.setVisibility(View.VISIBLE);
			mIv_default.setVisibility(View.GONE);
			
			ContentValues values = new ContentValues();
			values.put("localImagePath", path);
			values.put("updateState", 1);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			// Matches the row by its _id; the toast reports only the local database result.
			boolean b = new AccountDbManger(MainActivity.INSTENCE).updateData(values, "_id=?", new String[]{mInfo.get_id()+""});
			if(b){
				Toast.makeText(MainActivity.INSTENCE, "插入成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MainActivity.INSTENCE, "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountitem_btn_delete:
			// Every branch of this switch does nothing while the main activity's drawer is open.
			if (!AccountMainActivity.mdrawer.isOpened() ) {
				ContentValues values1 = new ContentValues();
				// Soft delete: the row stays in the table with isDel 1 and updateState 2 instead
				// of being removed.
				values1.put("isDel", 1);
				values1.put("updateState", 2);
				values1.put("isUpdate", 0);
				values1.put("updateDate", System.currentTimeMillis());
				boolean isdel = dbManger.updateData("ACCOUNT", values1, "_id=?", new String[] { mInfo.get_id() + "" });
				if (isdel ) {
					// The server delete request goes out only after the local update succeeds, and
					// it is skipped when no user is logged in.
					deleteAccount();
					Toast.makeText(this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
					final DeleteScalaAnim anim = new DeleteScalaAnim(this.getChildAt(0));
					this.getChildAt(0).startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						// The row is cleared and the list and circle views are rebuilt only once
						// the animation ends, so the row stays visible while it plays.
						@Override
						public void onAnimationEnd(Animation animation) {
							AccountInfoView.this.removeAllViews();
							AccountMainActivity.INSTENCE.initListView();
							AccountMainActivity.INSTENCE.initCircleView();
						}
					});

				} else {
					Toast.makeText(this.getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.accountitem_iv_info:
			if (!AccountMainActivity.mdrawer.isOpened()) {
				// infoState mirrors the panel's visibility; onTouch reads it to keep the delete
				// button collapsed while the panel is open.
				if (mRl_info.getVisibility() == View.GONE) {
					mRl_info.setVisibility(View.VISIBLE);
					infoState = true;
				} else {
					mRl_info.setVisibility(View.GONE);
					infoState = false;

				}
			}
			break;
		case R.id.accountitem_iv_image:
			if (!AccountMainActivity.mdrawer.isOpened()) {
				// Callbacks are stored in static fields on MainActivity and capture this row, so
				// the most recently clicked row is the one updated when ImageActivity reports
				// back.
				MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {

					@Override
					public void OnPictureSelectBack(String path) {
						// The entry is updated before draw so a later modifyAccount sees the new
						// path and re-uploads the picture.
						mInfo.setLocalImagePath(path);
						mInfo.setIsReUploadPhoto(true);
						draw(path);
					}

				};
				MainActivity.mOnPictureDeleteBackListener = new OnPictureDeleteBackListener() {

					@Override
					public void OnPictureDeleteBack() {
						mIv_image.setImageBitmap(null);
						mIv_default.setVisibility(View.VISIBLE);
						mFl_image.setVisibility(View.GONE);
						// Only the in-memory entry and the widgets are cleared here; the database
						// path is not changed by this callback.
						mInfo.setLocalImagePath(null);
					}

				};
				Intent intent = new Intent(getContext(),ImageActivity.class);
				intent.putExtra("path", mInfo.getLocalImagePath());
				// Started from MainActivity with request code 10, passing the current picture path
				// for display.
				MainActivity.INSTENCE.startActivityForResult(intent, 10);
			}
			break;
		case R.id.accountitem_btn_ok:
			// Saving only happens while the text field is visible.
			if (!AccountMainActivity.mdrawer.isOpened() && mEt_content.getVisibility() == View.VISIBLE) {
				
				ContentValues values = new ContentValues();
				values.put("textDetail", mEt_content.getText().toString());
				values.put("updateState", 1);
				values.put("isUpdate", 0);
				values.put("updateDate", System.currentTimeMillis());
				boolean b = dbManger.updateData("ACCOUNT",values,"_id=?",new String[]{mInfo.get_id() + ""});
				if (b) {
					// The entry must hold the new text before modifyAccount runs, because the
					// request reads its description from mInfo.
					mInfo.setTextDetail(mEt_content.getText().toString());
					modifyAccount();
					Toast.makeText(getContext(), "插入成功", Toast.LENGTH_SHORT).show();
					mEt_content.clearFocus();
					Utils.hideKey((Activity)mContext);
				} else {
					Toast.makeText(getContext(), "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.accountitem_iv_default:
			if (!AccountMainActivity.mdrawer.isOpened()) {
				// Only a select callback is installed here, because this placeholder is shown only
				// when the entry has no picture to delete.
				MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {

					@Override
					public void OnPictureSelectBack(String path) {
						mInfo.setLocalImagePath(path);
						mInfo.setIsReUploadPhoto(true);
						draw(path);
					}

				};
				SelectPhotoUtil.showPop(MainActivity.INSTENCE, mIv_image);
		
			}
			break;
		}
	}

	/**
	 * Builds a MODIFY_INFO request keyed by the entry's uuid and the logged-in user's token.
	 * isDeletePhoto is 0 when a local picture path exists and 1 when it doesn't. With no user
	 * logged in, the change stays local.
	 */
	private void modifyAccount() {
		if (UserInfo.getCurUserInfo(mContext) == null) {
			return;
		}
		final RequestData request = new RequestData(RequestData.MODIFY_INFO);
		request.addNVP("updateTime", mInfo.getLocalCreateDate());
		request.addNVP("description", mInfo.getTextDetail());
		request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
		request.addNVP("uuid", mInfo.getUuid());
		if (mInfo.getLocalImagePath() != null && mInfo.getLocalImagePath().length() > 0) {
			request.addNVP("isDeletePhoto", 0);
		} else {
			request.addNVP("isDeletePhoto", 1);
		}
		// A picture is uploaded only when the re-upload flag is set and a path exists. The image
		// is resized and saved to a new file on the calling thread before being posted as a
		// multipart upload on a background thread. Otherwise the plain request goes through
		// MainActivity.
		if (mInfo.getIsReUploadPhoto() && mInfo.getLocalImagePath() != null && mInfo.getLocalImagePath().length() > 0) {
			Map<String, File> files = new HashMap<String, File>();
			Bitmap bitmap = ImageUtils.getResizeBitmap(mInfo.getLocalImagePath());
			String path2 = ImageUtils.saveImage(bitmap);
			files.put(path2, new File(path2));
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The response callback is empty, so the upload result is not reflected in
						// the row or the database.
						HttpFileUpTool.post(null, request.getParams().toString(), files, new HttpFileUpTool.backListener() {

							@Override
							public void back(JSONObject response) {
							}

						}, MainActivity.INSTENCE);
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("", e.toString());
					}
				}
			}).start();
		} else {
			MainActivity.INSTENCE.request(request);
		}
	}

	/**
	 * Sends DELETE_INFO for the entry's uuid; as in modifyAccount, nothing is sent when no user is
	 * logged in.
	 */
	private void deleteAccount() {
		if (UserInfo.getCurUserInfo(mContext) == null) {
			return;
		}
		RequestData request = new RequestData(RequestData.DELETE_INFO);
		request.addNVP("updateTime", mInfo.getLocalCreateDate());
		request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
		request.addNVP("uuid", mInfo.getUuid());
		MainActivity.INSTENCE.request(request);
	}

	/**
	 * 根据类别选择图标
	 * 
	 * @param name
	 *            类别名称
	 */
	private int selectCategory(String name,int type) {
		// type 1 picks the income icons, 2 the alternate expense style, and anything else the
		// default expense icons. The index order of each array must stay in step with the cases
		// below.
		int[] icon = null;
		switch(type){
		case 1:
			icon = icons_g;
			break;
		case 2:
			icon = icons_e;
			break;
		default:
			icon = icons;
			break;
		}
		int result = 0;
		switch (name) {
		case "餐饮":
			result = icon[0];
			return result;
		// Income names reuse indices 0 to 4, so for example "工资" and "餐饮" both resolve to icon[0]
		// of whichever array was chosen.
		case "工资":
			result = icon[0];
			return result;
		case "零食":
			result = icon[1];
			return result;
		case "奖金":
			result = icon[1];
			return result;
		case "交通":
			result = icon[2];
			return result;
		case "外快":
			result = icon[2];
			return result;
		case "服饰":
			result = icon[3];
			return result;
		case "分红":
			result = icon[3];
			return result;
		case "健身":
			result = icon[4];
			return result;
		case "补助":
			result = icon[4];
			return result;
		case "医疗":
			result = icon[5];
			return result;
		case "美容":
			result = icon[6];
			return result;
		case "购物":
			result = icon[7];
			return result;
		case "居家":
			result = icon[8];
			return result;
		case "通讯":
			result = icon[9];
			return result;
		case "烟酒":
			result = icon[10];
			return result;
		case "学习":
			result = icon[11];
			return result;
		case "日用":
			result = icon[12];
			return result;
		case "旅游":
			result = icon[13];
			return result;
		case "烂账":
			result = icon[14];
			return result;
		case "关系":
			result = icon[15];
			return result;
		case "娱乐":
			result = icon[16];
			return result;
		case "宠物":
			result = icon[17];
			return result;
		case "其它":
			result = icon[18];
			return result;
		case "饭卡":
			result = icon[19];
			return result;
		case "腐败":
			result = icon[20];
			return result;
		case "水电":
			result = icon[21];
			return result;
		case "网费":
			result = icon[22];
			return result;
		case "活动":
			result = icon[23];
			return result;
		case "电影":
			result = icon[24];
			return result;
		case "图书":
			result = icon[25];
			return result;
		case "KTV":
			result = icon[26];
			return result;
		case "礼品":
			result = icon[27];
			return result;
		case "酒店":
			result = icon[28];
			return result;
		case "打车":
			result = icon[29];
			return result;
		case "火车":
			result = icon[30];
			return result;
		case "机票":
			result = icon[31];
			return result;
		case "客车":
			result = icon[32];
			return result;
		case "公关":
			result = icon[33];
			return result;
		case "沙发":
			result = icon[34];
			return result;
		case "床":
			result = icon[35];
			return result;
		case "电视柜":
			result = icon[36];
			return result;
		case "衣柜":
			result = icon[37];
			return result;
		case "冰箱":
			result = icon[38];
			return result;
		case "洗衣机":
			result = icon[39];
			return result;
		case "空调":
			result = icon[40];
			return result;
		case "电视":
			result = icon[41];
			return result;
		case "桌椅":
			result = icon[42];
			return result;
		case "门窗":
			result = icon[43];
			return result;
		case "地板":
			result = icon[44];
			return result;
		case "瓷砖":
			result = icon[45];
			return result;
		case "灯具":
			result = icon[46];
			return result;
		case "厨具":
			result = icon[47];
			return result;
		case "轻辅":
			result = icon[48];
			return result;
		case "墙漆":
			result = icon[49];
			return result;
		case "洁具":
			result = icon[50];
			return result;
		case "灶具":
			result = icon[51];
			return result;
		case "电子":
			result = icon[52];
			return result;
		default:
			break;
		}
		// Unknown names fall back to the study icon: the plain version for type 0 and the _e
		// version for every other type.
		if(type == 0){
			result = R.drawable.study;
		}else if(type == 1){
			result = R.drawable.study_e;
		}
		else {
			result = R.drawable.study_e;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// The container itself never consumes touches; the gestures are handled by the
			// listeners attached to its children.
			return false;
	}

	int lastX;
	ViewGroup.LayoutParams lp;
	int dx;
	boolean istouch;
	int mBtn_deleteWidth;
	int InterceptstartY = 0;
	int InterceptstartX = 0;
	int InterceptDy = 0;
	int InterceptDx = 0;
	/**
	 * endWidth (80dp) is the widest the delete button can be dragged, and centerWidth (40dp) is
	 * the release threshold between the two snap animations.
	 */
	int endWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_80dp);
	int centerWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_40dp);
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, records the raw start point and the delete button's current width, which each
		// move then measures against.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			lastX = (int) event.getRawX();
			lp = mBtn_delete.getLayoutParams();
			mBtn_deleteWidth = mBtn_delete.getWidth();
			InterceptstartX = (int) event.getRawX();
			InterceptstartY = (int) event.getRawY();
		}
		if (MotionEvent.ACTION_MOVE == event.getAction()) {
			InterceptDx = Math.abs((int) event.getRawX() - InterceptstartX);
			InterceptDy = Math.abs((int) event.getRawY() - InterceptstartY);
			// Nothing happens until both axes have moved more than 5px.
			if (InterceptDx > 5 && InterceptDy > 5) {
				// 纵向滑动为主时不处理，交给父布局
				if (InterceptDy * 3 > (InterceptDx * 2)) {
					InterceptstartY = -1000;
					return false;
				}
				InterceptstartX = -1000;
				if (!infoState) {
					// Moving left gives a positive dx and widens the button. For example, from
					// width 0, a 30px leftward drag gives 30, clamped to between 0 and endWidth.
					dx = lastX - (int) event.getRawX();
					lp.width = mBtn_deleteWidth + dx;
					
					if(lp.width > endWidth){
						lp.width = endWidth;
					}
					if (lp.width < 0) {
						lp.width = 0;
					}
				} else {
					lp.width = 0;
				}
				mBtn_delete.setLayoutParams(lp);
				mBtn_delete.postInvalidate();
				// Stops the parent list from taking over the gesture while the button is being
				// dragged.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			// On release, a width up to 40dp starts HonDeleteScalaAnim; a wider one starts
			// AppearScalaAnim with endWidth as its target.
			if(lp.width <= centerWidth){
				HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mBtn_delete);
				mBtn_delete.startAnimation(anim);
			}else if(lp.width>centerWidth && lp.width<=endWidth){
				AppearScalaAnim anim = new AppearScalaAnim(mBtn_delete, endWidth);
				mBtn_delete.startAnimation(anim);
			}
			lastX = (int) event.getRawX();
			// Resets the start points so the direction lock does not carry into the next gesture.
			InterceptstartY = 0;
			InterceptstartX = 0;
		}
		
		// istouch is never set here, so apart from handled horizontal moves this returns false and
		// the row's own touch handling, including its click listener, still runs.
		return istouch;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false so the text field's own long-press handling still runs after focus and the
		// keyboard are given to it.
		mEt_content.requestFocus();
		Utils.showKey((Activity)mContext, mEt_content);
		return false;
	}

}
