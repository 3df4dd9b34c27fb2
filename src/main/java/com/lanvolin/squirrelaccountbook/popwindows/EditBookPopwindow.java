/*
 * Builds and handles a bottom popup that offers to edit, delete or cancel for one category within
 * one account book. showPopupWindow stores the book and category, inflates a new view, wires its
 * clicks to this object, animates it in and hides the edit option for default categories. onClick
 * reads those stored fields: edit opens the category editor, and delete checks for live accounts,
 * asks for confirmation and then soft-deletes the category. The stored book and category must be
 * set by showPopupWindow before any click arrives.
 */
package com.lanvolin.squirrelaccountbook.popwindows;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class EditBookPopwindow implements View.OnClickListener {
	private static EditBookPopwindow popwindow;
	private TextView mTv_edit, mTv_cancel, mTv_del;
	private Context mContext;
	private LinearLayout mLin_blank;
	private CategoryInfo mCategoryInfo;
	private AccountBookInfo mBookInfo;
	private PopupWindow popupWindow;

	/**
	 * Returns the static popwindow when it is non-null, otherwise a new instance bound to the
	 * given context, whose context is later used for inflation, resources, dialogs and starting
	 * activities.
	 */
	public static EditBookPopwindow getInstence(Context context) {
		return popwindow == null ? new EditBookPopwindow(context) : popwindow;
	}

	private EditBookPopwindow(Context context) {
		this.mContext = context;
	}

	/**
	 * Each call inflates a new view and creates a new PopupWindow, so the widget fields and
	 * popupWindow always refer to the latest shown window. The window is full screen and
	 * focusable, and is anchored at the bottom of the parent.
	 */
	public PopupWindow showPopupWindow(View parent,
			AccountBookInfo mBookinfo, CategoryInfo info) {
		this.mBookInfo = mBookinfo;
		this.mCategoryInfo = info;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_editbook, null);
		initView(view);
		popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.color.transparent));
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		// The whole view fades in while the inner ll_pop panel slides up from the bottom.
		view.startAnimation(animation);
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_pop);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		
		
		// Because the view is freshly inflated, a usertype other than 0 or 1 leaves the edit
		// option at whatever visibility the layout gives it.
		if (info.getUsertype() == 0) {//用户默认类别不能编辑
			mTv_edit.setVisibility(View.GONE);
		} else if (info.getUsertype() == 1) {// 用户自定义类别可以编辑
			mTv_edit.setVisibility(View.VISIBLE);
		}
		return popupWindow;

	}

	/**
	 * Binds the four clickable views to this listener, so onClick tells them apart by view id.
	 */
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
			// Opens the category editor with the stored category as "info" and type 0. The popup
			// stays open here.
			mContext.startActivity(new Intent(mContext,
					EditCategoryActivity.class).putExtra("info", mCategoryInfo)
					.putExtra("type", 0));
			break;
		case R.id.tv_del:// 删除

			final DbManger dbManger = DbManger.getInstence();
			
			// Deletion is refused while any non-deleted ACCOUNT row still uses this category in
			// this book. The cursor is closed on both paths before leaving.
			Cursor accCursor=dbManger.selctorDate("ACCOUNT", "categoryId=? and accountBookId=? and isDel=0", new String[]{""+mCategoryInfo.getId(),""+mBookInfo.get_id()});
			if(accCursor!=null&&accCursor.getCount()!=0){
				Utils.showMsg(mContext, "删除错误，此类别下有关联的账目，请先删除此类别下的账目");
				accCursor.close();
				 break;
			}
			if(accCursor!=null){
				accCursor.close();
			}
			
			
			// Nothing is written until the user confirms in the dialog. The DbManger captured
			// above is reused inside the callback.
			Utils.showMsgWithCancel(mContext, "您确定要删除此账本下的此类别吗？",
					"删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A soft delete: the row is flagged with isDel 1, a fresh updateTime
							// and updateState 2 rather than removed.
							ContentValues contentValues=new ContentValues();
							contentValues.put("isUpdate", 0);
							contentValues.put("isDel", 1);
							contentValues.put("updateTime", System.currentTimeMillis());
							contentValues.put("updateState", 2);
							dbManger.updateData("BOOKCATEGORY", contentValues, "bookId=? and userId=? and categoryId=?", new String[]{""+mBookInfo.get_id(),""+Utils.getUserId(),""+mCategoryInfo.getId()});
							// This runs after the link row is flagged, so that row no longer
							// matches isDel=0. Example: a category linked to books 3 and 5,
							// deleted from book 3, still finds book 5's row (count 1), so it
							// survives.
							Cursor cursor = dbManger.selctorDate("BOOKCATEGORY",
									"userId=? and categoryId=? and isDel=?",
									new String[] { "" + Utils.getUserId(),
											"" + mCategoryInfo.getId(), "0" });
							boolean hasOtherBook = cursor != null && cursor.getCount() > 0;
							if (cursor != null) {
								cursor.close();
							}
							if (hasOtherBook) {
								EditBookActivity.REFRCH = true;
								popupWindow.dismiss();
							} else {// 没有其他账本使用此类别，同时删除CATEGORY表中的条目

								// When no book uses the category any more, the same soft-delete
								// values are applied to the category row itself.
								dbManger.updateData("CATEGORY", contentValues, "userId=? and _id=?", new String[]{""+Utils.getUserId(),""+mCategoryInfo.getId()});
								EditBookActivity.REFRCH = true;
								Toast.makeText(mContext, "删除类别成功！",
										Toast.LENGTH_LONG).show();
								popupWindow.dismiss();
							}
						}
					});
			break;
		case R.id.pop_blank:
		case R.id.tv_cancel:
		// The blank area, cancel and any other view id all just close the popup.
		default:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
	}
}
