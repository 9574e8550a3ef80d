/*
 * Shows the signed-in user's personal center screen and opens the order, address, map, message and
 * account screens from its rows. On init it sets the title bar, makes the bar's right text open
 * the password screen, shows the cached user name and starts an asynchronous signed POST for
 * dealer data. That reply stores the dealer ID as the access token, plus the name and ice-box
 * value, and shows the account figure. onStart makes this fragment the click handler for every
 * row, and onClick filters fast repeat taps before opening a screen or dialog. The profile request
 * builds a display name from member and agent fields and then always chains to the balance
 * request. onActivityResult puts a picked or captured picture into the round header view.
 */
package com.store.mdp.screen.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.base.TitlebarFragment;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputDealerData;
import com.store.mdp.screen.order.MyCouponAct;
import com.store.mdp.screen.order.shouhou.MyShouhouOrderAct;
import com.store.mdp.screen.order.shouhou.ShouHouAct;
import com.store.mdp.screen.training.MarkerClickActivity;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.sharedata.SharedPre.ShareKey;
import com.store.mdp.util.FileUtil;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens are opened through loadNext from TitlebarFragment, and network calls go through
 * RequestUtils with a DataView callback pair.
 */
public class MineFragment extends TitlebarFragment implements OnClickListener {

	@ViewInject(R.id.imgHeader)
	private CircleImageView imgHeader;
	@ViewInject(R.id.rlySet)
	private RelativeLayout rlySet;
	@ViewInject(R.id.rlyMoney)
	RelativeLayout rlyMoney;

	TextView notice, updatePass;
	private String appimg_msg = "";
	private String asnycType = "";
	private boolean first_anim = true;
	private int is_load_end = 0;
	@ViewInject(R.id.txtName)
	TextView txtName;

	@ViewInject(R.id.txtMoney)
	TextView txtMoney;
	@ViewInject(R.id.rlyTuiHuo)
	RelativeLayout rlyTuiHuo;
	@ViewInject(R.id.rlyScore)
	RelativeLayout rlyScore;
	@ViewInject(R.id.rlyData)
	RelativeLayout rlyData;
	@ViewInject(R.id.rlyAddEndSalles)
	RelativeLayout rlyAddEndSalles;

	@ViewInject(R.id.rlyOrderSend)
	RelativeLayout rlyOrderSend;
	@ViewInject(R.id.rlyFriends)
	RelativeLayout rlyFriends;
	@ViewInject(R.id.rlyOrder)
	RelativeLayout rlyOrder;
	@ViewInject(R.id.rlyShouhouOrder)
	RelativeLayout rlyShouhouOrder;

	@ViewInject(R.id.rlyVideo)
	RelativeLayout rlyVideo;

	@ViewInject(R.id.rlyTixian)
	RelativeLayout rlyTixian;
	@ViewInject(R.id.rlyHuiyuanMap)
	RelativeLayout rlyHuiyuanMap;
	@ViewInject(R.id.rlyOnlineLy)
	RelativeLayout rlyOnlineLy;

	@ViewInject(R.id.rlyQycxMx)
	RelativeLayout rlyQycxMx;

	private Context mContext;
	/**
	 * Read from the profile reply. It chooses which fields make up the display name.
	 */
	private int memberType = 0;
	/**
	 * Only updated when memberType is 2. Otherwise it keeps its earlier value (0 at first), and
	 * that value is still saved under ShareKey.agentType.
	 */
	private int agentType = 0;
	private String msg_result;

	@Override
	protected int onInitLoadContentView() {
		return R.layout.user_center_fragment;
	}

	@Override
	protected void onProcessContentView(View contentView) {
		// Fields marked @ViewInject stay null until this binds them to contentView. The code that
		// reads them relies on this running first.
		ViewUtils.inject(this, contentView);
	}

	@Override
	protected void onInitFragment(Bundle savedInstanceState) {

		setTitleBarText("个人中心");
		mContext = getContext();

		// The title bar's right-hand text view is kept in updatePass so the profile callback can
		// show it again later.
		updatePass = getBarRightTxt();
		updatePass.setText("修改密码");
		updatePass.setVisibility(View.VISIBLE);
		updatePass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNext(MineUpdatePassAct.class);
			}
		});

		// Asynchronous: the reply saves a fresh user name but does not set txtName. The line below
		// therefore shows the name stored by an earlier session or request.
		getDealerData();

		txtName.setText(SharedPre.getUserInfo(mContext, ShareKey.userName));

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		try {
			msg_result = "";
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Posts the signed body from initDealerParams. On a "00" reply it keeps only the first item.
	 */
	private void getDealerData() {
		String url = "https://dealer.example/webapi/api/ws/ws_sp_dealer_get";

		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {

				try {
					OutputDealerData apiResult = GsonUtils.jsonToClass(result,
							OutputDealerData.class);
					if (apiResult != null) {
						// A null errorcode, or an empty items list at get(0), throws into the
						// catch below. Nothing is then saved and txtMoney keeps its text.
						if (apiResult.errorcode.equals("00")) {
							OutputDealerData.OutputDealer outputDealer = apiResult.items
									.get(0);
							// The dealer ID is stored as the access token, and initDealerParams
							// sends it back as dealer_id, so each later request reuses it.
							String accessToken = outputDealer.getColDealID();
							SharedPre.saveAccessToken(mContext,
									ShareKey.access_token, accessToken);

							SharedPre.saveUserInfo(mContext, ShareKey.userName,
									outputDealer.getColName());

							SharedPre.saveUserInfo(mContext,
									ShareKey.colIceBox,
									outputDealer.getColIceBox());

							// getScoreInfo can later overwrite this same view with the formatted
							// balance.
							txtMoney.setText(outputDealer.getColAccount());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, so the screen keeps its cached values.
			@Override
			public void onGetDataFailured(String errorMsg, String requestTag) {
			}

		};
		RequestUtils.getDataFromUrlByPost(mContext, url, initDealerParams(),
				dataView, "", false, false);

	}

	/**
	 * Builds the JSON body for the dealer request. If a put throws, the fields added so far are
	 * still returned.
	 */
	private String initDealerParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");

			// One timestamp is read and used both as apptime and inside the sign. Reading the
			// clock twice could make the two differ.
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("method", "ws_sp_dealer_get");
			obj.put("dealer_id",
					SharedPre.getAccessToken(mContext, ShareKey.access_token));
			obj.put("sign",
					MD5Util.getMD5Sign("ws_sp_dealer_get", nowTime));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Listeners are set again on every start. Setting the same listener twice just replaces it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		rlySet.setOnClickListener(this);
		rlyMoney.setOnClickListener(this);

		rlyVideo.setOnClickListener(this);
		rlyData.setOnClickListener(this);
		rlyAddEndSalles.setOnClickListener(this);
		rlyFriends.setOnClickListener(this);
		rlyTuiHuo.setOnClickListener(this);
		rlyScore.setOnClickListener(this);
		rlyOrderSend.setOnClickListener(this);
		rlyOrder.setOnClickListener(this);
		rlyShouhouOrder.setOnClickListener(this);

		rlyTixian.setOnClickListener(this);
		rlyQycxMx.setOnClickListener(this);
		rlyHuiyuanMap.setOnClickListener(this);
		rlyOnlineLy.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * GET request where status 1 means success. The reply's boolean "result" decides whether the
	 * order row is shown.
	 */
	private void applyOrderCheck() {
		String api = "http://agent.example/agentmobilehbl/api/1/applyOrder/check";

		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result,
							APIResult.class);
					Log.e("MineLog", result);
					if (apiResult != null) {
						if (apiResult.status == 1) {

							try {
								JSONObject obj = new JSONObject(result);
								boolean flag = obj.getBoolean("result");
								// This only ever makes the row visible. A false result leaves its
								// current visibility unchanged.
								if (flag) {
									rlyOrder.setVisibility(View.VISIBLE);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {

							}
						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}
					}

				} catch (Exception e) {
				}

			}

			@Override
			public void onGetDataFailured(String errorMsg, String requestTag) {
				Log.e("MineLog", "null");
				// Only a timeout, matched by its error text, is turned into a status -1 / code
				// "401" APIResult for the shared error display. Other failures are just logged.
				if (errorMsg.equals("com.android.volley.TimeoutError")) {
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);
				}
			}
		};
		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, false);

	}

	/**
	 * Posts the paging body from initParams. On success it shows the reply's avaliableBalance
	 * (spelled as the server sends it) inside the balance label.
	 */
	private void getScoreInfo() {
		String requestUrl = "http://agent.example/agentmobilehbl/api/1/profile/personalCenter";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(final String result, String requestTag) {
				System.out.println("result = " + result);
				APIResult apiResult = GsonUtils.jsonToClass(result,
						APIResult.class);
				if (apiResult != null && apiResult.success()) {
					try {
						JSONObject obj = new JSONObject(result);
						// For example, a balance of "12.50" shows as 余额/元(12.50). A missing key
						// throws JSONException and leaves the view unchanged.
						txtMoney.setText("余额/元(" + obj.getString("avaliableBalance") + ")");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onGetDataFailured(String errorMsg, String requestTag) {
				// Only an auth failure, matched by its error text, is reported to the user.
				if (errorMsg.equals("com.android.volley.AuthFailureError")) {
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);
				}
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, requestUrl, initParams(),
				dataView, "", true, false);
	}

	/**
	 * Fixed request values, all sent as strings: first page, ten per page, store 1.
	 */
	private String initParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("page", "1");
			obj.put("pageSize", "10");
			obj.put("storeId", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * GET request for the basic profile. Unlike applyOrderCheck, success here is status 0.
	 */
	private void GET_USERINFO() {
		String api = "http://agent.example/agentmobilehbl/api/1/profile/basicInfo";

		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result,
							APIResult.class);
					Log.e("MineLog", result);
					if (apiResult != null) {
						if (apiResult.status == 0) {

							try {
								JSONObject obj = new JSONObject(result);

								memberType = obj.getInt("memberType");
								String nickname = "";
								// For memberType 4 the name is the store name plus the user name,
								// and the head image URL is saved and shown. A failure there only
								// skips the header.
								if (memberType == 4) {

									// With org.json, a JSON null read by getString comes back as
									// the text "null". That case is dropped so only the label and
									// user name remain.
									nickname = (obj
											.getString("storeName")
											.equals("null") ? "" : obj
											.getString("storeName"))
											+ "销售员："
											+ obj.getString("userName");

									try {
										SharedPre.saveUserInfo(
												mContext,
												ShareKey.headStr,
												obj.getString("headImageUrl"));
										showHeader(obj
												.getString("headImageUrl"));
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else if (memberType == 3) {
									nickname = obj.getString("storeName");
									// Member types 3 and 2 show the password text again.
									updatePass.setVisibility(View.VISIBLE);
									SharedPre.saveUserInfo(mContext,
											ShareKey.agentType, "5");
								} else if (memberType == 2) {
									updatePass.setVisibility(View.VISIBLE);
									agentType = obj.getInt("agentType");

									// The agent level decides how many place names lead the name.
									// A city equal to its province is skipped. With province "A",
									// city "A" and user "u" this gives A：u, and with city "B" it
									// gives AB：u.
									if (agentType == 1) {
										nickname = obj.getString("provinceName")
												+ "："
												+ obj.getString("userName");
									} else if (agentType == 2) {
										nickname = obj.getString("provinceName")
												+ (obj.getString("cityName")
														.equals(obj
																.getString("provinceName")) ? ""
														: obj
																.getString("cityName"))
												+ "："
												+ obj.getString("userName");
									} else if (agentType == 3) {
										nickname = obj.getString("provinceName")
												+ (obj.getString("cityName")
														.equals(obj
																.getString("provinceName")) ? ""
														: obj
																.getString("cityName"))
												+ (obj.getString("districtName")
														.equals("null") ? ""
														: obj.getString("districtName"))
												+ "："
												+ obj.getString("userName");
									} else if (agentType == 4) {
										nickname = obj.getString("provinceName")
												+ (obj.getString("cityName")
														.equals(obj
																.getString("provinceName")) ? ""
														: obj
																.getString("cityName"))
												+ (obj.getString("districtName")
														.equals("null") ? ""
														: obj.getString("districtName"))
												+ "："
												+ obj.getString("userName");
									}
								}

								// Added for every member type. For a type outside 2–4 the name is
								// only this phone line.
								nickname += "\n手机："
										+ obj.getString("phoneNumber");

								String userId = obj.getString("userId");
								SharedPre.saveUserInfo(mContext,
										ShareKey.userName, nickname);
								// Runs after the branch, so for memberType 3 this write replaces
								// the "5" stored just before with the numeric agentType.
								SharedPre.saveUserInfo(mContext,
										ShareKey.agentType, "" + agentType);
								SharedPre.saveUserInfo(mContext,
										ShareKey.user_id, userId);
								txtName.setText(nickname);

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {

							}
						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs after every success callback, even when parsing failed or the status
					// was an error, so the balance request always follows.
					getScoreInfo();
				}
			}

			@Override
			public void onGetDataFailured(String errorMsg, String requestTag) {
				Log.e("MineLog", "null");
				if (errorMsg.equals("com.android.volley.AuthFailureError")) {
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);
				}
			}
		};
		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, false);

	}

	/**
	 * Every branch returns early when UIUtil reports a fast repeat tap. An unlisted view ID does
	 * nothing.
	 */
	@SuppressLint("WrongConstant")
	public void onClick(View v) {

		switch (v.getId()) {
			// The money row only filters repeat taps. It opens nothing.
			case R.id.rlyMoney:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				break;

			case R.id.rlyAddEndSalles:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(NewEndSalesAct.class);
				break;

			case R.id.rlyOrder:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MyOrderAct.class);
				break;

			case R.id.rlyShouhouOrder:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MyShouhouOrderAct.class);
				break;

			case R.id.rlyScore:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				// These three rows open the same order screen and differ only in the order_phase
				// pair passed: "0", "1" or "2".
				loadNext(MyOrderAct.class, new String[][] { { "order_phase", "0" } });
				break;

			case R.id.rlyOrderSend:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MyOrderAct.class, new String[][] { { "order_phase", "1" } });
				break;

			case R.id.rlyFriends:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MyOrderAct.class, new String[][] { { "order_phase", "2" } });
				break;

			case R.id.rlyTuiHuo:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}

				loadNext(ShouHouAct.class);
				break;

			case R.id.rlyData:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MyCouponAct.class);
				break;

			case R.id.rlyTixian:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				// The address screen receives the pair type = "1".
				loadNext(MyAddressAct.class, new String[][]{{"type", "1"}});
				break;

			case R.id.rlyHuiyuanMap:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MarkerClickActivity.class);
				break;

			case R.id.rlyOnlineLy:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				loadNext(MyOnlineMsgAct.class);
				break;

			case R.id.rlyQycxMx:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				showServiceCallDialog();
				break;

			// This row opens the logout confirmation.
			case R.id.rlyVideo:
				if (UIUtil.isFastDoubleClick()) {
					return;
				}
				logout();
				break;

		}

	}

	/**
	 * Builds a two-button dialog. The positive button opens the dialer with the service number
	 * filled in. ACTION_DIAL does not place the call itself.
	 */
	private void showServiceCallDialog() {
		final AlertDialogUI alUi = new AlertDialogUI(mContext);
		alUi.setTitle("系统提示");
		alUi.setMessage("请您联系客服\n客服电话：400-000-0000");
		alUi.setNegativeButton("取消", new OnClickListener() {

			public void onClick(View v) {
				alUi.dismiss();
			}
		});
		alUi.setPositiveButton("拨打客服电话", new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ "400-000-0000"));
				// NEW_TASK lets the dial screen start as its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
	}

	/**
	 * The confirm button clears all SharedPre data, including the access token that
	 * initDealerParams sends. It then opens the login screen and finishes the host activity.
	 */
	private void logout() {
		final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
		dialogUI.setTitle("提示");
		dialogUI.setMessage("您确定退出登录码？");
		dialogUI.setNegativeButton("取消", new OnClickListener() {

			public void onClick(View v) {
				dialogUI.dismiss();
			}
		});
		dialogUI.setPositiveButton("确定", new OnClickListener() {

			public void onClick(View v) {
				dialogUI.dismiss();
				SharedPre.clearData(mContext);
				System.gc();
				loadNext(MineLoginAct.class);
				getActivity().finish();

				// The toast uses mContext, which was taken before the activity finished.
				UIUtil.showToasts(mContext, "退出成功");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The branch is chosen by resultCode, not requestCode. Any other code is ignored.
		switch (resultCode) {
			// picture picked from the gallery: the file path comes in "data"
			case 3000:

				try {
					String filepath = data.getStringExtra("data");
					File file = new File(filepath);
					InputStream is = new FileInputStream(file);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					DisplayMetrics metric = new DisplayMetrics();

					mActivity.getWindowManager().getDefaultDisplay()
							.getMetrics(metric);
					float density = metric.density;
					// Higher density screens decode at a coarser sample. The decoder rounds
					// inSampleSize down to a power of two, so 7 acts as 4, a quarter of the width
					// and height, while 2 gives half.
					if (density > 3.0) {
						options.inSampleSize = 7;
					} else {
						options.inSampleSize = 2;
					}
					// An empty Rect is passed as the padding output. A stream that fails to decode
					// yields a null bitmap.
					Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(),
							options);

					// The EXIF rotation is applied only to the displayed copy. The file written
					// below gets the bitmap as decoded.
					int degree = UIUtil.readPictureDegree(filepath);
					imgHeader.setImageBitmap(UIUtil.rotaingImageView(degree,
							bitmap));

					FileUtil.saveImage(bitmap, "/sdcard/quzhou/header/",
							"myheader.png");

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// photo taken with the camera: the bitmap comes in the extras
			case 2000:
				// Reads the bitmap from the "data" extra. A null bitmap leaves the header image
				// unchanged.
				Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
				if (cameraBitmap != null) {
					imgHeader.setImageBitmap(cameraBitmap);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * A null or empty URL is skipped. Any loader exception is caught, so a bad URL only leaves the
	 * header unchanged.
	 */
	private void showHeader(String url) {
		try {
			if (!TextUtils.isEmpty(url)) {

				ImageLoader.getInstance().displayImage(url, imgHeader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an avatar upload body: the Base64 picture, the stored access token as sessionid, and
	 * the current time in milliseconds as text.
	 */
	private String initParams(Bitmap bitmap) {

		JSONObject jbody = new JSONObject();
		try {

			jbody.put("avatar", bitmapToBase64(bitmap));

			jbody.put("sessionid",
					SharedPre.getAccessToken(mContext, ShareKey.access_token)
							.toString());

			String timeStamp = System.currentTimeMillis() + "";
			jbody.put("timestamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100, then Base64. A null bitmap returns null.
	 * Base64.DEFAULT inserts line breaks into long output.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
				// every written byte. The second close in finally is also harmless.
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
}
