/*
 * Lists the user's bound bank cards and links to card editing, card binding and withdrawal. Every
 * onResume clears the local list, shows it empty, then requests the cards. A successful reply is
 * parsed from its "bankCards" array into MineBank objects, and the list adapter is rebuilt over
 * them. Tapping a row opens MineAddBankCardsAct with that card and type "1". The bind button opens
 * the same screen with type "2".
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.store.mdp.screen.adt.MineBnakItemAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBankCardsAct extends TitleBarActivity implements
		View.OnClickListener {

	@ViewInject(R.id.lst_bankcards)
	ListView lst_bankcards;

	@ViewInject(R.id.txtBindCard)
	TextView txtBindCard;
	@ViewInject(R.id.txtWithDraw)
	TextView txtWithDraw;

	private MineBnakItemAdt mineBnakItemAdt;
	/**
	 * Shared by the adapter and the row-click handler. GET_MYBANKS replaces this reference with
	 * the parsed list, and an existing adapter would still hold the earlier list object, so
	 * showMyBanks builds a new adapter each time.
	 */
	private List<MineBank> banks = new ArrayList<MineBank>();
	private Context mContext;
	private String msg_result = "";

	public static MineBankCardsAct newInstance() {
		return new MineBankCardsAct();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mine_bankcard);

		ViewUtils.inject(this);
		mContext = this;

		setTitleBarText("绑卡提现");
		setBarBackBtn(true);

	}

	@Override
	public void onResume() {
		super.onResume();

		try {

			// Clearing first means showMyBanks below renders an empty list until the request
			// returns.
			banks.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		showMyBanks();

		GET_MYBANKS();

	}

	/**
	 * Both branches do the same thing: they build an adapter over the current banks reference and
	 * attach it. The row-click listener is registered again on every call and replaces the
	 * previous one.
	 */
	private void showMyBanks() {
		try {
			if (mineBnakItemAdt == null) {
				mineBnakItemAdt = new MineBnakItemAdt(mContext, banks);
				lst_bankcards.setAdapter(mineBnakItemAdt);
			} else {
				mineBnakItemAdt = null;
				mineBnakItemAdt = new MineBnakItemAdt(mContext, banks);
				lst_bankcards.setAdapter(mineBnakItemAdt);
			}

			lst_bankcards.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {
						// The row position indexes straight into banks, which is the same list
						// this adapter was built from.
						MineBank mineBank = banks.get(position);

						Intent intent = new Intent();
						intent.setClass(mContext, MineAddBankCardsAct.class);

						intent.putExtra("type", "1");
						intent.putExtra("MINEBANK", mineBank);

						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} catch (Exception e) {

					}

				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		txtBindCard.setOnClickListener(this);
		txtWithDraw.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dropping the adapter here is harmless, because onResume always calls showMyBanks, which
		// creates a new one.
		if (mineBnakItemAdt != null) {
			mineBnakItemAdt = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txtBindCard:

			// Type "2" here differs from the row tap's "1" and the withdraw screen's "0".
			loadNext(MineAddBankCardsAct.class, new String[][] { { "type", "2" }});

			break;

		case R.id.txtWithDraw:

			loadNext(MineBankWithdrawAct.class);

			break;

		default:
			break;
		}

	}

	/**
	 * An Authorization failure (AuthFailureError) is turned into a synthetic result with status -1
	 * and code "401" for the shared error display, and other failures are ignored. On success, the
	 * envelope is checked first, then "bankCards" is read from the raw JSON and deserialised with
	 * a TypeToken.
	 */
	private void GET_MYBANKS() {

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

				try {

					lst_bankcards.setVisibility(View.VISIBLE);

					APIResult apiResult = GsonUtils.jsonToClass(data,
							APIResult.class);
					Log.e("Robin", data);

					if (apiResult != null) {

						if (apiResult.success()) {

							Type type = new TypeToken<List<MineBank>>() {
							}.getType();

							banks = GsonUtils.jsonToList(new JSONObject(data)
									.getString("bankCards"), type);

							// A null or empty result shows the not-bound toast and leaves the
							// adapter on the list that onResume cleared.
							if (banks != null && banks.size() > 0) {

								if (banks.size() > 0) {
									showMyBanks();
								} else {
									UIUtil.showToasts(mContext, "您当前还未绑定银行卡");
								}
							} else if (banks == null || banks.size() == 0) {
								UIUtil.showToasts(mContext, "您当前还未绑定银行卡");
							}

						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {

				}

			}
		};

		RequestUtils.getDataFromUrl(this, url, dataView, "", true, true);

	}

	/**
	 * Returns true as soon as any entry's bankId is not "12", and false for a null or empty list.
	 * An entry with a null bankId would throw.
	 */
	private boolean ckeckBank() {

		boolean isAdd = false;
		if (banks != null && banks.size() > 0) {

			for (int i = 0; i < banks.size(); i++) {
				if (!banks.get(i).getBankId().equals("12")) {
					isAdd = true;
					break;
				}

			}
		} else {
			isAdd = false;
		}

		return isAdd;

	}

	/**
	 * The mirror of ckeckBank: true only when some entry's bankId equals "12".
	 */
	private boolean ckeckAlipay() {

		boolean isAdd = false;
		if (banks != null && banks.size() > 0) {

			for (int i = 0; i < banks.size(); i++) {
				if (banks.get(i).getBankId().equals("12")) {
					isAdd = true;
					break;
				}

			}
		} else {
			isAdd = false;
		}

		return isAdd;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

}
