/*
 * A start screen that runs an upgrade check on every resume. An equal version, a failed request or
 * an unusable reply leads to loadingNext. That copies the bundled database when it is absent and,
 * while the screen is still in front, opens the main tabs or the login screen after two seconds. A
 * differing version opens a dialog that leads to the app market, a finish, or the same next step.
 * The resumed flag and the shared handler keep a reply or a delayed hop from opening a screen
 * after this one has left.
 */
package com.store.mdp.screen.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.store.mdp.R;
import com.store.mdp.base.XiaoGeApp;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.APPVersion;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.usercenter.MineLoginAct;
import com.store.mdp.util.DBUtil;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class StartActivity extends Activity {

	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String FIRST_RUN = "first";

	boolean flag = false;

	private Context mContext;

	private final String APP_UPGRADE = "app_upgrade";// APP 更新
	private final String DATA_VERSION = "dataversion";// 是否需要更新数据版本号
	private final String Get_AppImg = "get_appimg";

	private String asnycStr = "";
	private String data_result = "";
	private String msg_result = "";

	private String result_msg;
	
	private boolean first;

	// Carries the delayed hop to the next screen.
	private Handler handler = new Handler();
	// True while the screen is in front, so a check answered after it left posts no hop.
	private boolean resumed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_start);

		mContext = this;

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Runs on every resume; a check that opens no update dialog posts the delayed hop to the next
		// screen, which onPause drops again.
		checkUpgrade();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// A hop still waiting is dropped, so leaving or coming back opens no next screen twice.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		if (first) {
			editor.putBoolean(FIRST_RUN, false);

		}

		editor.commit();
	}

	/**
	 * 检查是否需要更新版本
	 */
	public void checkUpgrade() {
		String requestUrl = "http://upgrade.example/agentmobilehbl/api/1/app/upgrade";
		
		JSONObject jbody = new JSONObject();
		try {
			// The request body carries the installed version name, so the reply can be compared
			// with it.
			jbody.put("type", "0");
			jbody.put("version", UIUtil.getVersionName(mContext));// 当前版本号
			jbody.put("appTag", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				loadingNext();
			}

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				System.out.println("result = " + result);
				APIResult apiResult = GsonUtils.jsonToClass(result,APIResult.class);
				if (apiResult != null) {
					if (apiResult.success()) {
						try {

							if (apiResult.success()) {
								APPVersion appVersion = GsonUtils.jsonToClass(result, APPVersion.class);
								if (appVersion != null) {
									// Plain string equality, so any difference opens the dialog,
									// whether newer or older. For example, "1.2" against "1.2.0"
									// counts as different.
									if(!appVersion.getVersion().equals(UIUtil.getVersionName(mContext))){
										upVersion(appVersion);
									}else{
										loadingNext();
									}
								} else {
									loadingNext();
								}
							} else {
								loadingNext();
							}
						} catch (Exception e) {
							// 数据解析异常
							Intent intent = new Intent(mContext,
									MainTabActivity.class);
							// A parse failure goes straight to the main tabs, skipping the login
							// check, the database step and the resumed test.
							startActivity(intent);
							finish();

						}
					} else {
						loadingNext();
					}
				} else {
					loadingNext();
				}
			}
		};

		RequestUtils.getDataFromUrlByPost(mContext, requestUrl,
				jbody.toString(), dataView, "", true, false);
	}

	/**
	 * 版本更新
	 * 
	 * @param appVersion
	 */
	private void upVersion(final APPVersion appVersion) {
		try {
			final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
			dialogUI.setTitle("版本更新");
			// With outside touch and cancel both off, only the two buttons can close the dialog.
			dialogUI.setCanceledOnTouchOutside(false);
			dialogUI.setCancleAble(false);
			if (appVersion.getMandatoryFlag()) {
				dialogUI.setMessage("检测到新版本:" + appVersion.getVersion()
						+ "\n当前版本不可用,请及时更新！");
			} else {
				dialogUI.setMessage("检测到新版本:" + appVersion.getVersion()
						+ "\n您是否要更新？");
			}

			dialogUI.setPositiveButton("立即更新", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogUI.dismiss();
					
					UIUtil.loadAppMarketPage(mContext);
					
					finish();
				}
			});

			dialogUI.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogUI.dismiss();

					// For a mandatory update, cancel finishes the screen and opens no next screen.
					if (appVersion.getMandatoryFlag()) {
						finish();
					} else {
						loadingNext();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();

			loadingNext();
		}
	}

	private void loadingNext() {

		// The database step runs even when the screen is no longer in front.
		initAppMetaDB(false);
		// A check answered after the screen left posts no hop; the next resume checks again.
		if (!resumed) {
			return;
		}

		try {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// After the 2000 ms delay, the next screen depends on the login state: the
					// main tabs if logged in, otherwise the login screen. Either way this screen
					// finishes.
					if (XiaoGeApp.checkUserLogin()) {
						Intent intent = new Intent(mContext,
								MainTabActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(mContext,
								MineLoginAct.class);
						startActivity(intent);
						finish();
					}
				}
			}, 2000);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	private void initAppMetaDB(boolean isReset) {
		try {
			// 检查数据库是否存在，如不存在拷贝数据
			boolean isHaveDataBase = DBUtil.checkZpyMetaDB(mContext);
			// The one call passes false, so the copy runs only when the database is missing. Copy
			// errors are logged and the start continues.
			if (isReset || !isHaveDataBase) {
				try {
					DBUtil.copyZpyInitDataBase(mContext);
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Finishing here triggers onPause, which drops any hop still waiting.
			finish();
			// 自定义的activity过渡效果
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
