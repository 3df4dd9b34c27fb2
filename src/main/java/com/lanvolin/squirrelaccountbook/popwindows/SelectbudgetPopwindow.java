/*
 * Shows the same edit/delete/cancel popup layout for a category in an account book, but with
 * content height and without animation. Deletion acts at once, with no check for accounts and no
 * confirmation. It soft-deletes the book-category link and, when no other book still links the
 * category, soft-deletes the category row too. showPopupWindow must store the book and category
 * before onClick reads them.
 */
package com.lanvolin.squirrelaccountbook.popwindows;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.EditBookActivity;
import com.lanvolin.squirrelaccountbook.activity.EditCategoryActivity;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class SelectbudgetPopwindow implements View.OnClickListener {
	private static SelectbudgetPopwindow popwindow;
	private TextView mTv_edit, mTv_cancel, mTv_del;
	private Context mContext;
	private LinearLayout  mLin_blank;
	private CategoryInfo mCategoryInfo;
	private AccountBookInfo mBookInfo;
	private PopupWindow popupWindow;

	public static SelectbudgetPopwindow getInstence(Context context) {
		return popwindow == null ? new SelectbudgetPopwindow(context) : popwindow;
	}

	private SelectbudgetPopwindow(Context context) {
		this.mContext = context;
	}

	/**
	 * Unlike the full-screen variant, the window wraps its content height, so taps above it fall
	 * outside the window.
	 */
	public PopupWindow showPopupWindow(View parent, AccountBookInfo mBookinfo, CategoryInfo info) {
		this.mBookInfo = mBookinfo;
		this.mCategoryInfo = info;
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_editbook, null);
		initView(view);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		
		// A usertype of 0 hides the edit option, 1 shows it, and any other value keeps the layout
		// default.
		if (info.getUsertype() == 0) {//用户默认类别不能编辑
			mTv_edit.setVisibility(View.GONE);
		} else if (info.getUsertype() == 1) {// 用户自定义类别可以编辑
			mTv_edit.setVisibility(View.VISIBLE);
		}
		return popupWindow;

	}

	private void initView(View view) {
		mTv_edit = (TextView) view.findViewById(R.id.tv_edit);
		mTv_del = (TextView) view.findViewById(R.id.tv_del);
		mTv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		mLin_blank = (LinearLayout) view.findViewById(R.id.pop_blank);
		mTv_edit.setOnClickListener(this);
		mTv_del.setOnClickListener(this);
		mTv_cancel.setOnClickListener(this);
		mLin_blank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:// 编辑
			mContext.startActivity(new Intent(mContext, EditCategoryActivity.class).putExtra("info", mCategoryInfo).putExtra("type", 0));
			break;
		case R.id.tv_del:// 删除
			// The link row is flagged deleted immediately on tap, even if accounts in this book
			// still reference the category.
			final DbManger dbManger = DbManger.getInstence();
			ContentValues contentValues=new ContentValues();
			contentValues.put("isUpdate", 0);
			contentValues.put("isDel", 1);
			contentValues.put("updateTime", System.currentTimeMillis());
			contentValues.put("updateState", 2);
			dbManger.updateData("BOOKCATEGORY", contentValues, "bookId=? and userId=? and categoryId=?", new String[]{""+mBookInfo.get_id(),""+Utils.getUserId(),""+mCategoryInfo.getId()});
			// This is queried after the update, so only links to other books with isDel 0 are
			// counted.
			Cursor cursor=dbManger.selctorDate("BOOKCATEGORY", "userId=? and categoryId=? and isDel=?", new String[]{""+Utils.getUserId(),""+mCategoryInfo.getId(),"0"});
			if(cursor!=null&&cursor.getCount()>0){
				EditBookActivity.REFRCH=true; 
				popupWindow.dismiss();
			}else{// 没有其他账本使用此类别，同时删除CATEGORY表中的条目
				
				// This reuses the same ContentValues, so the category row receives identical
				// isDel, updateState and updateTime values.
				dbManger.updateData("CATEGORY", contentValues, "userId=? and _id=?", new String[]{""+Utils.getUserId(),""+mCategoryInfo.getId()});
				EditBookActivity.REFRCH=true;
				Toast.makeText(mContext, "删除类别成功！", Toast.LENGTH_LONG).show();
				popupWindow.dismiss();
			}
			// The cursor is closed only after both branches have read its count.
			if(cursor!=null){
				cursor.close();
			}
			break;
		default:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
	}
}
