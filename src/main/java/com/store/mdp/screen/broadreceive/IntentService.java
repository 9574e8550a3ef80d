/*
 * Handles messages and command results from the push SDK's service callbacks. For a pass-through
 * message it sends a receipt and parses the payload as JSON. It may then play a bundled sound and,
 * for type "4", broadcast the payload to this app's own receivers. It then turns the screen on,
 * posts a notification that opens MainTabActivity, and releases the wake lock. Tag-setting and
 * receipt command results are only logged. Notification ids come from a static counter shared by
 * every instance, and wakeAndUnlock(true) must run before wakeAndUnlock(false) because the release
 * uses the lock the earlier call stored.
 */
package com.store.mdp.screen.broadreceive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.store.mdp.R;
import com.store.mdp.screen.main.MainTabActivity;
import com.store.mdp.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 继承 GTIntentService 接收来自个推的消息
 *
 */
public class IntentService extends GTIntentService {

    public static StringBuilder payloadData = new StringBuilder();
    private Notification myNotification;//显示在通知栏上的notification
    /**
     * Static, so every instance in the process draws from it; it starts at 1 and serves as both
     * the notification id and the PendingIntent request code, so each message gets its own
     * notification and its own pending intent instead of replacing the last one.
     */
    private static int count = 1;
    /**
     * Replaced by a new lock on every wakeAndUnlock(true) call and released by the following
     * wakeAndUnlock(false) call.
     */
    private PowerManager.WakeLock wl; //屏幕唤醒锁
    private PowerManager pm;//电源管理
    private KeyguardManager km;//在手机锁屏并且密码锁住时，它变的管用。使用这个类中的方法可以禁用这些键盘锁

    /**
     * Created on the first playSound call and reused by later calls on the same instance.
     */
    MediaPlayer player = null;

    /**
     * Posts one notification whose tap starts MainTabActivity with the push type in the "type"
     * extra; for example, the first call posts id 1 with request code 1 and leaves count at 2.
     */
    @SuppressLint("NewApi")
    public void showNotification(int iconid, String type, String title, String content, String id, Context mContext) {
        if (myNotification == null) {
            myNotification = new Notification();
        }
        CharSequence contentTitle = title;
        CharSequence contentText = content;

        //创建点击通知栏跳转到的Activity
        Intent notificationIntent = new Intent();
        //精确指定要启动的Activity
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(mContext, MainTabActivity.class);//参数1是调用者的上下文context，参数2是要启动的Activity的类对象

        // When the payload had no readable "type", the caller passes "", so the activity receives
        // an empty string rather than no extra.
        notificationIntent.putExtra("type", type);
        //创建包含notificationIntent的PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, count, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //借助于android.app.Notification.Builder设置通知的属性、外观以及行为
        Notification.Builder builder = new Notification.Builder(mContext)
                .setAutoCancel(true)//使得用户点击后该通知会自动消失
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)//intent
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo)//设置小图标
                .setWhen(System.currentTimeMillis())//设置当前系统时间
                .setOngoing(true);//为true时，该通知常驻与状态栏
        myNotification = builder.getNotification();

        // Assigning rather than OR-ing replaces every flag the builder set, so after this line the
        // notification carries only FLAG_AUTO_CANCEL.
        myNotification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动取消通知
        myNotification.icon = R.drawable.logo;
        myNotification.when = System.currentTimeMillis();
        // The |= keeps any defaults the builder already set and adds vibration, lights and sound
        // on top.
        myNotification.defaults |= Notification.DEFAULT_VIBRATE;//震动
        myNotification.defaults |= Notification.DEFAULT_LIGHTS; //让手机发出灯光
        myNotification.defaults |= Notification.DEFAULT_SOUND;//让手机发出声音

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);//获取状态栏系统服务并初始化一个通知服务管理器
        myNotification.tickerText = contentText;//状态栏滚动提示文字
        //发布通知
        mNotificationManager.notify(/*此ID是通知的一个通知id，是一个整型值*/count, myNotification);
        // Incremented only after notify succeeds, so the next message posts under a new id and the
        // two notifications stack.
        count++;
    }

    /**
     * Returns true when any of up to 100 running tasks has this package as its top or base
     * activity, and false otherwise, including when the list is empty.
     */
    private boolean checkRuning(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        String MY_PKG_NAME = mContext.getPackageName();
        for (ActivityManager.RunningTaskInfo info : list) {
            // Matching either end counts a task this app started even if another app's activity
            // now sits on top, and a task where this app's activity sits on top of another app's.
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * Plays the bundled raw sound once; any failure to load or start it is printed and swallowed,
     * so the caller continues to the notification either way.
     */
    public void playSound(Context mContext) {
        if (player == null)
            player = new MediaPlayer();
        String soundPath = "android.resource://" + mContext.getPackageName() + "/" + R.raw.payload;
        Uri soundUri = Uri.parse(soundPath);

        try {
            // 复用播放器前回到空闲状态，否则无法再次设置数据源
            player.reset();
            player.setDataSource(mContext, soundUri);
            // prepare() is synchronous, which is acceptable for a small bundled file and lets
            // start() follow directly.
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
     * The system instantiates the service through this public no-argument constructor.
     */
    public IntentService() {

    }

    /**
     * This callback and the others with empty bodies ignore their events.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
    }

    /**
     * Runs once per pass-through message. It sends the receipt with the fixed code 90001, decodes
     * the payload and, unless the JSON cannot be parsed, always ends by posting a notification.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 发送透传消息回执
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The receipt result is only logged; a failed receipt does not stop processing.
        Log.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        Log.d("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = "
                + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        // With no payload, only the receipt and the logs happen: no sound, broadcast or
        // notification.
        if (payload == null) {
            Log.e("GTIntentService", "receiver payload = null");
        } else {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.d("GTIntentService", "receiver payload = " + data);
            System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

            if (payload != null) {
                try {
                    System.out.println("receiver payload : " + data);
                    Log.e("PushLog", "receiver payload : " + data);


                    // If the payload is not valid JSON, the constructor throws and the outer catch
                    // swallows it, so no sound, broadcast or notification follows.
                    JSONObject extras = new JSONObject(data);
                    // The empty defaults carry into the notification for any field the payload
                    // lacks; an empty title is later replaced by the app name.
                    String content = "";
                    String id = "";
                    String title = "";
                    String type = "";
                    try {
                        // A missing "type" throws here and jumps to the catch at the end, skipping
                        // sound and broadcast; the notification is still posted with the app name
                        // as title and empty text.
                        type = extras.getString("type");
                        try {
                            // A missing or non-numeric "sound" only skips the sound. For example,
                            // {"type":"1","sound":1} plays it, while {"type":"2","sound":1} does
                            // not.
                            int sound = extras.getInt("sound");
                            if (sound == 1) {
                                if (!type.equals("2") && !type.equals("3"))//类型2、3不播放提示音
                                    playSound(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Type "4" reads id and content in their own try, so either one may be
                        // absent; its title is always the app name.
                        if (type.equals("4"))//广播所有界面
                        {
                            try {
                                id = extras.getString("id");
                                content = extras.getString("content");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            title = context.getString(R.string.app_name);
                            Intent cast_intent = new Intent("com.mdp.receive.money");
                            cast_intent.setPackage(context.getPackageName());
                            cast_intent.putExtra("message", extras.toString());
                            // Reads "id" again without its own try. For {"type":"4"} this throws,
                            // and the catch below skips sendBroadcast, but the notification is
                            // still posted with the app name and empty content.
                            cast_intent.putExtra("id", extras.getString("id"));
                            cast_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.sendBroadcast(cast_intent);
                        } else {
                            // Any type other than "4" treats id as optional but needs content. If
                            // content is missing, getString throws before title is read, leaving
                            // both empty.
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The wake lock is held only around posting the notification; this pairing
                    // depends on the true call storing wl before the false call releases it.
                    wakeAndUnlock(true, context);
                    showNotification(R.drawable.logo, type, StringUtils.isEmpty(title) ? context.getString(R.string.app_name) : title, content, id, context);
                    wakeAndUnlock(false, context);
                } catch (Exception e) {
                }
            }
        }
        // Separator so consecutive messages are easy to tell apart in the log.
        Log.d("GTIntentService", "----------------------------------------------------------------------------------------------");
    }

    /**
     * Maps a tag-setting result code to a message and logs it together with the sequence number.
     * Integer.valueOf throws NumberFormatException for a null or non-numeric code.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Kept for any code without its own case; this is the same literal that case 20005
        // assigns.
        String text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
        switch (Integer.valueOf(code)) {
            case 0:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f";
                break;
            case 20001:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag\u6570\u91cf\u8fc7\u5927, \u6700\u5927\u4e0d\u80fd\u8d85\u8fc7200\u4e2a";
                break;
            case 20002:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u9891\u7387\u8fc7\u5feb, \u4e24\u6b21\u95f4\u9694\u5e94\u5927\u4e8e1s\u4e14\u4e00\u5929\u53ea\u80fd\u6210\u529f\u8c03\u7528\u4e00\u6b21";
                break;
            case 20003:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u6807\u7b7e\u91cd\u590d";
                break;
            case 20004:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u670d\u52a1\u672a\u521d\u59cb\u5316\u6210\u529f";
                break;
            case 20005:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
                break;
            case 20006:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag \u4e3a\u7a7a";
                break;
            case 20008:
                text = "\u8fd8\u672a\u767b\u9646\u6210\u529f";
                break;
            case 20009:
                text = "\u8be5\u5e94\u7528\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d,\u8bf7\u8054\u7cfb\u552e\u540e\u652f\u6301!";
                break;
            case 20010:
                text = "\u5df2\u5b58 tag \u8d85\u8fc7\u9650\u5236";
                break;
            default:
                break;
        }
        Log.d("GTIntentService", "settag result sn = " + sn + ", code = " + code
                + ", text = " + text);
    }

    /**
     * Only logs the receipt result fields; nothing is acted on.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();
        Log.d("GTIntentService", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = "
                + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid
                + "\ntimestamp = " + timestamp);
    }

    @Override
    // 处理命令执行结果：10009 设置标签，10006 第三方回执
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GTIntentService", "onReceiveCommandResult -> " + cmdMessage);

        // Any action other than the two below is only logged above. Each cast assumes the SDK
        // passes the matching subclass for that action.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    /**
     * With wake true, it gets a new screen wake lock, acquires it and fetches the keyguard
     * service; with false, it releases the lock from the previous true call on this instance.
     */
    private void wakeAndUnlock(boolean wake, Context context) {
        if (wake) {
            //获取电源管理器对象
            pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring switch the screen on instead of only keeping
            // an already lit screen on; "bright" is the lock's tag.
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //点亮屏幕
            wl.acquire();
            //得到键盘锁管理器对象
            km = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
        } else {
            wl.release();
        }
    }
}
