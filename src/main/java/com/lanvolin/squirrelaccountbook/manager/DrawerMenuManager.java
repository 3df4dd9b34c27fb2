/*
 * Builds and drives the left drawer menu: it lists account books from the local database as rows,
 * switches to a panel of history months, adds books through a dialog, soft-deletes books on long
 * press, and opens the login, user and settings screens. init() must run after the host activity
 * has inflated its layout and after AccountMainActivity.INSTENCE and AccountInputActivity.INSTENCE
 * are set, because views are looked up on all three. Each row's tag holds its child position,
 * which is also its index into mList or mHistoryList. A book switch or history pick takes effect
 * in onDrawerClosed: MeApplication's static state is updated, then the main and input screens are
 * refreshed. Adds and deletes write the ACCOUNTBOOK table and, when a user is logged in, also send
 * a request through MainActivity.INSTENCE.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.UserInfoActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the four header icons wired in initDrawerMenu; book and history
 * rows get the inner listener classes instead.
 */
public class DrawerMenuManager implements View.OnClickListener {
    /**
     * Kept as a field because it is hidden while the history panel is shown and restored when the
     * account panel returns.
     */
    private ImageView mIv_add;
    private LinearLayout mLin_accounts;
    private LinearLayout mLin_historys;
    private DrawerLayout mDrawerLayout;
    private Context mContext;
    /**
     * Books loaded by seletorDb. Entry i matches child i of mLin_accounts, so it is reloaded after
     * an insert and shortened in step with the layout on delete.
     */
    private List<AccountBookInfo> mList;
    /**
     * Chosen by row position modulo 3: the fourth row (position 3) gets account1 again.
     */
    private int[] icons = {R.drawable.account1, R.drawable.account2, R.drawable.account3
    };
    /**
     * History rows cycle through these by position modulo 4.
     */
    private int[] historyIcons = {R.drawable.account_1, R.drawable.account_2,
            R.drawable.account_3, R.drawable.account_4
    };
    private TextView mTv_date;
    /**
     * Month numbers, read as months[value - 1]. The list is reloaded on every click of the history
     * icon.
     */
    private List<Integer> mHistoryList;
    /**
     * Book labels on the input screen, rewritten when a book row is clicked.
     */
    private TextView mtv_accountbookmain;
    private TextView mtv_accountbookother;
    private DbManger dbManger;

    public DrawerMenuManager(Context context) {
        mContext = context;
    }

    /**
     * 初始化统一方法
     */
    public void init() {
        // Must be assigned before any add or delete, since both write through it.
        dbManger = DbManger.getInstence();
        // Must run before initLiftMenuView, which fills the containers this step looks up.
        initDrawerMenu();
        initLiftMenuView();
    }

    private void initDrawerMenu() {
        // The cast requires the constructor's context to be an Activity.
        Activity activity = (Activity) mContext;
        ImageView mIv_history = (ImageView) activity.findViewById(R.id.drawermenu_iv_history);
        mIv_add = (ImageView) activity.findViewById(R.id.drawermenu_iv_addaccount);
        ImageView mIv_setting = (ImageView) activity.findViewById(R.id.drawermenu_iv_setting);
        ImageView mIv_user = (ImageView) activity.findViewById(R.id.drawermenu_iv_user);
        mLin_accounts = (LinearLayout) activity.findViewById(R.id.drawermenu_lin_accounts);
        mLin_historys = (LinearLayout) activity.findViewById(R.id.drawermenu_lin_historys);
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The date label lives on the main screen, not in the drawer; picking a history month
        // writes to it.
        mTv_date = (TextView) AccountMainActivity.INSTENCE.findViewById(R.id.main_tv_calader);
        mtv_accountbookmain = (TextView) AccountInputActivity.INSTENCE.findViewById(R.id.input_tv_accountbookmain);
        mtv_accountbookother = (TextView) AccountInputActivity.INSTENCE.findViewById(R.id.input_tv_accountbookother);
        mIv_history.setOnClickListener(this);
        mIv_add.setOnClickListener(this);
        mIv_setting.setOnClickListener(this);
        mIv_user.setOnClickListener(this);
    }

    /**
     * 左边菜单，账本
     */
    private void initLiftMenuView() {
        // Puts the drawer into account-panel mode regardless of which panel was shown before.
        mIv_add.setVisibility(View.VISIBLE);
        mLin_accounts.setVisibility(View.VISIBLE);
        mLin_historys.setVisibility(View.GONE);
        // Clearing first keeps a repeated init from duplicating rows, and it makes the child count
        // equal i in each pass, which the icon and tag rely on.
        mLin_accounts.removeAllViews();
        mList = seletorDb();
        for (int i = 0; i < mList.size(); i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lin_drawermenu, null);
            TextView mTv_acc = (TextView) itemView.findViewById(R.id.drawermenu_tv_name);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.drawermenu_iv_bg);
            ImageView iV = (ImageView) itemView.findViewById(R.id.drawermenu_iv_sel);
            // The current book is matched by name, so only rows whose name equals the current
            // book's name get the selection mark.
            if (mList.get(i).getName().equals(MeApplication.CURRECTACCOUNTBOOK.getName())) {
                iV.setVisibility(View.VISIBLE);
            }
            imageView.setImageResource(icons[mLin_accounts.getChildCount() % 3]);
            mTv_acc.setVisibility(View.VISIBLE);
            mTv_acc.setText(mList.get(i).getName());
            // Click and LongClick read this tag as the index into both mList and mLin_accounts.
            itemView.setTag(mLin_accounts.getChildCount());
            itemView.setOnClickListener(new Click());
            // The four built-in book names get no long-click listener, so they cannot be deleted
            // from this menu.
            if (!mList.get(i).getName().equals("日常") && !mList.get(i).getName().equals("装修") && !mList.get(i).getName().equals("校园")
                    && !mList.get(i).getName().equals("出差")) {
                itemView.setOnLongClickListener(new LongClick());
            }
            mLin_accounts.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawermenu_iv_history:
                // Indexed by month number minus one: a stored 3 displays months[2], "三月".
                String[] months = new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
                // History rows are rebuilt on every click, in both directions of the toggle.
                mLin_historys.removeAllViews();
                mHistoryList = getHistoryBook();
                // A value of 0 is View.VISIBLE, so this branch moves from the account panel to the
                // history panel. With no history it shows a toast and returns, leaving the account
                // panel as it was.
                if (mLin_accounts.getVisibility() == 0) {
                    if (mHistoryList == null || mHistoryList.size() == 0) {
                        Toast.makeText(mContext, "暂无历史账本", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mLin_accounts.setVisibility(View.GONE);
                    mLin_historys.setVisibility(View.VISIBLE);
                    mIv_add.setVisibility(View.GONE);
                } else {
                    mIv_add.setVisibility(View.VISIBLE);
                    mLin_accounts.setVisibility(View.VISIBLE);
                    mLin_historys.setVisibility(View.GONE);
                    // Going back to the account panel re-marks the current book's row only.
                    for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
                        ImageView iV = (ImageView) mLin_accounts.getChildAt(i).findViewById(R.id.drawermenu_iv_sel);
                        if (iV != null) {
                            boolean isCurrent = i < mList.size() && mList.get(i).getName().equals(MeApplication.CURRECTACCOUNTBOOK.getName());
                            iV.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
                        }
                    }
                }
                // Each row's tag is its position in mHistoryList, which HistoryClick uses to read
                // the chosen month.
                for (int i = 0; i < mHistoryList.size(); i++) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lin_drawermenu, null);
                    TextView mTv_name = (TextView) itemView.findViewById(R.id.drawermenu_tv_name);
                    ImageView mIv_bg = (ImageView) itemView.findViewById(R.id.drawermenu_iv_bg);
                    mIv_bg.setImageResource(historyIcons[mLin_historys.getChildCount() % 4]);
                    mTv_name.setVisibility(View.VISIBLE);
                    mTv_name.setText(months[mHistoryList.get(i) - 1]);
                    itemView.setTag(mLin_historys.getChildCount());
                    itemView.setOnClickListener(new HistoryClick());
                    mLin_historys.addView(itemView);
                }
                break;
            case R.id.drawermenu_iv_addaccount:
                // The callback is attached right after show and receives the name typed into the
                // dialog.
                final AddAccountBookDialog dialog = new AddAccountBookDialog(mContext, 0);
                dialog.show();
                dialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
                    @Override
                    public void date(String bookname) {
                        // A -1 result means the name is already in mList; in that case no row is
                        // added.
                        if (addDbBook(bookname, 1) == -1) {
                            Toast.makeText(mContext, "已存在相同的账本", Toast.LENGTH_SHORT).show();
                        } else {
                            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lin_drawermenu, null);
                            ImageView imageView = (ImageView) itemView.findViewById(R.id.drawermenu_iv_bg);
                            TextView mTv_acc = (TextView) itemView.findViewById(R.id.drawermenu_tv_name);
                            // The new row goes at the end. The child count taken before addView
                            // gives its icon and its tag, the index Click and LongClick use.
                            imageView.setImageResource(icons[mLin_accounts.getChildCount() % 3]);
                            itemView.setTag(mLin_accounts.getChildCount());
                            mLin_accounts.addView(itemView);
                            SharePreferenceHelp.getInstance(mContext).setIntValue("cleardate", 0);
                            Utils.hideKey((Activity) mContext);
                            mTv_acc.setVisibility(View.VISIBLE);
                            mTv_acc.setText(bookname);
                            itemView.setOnClickListener(new Click());
                            // Books added by the user always get a long-click listener, unlike the
                            // four built-ins.
                            itemView.setOnLongClickListener(new LongClick());
                            MobclickAgent.onEvent(mContext, "addbook");
                        }
                    }
                });
                break;
            case R.id.drawermenu_iv_user:
                // A null current user sends the user icon to the login screen; otherwise it opens
                // the user info screen.
                if (UserInfo.getCurUserInfo(mContext) == null) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    mContext.startActivity(new Intent(mContext, UserInfoActivity.class));
                }
                break;
            case R.id.drawermenu_iv_setting:
                mContext.startActivity(new Intent(mContext, SettingActivity.class));
                break;
        }
    }

    /**
     * 添加账本方法
     *
     * @return 0 成功，-1 已存在同名账本，-2 名称为空
     */
    private int addDbBook(String name, int type) {
        // An empty name returns -2 and writes nothing.
        if (!name.equals("")) {
            // Duplicates are checked only against the in-memory mList, by exact name.
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getName().equals(name)) {
                    return -1;
                }
            }
            ContentValues values = new ContentValues();
            values.put("name", name);
            // With no logged-in user, the book is stored under personId 8888. The delete path
            // falls back to the same value, so both paths refer to the same rows.
            values.put("personId", UserInfo.getCurUserInfo(mContext) == null ? 8888 : UserInfo.getCurUserInfo(mContext).getId());
            values.put("createDate", System.currentTimeMillis());
            values.put("type", type);
            // A new book starts with updateState, isUpdate and isDel all 0; the delete path sets
            // updateState to 2 and isDel to 1.
            values.put("updateState", 0);
            values.put("isUpdate", 0);
            // The locally generated uuid is also sent to the server, so both sides identify the
            // book by the same value.
            values.put("uuid", Utils.createUuid());
            values.put("updateDate", System.currentTimeMillis());
            values.put("isDel", 0);
            dbManger.insertData("ACCOUNTBOOK", values);
            // Reloading puts the new book into mList, so later duplicate checks and row indexes
            // see it.
            mList.clear();
            mList = seletorDb();
            // The server request goes out only for a logged-in user. insertTime reuses the
            // createDate value that was stored locally.
            if (UserInfo.getCurUserInfo(mContext) != null) {
                RequestData requestData = new RequestData(RequestData.ADD_ACCOUNTBOOK);
                requestData.addNVP("name", name);
                requestData.addNVP("insertTime", values.getAsLong("createDate"));
                requestData.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
                requestData.addNVP("uuid", values.getAsString("uuid"));
                MainActivity.INSTENCE.request(requestData);
            }
            return 0;
        }
        return -2;
    }


    /**
     * Handles a tap on a book row: it marks the row, updates the input-screen labels, and switches
     * books once the drawer has closed.
     */
    private class Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int index = (int) v.getTag();
            TextView nameView = (TextView) mLin_accounts.getChildAt(index).findViewById(R.id.drawermenu_tv_name);
            // Clears every history mark, so only the tapped book row shows as selected across both
            // panels.
            for (int i = 0; i < mLin_historys.getChildCount(); i++) {
                ImageView iv = (ImageView) mLin_historys.getChildAt(i).findViewById(R.id.drawermenu_iv_sel);
                iv.setVisibility(View.GONE);
            }
            for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
                ImageView iv = (ImageView) mLin_accounts.getChildAt(i).findViewById(R.id.drawermenu_iv_sel);
                if (i == index) {
                    iv.setVisibility(View.VISIBLE);
                } else
                    iv.setVisibility(View.GONE);
            }
            // Choosing "日常" shows, as the secondary label, the book of the last other account
            // record, or "/--" when there is none. Any other book shows itself as main and "/日常"
            // as secondary.
            if(nameView.getText().toString().equals("日常")){
                mtv_accountbookmain.setText(nameView.getText());
                AccountInfo info= new AccountDbManger(mContext).getLastOtherAccountInfo();
                if(info==null){
                    mtv_accountbookother.setText("/--");
                }else{
                    mtv_accountbookother.setText("/" + info.getAccountBookName());
                }

            }else{
                mtv_accountbookmain.setText(nameView.getText());
                mtv_accountbookother.setText("/日常");
            }
            mDrawerLayout.closeDrawers();
            // setDrawerListener keeps a single listener, so this replaces any earlier one, and the
            // switch happens only after the close started just above has finished.
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // When the tag is past the end of mList, only the first row is re-marked and
                    // no book switch happens.
                    if (index >= mList.size()) {
                        for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
                            ImageView iv = (ImageView) mLin_accounts.getChildAt(i).findViewById(R.id.drawermenu_iv_sel);
                            if (i == 0) {
                                iv.setVisibility(View.VISIBLE);
                            } else
                                iv.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // The book, book type 0 and today's date are set before the refresh calls that
                    // follow.
                    MeApplication.initAccountBook(mList.get(index).getName());
                    MeApplication.BOOK_TYPE = 0;
                    MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
                    AccountMainActivity.INSTENCE.initCircleView();
                    AccountMainActivity.INSTENCE.initListView();
                    AccountInputActivity.INSTENCE.initTypeView(MeApplication.COSTTYPE);
                    AccountListManager.refesh = true;

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
            // The analytics event runs immediately, not after the drawer closes, and sends the
            // tapped book's name.
            HashMap<String, String> map = new HashMap<>();
            map.put("bookname", mList.get(index).getName());
            MobclickAgent.onEvent(mContext, "bookclick", map);
        }
    }

    /**
     * Handles a tap on a history month row: it marks the row and, after the drawer closes, loads
     * that month.
     */
    private class HistoryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int index = (int) v.getTag();

            // Clears every book mark, so only the tapped month shows as selected.
            for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
                ImageView iv = (ImageView) mLin_accounts.getChildAt(i).findViewById(R.id.drawermenu_iv_sel);
                iv.setVisibility(View.GONE);
            }
            for (int i = 0; i < mLin_historys.getChildCount(); i++) {
                ImageView iv = (ImageView) mLin_historys.getChildAt(i).findViewById(R.id.drawermenu_iv_sel);
                if (i == index) {
                    iv.setVisibility(View.VISIBLE);
                } else
                    iv.setVisibility(View.GONE);
            }
            mDrawerLayout.closeDrawers();
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // The month is applied only when history exists and the history panel is still
                    // visible. Otherwise the view falls back to today with book type 0.
                    if (mHistoryList != null && mHistoryList.size() != 0 && mLin_historys.getVisibility() == 0) {
                        // The day is fixed at 29. For month 5 the label reads "5月29日" and
                        // MAIN_CURRECT_TIME becomes the current year, then "年5月29日".
                        mTv_date.setText(mHistoryList.get(index) + "月29日");
                        MeApplication.initAccountBook();
                        MeApplication.MAIN_CURRECT_TIME = Utils.getCurYear() +
                                "年" + mHistoryList.get(index) + "月29日";
                        // Type 1 marks history mode; every other path in this class sets 0.
                        MeApplication.BOOK_TYPE = 1;
                        AccountMainActivity.INSTENCE.initListView();
                        // The ring is rebuilt through a new CircleRingManager for the current
                        // book, rather than through initCircleView as in the other paths.
                        CircleRingManager ringManager = new CircleRingManager(mContext, MeApplication.CURRECTACCOUNTBOOK);
                        ringManager.init();
                    } else {
                        MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
                        mTv_date.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));
                        MeApplication.initAccountBook();
                        MeApplication.BOOK_TYPE = 0;
                        AccountMainActivity.INSTENCE.initListView();
                        CircleRingManager ringManager = new CircleRingManager(mContext, MeApplication.CURRECTACCOUNTBOOK);
                        ringManager.init();
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
    }

    /**
     * Confirms and then soft-deletes a user-added book, together with its categories and account
     * records.
     */
    private class LongClick implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(final View v) {
            // The dialog only asks; nothing is deleted unless the user confirms.
            Utils.showMsgWithCancel(mContext, "你确定要删除吗？", "删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MobclickAgent.onEvent(mContext,"delbook");
                    // The tag is read when the user confirms, so it already reflects renumbering
                    // from earlier deletions.
                    int index = (Integer) v.getTag();
                    AccountBookInfo info = mList.remove(index);
                    mLin_accounts.removeViewAt(index);
                    // Renumbers the rows after the removed one so that each tag again equals its
                    // position; after deleting row 2 of 5, the old rows 3 and 4 become 2 and 3.
                    for (int i = index; i < mLin_accounts.getChildCount(); i++) {
                        mLin_accounts.getChildAt(i).setTag(i);
                    }
                    ContentValues values = new ContentValues();
                    values.put("updateState", 2);
                    values.put("isUpdate", 0);
                    values.put("isDel", 1);
                    values.put("updateDate", System.currentTimeMillis());
                    // The book row is flagged with isDel 1 and updateState 2, located by its _id,
                    // rather than removed.
                    dbManger.updateData("ACCOUNTBOOK", values, "_id=?", new String[]{info.get_id() + ""});
                    int personId = 8888;
                    if (UserInfo.getCurUserInfo(mContext) != null) {
                        personId = UserInfo.getCurUserInfo(mContext).getId();
                    }
                    ContentValues categoryValues=new ContentValues();
                    categoryValues.put("updateState", 2);
                    categoryValues.put("isUpdate", 0);
                    categoryValues.put("updateDate", System.currentTimeMillis());
                    categoryValues.put("isDel", 1);
                    // Flags the categories that carry this book name and personId.
                    dbManger.updateData("BOOKCATEGORY",categoryValues,"bookname=? and personId=?",new String[]{info.getName(),personId+""});
                    AccountCategoryDbManger  categoryManger=new AccountCategoryDbManger(mContext);
                    List<String> categoryNames=categoryManger.getCategoryByBook(info.getName(),personId+"");
                    // For each category name returned, flags the account records matching that
                    // category, this book and this person.
                    for(int i=0;i<categoryNames.size();i++){
                        ContentValues accountValues=new ContentValues();
                        accountValues.put("isUpdate", 0);
                        accountValues.put("updateState", 2);
                        accountValues.put("isDel", 1);
                        accountValues.put("updateDate", System.currentTimeMillis());
                        dbManger.updateData("ACCOUNT",accountValues,"category=? and accountBookName = ? and personId=?",new String[]{categoryNames.get(i),info.getName(),personId+""});
                    }
                    dialog.dismiss();
                    // Reloads the current book with no name given, resets to type 0 and today,
                    // then refreshes both screens, including the input screen's book selector.
                    MeApplication.initAccountBook();
                    MeApplication.BOOK_TYPE = 0;
                    MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
                    AccountMainActivity.INSTENCE.initCircleView();
                    AccountMainActivity.INSTENCE.initListView();
                    AccountInputActivity.INSTENCE.initTypeView(MeApplication.COSTTYPE);
                    AccountInputActivity.INSTENCE.initBookSel();
                    AccountListManager.refesh = true;
                    if (UserInfo.getCurUserInfo(mContext) != null) {
                        RequestData requestData = new RequestData(RequestData.DELECT_ACCOUNTBOOK);
                        // updateTime reuses the updateDate written to the book row; the book's
                        // uuid identifies it on the server.
                        requestData.addNVP("updateTime", values.getAsLong("updateDate"));
                        requestData.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
                        requestData.addNVP("uuid", info.getUuid());
                        MainActivity.INSTENCE.request(requestData);
                    }
                }
            });
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * 查询账本数据库的方法
     */
    private List<AccountBookInfo> seletorDb() {
        AccountBookDbManger dbManger = new AccountBookDbManger(mContext);
        // The order of this list sets the row order and therefore every tag-to-index mapping.
        return dbManger.getAllAccountBook();
    }

    /**
     * 查询历史账本的方法
     */
    private List<Integer> getHistoryBook() {
        AccountBookDbManger dbManger = new AccountBookDbManger(mContext);
        // Each value is used as months[value - 1], so values must be in 1 to 12.
        return dbManger.getHistoryAccountBook();
    }
}
