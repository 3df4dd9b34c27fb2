/*
 * Lets the user pick a template account book, preview its categories in a three-column grid, and
 * create a new book from it through the title bar's right-hand button. initDate builds one
 * tappable entry per template plus a trailing blank entry, and each tap updates selbookInfo and
 * refills mDateList. rightTextClick opens the name dialog, and addDbBook inserts the ACCOUNTBOOK
 * row. It then copies the chosen template's category links on a worker thread before posting
 * message 1 to mHandler, which selects the new book, starts the upload services and closes the
 * screen. requestSuccess and requestError end the screen the same way, using newBookId.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.EditBookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.ABean;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class AddBookActivity extends BaseActivity implements View.OnClickListener , TitleBarView.RightTextClick{

	private AccountBookDbManger mBookDbManger;									//创建账本数据库管理者
	private AccountCategoryDbManger mCategoryDbManger;					//创建分类数据库管理者
	
	private LinearLayout mLin_books;												//模板账本集合容器
	private RecyclerView mRv_main;													//分类模板集合容器
	private EditBookAdapter mAdapter;												//分类模板集合容器适配器
	
	private List<AccountBookInfo> mList;											//模板账本集合
	private List<CategoryInfo> mDateList;											//分类模板参数集合
	
	/**
	 * Currently chosen template. Null means the blank entry is chosen, so no categories are copied
	 * and modelType becomes 9.
	 */
	private AccountBookInfo selbookInfo = null;			
	
	/**
	 * Set by addDbBook from the insert result, then read by the worker thread, mHandler and both
	 * request callbacks.
	 */
	private int newBookId;																	//要新建的账本id
	
	/**
	 * Created with the activity on the main thread, so the worker thread in addDbBook posts here
	 * instead of touching views. Message 1 carries the new book id in arg1, and any other what
	 * value is ignored.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				closeProgress();
				MeApplication.getApplication().initSelBook(msg.arg1);
				showToast("新账本添加成功!");
				startService(new Intent(AddBookActivity.this, SyncUploadService.class));
				startService(new Intent(AddBookActivity.this,AppUploadService.class).putExtra("id", new int[]{2260}));
				finish();
				break;
			default:
				break;
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectbookmodel);
		setTitle("选择账本模板", 1);
		initView();	
		initDate();
	}
	
	private void initView(){
		mLin_books = (LinearLayout) findViewById(R.id.selectbookmodel_lin_books);
		mRv_main = (RecyclerView) findViewById(R.id.selectbookmodel_rv_main);
		mRv_main.setLayoutManager(new GridLayoutManager(this,3));
		mRv_main.setItemAnimator(new DefaultItemAnimator());
		mTitle.setRightTextClickListener(this);
	}
	
	private void initDate(){
		mBookDbManger = AccountBookDbManger.getInstece();
		mList = mBookDbManger.getAllModelAccountBook();

		mCategoryDbManger = AccountCategoryDbManger.getInstence();
		// Requires at least two template books. Index 1 is the preselected template, which matches
		// the highlight given to i == 1 in the loop below.
		mDateList = mCategoryDbManger.getAllModelCategoryInfoToBookId(mList.get(1).get_id());
		selbookInfo = mList.get(1);
		
		mAdapter = new EditBookAdapter(this, mDateList,null,null);
		mRv_main.setAdapter(mAdapter);		
		
		int[] bookImage=new int[]{R.drawable.zhangben_z1_select,R.drawable.zhangben_z2_select,R.drawable.zhangben_z3_select,R.drawable.zhangben1,R.drawable.zhangben2};
		
		for(int i=0;i<mList.size();i++){
			View view = mInflater.inflate(R.layout.item_lin_bookmodel, null);
			ImageView ball_iv = (ImageView) view.findViewById(R.id.book_iv_bookbg);
			TextView ball_tv = (TextView) view.findViewById(R.id.book_tv_bookname);	
			// Five images cycle by index, e.g. the seventh template (i = 6) gets bookImage[1].
			ball_iv.setImageResource(bookImage[i%5]);
			setBookName(mList.get(i).getName(),ball_tv);
			// The tag holds the index into mList so the click handler can find the matching
			// template.
			view.setTag(i);
			if(i == 1){
				view.setBackgroundColor(getResources().getColor(R.color.write));
				view.findViewById(R.id.book_iv_bookbg).setAlpha(0.5f);
			}else{
				view.setBackgroundColor(getResources().getColor(R.color.color_23));
				view.findViewById(R.id.book_iv_bookbg).setAlpha(1);
			}

			mLin_books.addView(view);			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every entry, including the blank one, is reset to the unselected look before
					// the tapped entry is highlighted.
					for(int k = 0; k<mLin_books.getChildCount();k++){
						View view = mLin_books.getChildAt(k);
						view.setBackgroundColor(getResources().getColor(R.color.color_23));
						view.findViewById(R.id.book_iv_bookbg).setAlpha(1);
					}
					v.setBackgroundColor(getResources().getColor(R.color.write));
					v.findViewById(R.id.book_iv_bookbg).setAlpha(0.5f);
					
					// mDateList is refilled in place, keeping the same list object that was handed
					// to the adapter, and then the grid is redrawn.
					mDateList.clear();
					mDateList.addAll(mCategoryDbManger.getAllModelCategoryInfoToBookId(mList.get((Integer)v.getTag()).get_id()));
					mAdapter.notifyDataSetChanged();
					selbookInfo = mList.get((Integer)v.getTag());
				}
			});
		}
		
			// The trailing blank entry is always added after the templates. Choosing it empties
			// the grid and clears selbookInfo.
			View view = mInflater.inflate(R.layout.item_lin_bookmodel, null);
			ImageView ball_iv = (ImageView) view.findViewById(R.id.book_iv_bookbg);
			TextView ball_tv = (TextView) view.findViewById(R.id.book_tv_bookname);	
			ball_iv.setImageResource(bookImage[0]);
			setBookName("空白",ball_tv);

			mLin_books.addView(view);			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for(int k = 0; k<mLin_books.getChildCount();k++){
						View view = mLin_books.getChildAt(k);
						view.setBackgroundColor(getResources().getColor(R.color.color_23));
						view.findViewById(R.id.book_iv_bookbg).setAlpha(1);
					}
					v.setBackgroundColor(getResources().getColor(R.color.write));
					v.findViewById(R.id.book_iv_bookbg).setAlpha(0.5f);
					
					mDateList.clear();
					mAdapter.notifyDataSetChanged();
					selbookInfo = null;
				}
			});
	}
	
	/**
	 * Stacks the name's characters vertically by inserting newlines, with tighter spacing for
	 * longer names: two characters get 10dp spacing and padding, three get 5dp, and four get 2dp.
	 * A single character is shown as is. Any other length, e.g. five, gets a newline after every
	 * character, including the last. Names containing emoji are shown unchanged. Returns the text
	 * that was set, or the original name in the emoji case.
	 */
	private String setBookName(String name,TextView tv){
		StringBuffer sb = new StringBuffer();
		if(Utils.isHaveEmoji(name)){//包含表情时直接显示
			tv.setText(name);
		}else{
			if(name.length() == 2){
				sb.append(name.charAt(0)+"\n");
				sb.append(name.charAt(1));
				tv.setLineSpacing(Utils.dp2px(10), 1);
				tv.setPadding(0, Utils.dp2px(10), 0, 0);
				tv.setText(sb.toString());
			}else if(name.length() == 3){
				sb.append(name.charAt(0)+"\n");
				sb.append(name.charAt(1)+"\n");
				sb.append(name.charAt(2));
				tv.setLineSpacing(Utils.dp2px(5), 1);
				tv.setPadding(0, Utils.dp2px(5), 0, 0);
				tv.setText(sb.toString());
			}else if(name.length() == 4){
				sb.append(name.charAt(0)+"\n");
				sb.append(name.charAt(1)+"\n");
				sb.append(name.charAt(2)+"\n");
				sb.append(name.charAt(3));
				tv.setLineSpacing(Utils.dp2px(2), 1);
				tv.setPadding(0, Utils.dp2px(2), 0, 0);
				tv.setText(sb.toString());
			}else if(name.length() == 1){
				sb.append(name.charAt(0));
				tv.setText(sb.toString());
			}else{
				for (int i = 0; i < name.length(); i++) {
					char c = name.charAt(i);
					sb.append(c + "\n");
				}
				tv.setText(sb.toString());
			}
			name = sb.toString();
		}
		 return name;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void rightTextClick() {
		AddAccountBookDialog dialog = new AddAccountBookDialog(this,0);
		dialog.show();
		dialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
			@Override
			public void date(String name) {
				// Type 1 is passed for every book made here. Only -1 produces a message; an empty
				// name returns -2 and nothing is shown.
				int id = addDbBook(name,1);
				if(id == -1){
					Toast.makeText(AddBookActivity.this, "此名称账本已存在，请输入其他名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 创建本地账本+在添加分类模板 到本地账本中
	 * @param name 账本名称
	 * @param type 账本类型
	 * @return id 新账本id
	 */
	private int addDbBook(String name,int type) {
		if (name.equals("")) {
			return -2;
		}

		// A false result from checkBookIsExist gives -1 before any row is written.
		if (!mBookDbManger.checkBookIsExist(name)) {
			return -1;
		}

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("userId", Utils.getUserId());
		values.put("createTime", System.currentTimeMillis());
		values.put("type", type);
		values.put("updateState", 0);
		values.put("isUpdate", 0);
		values.put("bugset", 3000);
		values.put("bugsettype", 0);
		values.put("bugsetStartTime", 0);
		values.put("bugsetEndTime", 0);
		values.put("uuid", Utils.createUuid());
		values.put("updateTime", System.currentTimeMillis());
		values.put("isDel", 0);
		// With a template, modelType is its id minus one, e.g. template id 3 gives 2. The blank
		// entry gives 9.
		values.put("modelType", selbookInfo==null?9:(selbookInfo.get_id()-1));
		// The long row id from insertData is narrowed to int and kept in a field for the worker
		// thread and the callbacks.
		newBookId = (int) dbManger.insertData("ACCOUNTBOOK", values);
		
		// Shown in both branches below and closed by mHandler when message 1 arrives.
		showProgress("正在新建账本,请稍候...");
		if(selbookInfo != null){	
			// Category links are copied off the main thread, and the result comes back through
			// mHandler so that UI work stays on the main thread.
			new Thread(){
				public void run() {
					List<ABean> ids = mCategoryDbManger.getAllCategoryIdNameToBookId(selbookInfo.get_id());
					int index = 0 ;
					for(ABean id:ids){
						ContentValues values = new ContentValues();
						values.put("bookId", newBookId);
						values.put("categoryId", id.getId());
						values.put("userId", Utils.getUserId());
						values.put("uuid", Utils.createUuid());
						values.put("isUpdate", 0);
						values.put("updateTime", System.currentTimeMillis());
						values.put("updateState", 0);
						// Keeps the template's order: the first category gets index 0, the next
						// gets 1, and so on.
						values.put("categoryIndex",index++);
						dbManger.insertData("BOOKCATEGORY", values);
					}

					// Here values is the book's ContentValues from the enclosing method, because
					// the loop's values is out of scope. So the new book's uuid is the one passed.
					dbManger.setCategoryOrder(newBookId,values.getAsString("uuid"));

					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = newBookId;
					mHandler.sendMessage(msg);
				};
			}.start();
		}else{
			// With no template there is nothing to copy, so completion is signalled at once.
			// handleMessage still runs later from the main thread's queue.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = newBookId;
			mHandler.sendMessage(msg);
		}

		// Returned before the worker thread finishes, so the copied categories may not exist yet
		// when the caller gets the id.
		return newBookId;
	}
	
    @Override
    public void requestSuccess(int mHttpReQuestTag, JSONObject mJsonBase) {
    	// For tag 1016 with result 0 and a data object, the book row matching the returned uuid is
    	// marked uploaded with isUpdate 1. The screen closes whatever the tag is.
    	if(mHttpReQuestTag == 1016){
    		int result = mJsonBase.optInt("result");
			JSONObject date = mJsonBase.optJSONObject("data");
			
			if(result == 0 && date != null){
				ContentValues values = new ContentValues();
				values.put("isUpdate",1);
				values.put("updateTime",System.currentTimeMillis());
				dbManger.updateData("ACCOUNTBOOK",values, "uuid=?", new String[]{date.optString("uuid")});
			}
    	}
		closeProgress();
		MeApplication.getApplication().initSelBook(newBookId);
		showToast("新账本添加成功!");
		finish();	    	
    	super.requestSuccess(mHttpReQuestTag, mJsonBase);
    }

    @Override
    public void requestError(int mHttpReQuestTag, JSONObject mJsonBase) {
		// The book was already inserted locally, so a failed request ends with the same selection,
		// message and finish as a successful one.
		closeProgress();
		MeApplication.getApplication().initSelBook(newBookId);
		showToast("新账本添加成功!");	   
		finish();      	
    	super.requestError(mHttpReQuestTag, mJsonBase);
    }

}
