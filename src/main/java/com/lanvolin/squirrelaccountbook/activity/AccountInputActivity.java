/*
 * Records one income or expense entry, either a new one or an edit of the AccountListInfo passed
 * in the "info" intent extra. onCreate builds the views and then calls initDate, which fills
 * mInfo, mImagePath, mAccountId and the application-wide input type, book and calendar before the
 * type, center and calculator views read them. The calculator's result key reaches SaveListener,
 * which checks the input, writes the entry on a new thread and then finishes the screen on the
 * main thread. Network replies come back through requestSuccess, keyed by request id, and picker
 * screens report back through onActivityResult.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.ABean;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.HelloBean;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.HelloDbManger;
import com.lanvolin.squirrelaccountbook.db.UserAccountDbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.LoadingDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.fragments.HomeMenuFragment;
import com.lanvolin.squirrelaccountbook.interfaces.DrawerCloseListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnScrollViewScrollListener;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.myview.CalculatorView;
import com.lanvolin.squirrelaccountbook.myview.InputCenterView;
import com.lanvolin.squirrelaccountbook.myview.MeSwipeRefreshLayout;
import com.lanvolin.squirrelaccountbook.myview.MyScrollView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.thread.AutoAccountAsyncTask;
import com.lanvolin.squirrelaccountbook.thread.StoreImageFromNetToLocal;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own click, radio-check and scroll callbacks, while the calculator callbacks go to
 * the inner SaveListener. mSpHelp, dbManger, mFragmentManager, request, uploadFile, showToast and
 * openActivity are not declared here, so they come from the base class.
 */
public class AccountInputActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnScrollViewScrollListener {


    /**
     * Path of the attached picture, where "" means no picture. initDate resets or loads it,
     * onActivityResult replaces it from the picker or camera, and the save copies it into mInfo.
     */
    private String mImagePath = "";


    /**
     * The entry being built. After initDate it is never null; categoryId 0 is read by
     * calculatorResult as "no category chosen".
     */
    private AccountListInfo mInfo;
    /**
     * Category picked in the type view, or loaded from the edited entry. The save reads its id,
     * and uploadAccount reads its uuid.
     */
    private CategoryInfo mSelCategoryinfo;

    private TextView mTv_book, mTv_xiala, mTv_userAccount;
    /**
     * Chosen entry date. mMonth is zero-based like Calendar.MONTH, so setTimeText and setTime add
     * 1 and the time dialog subtracts 1.
     */
    private int mYear, mMonth, mDay;
    private TextView mTv_Time, mIv_entermain;
    private ImageView mIv_helloimage;
    private AccountDbManger accountDbManger = AccountDbManger.getInstence();
    private HelloDbManger mHelloDbManger = HelloDbManger.getInstece();


    private RelativeLayout mRl_menu;
    private DrawerLayout mDrawerLayout;
    private RadioGroup mRg_inout;
    private MyScrollView mScr_main;

    private InputCenterView mCenterView;
    private AccountTypeView mTypeView;
    private CalculatorView mCalculatorView;
    private MeSwipeRefreshLayout mPullToRefreshView;
    private DrawerCloseListener mDrawerListener;

    /**
     * Request code sent with the startup permission request. onRequestPermissionsResult acts only
     * on code 200, so a reply with this code is only logged.
     */
    public int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    boolean isclick = false;


    /**
     * initView must run before initDate, because initDate writes to mTv_userAccount and mTv_book
     * and initTypeview hands over mPullToRefreshView. initSlidingMenu needs mRl_menu and
     * mDrawerLayout from initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only READ_PHONE_STATE is checked, but when it is missing both permissions in the array
        // are requested together.
        if (ContextCompat.checkSelfPermission(MeApplication.getApplication(),
                android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.SYSTEM_ALERT_WINDOW},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }
        // When the upgrade flag is not set and the stored count is below 5, this screen closes and
        // UpdateActivity opens instead. The default of -1 counts as below 5. finish() only
        // schedules the close, so setContentView and the init calls below still run on this pass.
        if (!mSpHelp.getBooleanValue("upldatesuccess2.0")
                && (mSpHelp.getIntValue("upldatecount2.0", -1) < 5)) {
            finish();
            startActivity(new Intent(this, UpdateActivity.class));
        } else if (!mSpHelp.getBooleanValue("Loading" + Utils.getPackageInfo().versionCode)) {
            LoadingDialog dialog = new LoadingDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialog.show(ft, "load");
            mSpHelp.setBooleanValue("Loading" + Utils.getPackageInfo().versionCode, true);
        }

        setContentView(R.layout.activity_accountinput);
        initView();
        initDate();
        initSlidingMenu();

        // Background work started on every creation: the auto-record task, the push-token request
        // (1039), the sync check (2200, whose reply can start SyncUploadService) and the
        // category-order upload.
        new AutoAccountAsyncTask(this).execute();
        checkToken();
        serviceSync();
        backupCategoryOrder();
    }


    /**
     * After the book changes, the account resets to the main account and the type view is rebuilt
     * for the new book. The category id goes back to 0, so a save is refused until a new category
     * is picked. The drawer closes after a 300 ms delay.
     */
    @Override
    public void onBookChange(AccountBookInfo bookinfo) {

        initAccountId();
        mTypeView.selInfoId = -1;
        mTypeView.initView(bookinfo, MeApplication.CURRECT_INPUT_TYPE);
        mInfo.setCategoryId(0);
        mCenterView.setTypetext("");
        mCalculatorView.setImage();
        mDrawerLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 300);

    }

    private void initView() {

        mScr_main = (MyScrollView) findViewById(R.id.accountinput_scr_main);
        mTv_book = (TextView) findViewById(R.id.accountinput_tv_book);
        mTv_xiala = (TextView) findViewById(R.id.accountinput_tv_xiala);
        mTv_Time = (TextView) findViewById(R.id.accountinput_tv_time);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.account_input_drawer_layout);
        mRl_menu = (RelativeLayout) findViewById(R.id.accountinput_drawermenu);
        mPullToRefreshView = (MeSwipeRefreshLayout) findViewById(R.id.pull_to_refresh);
        mIv_helloimage = (ImageView) findViewById(R.id.jizhang_iv_hello);
        mIv_entermain = (TextView) findViewById(R.id.accountinput_iv_entermain);
        mTv_userAccount = (TextView) findViewById(R.id.accountinput_tv_useraccount);
        mRg_inout = (RadioGroup) findViewById(R.id.jizhang_rg_inout);


        MeApplication.getApplication().registerDataSetObserver(mTv_book);
        mTv_book.setOnClickListener(this);
        mIv_entermain.setOnClickListener(this);
        mTv_Time.setOnClickListener(this);
        mTv_userAccount.setOnClickListener(this);
        mIv_helloimage.setOnClickListener(this);
        mRg_inout.setOnCheckedChangeListener(this);
        mScr_main.setOnScrollViewScrollListener(this);






        // The refresh layout is given the scroll view as its target, so a pull only starts when
        // the scroll view can scroll no further up.
        mPullToRefreshView.setmTarget(mScr_main);
        mPullToRefreshView.setColorSchemeColors(getResources().getColor(R.color.color_5), getResources().getColor(R.color.color_60));
        // The pull gesture works as navigation rather than a reload. The spinner is stopped at
        // once, HomeActivity opens and this screen finishes.
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mPullToRefreshView.setRefreshing(false);
                startActivity(new Intent(AccountInputActivity.this, HomeActivity.class));
                finish();
            }
        });

    }

    /**
     * Without setIntent, getIntent would still return the first intent, and initDate would reload
     * the old extras instead of the new ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initDate();
    }

    /**
     * Set by this instance's initDate, so an edit screen opened on top does not turn this screen's
     * next save into an update.
     */
    private int TYPE_IS_UPDATE = 0;//==0是添加到数据库，=1是编辑数据库
    /**
     * Id of the money account the entry is charged to. It starts at -1 and is set from the main
     * account, the edited entry or the account dialog. After a save completes it is stored under
     * "accountId".
     */
    private int mAccountId = -1;


    /**
     * Picks edit mode when the intent carries an "info" extra, and add mode otherwise. Each mode
     * resets mInfo, mImagePath, TYPE_IS_UPDATE and the account before the child views are set up.
     */
    private void initDate() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("info") != null) {
            mInfo = (AccountListInfo) intent.getSerializableExtra("info");
            TYPE_IS_UPDATE = 1;
            // Edit mode writes the entry's type, book and creation time into the static
            // MeApplication fields, because the type view, the book label and the date fields
            // below read those fields rather than mInfo.
            MeApplication.CURRECT_INPUT_TYPE = mInfo.getType();
            MeApplication.CURRECT_BOOK = AccountBookDbManger.getInstece().getAccountBookInfoById(mInfo.getAccountBookId());
            MeApplication.mCalendar.setTimeInMillis(mInfo.getLocalCreateTime());
            mAccountId = mInfo.getAccountId();
            mImagePath = mInfo.getLocalImagePath();
            mSelCategoryinfo = AccountCategoryDbManger.getInstence().getCategoryInfoById(mInfo.getCategoryId());
            mTv_userAccount.setText(UserAccountDbManger.getInstece().getAccountNameById(mAccountId));

        } else {
            // mInfo stays null until the end of this method, so the three init calls below see
            // null and start empty. For example, the calculator gets equation "" and yunsuan type
            // 0.
            mInfo = null;
            mImagePath = "";
            TYPE_IS_UPDATE = 0;
            initAccountId();
        }
        initHelloView();

        mCenterView = initInputCenterView(mInfo);
        mTypeView = initTypeview(mInfo);
        mCalculatorView = initCalculatorView(mInfo);

        // In edit mode mCalendar has just been set to the entry's creation time, so these are the
        // entry's date. Otherwise they are whatever the calendar already holds.
        mYear = MeApplication.mCalendar.get(Calendar.YEAR);
        mMonth = MeApplication.mCalendar.get(Calendar.MONTH);
        mDay = MeApplication.mCalendar.get(Calendar.DAY_OF_MONTH);

        mTv_book.setText(MeApplication.CURRECT_BOOK.getName());
        setTimeText();


        // The empty entry is created only after the views are set up, so they see null. From here
        // on, setters such as the category click can write to mInfo.
        if (mInfo == null) {
            mInfo = new AccountListInfo();
        }
    }

    /**
     * A category click shows the name in the center view, keeps the CategoryInfo for the save and
     * upload, stores its id in mInfo, and scrolls the main view. mInfo must already exist, which
     * initDate ensures before any click.
     */
    private AccountTypeView initTypeview(AccountInfo info) {

        AccountTypeView typeView = (AccountTypeView) findViewById(R.id.jizhang_type_main);
        typeView.setOnAccountTypeViewClickListener(new OnAccountTypeViewClickListener() {

            @Override
            public void OnAccountTypeViewClick(CategoryInfo info) {
                mCenterView.setTypetext(info.getName());
                mSelCategoryinfo = info;
                mInfo.setCategoryId(info.getId());

                mScr_main.ClickScroll();
            }
        });

        typeView.initView(MeApplication.CURRECT_BOOK, MeApplication.CURRECT_INPUT_TYPE);
        // -1 marks no selection for a new entry. An edit preselects the entry's category.
        typeView.setSelCategoryInfo((info == null) ? -1 : info.getCategoryId());
        typeView.setViews(mPullToRefreshView);
        return typeView;
    }


    /**
     * The radio group is synced first. A banner image cached on disk for the user is shown
     * straight away, then request 2120 asks for a fresh one, and the reply is handled in
     * requestSuccess.
     */
    private void initHelloView() {
        checkInOrOut();
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.jizhang_hello)
                .showImageOnFail(R.drawable.jizhang_hello)
                .showImageOnLoading(R.drawable.jizhang_hello)
                .build();
        HelloBean bean = mHelloDbManger.get(Utils.getUserId());
        if (bean != null) {
            String localImage = bean.getLocalImageUrl();
            File file = new File(localImage);
            if (file.exists()) {
                UniversalImageLoadTool.disPlay("file://" + localImage, mIv_helloimage, options2);
            }
        }
        RequestData data = new RequestData(2120);
        request(data);

    }




    private InputCenterView initInputCenterView(AccountInfo info) {
        InputCenterView centerView = (InputCenterView) findViewById(R.id.jizhang_ic_main);
        centerView.initCenterViewDate(info);
        return centerView;
    }

    /**
     * Edit mode preloads the entry's formatted money with yunsuan type 1. A new entry starts with
     * "" and type 0.
     */
    private CalculatorView initCalculatorView(AccountListInfo info) {
        CalculatorView calculatorView = (CalculatorView) findViewById(R.id.calculator);
        calculatorView.setOnCalculatorClickListener(new SaveListener());
        calculatorView.init();
        calculatorView.setEquation((info == null) ? "" : Utils.formatMoney(info.getMoney()));
        calculatorView.setYunsuanType((info == null) ? 0 : 1);
        return calculatorView;
    }




    /**
     * Runs on the save thread, and only when a user is signed in. The request id is 1013 for an
     * add and 1015 for an edit. When the entry's local image file exists, the data goes out
     * through uploadFile with the file attached instead of through request.
     */
    private void uploadAccount() {
        UserInfo info = UserInfo.getCurUserInfo(this);
        if (info != null) {
            RequestData data = null;
            if (TYPE_IS_UPDATE == 0) {
                data = new RequestData(1013);
            } else if (TYPE_IS_UPDATE == 1) {
                data = new RequestData(1015);
            }

            if (data != null) {
                data.addNVP("cost", mInfo.getMoney());
                data.addNVP("isAuto", mInfo.getIsAutoRecode());
                data.addNVP("insertTime", mInfo.getLocalCreateTime());
                data.addNVP("accountBookUuid", MeApplication.CURRECT_BOOK.getUuid());
                // mSelCategoryinfo is set before this point, because a save needs a category id
                // other than 0, and that only comes from a category click or an edited entry.
                data.addNVP("categoryUuid", mSelCategoryinfo.getUuid());
                data.addNVP("type", mInfo.getType());
                data.addNVP("description", mInfo.getTextInfo());
                data.addNVP("uuid", mInfo.getUuid());
                data.addNVP("autoType", mInfo.getAutoRecodeType());
                data.addNVP("updateTime", mInfo.getUpdateTime());
                data.addNVP("label", mInfo.getLabel());
                data.addNVP("accountUuid", UserAccountDbManger.getInstece().getAccountUuidById(mInfo.getAccountId()));

                if (!Utils.isBlank(mInfo.getLocalImagePath())) {
                    File file = new File(mInfo.getLocalImagePath());
                    if (file.exists()) {
                        data.addFile(file.getName(), file);
                        uploadFile(data);
                        return;
                    }
                }
                request(data);
            }
        }

    }

    /**
     * Replies are routed by the id given to RequestData. Ids without a branch here (such as 1039
     * and 1015) are ignored.
     */
    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        if (requestId == 1013) {
            // On result 0, the ACCOUNT row whose uuid the server returned gets isUpdate set to 1.
            // A blank uuid leaves the table unchanged.
            if (response.optInt("result") == 0) {
                JSONObject data = response.optJSONObject("data");
                String uuid = data.optString("uuid");
                if (uuid != null && !"".equals(uuid)) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    dbManger.updateData("ACCOUNT", values, "uuid=?",
                            new String[]{uuid});
                }

            }

        } else if (requestId == 2120) {
            if (response.optInt("result") == 0) {
                final String url = response.optString("url");
                String link = response.optString("link");
                String text = response.optString("text");
                final DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.jizhang_hello)
                        .showImageOnFail(R.drawable.jizhang_hello)
                        .showImageOnLoading(R.drawable.jizhang_hello)
                        .build();
                // If a banner with this url is stored but its file is missing, the image is
                // downloaded, and on success its path is saved and shown. If it is stored and the
                // file exists, nothing happens here. If no banner with this url is stored, the url
                // is shown from the network and a new record with link and text is inserted
                // without a local path.
                if (!Utils.isBlank(url)) {
                    final HelloBean bean = mHelloDbManger.get(Utils.getUserId(), url);
                    if (bean != null) {
                        String image = bean.getImageUrl();
                        String localImage = bean.getLocalImageUrl();
                        File file = new File(localImage);
                        if (!file.exists()) {
                            StoreImageFromNetToLocal toLocal = new StoreImageFromNetToLocal();
                            toLocal.execute(image);
                            toLocal.setStoreImageFromNetToLocalListener(new StoreImageFromNetToLocal.StoreImageFromNetToLocalListener() {

                                @Override
                                public void onSuccess(String result) {
                                    // The view field is checked because the download finishes
                                    // asynchronously.
                                    if (mIv_helloimage != null) {
                                        bean.setLocalImageUrl(result);
                                        mHelloDbManger.update(bean);
                                        UniversalImageLoadTool.disPlay("file://" + result, mIv_helloimage, options2);
                                    }
                                }
                            });
                        }
                    } else {
                        UniversalImageLoadTool.disPlay(url, mIv_helloimage, options2);
                        HelloBean newbean = new HelloBean();
                        newbean.setImageUrl(url);
                        newbean.setLink(link);
                        newbean.setInsertTime(System.currentTimeMillis());
                        newbean.setTextInfo(text);
                        newbean.setUserId(Utils.getUserId());
                        mHelloDbManger.insert(newbean);
                    }

                }
            }

        } else if (requestId == 2200) {
            // Result 0 and result 3 both lead to backupDate. Any other result does not.
            if (response.optInt("result") == 0 || response.optInt("result") == 3) {
                backupDate();
            }
        }
    }

    /**
     * A date of today keeps the exact current time. Any other day gets the fixed clock time
     * 06:06:06, parsed from text with the month turned one-based, so mMonth 4 and mDay 9 become
     * month 5, day 9.
     */
    private long setTime() {
        if (mYear == Utils.getCurYear() && mMonth == Utils.getCurMonth() && mDay == Utils.getCurDay()) {
            return System.currentTimeMillis();
        } else {
            return Utils.parseDate(mYear + "年" + (mMonth + 1) + "月" + mDay + "日" + "06:06:06");
        }
    }


    /**
     * Sets the account to the main account from WalletDateManager, and shows its full name without
     * the 4-character cut that the account dialog applies.
     */
    private void initAccountId() {
        WalletDateManager dateManager = WalletDateManager.getInstence();
        ABean info = dateManager.getMainUserAccountId();
        mAccountId = info.getId();
        mTv_userAccount.setText(info.getName());
    }


    /**
     * The header fades as the page scrolls. For example, if Utils.getScannerHeight returns 1000,
     * the divisor is 580, so y = 290 gives alpha 0.5. Past y = 464, alpha drops below 0.2 and the
     * three views are hidden. Scrolling back above that threshold shows them again.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldx,
                                int oldy) {
        float alpha = 1.0f - (y / (Utils.getScannerHeight(this) * 0.58f));
        if (alpha < 0.2) {
            mIv_entermain.setVisibility(View.GONE);
            mTv_book.setVisibility(View.GONE);
            mTv_xiala.setVisibility(View.GONE);
        } else {
            mIv_entermain.setVisibility(View.VISIBLE);
            mTv_book.setVisibility(View.VISIBLE);
            mTv_xiala.setVisibility(View.VISIBLE);
        }
        mIv_entermain.setAlpha(alpha);
        mTv_book.setAlpha(alpha);
        mTv_xiala.setAlpha(alpha);
    }

    @Override
    public void onScrollStateChanged(boolean isEnd) {

    }

    /**
     * The menu fragment goes into the drawer container under the tag "leftmenu", which
     * onActivityResult uses to find it. The drawer listener is kept in a field so onDestroy can
     * remove it.
     */
    private void initSlidingMenu() {
        HomeMenuFragment mMenuFragment = new HomeMenuFragment();
        mFragmentManager.beginTransaction()
                .add(mRl_menu.getId(), mMenuFragment, "leftmenu")//加到rl_menu容器中,tag为leftmenu
                .commit();

        mDrawerListener = new DrawerCloseListener(mMenuFragment);
        mDrawerLayout.addDrawerListener(mDrawerListener);
    }


    /**
     * Counts how often a label or note text is used per user in table LABLE. When both are
     * non-blank, the note text wins because it is assigned last. A new text is inserted with Count
     * 1, updateState 0 and a fresh uuid. An existing text has its Count raised by 1, with
     * updateState 1. This runs on the save thread.
     */
    private void addLabel() {
        String content = "";
        String label = mCenterView.getLabel();
        String textinfo = mCenterView.getTextInfo();
        if (!Utils.isBlank(label) || !Utils.isBlank(textinfo)) {
            if (!Utils.isBlank(label)) {
                content = label;
            }
            if (!Utils.isBlank(textinfo)) {
                content = textinfo;
            }
            Cursor c = dbManger.selctorDate("LABLE", "userId=? and Content=?", new String[]{Utils.getUserId() + "", content});
            if (c == null || c.getCount() == -1 || c.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("Content", content);
                values.put("Count", 1);
                values.put("userId", Utils.getUserId());
                values.put("localCreateTime", System.currentTimeMillis());
                values.put("isUpdate", 0);
                // The update time is read back from the values, so it equals the creation time
                // exactly.
                values.put("updateTime", values.getAsLong("localCreateTime"));
                values.put("updateState", 0);
                values.put("uuid", Utils.createUuid());
                dbManger.insertData("LABLE", values);
            } else {
                if (c.moveToFirst()) {
                    int count = c.getInt(c.getColumnIndex("Count"));
                    count++;

                    ContentValues values = new ContentValues();
                    values.put("Count", count);
                    values.put("isUpdate", 0);
                    values.put("updateTime", System.currentTimeMillis());
                    values.put("updateState", 1);
                    dbManger.updateData("LABLE", values, "userId=? and Content=?", new String[]{Utils.getUserId() + "", content});
                }
            }
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Input type 0 selects the expense button and any other value selects the income button.
     */
    public void checkInOrOut() {
        if (MeApplication.CURRECT_INPUT_TYPE == 0) {
            mRg_inout.check(R.id.jizhang_rb_out);
        } else {
            mRg_inout.check(R.id.jizhang_rb_in);
        }
    }

    /**
     * setInputType is only called when the checked button disagrees with the current type. Calls
     * from checkInOrOut that re-check the current type therefore change nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.jizhang_rb_in && MeApplication.CURRECT_INPUT_TYPE == 0) {
            MeApplication.getApplication().setInputType(1);
        } else if (checkedId == R.id.jizhang_rb_out && MeApplication.CURRECT_INPUT_TYPE == 1) {
            MeApplication.getApplication().setInputType(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a link starting with "http" does anything. Five fixed links open screens inside
            // the app, the login screen only when no user is signed in, and any other http link
            // opens in WebViewActivity under the "url" extra.
            case R.id.jizhang_iv_hello:
                HelloBean bean = mHelloDbManger.get(Utils.getUserId());
                if (bean != null && !Utils.isBlank(bean.getLink())) {
                    String link = bean.getLink();
                    if (link.startsWith("http")) {
                        if (link.equals("http://www.appsite.example/jizhang")) {
                            openActivity(AccountInputActivity.class);
                        } else if (link.equals("http://www.appsite.example/zhuye")) {
                            openActivity(HomeActivity.class);
                        } else if (link.equals("http://www.appsite.example/faxian")) {
                            openActivity(FindActivity.class);
                        } else if (link.equals("http://www.appsite.example/denglu")) {
                            if (UserInfo.getCurUserInfo(this) == null) {
                                openActivity(LoginActivity.class);
                            }
                        } else if (link.equals("http://www.appsite.example/shezhi")) {
                            openActivity(SettingActivity.class);
                        } else {
                            startActivity(new Intent(this, WebViewActivity.class)
                                    .putExtra("url", link));
                        }
                    }

                }

                break;
            case R.id.accountinput_tv_useraccount:
                showAccountSelectDialog();
                break;
            case R.id.accountinput_tv_time:
                showTimeBottomSelect();
                break;
            case R.id.accountinput_tv_book:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            // Opens the home screen but keeps this one, unlike the pull-to-refresh path, which
            // finishes it.
            case R.id.accountinput_iv_entermain:
                startActivity(new Intent(this, HomeActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Every result is first passed to the drawer menu fragment. Request codes 2 and 5 carry a
     * picked image path, 1 is the camera, and 3 returns label or note text. The early returns when
     * data is null also skip the super call at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment menu = mFragmentManager.findFragmentByTag("leftmenu");
        if (menu != null) {
            menu.onActivityResult(requestCode, resultCode, data);
        }
        // A non-blank "path" extra becomes the attached image. A missing or blank one clears the
        // image.
        if (requestCode == 2) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null && !Utils.isBlank(bundle.getString("path"))) {
                mImagePath = bundle.getString("path");
                if (!Utils.isBlank(mImagePath)) {

                    mCenterView.setImageInfo(mImagePath, 0);
                }
            } else {
                mImagePath = "";
                mCenterView.setBlankImageInfo();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The camera result carries no extras. The path comes from the center view, and the
            // image is compressed to fit 480 × 800 before it is shown. A cancelled camera changes
            // nothing.
            mImagePath = mCenterView.getCamerPath();
            if (!Utils.isBlank(mImagePath)) {
                mImagePath = BitmapUtil.compressBySize(mImagePath, 480, 800);
                mCenterView.setImageInfo(mImagePath, 0);
            }
        } else if (requestCode == 5) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null && !Utils.isBlank(bundle.getString("path"))) {
                mImagePath = bundle.getString("path");
                mCenterView.setImageInfo(mImagePath, 0);
            } else {
                mImagePath = "";
                mCenterView.setBlankImageInfo();
            }
        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }
            boolean isdel = data.getBooleanExtra("isdel", false);
            int back = data.getIntExtra("back", 0);
            if (isdel) {
                mCenterView.setTextInfo("");
            }
            if (back == 1) {
                return;
            }

            if (!Utils.isBlank(data.getStringExtra("label"))) {
                int type = data.getIntExtra("type", -1);
                if (type != -1 && type == 0) {
                    mCenterView.setTextInfo(data.getStringExtra("label"));
                    showToast("选择标签成功");
                } else if (type != -1 && type == 1) {
                    mCenterView.setTextInfo(data.getStringExtra("label"));
                    showToast("您已成功添加备注");
                }

            } else {
                if (Utils.isBlank(mCenterView.getTextInfo())) {
                    return;
                }
                showToast("您已删除备注");
                mCenterView.setTextInfo("");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back closes the open drawer first, then leaves the type view's edit mode, and only then
     * closes the screen.
     */
    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (mTypeView.isEdit()) {
                mTypeView.setEditType(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDrawerLayout.removeDrawerListener(mDrawerListener);
    }

    /**
     * Sends the stored "push" preference as pushToken under id 1039. requestSuccess has no branch
     * for this id.
     */
    private void checkToken() {
        RequestData data = new RequestData(1039);
        data.addNVP("pushToken", mSpHelp.getStringValue("push"));
        request(data);
    }

    private void serviceSync() {
        RequestData data = new RequestData(2200);
        request(data);
    }

    /**
     * The sync upload service starts only after the upgrade flag "upldatesuccess2.0" has been set.
     */
    private void backupDate() {
        if (mSpHelp.getBooleanValue("upldatesuccess2.0")) {
            startService(new Intent(this, SyncUploadService.class));
        }

    }

    /**
     * When the signed-in user has a non-empty stored category order under "categoryorder_" plus
     * the user id, the upload service is started with the id array {2260}.
     */
    private void backupCategoryOrder() {
        if (UserInfo.getCurUserInfo(this) != null) {
            String order = mSpHelp.getStringValue("categoryorder_" + UserInfo.getCurUserInfo(this).getId());
            if (order != null && !order.equals("")) {
                startService(new Intent(this, AppUploadService.class).putExtra("id", new int[]{2260}));
            }
        }
    }

    /**
     * Only request code 200 is acted on. When its first permission is granted the center view's
     * paizhao runs, and otherwise a toast asks for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.debug("2==requestCode==" + requestCode + ",permissions=" + permissions.toString() + ",grantResults=" + grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCenterView.paizhao();
            } else {
                // Permission Denied
                showToast("请打开相应权限，才能使用此功能");
            }
        }
    }

    /**
     * After the signed-in user changes, the account switches to that user's main account.
     */
    @Override
    public void onUserChange() {
        super.onUserChange();
        initAccountId();
    }

    /**
     * Shows the month one-based, then the day. mMonth 0 and mDay 5 give "1 - 5".
     */
    private void setTimeText() {
        int month = mMonth + 1;
        int day = mDay;
        mTv_Time.setText(month + " - " + day);
    }

    /**
     * The dialog is given the current account id. A null pick shows an error toast and keeps the
     * old id. Names longer than 4 characters are cut, so "ABCDEFG" shows as "ABCD...".
     */
    private void showAccountSelectDialog() {
        AccountSelectDialog dialog = new AccountSelectDialog(this, mAccountId);
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {
                if (info == null) {
                    AccountInputActivity.this.showToast("账户选择错误");
                } else {
                    AccountInputActivity.this.mAccountId = info.get_id();
                    if (info.getName().length() > 4) {
                        AccountInputActivity.this.mTv_userAccount.setText(info.getName().substring(0, 4) + "...");
                    } else {
                        AccountInputActivity.this.mTv_userAccount.setText(info.getName());
                    }
                }
            }
        });
    }

    /**
     * The dialog returns a one-based month, which is stored zero-based. MeApplication.mCalendar is
     * not touched, and the new date only takes effect when setTime runs at save.
     */
    private void showTimeBottomSelect() {
        TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] ymd) {
                AccountInputActivity.this.mYear = ymd[0];
                AccountInputActivity.this.mMonth = ymd[1] - 1;
                AccountInputActivity.this.mDay = ymd[2];
                AccountInputActivity.this.setTimeText();
            }
        });
    }

    /**
     * Digit keys mirror the running text into the center view, the result key starts the save, and
     * the in/out image flips the radio group.
     */
    private class SaveListener implements CalculatorView.OnCalculatorClickListener {

        @Override
        public void onCalculatorClick(String num) {
            mCenterView.setMoneytext(num);
        }

        @Override
        public void calculatorResult(final String result) {
            if (mInfo.getCategoryId() == 0) {
                showToast("请选择一个类别啊亲...");
                return;
            }

            if (result.length() == 0) {
                Toast.makeText(AccountInputActivity.this, "输入金额啊亲...", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Double.parseDouble(result) < 0) {
                Toast.makeText(AccountInputActivity.this, "不能输入负数金额啊亲...", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Double.parseDouble(result) > 99999999) {
                Toast.makeText(AccountInputActivity.this, "输入金额太大了亲...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The database write, label count and upload run on a new thread. The outcome comes
            // back on the main thread as 1 (added), 2 (edited) or 3 (the database call returned
            // false).
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    int resultType = 0;
                    // An add fills every field from the screen state, with a fresh uuid,
                    // updateState 0, the creation time from setTime, and the auto-record fields
                    // reset to 0, 0 and -1.
                    if (TYPE_IS_UPDATE == 0) {
                        mInfo.setMoney(result);
                        mInfo.setType(MeApplication.CURRECT_INPUT_TYPE);
                        mInfo.setAccountBookId(MeApplication.CURRECT_BOOK.get_id());
                        mInfo.setIsDel(0);
                        mInfo.setIsUpdate(0);
                        mInfo.setCategoryId(mSelCategoryinfo.getId());
                        mInfo.setLocalImagePath(mImagePath);
                        mInfo.setLabel(mCenterView.getLabel());
                        mInfo.setTextInfo(mCenterView.getTextInfo());
                        mInfo.setUpdateState(0);
                        mInfo.setAccountId(mAccountId);
                        mInfo.setUpdateTime(System.currentTimeMillis());
                        mInfo.setUserId(Utils.getUserId());
                        mInfo.setUuid(Utils.createUuid());
                        mInfo.setLocalCreateTime(setTime());
                        mInfo.setIsAutoRecode(0);
                        mInfo.setAutoRecodeType(0);
                        mInfo.setAutoRecodeId(-1);
                        // Only after a successful insert are the label count and server upload
                        // done.
                        boolean success = accountDbManger.insertAccount(mInfo);
                        if (success) {
                            addLabel();
                            uploadAccount();
                            resultType = 1;
                        } else {
                            resultType = 3;
                        }
                    } else if (TYPE_IS_UPDATE == 1) {

                        // An edit sets the same fields but keeps the entry's uuid and sets
                        // updateState 1. It skips uploadAccount, and the sync service is started
                        // on the main thread instead.
                        mInfo.setMoney(result);
                        mInfo.setType(MeApplication.CURRECT_INPUT_TYPE);
                        mInfo.setAccountBookId(MeApplication.CURRECT_BOOK.get_id());
                        mInfo.setIsDel(0);
                        mInfo.setIsUpdate(0);
                        mInfo.setCategoryId(mSelCategoryinfo.getId());
                        mInfo.setLocalImagePath(mImagePath);
                        mInfo.setLabel(mCenterView.getLabel());
                        mInfo.setTextInfo(mCenterView.getTextInfo());
                        mInfo.setAccountId(mAccountId);
                        mInfo.setUpdateState(1);
                        mInfo.setUpdateTime(System.currentTimeMillis());
                        mInfo.setUserId(Utils.getUserId());
                        mInfo.setUuid(mInfo.getUuid());
                        mInfo.setLocalCreateTime(setTime());
                        mInfo.setIsAutoRecode(0);
                        mInfo.setAutoRecodeType(0);
                        mInfo.setAutoRecodeId(-1);
                        boolean success = accountDbManger.updateAccount(mInfo);
                        if (success) {
                            addLabel();
                            resultType = 2;
                        } else {
                            resultType = 3;
                        }
                    }
                    subscriber.onNext(resultType);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                // Runs after onNext for every result, including 3. It does not run when an
                // exception ends the work in onError.
                @Override
                public void onCompleted() {
                    mSpHelp.setIntValue("accountId", mAccountId);
                }

                @Override
                public void onError(Throwable e) {
                    Utils.debug(e.toString());
                    showToast("记账失败，请稍后再试");

                }

                @Override
                public void onNext(Integer integer) {
                    // An add opens ExitActivity and finishes. An edit notifies listeners, starts
                    // the sync service, sets result code 14 and finishes. A failure also opens
                    // ExitActivity before finishing.
                    switch (integer) {
                        case 1:
                            MeApplication.getApplication().notifyAccountAdd(mInfo);
                            startActivity(new Intent(AccountInputActivity.this, ExitActivity.class));
                            finish();

                            break;
                        case 2:
                            MeApplication.getApplication().notifyAccountEdit(mInfo);
                            startService(new Intent(AccountInputActivity.this, SyncUploadService.class));
                            showToast("修改账目成功");
                            setResult(14);
                            finish();
                            break;
                        case 3:
                            startActivity(new Intent(AccountInputActivity.this, ExitActivity.class));
                            showToast("记账失败，请稍后再试");
                            finish();
                            break;
                    }
                }
            });
        }

        @Override
        public void onInOutImageClick() {
            if (MeApplication.CURRECT_INPUT_TYPE == 0) {
                mRg_inout.check(R.id.jizhang_rb_in);
            } else {
                mRg_inout.check(R.id.jizhang_rb_out);
            }
        }

    }


}
