/*
 * Collects a withdrawal amount and submits it against one selected card. onCreate runs initData,
 * which requests the account balance and takes the cards from the "mineBanks" intent extra. If
 * that extra is missing, it fetches the cards instead, and in both cases the first card is
 * preselected. When more than one card exists, tapping the card row opens a bottom popup to pick
 * another. Submit runs checkData against the balance in couldMoney, then posts the amount and card
 * id as JSON. After the success dialog is confirmed, jumpBack leaves the screen.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.store.mdp.screen.adt.ChooseMineBankItemAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.EditTextWithDel;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行卡进行提现
 */
public class MineBankWithdrawAct extends TitleBarActivity implements
		View.OnClickListener {

	@ViewInject(R.id.mine_card_ll_01)
	RelativeLayout mine_card_ll_01;
	@ViewInject(R.id.imgbankIcon)
	ImageView imgbankIcon;
	@ViewInject(R.id.txtBankName)
	TextView txtBankName;
	@ViewInject(R.id.txtBankNum)
	TextView txtBankNum;
	@ViewInject(R.id.imgBankArrow)
	ImageView imgBankArrow;

	@ViewInject(R.id.edtWithMoney)
	EditTextWithDel edtWithMoney;

	@ViewInject(R.id.btnSubmit)
	Button btnSubmit;

	private TextView withDrawHis;
	private List<MineBank> banks = new ArrayList<MineBank>();

	private Context mContext;
	private MineBank mineBank;

	private String withDrawMoneyStr = "";
	private String transPassStr = "";
	private String asnycType = "";

	private float minimumBalance, marginBalance;
	/**
	 * The withdrawal ceiling. It stays 0 until GET_BALANCE parses a balance other than "0", and
	 * checkData refuses every submit while it is 0.
	 */
	private float couldMoney;
	private String couldMoneyStr;
	private String bank_result, msg_result;
	/**
	 * initData fixes this to exactly two decimals, so a balance of 12.5 shows as "12.50" in the
	 * hint.
	 */
	DecimalFormat df = new DecimalFormat();
	int margeBalance = 0;

	/**
	 * Non-null only while the chooser is showing. Both the item click and the dismiss listener
	 * reset it.
	 */
	private PopupWindow storeWindow = null;
	ListView lst_Stores;
	ChooseMineBankItemAdt menuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mine_withdraw);

		ViewUtils.inject(this);

		setTitleBarText("提现");
		setBarBackBtn(true);
		mContext = this;

		withDrawHis = getBarRightTxt();
		withDrawHis.setText("提现记录");
		withDrawHis.setVisibility(View.VISIBLE);
		initData();

	}

	/**
	 * The format digits must be set before GET_BALANCE's callback formats the hint. A cast failure
	 * on the extra is caught: couldMoney becomes 0, and neither showBankInfo nor GET_BANKS runs.
	 * An absent extra yields null, which falls through to GET_BANKS.
	 */
	public void initData() {

		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		GET_BALANCE();

		try {

			banks = (ArrayList<MineBank>) getIntent().getSerializableExtra(
					"mineBanks");

			if (banks != null && banks.size() > 0) {

				// The arrow appears only when there is a choice, which matches onClick opening the
				// chooser only for more than one card.
				if (banks.size() > 1) {
					imgBankArrow.setVisibility(View.VISIBLE);
				} else {
					imgBankArrow.setVisibility(View.GONE);
				}

				mineBank = banks.get(0);

				showBankInfo(mineBank);

			} else {
				GET_BANKS();

			}

		} catch (Exception e) {
			couldMoney = 0;

		}
	}

	private void GET_BALANCE() {

		beginLoading();
		String url = "https://www.store.example/agentmobilehbl/api/1/profile/accountInfo";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String RequestTag) {
				endLoading();
			}

			@Override
			public void onGetDataSuccess(String data, String RequestTag) {

				try {

					APIResult apiResult = GsonUtils.jsonToClass(data,
							APIResult.class);
					Log.e("Robin", data);

					if (apiResult != null) {

						if (apiResult.success()) {

							try {

								JSONObject jsonObject = new JSONObject(data);

								// An exact "0" only sets the zero hint and leaves couldMoney as it
								// was. Any other value is parsed: "12.5" becomes couldMoney 12.5,
								// and the hint reads 12.50. A parse error is swallowed, and the
								// finally block still ends the loading state.
								if (jsonObject.getString("availableBalance")
										.equals("0")) {
									edtWithMoney
											.setHint("本次最高可提0.00元");
								} else {

									couldMoneyStr = jsonObject
											.getString("availableBalance");
									couldMoney = Float
											.parseFloat(couldMoneyStr);
									couldMoneyStr = df.format(couldMoney);

									edtWithMoney.setHint("本次最高可提" + couldMoneyStr
											+ "元");
								}

							} catch (JSONException e) {
								e.printStackTrace();

							} catch (Exception ex) {

							}
						}
					}
				} catch (Exception ex) {

				} finally {
					endLoading();
				}

			}
		};

		RequestUtils.getDataFromUrl(mContext, url, dataView, "", true, true);

	}

	private void showBankInfo(MineBank mineBank) {
		if (mineBank != null) {
			// 银行名称
			txtBankName.setText(mineBank.getBankName());

			// 银行卡号
			String bankNumStr = mineBank.getCardNumber();
			txtBankNum.setText(bankNumStr);

			showIcon(mineBank);
		}
	}

	private void showIcon(MineBank mineBank) {

		// bankId must be numeric, otherwise NumberFormatException reaches the caller. Ids 1 to 11
		// choose a drawable, and any other id leaves whatever icon was set before.
		int bankInt = Integer.parseInt(mineBank.getBankId());

		switch (bankInt) {
		case 1:
			imgbankIcon.setImageResource(R.drawable.boc_icon);
			break;

		case 2:
			imgbankIcon.setImageResource(R.drawable.ccb_icon);
			break;

		case 3:
			imgbankIcon.setImageResource(R.drawable.abc_icon);
			break;

		case 4:
			imgbankIcon.setImageResource(R.drawable.icbc_icon);
			break;

		case 5:
			imgbankIcon.setImageResource(R.drawable.comm_icon);
			break;

		case 6:
			imgbankIcon.setImageResource(R.drawable.cmb_icon);
			break;

		case 7:
			imgbankIcon.setImageResource(R.drawable.cmbc_icon);
			break;

		case 8:
			imgbankIcon.setImageResource(R.drawable.hxb_icon);
			break;

		case 9:
			imgbankIcon.setImageResource(R.drawable.postgc_icon);
			break;

		case 10:
			imgbankIcon.setImageResource(R.drawable.citic_icon);
			break;

		case 11:
			imgbankIcon.setImageResource(R.drawable.spdb_icon);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The no-argument DigitsKeyListener accepts only 0–9, so the amount field cannot hold a
		// sign or decimal point.
		edtWithMoney.setKeyListener(new DigitsKeyListener());

		btnSubmit.setOnClickListener(this);
		mine_card_ll_01.setOnClickListener(this);

		withDrawHis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadNext(MineWithDrawHistoryAct.class);

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mine_card_ll_01:

			try {
				// The chooser opens only when there is a real choice. With one card, the tap does
				// nothing.
				if (banks.size() > 1) {
					choseBank();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.btnSubmit:

			if (checkData()) {
				WITHDRAW_SUBMIT();
			}

			break;

		}

	}

	/**
	 * Inflates a new popup on every call, anchored bottom-centre on the screen's root layout.
	 * Being focusable and outside-touchable, it closes when the user taps outside it or presses
	 * back.
	 */
	private void choseBank() {

		View viewStyle = LinearLayout.inflate(mContext, R.layout.bank_style,
				null);

		storeWindow = new PopupWindow(mContext);
		lst_Stores = (ListView) viewStyle.findViewById(R.id.lst_Stores);

		initBanks();

		lst_Stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Updates the card that initParams will send, then closes the popup.
					mineBank = banks.get(position);
					showBankInfo(mineBank);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (storeWindow != null) {
					storeWindow.dismiss();
					storeWindow = null;
				}

			}
		});

		storeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (storeWindow != null) {
					storeWindow.dismiss();
					storeWindow = null;
				}

			}
		});

		storeWindow.setBackgroundDrawable(null);
		storeWindow.setBackgroundDrawable(new ColorDrawable(mContext
				.getResources().getColor(R.color.transparent)));

		storeWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		storeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		storeWindow.setOutsideTouchable(true);
		storeWindow.setFocusable(true);
		storeWindow.setContentView(viewStyle);

		storeWindow.setAnimationStyle(R.style.AnimBottom);
		storeWindow.showAtLocation((View) findViewById(R.id.srl_mine_withdrwa),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Both branches attach a fresh adapter over the current banks reference, because GET_BANKS may
	 * have replaced the list since the last popup.
	 */
	private void initBanks() {

		try {
			if (menuAdapter == null) {
				menuAdapter = new ChooseMineBankItemAdt(mContext, banks);
				lst_Stores.setAdapter(menuAdapter);
			} else {
				menuAdapter = null;
				menuAdapter = new ChooseMineBankItemAdt(mContext, banks);
				lst_Stores.setAdapter(menuAdapter);
				menuAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断提现条件
	 */
	private boolean checkData() {

		boolean isReady = false;

		// The checks run in a fixed order: empty, non-positive, zero balance, over the ceiling, no
		// cards, no selection. The first one that fails shows its message. For example, with
		// couldMoney 12.5, the input "13" fails the ceiling check. Because of this order, a user
		// with no cards and a zero balance sees the balance message, not the bind prompt.
		withDrawMoneyStr = edtWithMoney.getText().toString().trim();

		if (StringUtils.isEmpty(withDrawMoneyStr)) {
			UIUtil.alert(mContext, "请输入金额！");

		} else if (Double.parseDouble(withDrawMoneyStr) <= 0) {
			UIUtil.alert(mContext, "请输入提现金额！");

		} else if (couldMoney == 0) {
			UIUtil.alert(mContext, "您当前余额不足不能提现");

		} else if (Float.parseFloat(withDrawMoneyStr) > couldMoney) {
			UIUtil.alert(mContext, "提现金额超出本次最高可提金额！");

		} else if (banks == null || banks.size() == 0) {
			// Shows the bind prompt and leaves isReady false, so nothing is submitted.
			checkBindBank();

		} else if (mineBank == null) {
			UIUtil.alert(mContext, "请选择提现账号！");

		} else {

			isReady = true;
		}

		return isReady;
	}

	/**
	 * 提示用户绑定提现账号
	 */
	private void checkBindBank() {

		final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
		dialogUI.setMessage("您还未绑定提现账户，是否立即绑定？");
		dialogUI.setPositiveButton("前去绑定",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogUI.dismiss();

						// Type "0" tells the add-card screen it was opened from withdrawal.
						loadNext(MineAddBankCardsAct.class, new String[][] { { "type", "0" } });

					}
				});

		dialogUI.setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogUI.dismiss();
					}
				});

	}

	/**
	 * 封装参数
	 */
	private String initParams() {

		// The amount is sent as the trimmed field text, for example
		// {"amount":"100","bankCardId":...}. checkData guarantees mineBank is non-null before this
		// runs.
		JSONObject jbody = new JSONObject();

		try {

			jbody.put("amount", withDrawMoneyStr);
			jbody.put("bankCardId", mineBank.getId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jbody.toString();

	}

	/**
	 * Uses the same card endpoint as the card list. On success it replaces banks, sets the arrow
	 * and preselects the first card. An empty result leaves mineBank unset, so checkData later
	 * takes the bind-card branch.
	 */
	private void GET_BANKS() {

		String url = "https://www.store.example/agentmobilehbl/api/1/bankcard/get";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String RequestTag) {

				if (msg.equals("com.android.volley.AuthFailureError")) {
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);

				}
			}

			@Override
			public void onGetDataSuccess(String data, String RequestTag) {

				APIResult apiResult = GsonUtils
						.jsonToClass(data, APIResult.class);

				try {

					if (apiResult != null) {

						if (apiResult.success()) {

							Type type = new TypeToken<List<MineBank>>() {
							}.getType();

							banks = GsonUtils.jsonToList(new JSONObject(data)
									.getString("bankCards"), type);

							if (banks != null && banks.size() > 0) {

								if (banks.size() > 1) {
									imgBankArrow.setVisibility(View.VISIBLE);
								} else {
									imgBankArrow.setVisibility(View.GONE);
								}

								mineBank = banks.get(0);

								showBankInfo(mineBank);

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		RequestUtils.getDataFromUrl(this, url, dataView, "", true, true);

	}

	/**
	 * Network failures are ignored. An unparseable reply gives a generic failure alert, a rejected
	 * one uses the shared error display, and success shows the server's message.
	 */
	private void WITHDRAW_SUBMIT() {

		String url = "https://www.store.example/agentmobilehbl/api/1/withdraw/request";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String RequestTag) {

			}

			@Override
			public void onGetDataSuccess(String data, String RequestTag) {

				APIResult apiResult = GsonUtils
						.jsonToClass(data, APIResult.class);

				if (apiResult != null) {

					if (apiResult.success()) {
						withDrawSuccess(apiResult.message);
					} else {
						UIUtil.showErrorMsg(mContext, apiResult);
					}

				} else {

					UIUtil.alert(mContext, "提现失败！");

				}
			}
		};

		RequestUtils.getDataFromUrlByPost(this, url, initParams(), dataView, "",
				true, true);

	}

	/**
	 * The dialog's confirm button is the only path back from a successful withdrawal. It dismisses
	 * the dialog and calls jumpBack.
	 */
	private void withDrawSuccess(String message) {
		final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
		dialogUI.setMessage(message);

		dialogUI.setPositiveButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogUI.dismiss();
						MineBankWithdrawAct.this.jumpBack();
					}
				});

	}

}
