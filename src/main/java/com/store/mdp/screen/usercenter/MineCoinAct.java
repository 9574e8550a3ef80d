/*
 * Screen that shows the user's available balance and sends them on to the bank-card, friends and
 * withdrawal screens. Each time it resumes it requests account info and writes the balance,
 * formatted to two decimals, into the balance label. The withdraw button first requests the
 * bank-card list. If any cards come back, it opens the withdrawal screen with the formatted
 * balance and the cards. Otherwise it builds a prompt offering to bind a card. The fields
 * couldMoney and banks carry state from the network callbacks into doEnchashment.
 */
package com.store.mdp.screen.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.MineBank;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCoinAct extends TitleBarActivity implements OnClickListener {
	@ViewInject(R.id.mine_hui_txt_tody_income)
	private TextView txtAvailableBalance;
	@ViewInject(R.id.mine_hui_btn_tixian_hst)
	private Button btnTixianHst;
	@ViewInject(R.id.mine_hui_btn_enchashment)
	private Button btnEnchashment;

	@ViewInject(R.id.tv_Name)
	private TextView tv_Name;

	@ViewInject(R.id.rlyTomorrow)
	private RelativeLayout rlyTomorrow;
	// 绑定提现卡
	@ViewInject(R.id.txtBindWithDrawCard)
	private TextView txtBindWithDrawCard;

	@ViewInject(R.id.tv_myFriends)
	private TextView tv_myFriends;

	ImageView mRightBarImg;
	private String msg_result = "";
	private String minimumBalance;// 最小可提现余额
	private String marginBalance;// 预留保证金
	/**
	 * Set in onCreate to exactly two fraction digits. It keeps the default grouping, so large
	 * values can contain commas; the balance label strips them.
	 */
	DecimalFormat df = new DecimalFormat();
	private String frozenBalance = "";// 冻结余额
	private String profit = "";
	/**
	 * Balance as formatted by df and passed to the withdrawal screen; unlike the label it keeps
	 * any grouping separators.
	 */
	private String couldMoney;
	private String couldMoneyStr = "";

	String redPacketBalance = "";

	/**
	 * Replaced wholesale by each bank-card response and handed to the withdrawal screen.
	 */
	private List<MineBank> banks = new ArrayList<MineBank>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_hui_coins);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout; otherwise they stay null and onStart fails on them.
		ViewUtils.inject(this);

		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart, so listeners are set again every time the screen becomes visible.
		btnTixianHst.setOnClickListener(this);
		btnEnchashment.setOnClickListener(this);
		rlyTomorrow.setOnClickListener(this);
		txtBindWithDrawCard.setOnClickListener(this);
		tv_myFriends.setOnClickListener(this);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jumpBack();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the balance on every resume, so returning from the withdrawal screen shows the
		// current amount.
		GET_BALANCE();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_hui_btn_tixian_hst:
			// Each navigation case is guarded by isFastDoubleClick so a quick double tap does not
			// start two screens or two requests.
			if (UIUtil.isFastDoubleClick() == false) {
				loadNext(MineBankCardsAct.class);
			}
			break;

		case R.id.mine_hui_btn_enchashment:
			if (UIUtil.isFastDoubleClick() == false) {
				// Withdrawal does not open directly; the card list response decides between
				// doEnchashment and the bind prompt.
				GET_BANKS();
			}
			break;

		case R.id.tv_myFriends:
			if (UIUtil.isFastDoubleClick() == false) {
				loadNext(MineFriendsAct.class);
			}
			break;
		// 绑定提现卡
		case R.id.txtBindWithDrawCard:
			if (UIUtil.isFastDoubleClick() == false) {
				loadNext(MineBankCardsAct.class);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 1000 that carries data is checked; a closeFlag of "close"
		// closes this screen as well.
		if (requestCode == 1000 && data != null) {
			if (data.getStringExtra("closeFlag").equals("close")) {
				jumpBack();
			}
		}
	}

	private void doEnchashment() {
		Intent intent = new Intent(mContext, MineBankWithdrawAct.class);
		intent.putExtra("COULDMONEY", couldMoney + "");
		intent.putExtra("minimumBalance", minimumBalance);
		intent.putExtra("marginBalance", marginBalance);
		intent.putParcelableArrayListExtra("mineBanks", (ArrayList<? extends Parcelable>) banks);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * 获取用户可用余额
	 */
	private void GET_BALANCE() {

		String api = "https://www.shop.example/agentmobilehbl/api/1/profile/accountInfo";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {

				try {

					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					Log.e("Robin", result);
					if (apiResult != null) {
						// Success is judged by apiResult.success() here, whereas the profile
						// request checks status == 0 directly.
						if (apiResult.success()) {
							try {
								JSONObject account = new JSONObject(result);
								// The balance arrives as a string. Only the exact text "0" takes
								// this branch: the label and couldMoney become "0.00". Text like
								// "0.0" goes through the formatting branch instead.
								if (account.getString("availableBalance").equals("0")) {
									couldMoney = "0.00";
									txtAvailableBalance.setText("0.00");
								} else {
									couldMoneyStr = account.getString("availableBalance");

									// For example, "1234.5" gives couldMoney "1,234.50" in a
									// comma-grouping locale and the label shows "1234.50". Text
									// that is not a number throws here; the outer catch swallows
									// it and the label keeps its old value.
									couldMoney = df.format(Double.parseDouble(couldMoneyStr));
									txtAvailableBalance.setText(couldMoney.replace(",", ""));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}

					}

				} catch (Exception e) {

				}

			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				endLoading();
				// Only a Volley auth failure produces a message: a result with status -1 and code
				// "401" is built so the shared error display can handle it. Every other failure
				// just ends loading.
				if (msg.equals("com.android.volley.AuthFailureError")) {
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);
				}
			}
		};

		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, true);

	}

	// 查询银行卡列表
	private void GET_BANKS() {
		String api = "https://www.shop.example/agentmobilehbl/api/1/bankcard/get";

		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {

				try {

					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					Log.e("Robin", result);
					if (apiResult != null) {
						if (apiResult.success()) {

							// The TypeToken captures the generic List<MineBank> type, which Gson
							// cannot infer from a plain class literal.
							Type type = new TypeToken<List<MineBank>>() {
							}.getType();
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								// The cards are read from the "bankCards" field of the raw JSON. A
								// null or empty list leads to the bind prompt instead of
								// withdrawal.
								banks = GsonUtils.jsonToList(obj.getString("bankCards"), type);
								if (banks != null && banks.size() > 0) {
									doEnchashment();
								} else {
									checkBindBank();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}

					}

				} catch (Exception e) {

				}

			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};

		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, false);

	}

	private void GET_USERINFO() {
		String api = "https://www.shop.example/agentmobilehbl/api/1/profile/basicInfo";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {

				try {

					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					Log.e("Robin", result);
					if (apiResult != null) {
						if (apiResult.status == 0) {
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								// memberType 4, 3 and 2 each pick a label format; any other value
								// leaves tv_Name unchanged. For type 2, agentType 1, 2 or 3 adds
								// province, then city, then district names before the user name.
								int memberType = obj.getInt("memberType");
								if (memberType == 4) {
									tv_Name.setText(obj.getString("storeName") + "销售员：" + obj.getString("userName"));
								} else if (memberType == 3) {
									tv_Name.setText(obj.getString("storeName"));
								} else if (memberType == 2) {
									int agentType = obj.getInt("agentType");
									if (agentType == 1) {
										tv_Name.setText(obj.getString("provinceName") + "省代：" + obj.getString("userName"));
									} else if (agentType == 2) {
										tv_Name.setText(obj.getString("provinceName") + obj.getString("cityName") + "市代：" + obj.getString("userName"));
									} else if (agentType == 3) {
										tv_Name.setText(obj.getString("provinceName") + obj.getString("cityName") + obj.getString("districtName") + "区代：" + obj.getString("userName"));
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}

					}

				} catch (Exception e) {

				}

			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				Log.e("Robin", "null");
			}
		};

		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, false);
	}

	/**
	 * 未绑定银行卡弹出绑定框
	 */
	private void checkBindBank() {
		// Final so the button listeners can dismiss the same dialog. The positive button dismisses
		// it and opens the bank-cards screen; the negative one only dismisses.
		final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
		dialogUI.setMessage("您还未绑定提现账户，是否立即绑定？");

		dialogUI.setPositiveButton("前去绑定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUI.dismiss();
				loadNext(MineBankCardsAct.class);
			}
		});
		dialogUI.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUI.dismiss();

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
