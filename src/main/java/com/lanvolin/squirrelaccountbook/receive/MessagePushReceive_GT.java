/*
 * Receives push-service broadcasts and branches on the integer "action" extra. A message payload
 * is decoded as JSON, saved as a row in the MESSAGE table, and then handled according to its
 * "type" field. A client-id broadcast is saved in preferences under "push", which AppUploadService
 * later sends when it registers the device and uploads the token. Type 0 posts a notification that
 * opens MessageActivity. Type 2 logs the current user out and shows both a notification and
 * OtherLoginDialog. Type 1 inserts or updates a HelloBean keyed by user id and image url. Type 5
 * saves an update download path when the pushed version is newer.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.HelloBean;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.db.HelloDbManger;
import com.lanvolin.squirrelaccountbook.dialog.OtherLoginDialog;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushReceive_GT extends BroadcastReceiver {
    /**
     * Static, so it collects every payload received during the process lifetime, one per line;
     * nothing in this class clears it.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Field initializers run in textual order before the constructor body, so mContext is already
     * set when the constructor passes it to SharePreferenceHelp.
     */
    private Context mContext = MeApplication.getApplication();
    private DbManger dbManger = DbManger.getInstence();
    private SharePreferenceHelp mSpHelp;

    public MessagePushReceive_GT() {
        // Must stay after mContext is assigned; moving this into a field initializer declared
        // above mContext would pass null.
        mSpHelp = SharePreferenceHelp.getInstance(mContext);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // 通过 action 这个int 来确认类别
        int action = data.getInt("action");
        switch (action) {
            case 10001: // 处理信息
                byte[] payload = data.getByteArray("payload");
                String taskId = data.getString("taskid");
                String messageId = data.getString("messageid");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String jsondate = new String(payload);
                    // Appended before parsing, so payloads that are not valid JSON still land in
                    // payloadData.
                    payloadData.append(jsondate);
                    payloadData.append("\n");

                    try {
                        JSONObject mJsonObject = new JSONObject(jsondate);
                        // optString returns "" and optInt returns 0 for missing keys, so a payload
                        // with no "type" is handled as type 0, a displayed message.
                        String title = mJsonObject.optString("title");
                        String content = mJsonObject.optString("content");
                        String imgUrl = mJsonObject.optString("url");
                        String link = mJsonObject.optString("link");
                        int pushType = mJsonObject.optInt("type");
                        // Reads as 0 when absent and is used only in the type-5 branch.
                        int newVision = mJsonObject.optInt("newestVersion");

                        // The row is built and inserted for every type, including logout and
                        // update pushes, before the type branch runs; isRead 0 marks it unread,
                        // and userId ties it to whoever is logged in when it arrives.
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        values.put("content", content);
                        values.put("userId", Utils.getUserId());
                        values.put("imagePath", imgUrl);
                        values.put("isRead", 0);
                        values.put("type", pushType);
                        values.put("localCreateDate", System.currentTimeMillis());

                        // 保存消息，再按类型处理
                        dbManger.insertData("MESSAGE", values);
                        if (pushType == 0) {
                            NotificationManager mNotificationManager = (NotificationManager) MeApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                            // Creates an Intent for the Activity
                            Intent notifyIntent = new Intent(context,
                                    MessageActivity.class);
                            // This is the push service's message id from the broadcast, not the id
                            // of the row just inserted.
                            notifyIntent.putExtra("id", messageId);
                            PendingIntent pendingIntent =
                                    PendingIntent.getActivity(context, 0,
                                            notifyIntent,0);
                            mBuilder.setContentIntent(pendingIntent);
                            mBuilder.setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pendingIntent)
                                    .setTicker("您有新的通知")
                                    .setWhen(System.currentTimeMillis())
                                    .setDefaults(Notification.DEFAULT_VIBRATE)
                                    .setSmallIcon(R.drawable.logo);
                            // All three notifying branches use id 1, so a new notification from
                            // this receiver replaces the one still showing.
                            mNotificationManager.notify(1, mBuilder.build());
                            MeApplication.getApplication().notifyMessageReceive();
                        } else if (pushType == 2) {
                            // 掉线 自动退出
                            if (UserInfo.getCurUserInfo(mContext) != null){
                                // The user must already be null when notifyUserChange and
                                // initMainBook run, so the app reloads into a logged-out state.
                                UserInfo.setCurUserInfo(mContext,null);
                                MeApplication.getApplication().notifyUserChange();
                                MeApplication.getApplication().initMainBook();
                                NotificationManager mNotificationManager = (NotificationManager) MeApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                                // Creates an Intent for the Activity
                                Intent notifyIntent = new Intent(context,
                                        LoginActivity.class);
                                PendingIntent pendingIntent =
                                        PendingIntent.getActivity(context, 0,
                                                notifyIntent, 0);
                                mBuilder.setContentIntent(pendingIntent);
                                mBuilder.setContentTitle("温馨提示")
                                        .setContentText("您的松鼠记账账号已在别的手机登录，您已退出，如非本人操作，请重新登录")
                                        .setContentIntent(pendingIntent)
                                        .setTicker("您有新的通知")
                                        .setWhen(System.currentTimeMillis())
                                        .setDefaults(Notification.DEFAULT_VIBRATE)
                                        .setSmallIcon(R.drawable.logo)
                                        .setAutoCancel(true);
                                mNotificationManager.notify(1, mBuilder.build());
                                // Built on the application context because a receiver has no
                                // activity window of its own.
                                final OtherLoginDialog dialog = new OtherLoginDialog(MeApplication.getApplication());
                                dialog.show();
                                dialog.setCallBack(new OtherLoginDialog.onOkClick() {
                                    @Override
                                    public void onOkClick() {
                                        Intent intent = new Intent(MeApplication.getApplication(), LoginActivity.class);
                                        // NEW_TASK is required when startActivity is called from a
                                        // non-activity context such as the application.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MeApplication.getApplication().startActivity(intent);
                                    }

                                    @Override
                                    public void onCancalClick(Dialog d) {
                                        // Cancel only dismisses the dialog; the user stays logged
                                        // out.
                                        d.dismiss();
                                    }
                                });
                            }
                        } else if (pushType == 1) {
                            // The image url, together with the user id, is the lookup key; an
                            // empty url skips the whole branch.
                            if (imgUrl != null && !imgUrl.equals("")) {
                                HelloDbManger mHelloDbManger = HelloDbManger.getInstece();
                                HelloBean oldBean = mHelloDbManger.get(Utils.getUserId(), imgUrl);
                                if (oldBean != null) {
                                    // An existing entry gets the pushed url as its local image url
                                    // plus the new link; its text and insert time stay unchanged.
                                    oldBean.setLocalImageUrl(imgUrl);
                                    oldBean.setLink(link);
                                    mHelloDbManger.update(oldBean);
                                } else {
                                    // A new entry stores the remote url, link, current time and
                                    // message content as its text.
                                    HelloBean newBean = new HelloBean();
                                    newBean.setImageUrl(imgUrl);
                                    newBean.setLink(link);
                                    newBean.setInsertTime(System.currentTimeMillis());
                                    newBean.setTextInfo(content);
                                    newBean.setUserId(Utils.getUserId());
                                    mHelloDbManger.insert(newBean);
                                }
                            }
                        } else if (pushType == 5) {
                            // 有新版本时保存下载地址并通知
                            if (Utils.getCurrentVersion() != -1 && Utils.getCurrentVersion() < newVision && !Utils.isBlank(imgUrl)){
                                // In this branch the "url" field carries the download path.
                                mSpHelp.setStringValue("newVisionPath",imgUrl);
                                NotificationManager mNotificationManager = (NotificationManager) MeApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                                // Creates an Intent for the Activity
                                Intent notifyIntent = new Intent(context,
                                        HomeActivity.class);
                                PendingIntent pendingIntent =
                                        PendingIntent.getActivity(context, 0,
                                                notifyIntent,0);
                                mBuilder.setContentIntent(pendingIntent);
                                mBuilder.setContentTitle(title)
                                        .setContentText(content)
                                        .setContentIntent(pendingIntent)
                                        .setTicker("您有新的通知")
                                        .setWhen(System.currentTimeMillis())
                                        .setDefaults(Notification.DEFAULT_VIBRATE)
                                        .setSmallIcon(R.drawable.logo);
                                mNotificationManager.notify(1, mBuilder.build());
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed payload is only logged; its raw text is already in
                        // payloadData.
                        e.printStackTrace();
                    }
                }
                break;
            case 10002: // 获取 clientid
                String clientId = data.getString("clientid");
                // Overwrites any earlier id; AppUploadService sends this value as pushToken both
                // in device registration and in token upload.
                mSpHelp.setStringValue("push", clientId);
                Utils.debug("推送push：" + clientId);
                break;
        }

    }
}
