/*
 * Sets the budget of the account book passed in the "AccountBookInfo" intent extra and, except for
 * the "装修" and "出差" books, shows the spending of the current and two previous months. Confirming
 * writes the budget to the ACCOUNTBOOK row, sets updateState and isUpdate sync markers, and for
 * "日常" fills or updates per-month BUGSET rows. It then refreshes the shared account book state
 * and, when a user is logged in, sends a create or update request. requestSuccess marks the row as
 * synced once the server echoes the budget uuid.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BugetSetActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEt_moneyset;
    private TextView mTv_moneyset;

    private ImageView mIv_ok;

    private TitleBarView mTitle;

    private TextView mTv_money1, mTv_money2, mTv_money3, mTv_month1,
            mTv_month2, mTv_month3, mTv_hint, mTv_three;

    private LinearLayout mLin_month1, mLin_month2, mLin_month3;

    /**
     * Month names indexed 0–11, so a 1-based month m is shown with months[m - 1].
     */
    private String[] months = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
            "九月", "十月", "十一月", "十二月"};

    /**
     * Must be supplied by the starting Intent; initDate and onClick read its name, uuid and sync
     * fields without a null check.
     */
    private AccountBookInfo mInfo;

    private DbManger dbManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_budgetset);
        initView();
        initDate();
    }

    private void initView() {
        mTitle = (TitleBarView) findViewById(R.id.bugetset_tv_title);
        mTitle.initTitle(true, "预算设置", false, "");

        mLin_month1 = (LinearLayout) findViewById(R.id.bugetset_lin_threemonth1);
        mLin_month2 = (LinearLayout) findViewById(R.id.bugetset_lin_threemonth2);
        mLin_month3 = (LinearLayout) findViewById(R.id.bugetset_lin_threemonth3);
        mTv_month1 = (TextView) findViewById(R.id.bugetset_tv_month1);
        mTv_month2 = (TextView) findViewById(R.id.bugetset_tv_month2);
        mTv_month3 = (TextView) findViewById(R.id.bugetset_tv_month3);
        mTv_money1 = (TextView) findViewById(R.id.bugetset_tv_money1);
        mTv_money2 = (TextView) findViewById(R.id.bugetset_tv_money2);
        mTv_money3 = (TextView) findViewById(R.id.bugetset_tv_money3);
        mTv_hint = (TextView) findViewById(R.id.bugetset_tv_type);
        mTv_three = (TextView) findViewById(R.id.bugetset_tv_threemonth);

        mTv_moneyset = (TextView) findViewById(R.id.bugetset_tv_money);
        mEt_moneyset = (EditText) findViewById(R.id.bugetset_et_input);

        mIv_ok = (ImageView) findViewById(R.id.bugetset_iv_ok);
        mIv_ok.setOnClickListener(this);
        mTv_moneyset.setOnClickListener(this);

        dbManger = DbManger.getInstence();
    }

    private void initDate() {

        mInfo = (AccountBookInfo) getIntent().getSerializableExtra(
                "AccountBookInfo");

        String name = mInfo.getName();
        // The "装修" and "出差" books show only the budget input; their three-month spending panel is
        // hidden.
        if (name.equals("装修")) {
            mTv_hint.setText("装修预算设置");
            mLin_month1.setVisibility(View.GONE);
            mLin_month2.setVisibility(View.GONE);
            mLin_month3.setVisibility(View.GONE);
            mTv_three.setVisibility(View.GONE);
        } else if (name.equals("出差")) {
            mTv_hint.setText("出差预算设置");
            mLin_month1.setVisibility(View.GONE);
            mLin_month2.setVisibility(View.GONE);
            mLin_month3.setVisibility(View.GONE);
            mTv_three.setVisibility(View.GONE);
        } else {
            mTv_hint.setText(name + "预算设置");
            // the two previous months wrap into last year in January and February
            mTv_month1.setText(months[Utils.getCurMonth() - 1]);
            mTv_month2.setText(months[(Utils.getCurMonth() + 10) % 12]);
            mTv_month3.setText(months[(Utils.getCurMonth() + 9) % 12]);
            AccountDbManger dbManger = new AccountDbManger(this);
            // Monthly cost is looked up by a text key of the form year + "年" + month + "月", so the
            // month here is the 1-based current month.
            mTv_money1
                    .setText("¥"
                            + Utils.formatMoney((dbManger
                            .getMonthCost(Utils.getCurYear() + "年"
                                    + Utils.getCurMonth() + "月")) + ""));
            mTv_money2
                    .setText("¥"
                            + Utils.formatMoney((dbManger
                            .getMonthCost((Utils.getCurMonth() > 1 ? Utils.getCurYear() : Utils.getCurYear() - 1) + "年"
                                    + ((Utils.getCurMonth() + 10) % 12 + 1) + "月")) + ""));
            mTv_money3
                    .setText("¥"
                            + Utils.formatMoney((dbManger
                            .getMonthCost((Utils.getCurMonth() > 2 ? Utils.getCurYear() : Utils.getCurYear() - 1) + "年"
                                    + ((Utils.getCurMonth() + 9) % 12 + 1) + "月")) + ""));
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.bugetset_tv_money:
                // Tapping the shown amount moves focus to the hidden input, opens the soft
                // keyboard and clears both text and hint, so typing starts from empty.
                mEt_moneyset.findFocus();
                mEt_moneyset.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mEt_moneyset
                        .getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEt_moneyset, 0);
                mEt_moneyset.setText("");
                mEt_moneyset.setHint("");
                break;

            case R.id.bugetset_iv_ok:// 确定
                // The "cleardate" preference is reset to 0 on every confirm tap, before the
                // empty-input check.
                SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 0);
                // Only an exactly empty field is rejected. Whitespace passes this check and is
                // trimmed before saving.
                if (mEt_moneyset.getText().toString().equals("")) {
                    showToast("请输入预算金额");
                    break;
                }

                // A null or empty bugsetuuid means this book has no budget yet, so a new budget
                // uuid is made. Otherwise the else branch edits the existing one and keeps its
                // uuid.
                if (mInfo.getBugsetuuid() == null || "".equals(mInfo.getBugsetuuid())) {
                    ContentValues values = new ContentValues();
                    values.put("bugset", mEt_moneyset.getText().toString().trim());
                    values.put("bugsetuuid", Utils.createUuid());
                    values.put("isUpdate", 0);
                    values.put("updateDate", System.currentTimeMillis());
                    // Sync marker: 4 when the book was never uploaded (isUpdate 0 and updateState
                    // 0), 3 when the server already has the book (isUpdate 1), otherwise 0.
                    // isUpdate is reset to 0 so the change counts as unsynced.
                    int state = 0;
                    if (mInfo.getIsUpdate() == 0 && mInfo.getUpdateState() == 0) {
                        state = 4;
                    }
                    if (mInfo.getIsUpdate() == 1) {//服务器上已经有了
                        state = 3;
                    }
                    values.put("updateState", state);
                    boolean isSuccess = dbManger.updateData("ACCOUNTBOOK", values,
                            "_id=?", new String[]{mInfo.get_id() + ""});
                    if (isSuccess) {
                        // Budgets of the books with these four fixed uuids are also mirrored into
                        // the budget table through BugsetDbManger, keyed by the budget uuid and
                        // book uuid.
                        if (mInfo.getUuid().equals("11111111") ||
                                mInfo.getUuid().equals("22222222") ||
                                mInfo.getUuid().equals("33333333") ||
                                mInfo.getUuid().equals("44444444")) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("uuid", values.getAsString("bugsetuuid"));
                                obj.put("bookUuid", mInfo.getUuid() + "");
                                obj.put("budget", values.getAsString("bugset"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            new BugsetDbManger(this).insertOrUpdate(obj);
                        }

                        MobclickAgent.onEvent(this, "budget");
                        showToast("设置成功");
                        // For the "日常" book this inserts one BUGSET row for each month of the
                        // year.
                        setHistoryBugset(values);
                        // The shared current book is reloaded by name so other screens read the
                        // new budget. The main activity's circle view is redrawn right after.
                        MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
                        AccountMainActivity.INSTENCE.initCircleView();
                        startActivity(new Intent(this, MainActivity.class)
                                .putExtra("showpage", 1));

                        //接口
                        if (UserInfo.getCurUserInfo(this) != null) {
                            RequestData requestData = new RequestData(RequestData.SET_BUGSET);
                            requestData.addNVP("budget", values.getAsString("bugset"));
                            requestData.addNVP("insertTime", values.getAsLong("updateDate"));
                            requestData.addNVP("accountBookUuid", mInfo.getUuid());
                            requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
                            requestData.addNVP("uuid", values.getAsString("bugsetuuid"));
                            request(requestData);
                        }
                        finish();
                    } else {
                        showToast("设置失败，请稍后再试");
                        startActivity(new Intent(this, MainActivity.class)
                                .putExtra("showpage", 1));
                        finish();
                    }
                } else {
                    // Editing an existing budget uses the same marker rules, except that a book
                    // already on the server gets state 1 instead of 3. On success this branch
                    // finishes without starting MainActivity; only the failure path starts it.
                    ContentValues values_update = new ContentValues();
                    values_update.put("bugset", mEt_moneyset.getText().toString().trim());
                    values_update.put("updateDate", System.currentTimeMillis());
                    int state = 0;
                    if (mInfo.getIsUpdate() == 0 && mInfo.getUpdateState() == 0) {
                        state = 4;
                    }
                    if (mInfo.getIsUpdate() == 1) {
                        state = 1;
                    }
                    values_update.put("updateState", state);
                    values_update.put("isUpdate", 0);
                    boolean isSuccess_update = dbManger.updateData("ACCOUNTBOOK", values_update,
                            "_id=?", new String[]{mInfo.get_id() + ""});
                    if (isSuccess_update) {
                        if (mInfo.getUuid().equals("11111111") ||
                                mInfo.getUuid().equals("22222222") ||
                                mInfo.getUuid().equals("33333333") ||
                                mInfo.getUuid().equals("44444444")) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("uuid", mInfo.getBugsetuuid() + "");
                                obj.put("bookUuid", mInfo.getUuid() + "");
                                obj.put("budget", values_update.getAsString("bugset"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            new BugsetDbManger(this).insertOrUpdate(obj);
                        }
                        MobclickAgent.onEvent(this, "budget");
                        showToast("设置成功");
                        // For "日常" this rewrites the per-month BUGSET rows from the current month
                        // onward instead of inserting new ones.
                        updateHistoryBugset(values_update);
                        MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
                        AccountMainActivity.INSTENCE.initCircleView();
                        //修改
                        if (UserInfo.getCurUserInfo(this) != null) {
                            RequestData requestData = new RequestData(RequestData.UPDATE_BUGSET);
                            requestData.addNVP("budget", values_update.getAsString("bugset"));
                            requestData.addNVP("updateTime", values_update.getAsLong("updateDate"));
                            requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
                            // The update is addressed by the existing budget uuid, the same value
                            // later matched in requestSuccess.
                            requestData.addNVP("uuid", mInfo.getBugsetuuid());
                            request(requestData);
                        }
                        finish();
                    } else {
                        showToast("设置失败，请稍后再试");
                        startActivity(new Intent(this, MainActivity.class)
                                .putExtra("showpage", 1));
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 日常记账时需要设置本年的预算
     */
    private void updateHistoryBugset(ContentValues values) {
        // Rows are matched by book uuid, person id (8888 when no user is logged in) and month >=
        // the current month. For example, saving in May rewrites months 5 to 12 and leaves January
        // to April at their old budget.
        DbManger dbManger = DbManger.getInstence();
        if (mInfo.getName().equals("日常")) {
            ContentValues values2 = new ContentValues();
            values2.put("createDate", System.currentTimeMillis());
            values2.put("budget", values.getAsString("bugset"));
            dbManger.updateData("BUGSET", values2, "bookUuid=? and personId=? and month>=?", new String[]
                    {mInfo.getUuid() + "",
                            (UserInfo.getCurUserInfo(this) == null ? 8888 : UserInfo.getCurUserInfo(this).getId()) + "",
                            Utils.getCurMonth() + ""});
        }
    }

    /**
     * 日常记账时需要设置本年的预算
     */
    private void setHistoryBugset(ContentValues values) {
        // Inserts 12 rows, months 1 to 12, each with the same budget, the current time and the
        // person id (8888 with no logged-in user). Books other than "日常" get no rows.
        BugsetDbManger dbManger = new BugsetDbManger(this);
        if (mInfo.getName().equals("日常")) {
            for (int i = 0; i < 12; i++) {
                ContentValues values2 = new ContentValues();
                values2.put("personId", UserInfo.getCurUserInfo(this) == null ? 8888 : UserInfo.getCurUserInfo(this).getId());
                values2.put("bookUuid", mInfo.getUuid());
                values2.put("createDate", System.currentTimeMillis());
                values2.put("month", i + 1);
                values2.put("budget", values.getAsString("bugset"));
                dbManger.insertData("BUGSET", values2);
            }
        }
    }


    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        // Both request types are handled the same way: with result 0, the uuid in "data" selects
        // the ACCOUNTBOOK rows whose bugsetuuid matches, and isUpdate is set to 1. A later edit of
        // that budget then takes the state-1 path.
        try {
            if (requestId == RequestData.SET_BUGSET) {
                int result = response.getInt("result");
                if (result == 0) {
                    String uuid = response.optJSONObject("data").optString("uuid");
                    // An empty or missing uuid leaves the row marked unsynced, so its updateState
                    // stays as written in onClick.
                    if (uuid != null && !"".equals(uuid)) {
                        ContentValues values = new ContentValues();
                        values.put("isUpdate", 1);
                        dbManger.updateData("ACCOUNTBOOK", values, "bugsetuuid=?", new String[]{uuid});
                    }
                }
            } else if (requestId == RequestData.UPDATE_BUGSET) {
                int result = response.getInt("result");
                if (result == 0) {
                    String uuid = response.optJSONObject("data").optString("uuid");
                    if (uuid != null && !"".equals(uuid)) {
                        ContentValues values = new ContentValues();
                        values.put("isUpdate", 1);
                        dbManger.updateData("ACCOUNTBOOK", values, "bugsetuuid=?", new String[]{uuid});
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The base class's handling runs after the local update, including when parsing threw.
        super.requestSuccess(requestId, response);
    }
}
