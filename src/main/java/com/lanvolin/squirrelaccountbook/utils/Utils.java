package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Utils {

    private static final String TAG = "Songshu";

    public static final SimpleDateFormat y = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat m = new SimpleDateFormat("MM");
    public static final SimpleDateFormat d = new SimpleDateFormat("dd");
    public static final SimpleDateFormat ym = new SimpleDateFormat("yyyy年MM月");
    public static final SimpleDateFormat md = new SimpleDateFormat("MM月dd日");
    public static final SimpleDateFormat ymd = new SimpleDateFormat("yyyy年MM月dd日");
    public static final SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat sdfS1 = new SimpleDateFormat("yyyy.MM.dd");

    /** Drops any typed or pasted text that contains an emoji. */
    public static final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return isHaveEmoji(source.subSequence(start, end).toString()) ? "" : null;
        }
    };

    // ==================== dates ====================

    private static long parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "2016年5月3日08:08:08" */
    public static long parseDate(String date) {
        return parse("yyyy年MM月dd日HH:mm:ss", date);
    }

    /** Start of the day in "2016年5月3日"; text after 日 is ignored. */
    public static long parseDate1(String date) {
        return parse("yyyy年MM月dd日", date);
    }

    /** Start of the month in "2016年5月..."; text after 月 is ignored. */
    public static long parseDate2(String date) {
        return parse("yyyy年MM月", date);
    }

    /** "2016年05月03日" gives "05月03日". */
    public static String formatDate(String date) {
        return date.substring(date.indexOf("年") + 1);
    }

    /** month is 0-based. */
    public static String getMonthText(int year, int month) {
        return year + "年" + (month + 1) + "月";
    }

    /** Start of the day that time falls on. */
    public static long exchangeDate(long time) {
        return parseDate1(ymd.format(new Date(time)));
    }

    public static int getCurYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 0-based, as Calendar.MONTH. */
    public static int getCurMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Start of today. */
    public static long getCurYmdTime() {
        return exchangeDate(System.currentTimeMillis());
    }

    private static Calendar dayStart(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 0, 0, 0);
        return c;
    }

    /** 00:00:00 on the 1st; month is 0-based. */
    public static long getMonthFirst(int year, int month) {
        return dayStart(year, month, 1).getTimeInMillis();
    }

    /** 23:59:59 on the last day; month is 0-based. */
    public static long getMonthEnd(int year, int month) {
        Calendar c = dayStart(year, month + 1, 1);
        c.add(Calendar.SECOND, -1);
        return c.getTimeInMillis();
    }

    public static long getMonthFirst(int month) {
        return getMonthFirst(getCurYear(), month);
    }

    public static long getMonthEnd(int month) {
        return getMonthEnd(getCurYear(), month);
    }

    /** Monday 00:00:00 of this week. */
    public static long getWeekStart() {
        Calendar c = Calendar.getInstance();
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // days since Monday
        return dayStart(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - offset).getTimeInMillis();
    }

    /** Sunday 23:59:59 of this week. */
    public static long getWeekEnd() {
        return getWeekStart() + 7 * 24 * 3600 * 1000L - 1000;
    }

    public static long getYearFirst(String year) {
        return dayStart(Integer.parseInt(year), 0, 1).getTimeInMillis();
    }

    /** 1 January of the next year, 00:00:00, which TimeSelectActivity takes as "this year". */
    public static long getYearEnd(String year) {
        return dayStart(Integer.parseInt(year) + 1, 0, 1).getTimeInMillis();
    }

    /** The old callers give no end, so the schedule covers one year from startTime. */
    public static List<Long> getAutoAccountTimeList(int timetype, long startTime) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startTime);
        end.add(Calendar.YEAR, 1);
        return AutoAccountDbManger.getInstece().getAutoAccountTimeList(timetype, startTime, end.getTimeInMillis());
    }

    // ==================== money / numbers ====================

    /**
     * Two decimals, no grouping, so the result parses back as a double. Text that is not a number
     * (e.g. "∞" or "" from ReportUtil.computeString) gives "".
     */
    public static String formatMoney(String money) {
        try {
            return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A ratio as a percentage, e.g. 0.1234 gives "12.34%". */
    public static String formatDouble(double value) {
        return new DecimalFormat("0.00").format(value * 100) + "%";
    }

    public static boolean isNumber(String str) {
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    // ==================== text ====================

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isMobile(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /** Emoji are outside the BMP (surrogate pairs) or symbols such as ☀ and ✂. */
    public static boolean isHaveEmoji(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                return true;
            }
        }
        return false;
    }

    /** Shows a date such as "2016年05月03日" with its digits dark and 年月日 grey. */
    public static void setMoreColorText(String date, TextView tv) {
        SpannableString text = new SpannableString(date);
        for (int i = 0; i < date.length(); i++) {
            if (!Character.isDigit(date.charAt(i))) {
                text.setSpan(new ForegroundColorSpan(Color.GRAY), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(text);
    }

    // ==================== ids / user ====================

    /** 8888 is the user who is not logged in. */
    public static int getUserId() {
        UserInfo user = UserInfo.getCurUserInfo(MeApplication.getApplication());
        return user == null ? 8888 : user.getId();
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /** The same kind, name and user always give the same uuid (DbManger.claimDate relies on it). */
    private static String createNameUuid(String kind, String name, int userId) {
        try {
            return UUID.nameUUIDFromBytes((kind + "_" + name + "_" + userId).getBytes("UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String createBookUuid(String name, int userId) {
        return createNameUuid("book", name, userId);
    }

    public static String createCategoryUuid(String name, int userId) {
        return createNameUuid("category", name, userId);
    }

    /** name is the book name followed by the category name. */
    public static String createBookCategoryUuid(String name, int userId) {
        return createNameUuid("bookcategory", name, userId);
    }

    public static String createLabelUuid(String name, int userId) {
        return createNameUuid("label", name, userId);
    }

    public static String createUserAccountUuid(String name, int userId) {
        return createNameUuid("useraccount", name, userId);
    }

    /**
     * The device id, kept under "mobileId" (RequestData.removeNVP reads it from there). Falls back
     * to ANDROID_ID, then to a random uuid, when the IMEI cannot be read.
     */
    public static String getImei() {
        Context context = MeApplication.getApplication();
        SharePreferenceHelp sp = SharePreferenceHelp.getInstance(context);
        String imei = sp.getStringValue("mobileId");
        if (isBlank(imei)) {
            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
            if (isBlank(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (isBlank(imei)) {
                imei = createUuid();
            }
            sp.setStringValue("mobileId", imei);
        }
        return imei;
    }

    // ==================== app / device ====================

    public static PackageInfo getPackageInfo() {
        Context context = MeApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo().versionName;
    }

    /** The version code, or -1 if it cannot be read. */
    public static int getCurrentVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    /** -1 offline, otherwise ConnectivityManager's network type. */
    public static int getConnectType() {
        MeApplication.getConnectedType();
        return MeApplication.NETWORK_STATE;
    }

    public static int getScannerWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScannerHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScannerDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dp2px(int dp) {
        return (int) (dp * MeApplication.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Ends with a separator; callers append "/Songshu/...". */
    public static String getSdCardRoot(Context context) {
        return Constants.PATH_SDCARD;
    }

    // ==================== keyboard / dialogs / crop ====================

    public static void hideKey(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKey(view);
    }

    public static void hideKey(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKey(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKey(Activity activity, EditText editText) {
        showKey(editText);
    }

    public static void showMsg(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** okText runs listener; "取消" just closes. */
    public static void showMsgWithCancel(Context context, String msg, String okText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(okText, listener)
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showMsgWithCancel2(Context context, String msg, String okText, DialogInterface.OnClickListener listener) {
        showMsgWithCancel(context, msg, okText, listener);
    }

    /**
     * There is no crop screen: ImageActivity shows the picture and returns it as "path" with
     * request code 10 (GET_HEAD_CIOP_PIC), as RegistActivity already does for its head image.
     */
    public static void beginCrop(String path, Activity activity) {
        activity.startActivityForResult(new Intent(activity, ImageActivity.class).putExtra("path", path),
                Constants.ActivityResultCode.GET_HEAD_CIOP_PIC);
    }

    // ==================== logging ====================

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /** Also written to the day's log file (MeApplication.mFileLog) when that is set up. */
    public static void error(String msg) {
        Log.e(TAG, msg);
        if (MeApplication.mFileLog != null) {
            MeApplication.mFileLog.printLogToFile(msg);
        }
    }

    /** Also written to the day's log file (MeApplication.mFileLog) when that is set up. */
    public static void print(String msg) {
        Log.i(TAG, msg);
        if (MeApplication.mFileLog != null) {
            MeApplication.mFileLog.printLogToFile(msg);
        }
    }
}
