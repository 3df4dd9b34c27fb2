/*
 * Posts a reminder notification asking the user to record their spending whenever the service
 * receives an intent. onHandleIntent runs on the IntentService worker thread and calls send with a
 * fixed message. send builds a notification whose tap opens AccountInputActivity and posts it
 * under id 1, so each new reminder replaces the previous one.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;

/**
 * 发送记账提醒通知
 * 
 */
public class NotifiServices extends IntentService {

	public NotifiServices() {
		// This string only names the worker thread that IntentService creates.
		super("com.lanvolin");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		send("亲，该记账了~");
	}

	public void send(String info) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		// 点击通知栏跳转AccountInputActivity
		Intent intents = new Intent(this, AccountInputActivity.class);
		intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with flags 0 reuses any matching existing PendingIntent for this activity
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intents,
				0);
		mBuilder.setContentIntent(pendingIntent);
		// 设置通知的标题
		mBuilder.setContentTitle("松鼠记账");
		// 设置通知的内容
		if (Build.VERSION.SDK_INT >= 21){
			// On API 21 and above, the text gets a "tap to enter" suffix, the tap intent is also
			// set as the full-screen intent, and the category is set to message.
			mBuilder.setContentText(info + "点击进入。").setFullScreenIntent(pendingIntent, true); 
			mBuilder.setCategory("msg");
			mBuilder.setSmallIcon(R.drawable.logo2);
		}else{
			mBuilder.setSmallIcon(R.drawable.logo2);
			mBuilder.setContentText(info);
		}
		// 设置通知的大图标
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.logo2));
		// 通知首次出现在通知栏，带上升动画效果的
		mBuilder.setTicker(info);
		// 通知产生的时间，会在通知信息里显示
		mBuilder.setWhen(System.currentTimeMillis()); 
		mBuilder.setPriority(Notification.PRIORITY_MAX); 
		mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// 点击通知后自动清除
		mBuilder.setAutoCancel(true);
		// 非常驻通知
		mBuilder.setOngoing(false);
		
		// The pattern is in milliseconds: wait 0, vibrate 100, pause 500, vibrate 100.
		mBuilder.setVibrate(new long[] { 0, 100, 500, 100 });


		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// The fixed id 1 means a new reminder overwrites any reminder still showing instead of
		// adding another.
		mNotificationManager.notify(1, notification);
	}
}
