/*
 * Creates a category for an account book or edits an existing one, depending on the intent's type
 * extra (1 adds, 0 edits). The user enters a name of at most four characters and picks an icon
 * from a grid filled from AccountCategoryDbManger, and these choices accumulate in new_value. In
 * add mode, confirming either reuses a same-named category or inserts one into CATEGORY, then
 * links it to the book in BOOKCATEGORY. In edit mode, it updates the CATEGORY row unless a
 * matching one exists. Success either sets EditBookActivity.REFRCH or refreshes the selected book,
 * and starts SyncUploadService.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.EditCategoryAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class EditCategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TitleBarView.RightTextClick{

    private GridView mGv_main;
    private EditText mTv_name;
    private ImageView mIv_image;

    private List<String> mImageList;
    private AccountCategoryDbManger categoryDbManger;

    /**
     * Holds imagename and imageclickname, seeded in onCreate and replaced in onItemClick; both
     * modes write it to CATEGORY after rightTextClick adds the remaining columns.
     */
    private ContentValues new_value;//新建类别的时候 记录所选的数据

    private CategoryInfo mInfo;
    private AccountBookInfo mBookInfo;

    /**
     * Static, so the value persists in the class until the next onCreate overwrites it; -1 means
     * no type extra was given.
     */
    private static int TYPE = -1;//0为修改类别 1为新增类别
    /**
     * Zero when the openfrom extra is absent; any other value takes the completion path that
     * reloads the selected book instead of setting REFRCH.
     */
    private int OPEN_FROM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcategory);
        TYPE = getIntent().getIntExtra("type",-1);
        OPEN_FROM = getIntent().getIntExtra("openfrom",0);
        // Without a type extra finish() is requested, but onCreate still goes on to set up the
        // views; rightTextClick then just finishes again.
        if(TYPE != -1) {
            if (TYPE == 0) {
                mInfo = (CategoryInfo) getIntent().getSerializableExtra("info");
            } else{
                mBookInfo = (AccountBookInfo)getIntent().getSerializableExtra("bookinfo");
            }
        }else{
            finish();
        }
        mIv_image = (ImageView)findViewById(R.id.updatecategory_iv_image);
        mTv_name = (EditText) findViewById(R.id.updatecategory_iv_categoryname);
        // Emoji are filtered and input is capped at four characters; rightTextClick also checks
        // the length.
        mTv_name.setFilters(new InputFilter[]{Utils.emojiFilter,new InputFilter.LengthFilter(4)});
        mGv_main = (GridView)findViewById(R.id.updatecategory_gv_main);

        new_value = new ContentValues();

        if (TYPE == 1 && mBookInfo != null) {
            setTitle("新增类别", 1);
            mTv_name.setHint("名称");
            int den = Utils.getScannerDensity(this);
            // Each side gets a default icon, stored as the suffixed and plain names, for example
            // qita_h and qita for expenses.
            if (MeApplication.CURRECT_INPUT_TYPE == 0) {  //默认设置为当前输入状态
                mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, "qita"));
                new_value.put("imagename", "qita_h");//写入数据库是-h 相反
                new_value.put("imageclickname", "qita");
            } else {
                mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, "daikuan"));
                new_value.put("imagename", "daikuan_h");
                new_value.put("imageclickname", "daikuan");
            }
        } else if (TYPE == 0 && mInfo != null) {
            setTitle("编辑类别", 1);
            mTv_name.setText(mInfo.getName());
            int den = Utils.getScannerDensity(this);
            // Edit mode seeds new_value with the category's current icon names, so saving without
            // picking an icon keeps them.
            mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mInfo.getImageSelRes()));
            new_value.put("imagename", mInfo.getImageRes());
            new_value.put("imageclickname", mInfo.getImageSelRes());
        }
        if(mTitle!=null) {
            mTitle.setRightTextClickListener(this);
        }
        initDate();
    }

    private void initDate(){
        categoryDbManger = AccountCategoryDbManger.getInstence();

        mImageList = categoryDbManger.getAllCategoryImage();
        EditCategoryAdapter adapter = new EditCategoryAdapter(this,mImageList);
        mGv_main.setAdapter(adapter);
        mGv_main.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int den = Utils.getScannerDensity(this);
        // Each grid entry must contain '_': the text before the first one is the displayed and
        // click name, so daikuan_h gives daikuan, and the full string is stored as imagename.
        mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mImageList.get(position).substring(0, mImageList.get(position).indexOf('_'))));
        new_value.put("imagename", mImageList.get(position));
        new_value.put("imageclickname", mImageList.get(position).substring(0, mImageList.get(position).indexOf('_')));
    }

    @Override
    public void rightTextClick() {
        // Checks run in order: missing type, blank name, over-length name, then add or edit.
        if(TYPE == -1){ //没有类别
            finish();
        }else if(Utils.isBlank(mTv_name.getText().toString().trim())){
            showToast("请输入类别名称啊亲...");
        }else if(mTv_name.getText().toString().length()>4){
            showToast("类别名称最多4个字哦亲...");
        }else if(TYPE == 1){  //新增类别
            //需要注意的是 查看当前类别是否已存在时 仅仅通过名字来判断的
            Cursor cursor =  dbManger.selctorDate("CATEGORY","name=? and isDel=? and userId in (?,?)",new String[]{mTv_name.getText().toString(),"0",Utils.getUserId()+"","-1"});
            // The query matches non-deleted categories with the typed name whose userId is either
            // the current user's or -1.
            int state = 0;
            long categoryId = -1;
            // No match means a new category with usertype 1 is inserted for the current side;
            // categoryId receives insertData's result and state becomes 1.
            if(cursor.getCount()==-1 || cursor.getCount() == 0){  //判断数据库中是否已存在此类型
                new_value.put("name", mTv_name.getText().toString());
                new_value.put("uuid", Utils.createUuid());
                new_value.put("isDel",0);
                new_value.put("userId", Utils.getUserId());
                new_value.put("usertype", 1);
                new_value.put("type", MeApplication.CURRECT_INPUT_TYPE);  //0为支出 1为收入
                new_value.put("isUpdate",0);
                new_value.put("updateTime",System.currentTimeMillis());
                new_value.put("updateState",0);
                new_value.put("createTime", System.currentTimeMillis());
                categoryId = dbManger.insertData("CATEGORY", new_value);//不存在则创建新类别
                state = 1;
            }else { //如果已存在 需要判断类型
                int categroyType = 0;
                // With several matches, the last row's _id and type win.
                while (cursor.moveToNext()){
                    categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
                    categroyType = cursor.getInt(cursor.getColumnIndex("type"));
                }
                // A match on the opposite side is rejected: input type 0 with a match of type 1
                // gives state 2, and input 1 with a match of type 0 gives state 3. Otherwise state
                // 0 reuses the match.
                if(MeApplication.CURRECT_INPUT_TYPE == 0){
                    if(categroyType == 1){
                        state = 2;
                    }else{
                        state = 0;
                    }
                }else {
                    if(categroyType == 0){
                        state = 3;
                    }else{
                        state = 0;
                    }
                }
            }

            cursor.close();
            // categoryId is still -1 only if the insert path produced -1, which leads to the
            // failure branch below.
            if(categoryId!=-1) {
                if(state == 2){
                    showToast("收入类别不能被添加...");
                    mTv_name.setText("");
                }else if(state == 3){
                    showToast("支出类别不能被添加...");
                    mTv_name.setText("");
                }else{
                    // Linking is skipped when this user already has a non-deleted link between
                    // this book and the category.
                    cursor = dbManger.selctorDate("BOOKCATEGORY", "bookId=? and categoryId=? and isDel=? and userId=?", new String[]{mBookInfo.get_id() + "", categoryId + "", 0 + "", Utils.getUserId()+""});
                    if (cursor.getCount() == -1 || cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("bookId", mBookInfo.get_id());
                        values.put("categoryId", categoryId);
                        values.put("isDel", 0);
                        values.put("userId", Utils.getUserId());
                        values.put("uuid", Utils.createUuid());
                        values.put("isUpdate", 0);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("updateState", 0);
                        dbManger.insertData("BOOKCATEGORY", values);

                        // Here state is 0 (an existing category was reused) or 1 (a new one was
                        // inserted), which picks the toast.
                        if (state != -1){
                            // When opened from EditBookActivity, REFRCH makes its onResume reload.
                            // From elsewhere, the selected book is reloaded and AccountTypeView is
                            // told to refresh.
                            if(OPEN_FROM == 0) {
                                if(state == 0){
                                    showToast("您已成功添加类别到此账本");
                                    EditBookActivity.REFRCH = true;
                                }else {
                                    showToast("新增类别成功！");
                                    EditBookActivity.REFRCH = true;
                                }
                                finish();
                            }else{
                                showToast("类别添加完成");
                                MeApplication.getApplication().initSelBook(MeApplication.CURRECT_BOOK.get_id());
                                AccountTypeView.IS_UPDATE_CATEGORYLIST = true;
                                finish();
                            }
                        }
                        // finish() above only schedules closing, so the upload service still
                        // starts after the link is inserted.
                        startService(new Intent(this, SyncUploadService.class));
                    } else {
                        showToast("此账本中已存在此类别");
                    }
                    cursor.close();
                }
            }else{
                showToast("添加失败请稍后再试...");
                finish();
            }
        }else{  //修改类别
            // A duplicate here means a non-deleted row of this user with the same name and the
            // same imagename as new_value.
            Cursor cursor =  dbManger.selctorDate("CATEGORY","name=? and isDel=? and userId=? and imagename=?",new String[]{mTv_name.getText().toString(),"0", Utils.getUserId()+"",new_value.getAsString("imagename")});
            int count = cursor.getCount();
            cursor.close();
            if(count==-1 || count ==0){
                new_value.put("name", mTv_name.getText().toString());
                new_value.put("isUpdate",0);
                new_value.put("updateTime", System.currentTimeMillis());
                new_value.put("updateState", 1);
                // new_value also carries both icon names, so name, icon and sync columns are
                // updated together on the row with mInfo's id.
                dbManger.updateData("CATEGORY", new_value, "_id=?", new String[]{mInfo.getId() +""});
                showToast("类别编辑成功！");
                finish();
                // Setting the flag after finish() is requested still works, since EditBookActivity
                // reads it only when it resumes after this screen closes.
                EditBookActivity.REFRCH = true;
                startService(new Intent(this, SyncUploadService.class));
            }else{
                showToast("已经存在此类别了哦亲...");
            }
        }
    }
}
