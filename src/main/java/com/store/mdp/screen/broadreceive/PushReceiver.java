/*
 * Receives push SDK broadcasts and dispatches on the "action" extra. Action 10001 follows the same
 * path as the service's message callback: receipt, JSON parse, optional sound, in-app broadcast
 * for type "4", then a notification bracketed by acquiring and releasing a screen wake lock.
 * Action 10002 only reads the client id. The notification counter is a separate static of this
 * class.
 */
package com.store.mdp.screen.broadreceive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.store.mdp.R;
import com.store.mdp.screen.main.MainTabActivity;
import com.store.mdp.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 接收个推推送消息的广播接收器
 *
 */
public class PushReceiver extends BroadcastReceiver {
	public static StringBuilder payloadData = new StringBuilder();
	private Notification myNotification;//显示在通知栏上的notification
	/**
	 * Static counter used as both notification id and request code, advanced after each
	 * notification this class posts.
	 */
	private static int count = 1;
	private PowerManager.WakeLock wl; //屏幕唤醒锁
	private PowerManager pm;//电源管理
	private KeyguardManager km;//在手机锁屏并且密码锁住时，它变的管用。使用这个类中的方法可以禁用这些键盘锁
	/*
	* 接收个推推送的消息
	* */
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// getInt returns 0 when "action" is absent, which the switch below sends to default, where
		// nothing happens.
		Log.e("PushLog",  "onReceive() action=" + bundle.getInt("action"));//判断消息类型
		switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");//透传数据
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// 发送透传消息回执
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
				// A null payload leaves only the receipt; nothing is shown.
				if (payload != null) {
					try {
						String data = new String(payload);
						System.out.println("receiver payload : " + data);
						Log.e("PushLog", "receiver payload : " + data);


							// Invalid JSON throws here, and the empty catch at the end of the case
							// swallows it, so nothing is shown.
							JSONObject extras = new JSONObject(data);
							String content ="";
							String id ="";
							String title= "";
							String type= "";
							try {
								// A missing "type" skips sound and broadcast, but the notification
								// still posts with the app name and empty content.
								type = extras.getString("type");
								try {
									int sound = extras.getInt("sound");
									if (sound == 1) {
										if (!type.equals("2") && !type.equals("3"))//类型2、3不播放提示音
											playSound(context);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Unlike the other types, this branch reads neither id nor
								// content, so its notification always has empty text and an empty
								// id.
								if (type.equals("4"))//广播所有界面
								{
									title = context.getString(R.string.app_name);
									// setPackage keeps delivery inside this app, and the whole
									// payload goes out as "message".
									Intent cast_intent = new Intent("com.mdp.receive.money");
									cast_intent.setPackage(context.getPackageName());
									cast_intent.putExtra("message",extras.toString());
									cast_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.sendBroadcast(cast_intent);
								} else {
									// Other types need "content"; if it is missing, title is never
									// read and the notification falls back to the app name.
									try {
										id = extras.getString("id");
									} catch (Exception e) {
										e.printStackTrace();
									}
									content = extras.getString("content");
									title = extras.getString("title");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(Exception e){
								e.printStackTrace();
							}
							// Holds the wake lock only while posting; the release relies on the
							// lock stored by the preceding true call.
							wakeAndUnlock(true,context);
							showNotification(R.drawable.logo,type, StringUtils.isEmpty(title) ? context.getString(R.string.app_name):title , content,id,context);
							wakeAndUnlock(false,context);

					} catch (Exception e) {
					}
				}

				break;
			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");

				break;
			default:
				break;
		}

	}
	/**
	 * Posts a notification that opens MainTabActivity with the "type" extra. Because flags is
	 * assigned at the end, only FLAG_AUTO_CANCEL remains.
	 */
	@SuppressLint("NewApi")
	public void showNotification(int iconid,String type,String title,String content,String id,Context mContext ) {
		if (myNotification == null)
			myNotification = new Notification();
		CharSequence contentTitle = title;
		CharSequence contentText = content;

		//创建点击通知栏跳转到的Activity
		Intent notificationIntent = new Intent();
		//精确指定要启动的Activity
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(mContext,MainTabActivity.class);//参数1是调用者的上下文context，参数2是要启动的Activity的类对象

		notificationIntent.putExtra("type",type);
		//创建包含notificationIntent的PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, count, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//借助于android.app.Notification.Builder设置通知的属性、外观以及行为
		Notification.Builder builder = new Notification.Builder(mContext)
				.setAutoCancel(true)//使得用户点击后该通知会自动消失
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)//intent
				.setSmallIcon(R.drawable.logo)//设置小图标
				.setWhen(System.currentTimeMillis())//设置当前系统时间
				.setOngoing(true);//为true时，该通知常驻与状态栏
		myNotification = builder.getNotification();
		myNotification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动取消通知
		myNotification.icon = R.drawable.logo;
		myNotification.when = System.currentTimeMillis();
		myNotification.defaults |= Notification.DEFAULT_VIBRATE;//震动
		myNotification.defaults |= Notification.DEFAULT_LIGHTS; //让手机发出灯光
		myNotification.defaults |= Notification.DEFAULT_SOUND;//让手机发出声音
		NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE);//获取状态栏系统服务并初始化一个通知服务管理器
		myNotification.tickerText = contentText;//状态栏滚动提示文字
		//发布通知
		mNotificationManager.notify(/*此ID是通知的一个通知id，是一个整型值*/count, myNotification);
		count++;
	}

	/**
	 * True once any of up to 100 running tasks has this package as its top or base activity.
	 */
	private boolean checkRuning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		boolean isAppRunning = false;
		String MY_PKG_NAME = context.getPackageName();
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
	MediaPlayer  player = null;
	/**
	 * Plays R.raw.payload through a lazily created player kept on this instance; errors are
	 * printed and swallowed so the notification still follows.
	 */
	public void playSound(Context mContext){
		if(player==null)
			player = new MediaPlayer();
		String soundPath = "android.resource://" + mContext.getPackageName() + "/"+R.raw.payload;
		Uri soundUri= Uri.parse(soundPath);

		try {
			player.setDataSource(mContext,soundUri );
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * With wake true, it creates and acquires a new bright-screen lock that also turns the screen
	 * on; with false, it releases the lock stored by the previous true call.
	 */
	private void wakeAndUnlock(boolean wake,Context context)
	{
		if(wake)
		{
			//获取电源管理器对象
			pm=(PowerManager) context.getSystemService(context.POWER_SERVICE);
			wl=this.pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			//点亮屏幕
			wl.acquire();

			//得到键盘锁管理器对象
			km= (KeyguardManager)context.getSystemService(context.KEYGUARD_SERVICE);

		}
		else
		{
			wl.release();
		}
	}

}
