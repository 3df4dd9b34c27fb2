/*
 * A service that sends request 1992 and uses the returned uuid lists to set isUpdate flags on
 * local rows. For each of five tables with a non-empty list, it first sets isUpdate to 0 on all of
 * the current user's rows. It then sets isUpdate to 1 on rows whose uuid is listed and whose local
 * updateTime is not later than the server's. Afterwards it stores the result as isChecked on the
 * current UserInfo and sends a local broadcast carrying CHECKED_SUCCESS or CHECKED_ERROR. Error
 * callbacks and non-zero results take the failure path.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateCheckedService extends BaseRequest {
    /**
     * Local broadcast action; the "message" extra is always one of the two constants below.
     */
    public static final String CHECKED_ACTION = "com.squirrel.buckup.check";
    public static final String CHECKED_SUCCESS = "数据校验成功";
    public static final String CHECKED_ERROR = "数据校验失败";

    public DateCheckedService() {
        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent sends no request.
        if (intent != null) {
            run();
        }
    }

    public void run() {
        // request returns at once, so onHandleIntent finishes before the response arrives on a
        // background thread.
        RequestData requestData = new RequestData(1992);
        request(requestData);
    }


    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        try {
            // Only result 0 counts as success; any other code, including business errors, goes to
            // the failure branch.
            if (response.optInt("result") == 0) {
                JSONObject data = response.optJSONObject("data");
                JSONArray book = data.optJSONArray("bookUuids");
                JSONArray account = data.optJSONArray("accountsUuids");
                JSONArray category = data.optJSONArray("categoryUuids");
                JSONArray label = data.optJSONArray("labelUuids");
                JSONArray bookcategory = data.optJSONArray("bookCategoryUuids");
                // values resets flags for all of the user's rows; values1 marks the rows matched
                // by uuid and updateTime.
                ContentValues values = new ContentValues();
                values.put("isUpdate", 0);
                ContentValues values1 = new ContentValues();
                values1.put("isUpdate", 1);

                // An absent or empty list leaves the table untouched, without even the reset.
                // Example: [{uuid:"a", updateTime:"t"}] sets every ACCOUNTBOOK row of the user to
                // 0, then only row "a" with updateTime <= "t" to 1.
                if (book != null && book.length() != 0) {
                    mDbManger.updateData("ACCOUNTBOOK", values, "userId=?", new String[]{Utils.getUserId() + ""});
                    for (int i = 0; i < book.length(); i++) {
                        JSONObject object = book.getJSONObject(i);
                        if (object != null) {
                            String uuid = object.optString("uuid");
                            String updateTime = object.optString("updateTime");
                            // Entries with a blank uuid are skipped; a missing updateTime becomes
                            // the empty string via optString.
                            if (!Utils.isBlank(uuid)) {
                                mDbManger.updateData("ACCOUNTBOOK", values1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});

                            }
                        }

                    }
                }

                // Same reset-then-mark pattern for ACCOUNT.
                if (account != null && account.length() != 0) {
                    mDbManger.updateData("ACCOUNT", values, "userId=?", new String[]{Utils.getUserId() + ""});
                    for (int i = 0; i < account.length(); i++) {
                        JSONObject object = account.getJSONObject(i);
                        if (object != null) {
                            String uuid = object.optString("uuid");
                            String updateTime = object.optString("updateTime");
                            if (!Utils.isBlank(uuid)) {
                                mDbManger.updateData("ACCOUNT", values1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});

                            }
                        }

                    }
                }

                // Same pattern for CATEGORY.
                if (category != null && category.length() != 0) {
                    mDbManger.updateData("CATEGORY", values, "userId=?", new String[]{Utils.getUserId() + ""});
                    for (int i = 0; i < category.length(); i++) {
                        JSONObject object = category.getJSONObject(i);
                        if (object != null) {
                            String uuid = object.optString("uuid");
                            String updateTime = object.optString("updateTime");
                            if (!Utils.isBlank(uuid)) {
                                mDbManger.updateData("CATEGORY", values1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                            }

                        }

                    }
                }

                // Same pattern for the LABLE table.
                if (label != null && label.length() != 0) {
                    mDbManger.updateData("LABLE", values, "userId=?", new String[]{Utils.getUserId() + ""});
                    for (int i = 0; i < label.length(); i++) {
                        JSONObject object = label.getJSONObject(i);
                        if (object != null) {
                            String uuid = object.optString("uuid");
                            String updateTime = object.optString("updateTime");
                            if (!Utils.isBlank(uuid)) {
                                mDbManger.updateData("LABLE", values1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                            }

                        }

                    }
                }

                // Same pattern for BOOKCATEGORY.
                if (bookcategory != null && bookcategory.length() != 0) {
                    mDbManger.updateData("BOOKCATEGORY", values, "userId=?", new String[]{Utils.getUserId() + ""});
                    for (int i = 0; i < bookcategory.length(); i++) {
                        JSONObject object = bookcategory.getJSONObject(i);
                        if (object != null) {
                            String uuid = object.optString("uuid");
                            String updateTime = object.optString("updateTime");
                            if (!Utils.isBlank(uuid)) {
                                mDbManger.updateData("BOOKCATEGORY", values1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                            }

                        }

                    }
                }
                // isChecked is stored before the broadcast, so listeners that reload UserInfo see
                // the new state.
                updateBuckupState(1);
                sendResult(CHECKED_SUCCESS);
            }else{
                sendResult(CHECKED_ERROR);
                updateBuckupState(0);
            }
        }catch (JSONException e){
            // Thrown when a list element is not a JSON object; updates already made to earlier
            // tables stay in place.
            e.printStackTrace();
            sendResult(CHECKED_ERROR);
            updateBuckupState(0);
        }
    }


    @Override
    public void requestError(int requestId, JSONObject response) {
        // Covers both failure after all hosts are tried and the result 100 response from
        // BaseRequest.
        updateBuckupState(0);
        Utils.print("----数据校验失败------"+response);
        sendResult(CHECKED_ERROR);
    }

    /**
     * Every call also sets isUpdate and isUpdateImage to 0, on success and failure alike; with no
     * current user nothing is stored.
     */
    private void updateBuckupState(int state) {
        UserInfo userInfo = UserInfo.getCurUserInfo(this);
        if (userInfo != null) {
            userInfo.setIsChecked(state);
            userInfo.setIsUpdate(0);
            userInfo.setIsUpdateImage(0);
            UserInfo.setCurUserInfo(this, userInfo);
        }
    }

    private void sendResult(String message) {
        Intent intent = new Intent();
        intent.setAction(CHECKED_ACTION);
        intent.putExtra("message", message);
        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
