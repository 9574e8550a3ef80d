/*
 * Hosts the main screen: a FragmentTabHost with four fragment tabs, driven by a custom bottom bar
 * whose icons, label colours and status bar colour are repainted on each tab change. onCreate
 * builds the tabs and asks for phone, storage and camera permissions. Once permission is granted,
 * it binds a device-based alias to the push SDK. onStart wires the bar and applies the launching
 * intent's "index" extra once. A private broadcast closes the screen, a second back press within
 * two seconds exits, and new intents with type "3" open the notices screen; it also offers helpers
 * to post a notification and play a bundled sound.
 */
package com.store.mdp.screen.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.screen.shopping.ShoppingCarFragment;
import com.store.mdp.screen.usercenter.MineFragment;
import com.store.mdp.screen.usercenter.NoticesAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页导航
 *
 */

@SuppressLint("NewApi")
public class MainTabActivity extends FragmentActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int REQUEST_PERMISSION = 0;
    /**
     * All four are asked for in one dialog by myPermission; onRequestPermissionsResult reads only
     * the first result, which belongs to READ_PHONE_STATE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Request code sent with PERMISSIONS_STORAGE; the result callback accepts any code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static boolean welcomeStart = false;

    /**
     * Filled by ViewUtils.inject in onCreate, so this and every other injected view is null before
     * that call.
     */
    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost mTabHost;

    @ViewInject(R.id.imgStore)
    private ImageView imgStore;
    @ViewInject(R.id.imgMine)
    private ImageView img_mine;

    @ViewInject(R.id.imgShopping)
    private ImageView imgShopping;
    /**
     * Clicking each bottom bar layout selects a fixed tab index, as wired in onStart: home 0, this
     * one 1, shopping 2, mine 3.
     */
    @ViewInject(R.id.rlyStore)
    RelativeLayout tab_nearbystore;
    @ViewInject(R.id.rlyShopping)
    RelativeLayout rlyShopping;


    @ViewInject(R.id.rlyMine)
    RelativeLayout tab_mine;
    @ViewInject(R.id.rlyHome)
    RelativeLayout rlyHome;

    @ViewInject(R.id.imgHome)
    private ImageView imgHome;

    @ViewInject(R.id.txtHome)
    private TextView txtHome;
    @ViewInject(R.id.txtStore)
    private TextView txtStore;
    @ViewInject(R.id.txtShopping)
    private TextView txtShopping;
    @ViewInject(R.id.txtMine)
    private TextView txtMine;

    private Context mContext;

    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String FIRST_RUN = "first_content";
    private boolean first;

    /**
     * Set by the first back press and cleared by a delayed task two seconds later; while it is
     * true, the next back press exits.
     */
    private boolean mIsPrepare2Exit = false;

    private String asnyctype = "";
    private String result_msg = "";
    private String data_result = "";
    private String msg_result = "";
    private String user_msg = "";
    private String result_point_msg = "";


    /**
     * Set in onCreate to exactly two fraction digits, so 3.5 formats as "3.50" and 1.239 as
     * "1.24".
     */
    DecimalFormat df = new DecimalFormat();

    /**
     * Display density scale taken from the window's metrics in onCreate, for example 2.0 on a 320
     * dpi screen.
     */
    float density = 0.0f;

    private int memberType = 0;
    private int agentType = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tab_activity);
        // Injection has to follow setContentView, because the annotated ids are looked up in the
        // inflated layout.
        ViewUtils.inject(this);
        mContext = this;

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;

        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBar(ContextCompat.getColor(mContext, R.color.main_color));
        }
        // initTabHost uses the injected host and bar views, so it must come after inject;
        // initAction's tab listener is later replaced in onStart.
        initTabHost();
        initAction();

        // The push alias is bound here straight away if storage write permission is already held;
        // otherwise it waits for the permission dialog's result.
        myPermission();

        IntentFilter filter = new IntentFilter("com.genen.finish");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receive, filter);
        }
    }

    /**
     * The light status bar flag draws dark status icons, which suits the white bar used by three
     * of the tabs; below API 23 nothing changes.
     */
    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(color);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    // 获取手机唯一标识，推送服务
    public void myPermission() {
        // Only WRITE_EXTERNAL_STORAGE decides whether the dialog is shown, even though all four
        // permissions are requested.
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            initGetui();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the dialog is interrupted, leaves the alias unbound until
        // myPermission runs again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initGetui();
        }
    }

    /**
     * Builds a device id from the telephony service, stores it, reads it back and binds it as the
     * push alias. Any failure along the way, such as getDeviceId refusing without phone-state
     * permission, is printed and the bind is skipped.
     */
    private void initGetui() {
        try {
            TelephonyManager tm = (TelephonyManager)
                    mContext.getSystemService(Context.TELEPHONY_SERVICE);
            SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token);
            // The "MDP_APP_" prefix takes 8 characters, so a 15-digit device id gives a
            // 23-character value.
            String deviceId = "MDP_APP_" + tm.getDeviceId();
            SharedPre.saveDeviceInfo(mContext, SharedPre.ShareKey.DEVICE_ID, deviceId);

            // The alias comes from the stored value rather than the local string, so it matches
            // whatever SharedPre kept.
            String sn = SharedPre.getDeviceInfo(mContext, SharedPre.ShareKey.DEVICE_ID);
            String alias = sn;
            // 推送别名最多取前30个字符
            try {
                // A 40-character id is cut to its first 30 characters; the 23-character example
                // above passes unchanged.
                if (alias.length() > 30) {
                    alias = sn.substring(0, 30);
                }
            } catch (Exception e) {
                alias = sn;
            }
            Log.e("Avery", alias);

            // bindAlias reports with a boolean whether the request was accepted; the value is only
            // logged.
            boolean flag = PushManager.getInstance().bindAlias(mContext, alias);
            Log.e("Avery", "" + flag);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String initParams() {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("cityId", "132");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jbody.toString();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when the activity is already running and receives another intent. Only a "type"
        // extra of "3" acts: it opens the notices screen with a left slide. Missing or other types
        // fall through, and any exception is printed so the intent is still passed to super.
        try {
            String type = intent.getStringExtra("type");
            if (StringUtils.isEmpty(type)) {
            } else {
                if(type.equals("3")){//公告
                    Intent noticesIntent=new Intent(mContext,NoticesAct.class);
                    startActivity(noticesIntent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);

                }else if(type.equals("4")){

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (player != null) {
            player = null;
        }
        // Matches the registration in onCreate; the receiver must be removed before the activity
        // is destroyed.
        unregisterReceiver(receive);
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();

        // FIRST_RUN is cleared only when first is true, and commit writes synchronously on the UI
        // thread.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (first) {
            editor.putBoolean(FIRST_RUN, false);
        }
        // Commit the edits!
        editor.commit();
    }

    private void initAction() {
        // Placeholder listener; TabHost keeps a single listener, so the one set in onStart
        // replaces it.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mTabHost.getCurrentTab();
            }
        });
    }

    /**
     * Builds a tab indicator from a label and drawable; the content intent is unused because
     * FragmentTabHost.addTab supplies the fragment class.
     */
    private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
                                 final Intent content) {
        return this.mTabHost.newTabSpec(tag)
                .setIndicator(resLabel, getResources().getDrawable(resIcon))
                .setContent(content);
    }

    private void initTabHost() {
        // Fragments are shown inside R.id.realtabcontent using this activity's support fragment
        // manager.
        this.mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);

        this.mTabHost.getTabWidget().setBackgroundColor(
                getResources().getColor(R.color.ui_main_tab_bottom_color));
        this.mTabHost.getTabWidget().setDividerDrawable(null);

        imgHome.setImageResource(R.drawable.tab_home_press);
        txtHome.setText("首页");
        mTabHost.removeAllViews();
        // Tabs are added in this order, so index 0 to 3 is main, nearbystore, shoppingcar, mine;
        // the onStart click handlers and tag switch depend on these tags and positions.
        mTabHost.addTab(buildTabSpec("main", "首页",
                R.drawable.tab_home_press, null), MainFragment.class, null);

        imgStore.setImageResource(R.drawable.tab_mdp_normol);
        txtStore.setText("魔登派");
        mTabHost.addTab(buildTabSpec("nearbystore", "魔登派",
                R.drawable.tab_shopcar_normol, null), MDPFragment.class, null);

        imgShopping.setImageResource(R.drawable.tab_shopcar_normol);
        txtShopping.setText("购物车");
        mTabHost.addTab(buildTabSpec("shoppingcar", "购物车",
                R.drawable.tab_shopcar_normol, null), ShoppingCarFragment.class, null);

        img_mine.setImageResource(R.drawable.tab_user_normol);
        txtMine.setText("我的");
        mTabHost.addTab(buildTabSpec("mine", "我的",
                R.drawable.tab_user_normol, null), MineFragment.class, null);

        // The first tab is already current after addTab, so no change event fires and the bar has
        // to be painted directly here.
        changeFirstTab();
    }

    private void changeFirstTab() {

        mTabHost.setCurrentTab(0);

        showHomeView();
        hidenStoreView();
        hidenMineView();
        hidenShoppcarView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are set again on every onStart; replacing them each time leaves the same
        // behaviour.
        rlyHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabHost.setCurrentTab(0);
            }
        });

        tab_nearbystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(1);
            }
        });

        rlyShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(2);
            }
        });

        tab_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(3);
            }
        });

        // Replaces initAction's listener. Each tag highlights its own icon and label and resets
        // the other three, so exactly one tab looks selected.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "main":
                        showHomeView();
                        hidenStoreView();
                        hidenMineView();
                        hidenShoppcarView();
                        break;
                    case "nearbystore":
                        showStoreView();
                        hidenMineView();
                        hidenHomeView();
                        hidenShoppcarView();
                        break;
                    case "shoppingcar":
                        showShoppcarView();
                        hidenStoreView();
                        hidenMineView();
                        hidenHomeView();
                        break;
                    case "mine":
                        hidenStoreView();
                        showMineView();
                        hidenHomeView();
                        hidenShoppcarView();
                        break;

                    default:
                        break;
                }
            }
        });

        // Applied after the listener above is set, so the bottom bar follows the launching tab.
        Intent intent = getIntent();
        // With no "index" extra the value is 0, so a plain launch selects the home tab.
        int tmpTab = intent.getIntExtra("index", 0);
        // 10 表示已处理过跳转的标签页
        if (tmpTab != 10) {
            // Example: launched with index 2, the first onStart shows the cart and stores 10, so a
            // later onStart after returning from another screen keeps the tab the user is on.
            mTabHost.setCurrentTab(tmpTab);
            intent.putExtra("index", 10);
        }
    }

    /**
     * The home tab keeps the brand colour in the status bar, while the other three show switch it
     * to white.
     */
    private void showHomeView() {
        imgHome.setImageResource(R.drawable.tab_home_press);
        txtHome.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBar(ContextCompat.getColor(mContext, R.color.main_color));
        }
    }

    private void hidenHomeView() {
        imgHome.setImageResource(R.drawable.tab_home_normol);
        txtHome.setTextColor(ContextCompat.getColor(mContext,R.color.ui_main_tab_txt_normal));
    }

    private void showStoreView() {
        imgStore.setImageResource(R.drawable.tab_mdp_press);
        txtStore.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBar(getResources().getColor(R.color.n_white));
        }
    }

    private void hidenStoreView() {
        imgStore.setImageResource(R.drawable.tab_mdp_normol);
        txtStore.setTextColor(ContextCompat.getColor(mContext,R.color.ui_main_tab_txt_normal));
    }

    private void showShoppcarView() {
        imgShopping.setImageResource(R.drawable.tab_shopcar_press);
        txtShopping.setTextColor(mContext.getResources().getColor(R.color.main_color));
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBar(ContextCompat.getColor(mContext,R.color.n_white));
        }
    }

    private void hidenShoppcarView() {
        imgShopping.setImageResource(R.drawable.tab_shopcar_normol);
        txtShopping.setTextColor(ContextCompat.getColor(mContext,R.color.ui_main_tab_txt_normal));
    }

    private void showMineView() {
        img_mine.setImageResource(R.drawable.tab_user_press);
        txtMine.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBar(ContextCompat.getColor(mContext,R.color.n_white));
        }
    }

    private void hidenMineView() {
        img_mine.setImageResource(R.drawable.tab_user_normol);
        txtMine.setTextColor(ContextCompat.getColor(mContext,R.color.ui_main_tab_txt_normal));
    }

    @Override
    public void onBackPressed() {
        // First press: shows a toast and arms the exit flag for 2000 ms; a second press inside
        // that window exits.
        if (!mIsPrepare2Exit) {
            mIsPrepare2Exit = true;
            UIUtil.showToasts(this, "再按一次退出程序");
            // The Handler is created on the UI thread, so the reset runs on the same thread that
            // reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsPrepare2Exit = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    /**
     * Posts an ongoing, maximum-priority notification with big text, sent under id 3. Each call
     * replaces the previous notification with that id instead of adding another. The iconid and
     * class arguments are not read.
     */
    @SuppressLint("NewApi")
    public void showNotification(int iconid, Class c, String title,
                                 String content) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(ns);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this);
        getApplicationContext();

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        mBuilder.setContentTitle(title).setContentText(content)
                .setContentIntent(contentIntent).setTicker(content + "\n" + title)
                .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX) // 设置该通知优先级
                .setOngoing(true) // 常驻状态栏
                .setDefaults(Notification.DEFAULT_VIBRATE) // 设置震动
                .setSmallIcon(R.drawable.logo);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(content));

        mBuilder.setOngoing(true);// ture 不可滑动 false 可滑动
        Notification notification = mBuilder.build();
        // Assigning defaults after build replaces the vibrate default set on the builder, so the
        // posted notification uses only the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;

        mNotificationManager.notify(3, notification);
    }

    MediaPlayer player = null;

    /**
     * Plays a raw resource addressed by package name and numeric id through a single reused
     * MediaPlayer. prepare runs synchronously on the calling thread, and any failure is printed
     * without playing.
     */
    public void playSound() {
        if (player == null) {
            player = new MediaPlayer();
        }
        String uriString = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + mContext.getPackageName() + "/2131165186";
        Uri resourceUri = Uri.parse(uriString);
        try {
            // A used player must go back to idle before it takes a data source again.
            player.reset();
            player.setDataSource(mContext, resourceUri);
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
     * Closes this activity when the app sends the "com.genen.finish" action; it is registered in
     * onCreate and removed in onDestroy.
     */
    BroadcastReceiver receive = new BroadcastReceiver() {
        @SuppressLint("ShowToast") @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.genen.finish")) {
                finish();
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
