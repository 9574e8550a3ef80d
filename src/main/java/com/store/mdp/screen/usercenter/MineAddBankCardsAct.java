/*
 * Drives a screen that binds a new bank card or unbinds an existing one, depending on the integer
 * "type" extra. With type 1, the card passed as the "MINEBANK" parcelable fills the fields,
 * onResume locks them, and the button sends a DELETE for that card's id. With any other type, the
 * user fills in the form and picks a bank through ChoseBanksAct under request code 4000. The
 * button then validates every field before posting them to the save endpoint. Both requests close
 * the screen with jumpBack on a successful APIResult and show the server error otherwise.
 */
package com.store.mdp.screen.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.Bank;
import com.store.mdp.model.DataView;
import com.store.mdp.model.MineBank;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.RegexUtil;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

public class MineAddBankCardsAct extends TitleBarActivity implements View.OnClickListener {

	// 添加银行卡的名字
	@ViewInject(R.id.mine_card_edt_self_name)
	EditTextWithDel edtSelfName;

	// 添加银行卡的卡号
	@ViewInject(R.id.mine_card_edt_self_cardnum)
	EditTextWithDel edtCardNum;

	// 添加银行卡的手机号
	@ViewInject(R.id.mine_card_edt_self_phone)
	EditTextWithDel edtPhone;

	// 选择银行种类条目
	@ViewInject(R.id.tv_banck)
	TextView tv_banck;

	// 下一步按钮
	@ViewInject(R.id.mine_card_btn_next)
	Button btnSure;
	@ViewInject(R.id.mine_card_txt_01)
	TextView mine_card_txt_01;

	@ViewInject(R.id.rlyChoseBank)
	RelativeLayout rlyChoseBank;

	@ViewInject(R.id.edtOpeningBank)
	EditTextWithDel edtOpeningBank;

	@ViewInject(R.id.imgBankArrow)
	ImageView imgBankArrow;

	/**
	 * These values are filled only after every check in onClick passes, and initBankParams reads
	 * them.
	 */
	private String slefName;
	private String cardNum;
	private String phone;
	private String cardType;
	private String valNum;
	private Context mContext;
	private String msg_result;
	private String asyncType = "";
	private String request_msg = "";
	/**
	 * Set by the bank chooser's result or, in type 1, rebuilt from mineBank in onResume; the bind
	 * path refuses to submit while it is null.
	 */
	private Bank bank = null;
	private MineBank mineBank = null;
	// 获取跳转过来的数据
	private int type = 0;
	
	/**
	 * Becomes 1 the first time initSpOnclick sets the bank label, so the label is written only
	 * once.
	 */
	private int ifStart =0;
	
	/**
	 * Branch text captured during validation; initBankParams sends it as bankDetails.
	 */
	private String edtOpeningBankStr = "";

	public static MineAddBankCardsAct newInstance() {
		return new MineAddBankCardsAct();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_add_bankcard);
		mContext = this;
		ViewUtils.inject(this);
		try {
			// A missing or non-numeric extra makes parseInt throw, which leaves type at 0, i.e.
			// the bind form.
			type = Integer.parseInt(this.getIntent().getStringExtra("type"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// Runs after type is parsed because it branches on it.
		initSpOnclick();
	}

	@Override
	public void onStart() {
		super.onStart();
		btnSure.setOnClickListener(this);
		setBarBackBtn(true);
		// Type 2 registers the chooser click here; onResume also registers it for every type other
		// than 1.
		if (type == 2) {
			rlyChoseBank.setOnClickListener(this);
		}
	}

	/**
	 * 根据类型初始化界面数据
	 */
	private void initSpOnclick() {
		// Any exception here, such as a missing MINEBANK extra in type 1, is swallowed and leaves
		// the label with its layout text.
		try {
			if (type == 1) {
				mineBank = ((Activity) mContext).getIntent().getExtras().getParcelable("MINEBANK");
				initViewData();
				if(ifStart ==0){
					ifStart=1;
					tv_banck.setText(mineBank.getBankName());
				}
			}else {
				if(ifStart ==0){
					ifStart=1;
					tv_banck.setText("请选择银行");
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4000 matches the request started from the rlyChoseBank click; a result with no "bank"
		// extra keeps the previous bank and label.
		if (requestCode == 4000) {
			bank = (Bank)data.getSerializableExtra("bank");
			if(bank != null ){
				tv_banck.setText(bank.getName());
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		try{
		if (type == 1) {
			mineBank = this.getIntent().getParcelableExtra("MINEBANK");
			// Rebuilds bank from the stored card's id and name, with an empty middle argument.
			bank = new Bank(mineBank.getBankId(), "", mineBank.getBankName());
			setTitleBarText("解绑银行卡");
			edtSelfName.setHidenDrawable();
			edtSelfName.setEnabled(false);
			edtCardNum.setHidenDrawable();
			edtCardNum.setEnabled(false);
			edtPhone.setHidenDrawable();
			edtPhone.setEnabled(false);
			btnSure.setText("解除绑定");
			mine_card_txt_01.setVisibility(View.GONE);
			imgBankArrow.setVisibility(View.GONE);
		} else {
			setTitleBarText("绑定银行卡");
			rlyChoseBank.setOnClickListener(this);
		}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With no card the fields stay as laid out.
	 */
	private void initViewData() {
		if (mineBank != null) {
			edtSelfName.setText(mineBank.getRealName());
			edtCardNum.setText(mineBank.getCardNumber());
			edtPhone.setText(mineBank.getPhoneNumber());
			edtOpeningBank.setText(mineBank.getBankDatials());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyChoseBank:
			// Passes the current selection, which may still be null, so the chooser can see it.
			Intent intent = new Intent(this,ChoseBanksAct.class);
			intent.putExtra("bank", bank);
			startActivityForResult(intent,4000);
			break;
		case R.id.mine_card_btn_next:
			try {
				// Type 1 skips all form validation and unbinds straight away.
				if (type == 1) {
					// 解除绑定的操作
					UNBIND_BANCK(mineBank.getId());
				} else {
					// The checks run in order: name, Chinese-only name, card number, card format,
					// card length, bank, branch, then phone. The first rule that fails shows its
					// message and stops the submit.
					if (TextUtils.isEmpty(edtSelfName.getText().toString().trim())) {
						UIUtil.showToastl(mContext, "持卡人姓名不能为空！");
					} else if (!checkChina(edtSelfName.getText().toString().trim())) {
						UIUtil.showToastl(mContext, "持卡人姓名只支持中文！");
					} else if (TextUtils.isEmpty(edtCardNum.getText().toString().trim())) {
						UIUtil.showToastl(mContext, "银行卡号不能为空！");
					} else if (RegexUtil.checkBankCard(edtCardNum.getText().toString().trim()) == false) {
						// 如果不是正确的银行卡格式，那么就提示，否则不进行操作
						UIUtil.showToastl(mContext, "请输入正确的银行卡号！");
					} else if(edtCardNum.getText().toString().trim().length()<16 ||edtCardNum.getText().toString().trim().length()>19){
						// A number that passes checkBankCard is still rejected outside 16 to 19
						// characters, e.g. a 15-digit one.
						UIUtil.showToastl(mContext, "请输入正确的银行卡号！");
					} 
					else {
						if (bank == null) {
							UIUtil.showToastl(mContext, "请选择开户行！");
						} else {
							edtOpeningBankStr = edtOpeningBank.getText().toString().trim();
							if (StringUtils.isEmpty(edtOpeningBankStr)) {
								// This rule uses an alert dialog; every other rule uses a toast.
								UIUtil.alert(mContext, "请输入支行！");
							} else {
								if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
									UIUtil.showToastl(mContext, "请输入手机号码！");
								} else {
									if (RegexUtil.regexTelNum(edtPhone.getText().toString().trim()) == false) {
										// 如果不是正确的手机号，那么就提示，否则不进行操作
										UIUtil.showToastl(mContext, "请输入正确的手机号码！");
									} else {
										// The trimmed values are copied only now, so the fields
										// read by initBankParams always come from input that
										// passed every check.
										slefName = edtSelfName.getText().toString().trim();
										cardNum = edtCardNum.getText().toString().trim();
										cardType = tv_banck.getText().toString().trim();
										phone = edtPhone.getText().toString().trim();
										// 添加银行卡的操作
										ADD_BANCK();
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 字符是否是汉语
	 */
	private boolean checkChina(String str) {
		// Accepts input whose characters are all at or above 0x4e00 or are the middle dot, e.g.
		// "张·三" passes while "Zhang" fails at 'Z'; an empty string returns true.
		boolean char_flag = true;
		boolean point_flag = false;
		for (int i = 0; i < str.length(); i++) {
			int code = str.charAt(i);
			// Any character outside the range must be the middle dot, otherwise char_flag becomes
			// false and the scan stops.
			if (code < 0x4e00 || code > 0x29fa5) {
				char_flag = ("" + str.charAt(i)).equals("·");// 若不是汉字则验证是不是一个点
				if (!char_flag)
					break;
			}
		}
		if (str.contains("·")) {
			// String.valueOf(0) is "0", so point_flag becomes true and this block does not return;
			// char_flag decides the outcome below.
			point_flag = !String.valueOf(0).equals("·");
			if (!point_flag && char_flag)
				return true;
		}
		if (char_flag)
			return true;
		return false;
	}

	/**
	 * Builds the save body from the validated fields; the id is added only in type 1.
	 */
	private String initBankParams() {
		JSONObject jbody = new JSONObject();
		try {
			if (type == 1) {
				jbody.put("id", mineBank.getId());
			}
			jbody.put("bankId", bank.getId());
			jbody.put("bankDetails", bank.getName());
			jbody.put("realName", slefName);
			jbody.put("phoneNumber", phone);
			jbody.put("cardNumber", cardNum);
			// JSONObject.put replaces the earlier bankDetails value, so the branch text is what
			// gets sent.
			jbody.put("bankDetails", edtOpeningBankStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	private void ADD_BANCK() {
		String api = "https://api.example/agentmobilehbl/api/1/bankcard/save";
		DataView dataView = new DataView() {

			// A transport failure does nothing, so the screen stays open with its input.
			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
				// A response that does not parse is ignored without any message.
				if (apiResult != null) {
					if (apiResult.success()) {
						jumpBack();
					} else {
						UIUtil.showErrorMsg(mContext,apiResult);
					}
				}
			}
		};
		RequestUtils.getDataFromUrlByPost(this, api, initBankParams(), dataView, "", true, true);
	}

	private void UNBIND_BANCK(String id) {
		// The card id is appended to the path, and the DELETE is sent with an empty body.
		String api = "https://api.example/agentmobilehbl/api/1/bankcard/delete/" + id;
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
				if (apiResult != null) {
					if (apiResult.success()) {
						UIUtil.showToastl(mContext, "解绑成功！");
						// 结束当前界面
						jumpBack();
					} else {
						UIUtil.showErrorMsg(mContext,apiResult);
						UIUtil.showToastl(mContext, "解绑失败！");
					}
				}
			}
		};
		RequestUtils.getDataFromUrlByCustomMethod(Request.Method.DELETE, this, api, "", dataView, "", true, true);
	}

}
