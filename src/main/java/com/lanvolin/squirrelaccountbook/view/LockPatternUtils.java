/*
 * Converts lock-pattern cells to and from digit strings, and stores, reads and checks a gesture
 * password. Each cell becomes row*3+column, 0 to 8 on a 3x3 grid. When UserInfo.getCurUserInfo
 * returns null, the password lives in default SharedPreferences; otherwise it goes into the
 * GRPAssword column of the person row for Utils.getUserId, and the cached user info is refreshed.
 * A second, repeat pattern is kept only in preferences for checkTestPattern. Instance methods rely
 * on the static preference and context that the constructor sets.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类说明 锁屏工具
 */
public class LockPatternUtils {
    // 密码的标识
    private final static String KEY_LOCK_PWD = "lock_pwd";

    // 重复密码标识
    private final static String KEY_LOCK_PWD_RE = "repeat_lock_pwd";

    /**
     * Static, so every instance shares whatever the most recent constructor call assigned.
     */
    private static SharedPreferences preference;

    private static Context mContext;

    private PersonDbManger personDbManger;
    /**
     * 获取到首选项
     *
     * @param context
     */
    public LockPatternUtils(Context context) {
        // Storing the application context keeps the static field from holding the caller's
        // context.
        mContext = context.getApplicationContext();
        preference = PreferenceManager.getDefaultSharedPreferences(mContext);
        personDbManger = PersonDbManger.getInstence();
    }

    /**
     * Reads one cell per character and skips anything outside '0'..'8', so it accepts both the
     * bracketed form and bare digits; e.g. "[0,4,8]" gives cells (0,0), (1,1) and (2,2).
     */
    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();

        final byte[] bytes = string.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b < '0' || b > '8') {
                continue;
            }
            b = (byte) (b - '0');
            result.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        return result;
    }

    /**
     * 受LockPatternView影响 将所选择点的坐标转化为密码
     *
     * @param pattern
     * @return
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        // A null pattern maps to an empty string, which clearLock relies on.
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        // Produces the bracketed, comma-separated form, e.g. "[0,4,8]" for cells (0,0), (1,1) and
        // (2,2); this is the form that saveLockPattern stores.
        return Arrays.toString(res).replaceAll(" ", "");
    }

    /**
     * Uses the same numbering but joins the digits with no separators, e.g. "048". checkPattern
     * accepts a stored password in either this or the bracketed form.
     */
    public static String patternToString1(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }

        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < res.length; i++) {
            stringBuffer.append(res[i]);
        }

        return stringBuffer.toString();
    }

    /**
     * 保存手势密码
     *
     * @param pattern
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // Without a current user the pattern goes to preferences; with one, it goes to that user's
        // database row.
        if (UserInfo.getCurUserInfo(mContext) == null) {
            // 获得首选项编辑器
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(KEY_LOCK_PWD, patternToString(pattern));
            editor.commit();
        } else {
            ContentValues values = new ContentValues();
            values.put("GRPAssword", patternToString(pattern));
            personDbManger.updateData(values, "_id=?", new String[]{"" + Utils.getUserId()});
            // Reloads the cached user so that getLockPaternString sees the new value.
            UserInfo.updateCurUserInfo(mContext);
        }
    }

    /**
     * Removes the preference key, or writes an empty string to the current user's column.
     */
    public void delectLockPattern() {
        if (UserInfo.getCurUserInfo(mContext) == null) {
            // 获得首选项编辑器
            SharedPreferences.Editor editor = preference.edit();
            editor.remove(KEY_LOCK_PWD);
            editor.commit();
        } else {
            ContentValues values = new ContentValues();
            values.put("GRPAssword", "");
            personDbManger.updateData(values, "_id=?", new String[]{"" + Utils.getUserId()});
            UserInfo.updateCurUserInfo(mContext);
        }
    }

    /**
     * Always writes to preferences, whether or not a user is current, under the repeat key that
     * checkTestPattern reads.
     */
    public void saveTestLockPattern(List<LockPatternView.Cell> pattern) {
        // 获得首选项编辑器
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(KEY_LOCK_PWD_RE, patternToString(pattern));
        editor.commit();
    }

    /**
     * 获取手势密码
     *
     * @return
     */
    public String getLockPaternString() {
        String pwd = "";
        UserInfo info = UserInfo.getCurUserInfo(mContext);
        if (info == null) {
            pwd = preference.getString(KEY_LOCK_PWD, "");
        } else {
            pwd = info.getGRPAssword();
        }
        return pwd;
    }

    /**
     * 获取第二次手势密码
     *
     * @return
     */
    public String getTestLockPaternString() {
        String pwd = preference.getString(KEY_LOCK_PWD_RE, "");
        return pwd;
    }

    /**
     * 核对手势密码
     *
     * @param pattern
     * @return
     */
    @SuppressLint("NewApi")
    public int checkPattern(List<LockPatternView.Cell> pattern) {
        // Returns -1 when no password is stored, 1 on a match and 0 otherwise.
        int code = -1;
        String lockFromString = getLockPaternString();
        if (!lockFromString.isEmpty()) {
            if (lockFromString.equals(patternToString(pattern)) || lockFromString.equals(patternToString1(pattern))) {
                code = 1;
            } else {
                code = 0;
            }
        }
        return code;
    }

    /**
     * 验证第二次手势密码
     *
     * @param pattern
     * @return
     */
    @SuppressLint("NewApi")
    public int checkTestPattern(List<LockPatternView.Cell> pattern) {
        // Uses the same -1/1/0 codes as checkPattern, but compares only the bracketed form, and
        // Utils.isBlank decides the no-password case.
        int code = -1;
        String testString = getTestLockPaternString();
        if (!Utils.isBlank(testString)) {
            if (testString.equals(patternToString(pattern))) {
                code = 1;
            } else {
                code = 0;
            }
        }
        return code;
    }

    /**
     * 清除手势密码
     */
    public void clearLock() {
        // With no current user this stores an empty string, after which checkPattern returns -1.
        saveLockPattern(null);
    }
}
