/*
 * Sets up process-wide services when the application starts and offers static helpers that screens
 * call: a network-availability check, a shared "network off" dialog and a login check. onCreate
 * stores the application context in a static field that checkNetworkInfo and checkUserLogin read,
 * so those helpers depend on onCreate having run. It also initializes Universal Image Loader and
 * the Getui push SDK. Both setNetWork overloads share one static dialog field and replace any
 * existing dialog with a new one.
 */
package com.store.mdp.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.igexin.sdk.PushManager;
import com.store.mdp.screen.broadreceive.DemoPushService;
import com.store.mdp.screen.broadreceive.IntentService;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.StringUtils;
import com.store.mdp.view.AlertDialogUI;

public class XiaoGeApp extends Application {
	
    public static final String NAMESPACE = "openimdemo";

	/** 上下文*/
	private static Context mContext;
	public static String AppTag = new String("Rowan");
	
	/**控制推送的服务类**/
	@SuppressWarnings("rawtypes")
	private Class userPushService= DemoPushService.class;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();//获取全局上下文对象
		// 初始化图片加载库
        initImageLoader(mContext);
		// Getui: starts with the app's push service; pass-through messages go to IntentService.
		PushManager.getInstance().initialize(mContext, userPushService);
		PushManager.getInstance().registerPushIntentService(mContext, IntentService.class);
	}
	
	/**
	 * 初始化上下文
	 * @param base
	 */
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


	/****************************
	 * Universal Image Loader 缓存网络图片库初始化
	 ********************************/
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(150 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 检测本地网络
	 * 
	 * @return
	 */
	public static boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// CONNECTING also counts as available.
		// A device without a mobile radio has no TYPE_MOBILE network.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// Mobile is checked first; wifi decides only when mobile is neither connected nor
		// connecting.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			return true;
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			return true;
		else
			return false;
	}
	
	/**
	 * Shared by both setNetWork overloads; it holds the last dialog built so that dialog can be
	 * dismissed before another replaces it.
	 */
	static AlertDialogUI networkDialog = null;
	
	public static void setNetWork(final Context context){
		try{
			// AlertDialogUI shows itself when built, so neither overload calls show.
			if(networkDialog==null)
				networkDialog = new AlertDialogUI(context);
			else{
				networkDialog.dismiss();
				networkDialog=null;
				networkDialog = new AlertDialogUI(context);
			}
			if (networkDialog != null) {
				networkDialog.setTitle("未打开网络");
				networkDialog.setMessage("请打开您的网络连接，稍后再试!");
				networkDialog.setPositiveButton("网络设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the top-level system settings screen, not a network-specific one,
						// then closes the dialog.
						context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						networkDialog.dismiss();
					}
				});
				networkDialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						networkDialog.dismiss();
					}
				});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * 设置网络
	 * @param context
	 * @param flag
	 */
	public static void setNetWork(final Context context,final String flag){
		if(networkDialog==null)
			networkDialog = new AlertDialogUI(context);
		else{
			networkDialog.dismiss();
			networkDialog = new AlertDialogUI(context);
		}
		networkDialog.setTitle("未打开网络");
		networkDialog.setMessage("请打开您的网络连接，稍后再试!");
		// flag is compared with the string "true", so a null flag throws here. Only "true" makes
		// the dialog ignore outside touches and makes Cancel end the process.
		if(flag.equals("true")){
			networkDialog.setCanceledOnTouchOutside(false);
		}
		networkDialog.setPositiveButton("网络设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				networkDialog.dismiss();
			}
		});
		networkDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkDialog.dismiss();
				if(flag.equals("true")){//执行退出命令
					// With flag "true", Cancel ends the whole process through System.exit(0) after
					// requesting garbage collection.
					System.gc();
					System.exit(0);
				}
			}
		});

	}	
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	
	/**
	 * 检测是否已经登录
	 * @return
	 */
	public static boolean checkUserLogin(){
		// A user counts as logged in when the stored access token is non-empty by
		// StringUtils.isEmpty; the token is read through the static context set in onCreate.
		return !StringUtils.isEmpty(SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
	}
	
}
