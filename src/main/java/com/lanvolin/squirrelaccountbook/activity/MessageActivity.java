/*
 * Shows the current user's undeleted type 0 rows of the MESSAGE table as a list and lets the user
 * read them one at a time or mark them all read. The list and a fresh adapter are rebuilt from the
 * database on each resume, and again whenever the application calls back with a new or cleared
 * message. That callback comes through the observer registered in onCreate and removed in
 * onDestroy. Single reads happen only while the title's right text is not "完成", and tapping that
 * text toggles the adapter between single and multiple mode. When a change leaves no unread rows,
 * the application is told to clear its message notice.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.MessageAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.MessagePushListener;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.popwindows.ShowPopUtil;
import com.lanvolin.squirrelaccountbook.utils.Attributes;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息通知
 */
public class MessageActivity extends BaseActivity implements TitleBarView.RightTextClick,View.OnClickListener,MessagePushListener {

    private TextView mTv_clear;
    private ListView mLv_main;
    private MessageAdapter messageAdapter;
    /**
     * Rows from getMessageInfos, newest first. The same list object is handed to the adapter, so
     * in-place edits show after notifyDatasetChanged, while initDate replaces both the list and
     * the adapter.
     */
    private List<MessageInfo> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // This registration pairs with unRegisterMessageObserver in onDestroy, so the screen
        // receives onMessageReceive and onMessagrClear for its whole lifetime, paused or not.
        MeApplication.getApplication().registerMessageObserver(this);
        setTitle("消息", 2, "编辑");
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not once in onCreate, picks up rows written while another
        // screen was in front.
        initDate();
    }

    private void initView() {
        mTv_clear = (TextView) findViewById(R.id.meaasge_tv_all);
        mLv_main = (ListView) findViewById(R.id.meaasge_lv_main);
        mTv_clear.setOnClickListener(this);
        mTitle.setRightTextClickListener(this);
        /**
         * 进入界面，就请求一下消息通知
         */
        RequestData data=new RequestData(1026);
        request(data);
    }
    /**
     * Each call builds a new list and a new adapter. The item listener reaches mList through the
     * activity field, so it always sees the list the current adapter shows.
     */
    private void initDate() {
        mList = getMessageInfos();

        messageAdapter = new MessageAdapter(this, mList);
        messageAdapter.setMode(Attributes.Mode.Single);
        mLv_main.setAdapter(messageAdapter);
        mLv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The right text reads "完成" only in the edit mode set by rightTextClick, so taps
                // there neither open nor mark a message.
                if(!mTitle.getRightText().equals("完成")){
                    //弹出详情列表
                    PopupWindow popupWindow= ShowPopUtil.showMessage(MessageActivity.this, mList.get(position),view);
                    // A null popup means no detail was shown, so the row stays unread.
                    if(popupWindow!=null){
                        //设为已读
                        mList.get(position).setIsRead(1);
                        messageAdapter.notifyDatasetChanged();
                        ContentValues values=new ContentValues();
                        values.put("isRead",1);
                        // The row is matched by its _id, so the stored flag follows the in-memory
                        // flag set just above.
                        dbManger.updateData("MESSAGE",values, "_id=?", new String[]{"" + mList.get(position).get_id()});

                    }
                    // This count is read from the database rather than from mList, so it reflects
                    // the stored flags just written.
                    if(getNotReadMessageCount()==0){
                        MeApplication.getApplication().notifyMessageClear();
                    }
                }
            }
        });
    }
    /**
     * Ordering by _id descending puts the newest message first. No matching rows gives an empty
     * list.
     */
    private List<MessageInfo> getMessageInfos() {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor = dbManger.selctorDate("MESSAGE", "isDel=? and userId=? and type=?", new String[]{"0", "" + Utils.getUserId(), "0"}, "_id desc");

        while (cursor.moveToNext()) {
            MessageInfo info = new MessageInfo();
            info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
            info.setCreateDate(cursor.getLong(cursor.getColumnIndex("localCreateDate")));
            info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            list.add(info);
        }
        cursor.close();

        return list;
    }

    private int getNotReadMessageCount(){
        // count(*) always yields exactly one row, so the loop below assigns count once. The user
        // id is concatenated straight into the SQL text.
        String sql="select count(*) from MESSAGE"
                +" where isDel=0 and userId="+Utils.getUserId()+
                " and type=0 and isRead=0";

        Cursor cursor= DbManger.getInstence().selctorDate(sql, null);
        int count=0;
        while (cursor.moveToNext()){
            count=cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meaasge_tv_all:
                //全部标记为已读
                int notReadCount=0;
                for(MessageInfo info:mList){
                    if(info.getIsRead()==0){
                        notReadCount++;
                    }
                }
                // Both early exits still notify the application, so its unread notice is cleared
                // even when nothing needs marking.
                if(mList.size()==0){
                    showToast("暂无消息通知");
                    MeApplication.getApplication().notifyMessageClear();
                    break;
                }
                if(notReadCount==0){
                    showToast("已全部标记为已读");
                    MeApplication.getApplication().notifyMessageClear();
                    break;
                }
                Utils.showMsgWithCancel2(this, "您确定要将全部消息标记为已读吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //进行操作
                        ContentValues values=new ContentValues();
                        values.put("isRead",1);
                        // Same filter as getMessageInfos, so only the listed undeleted type 0
                        // rows of the user are set read.
                        dbManger.updateData("MESSAGE",values,"isDel=? and userId=? and type=?",new String[]{"0", ""+Utils.getUserId(), "0"});

                        showToast("标记成功");
                        // Clearing and refilling the same list instead of assigning a new one
                        // keeps the adapter's reference valid for notifyDatasetChanged.
                        mList.clear();
                        mList.addAll(getMessageInfos());
                        messageAdapter.notifyDatasetChanged();
                        MeApplication.getApplication().notifyMessageClear();

                    }
                });
                break;
        }
    }

    @Override
    public void rightTextClick() {
        // Toggles between "编辑" and "完成". State 1 with Multiple mode is the edit mode, which also
        // turns off the item taps handled in initDate.
        if(mTitle.getRightText().equals("编辑")){
            mTitle.setRightText("完成");
            messageAdapter.setState(1);
            messageAdapter .setMode(Attributes.Mode.Multiple);
            messageAdapter.notifyDatasetChanged();
        }else{
            mTitle.setRightText("编辑");
            messageAdapter.setState(0);
            messageAdapter.setMode(Attributes.Mode.Single);
            messageAdapter.notifyDatasetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    //是否有消息通知发来
    @Override
    public void onMessageReceive() {
        initDate();
    }
    //全部消息已读
    @Override
    public void onMessagrClear() {
        initDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the application from calling back into a destroyed activity.
        MeApplication.getApplication().unRegisterMessageObserver(this);
    }
}
