/*
 * Shows a training event's details and lets the user sign up for it or pay for it, either from an
 * account balance or through WeChat Pay. onCreate reads a Training from the launching intent and
 * fills the screen. onResume fetches the attendee list each time the screen returns, and the
 * submit button runs checkAccount, whose balance answer picks one of four POST calls.
 * Constants.formPage chooses sign-up (0) or payment (1) throughout. The attendee fields and
 * checkboxes are shared state that initParams reads for every POST body, and WeChat results come
 * back through onNewIntent into onResp.
 */
package com.store.mdp.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.Training;
import com.store.mdp.screen.training.TrainingBaobeiActivity;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent can deliver WeChat callbacks to onReq and
 * onResp on this activity.
 */
public class WXPayEntryActivity1 extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	@ViewInject(R.id.imgBack)
	private ImageView imgBack;
	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	@ViewInject(R.id.txtName)
	private TextView txtName;
	@ViewInject(R.id.startTimeTxt)
	private TextView startTimeTxt;
	@ViewInject(R.id.endtTimeTxt)
	private TextView endtTimeTxt;
	@ViewInject(R.id.jiezhiTimeTxt)
	private TextView jiezhiTimeTxt;
	@ViewInject(R.id.priceTxt)
	private TextView priceTxt;
	@ViewInject(R.id.addressTxt)
	private TextView addressTxt;
	@ViewInject(R.id.anpaiTxt)
	private TextView anpaiTxt;

	@ViewInject(R.id.firstTxt)
	private TextView firstTxt;
	@ViewInject(R.id.firstCheck)
	private CheckBox firstCheck;
	@ViewInject(R.id.secondTxt)
	private TextView secondTxt;
	@ViewInject(R.id.secondCheck)
	private CheckBox secondCheck;
	@ViewInject(R.id.llyFirst)
	private LinearLayout llyFirst;
	@ViewInject(R.id.llyCheck)
	private LinearLayout llyCheck;

	/**
	 * Set once in onCreate from the "training" extra; its id builds the balance-check and sign-up
	 * URLs, so those calls need it to be non-null.
	 */
	Training training = null;

	private IWXAPI api;
	private Context mContext;
	private int from = 0;
	/**
	 * The first attendee's data, filled by loadAttendees on each resume or copied from Constants
	 * in initView when formPage is 1; an empty attendName blocks submission.
	 */
	private String attendName;
	private String attendPhone;
	private String attendId;
	private String secondAttendName;
	private String secondAttendPhone;
	private String secondAttendId;
	/**
	 * Number of selected attendees as a string, because it is appended to the balance-check URL
	 * and sent in the POST body; each submit resets it to "1" or "2".
	 */
	private String totalAttend = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_layout);
		ViewUtils.inject(this);
		mContext = this;
		// The handle is created and registered here, before any other use, because sendWxPayReq
		// and onNewIntent both call into it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		try {
			// A missing extra leaves training null, and a wrong type throws on the cast; either
			// way initView fails, the catch only logs it, and the screen stays up without the
			// submit handler.
			training = (Training) getIntent().getSerializableExtra("training");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from TrainingBaobeiActivity, so attendees
		// reported there show up without restarting this screen.
		loadAttendees();
	}

	/**
	 * 初始化界面
	 * */
	private void initView() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtName.setText(training.getName());
		startTimeTxt.setText(training.getStartDateStr());
		endtTimeTxt.setText(training.getEndDateStr());
		jiezhiTimeTxt.setText(training.getExpiryDateStr());
		priceTxt.setText(training.getRegistrationFee());
		addressTxt.setText(training.getAddress());
		anpaiTxt.setText(training.getArrangement());

		// formPage 0 means signing up and 1 means paying for an existing sign-up; in the pay case
		// the earlier selections come from Constants, though loadAttendees may overwrite the
		// attendee fields when its reply arrives.
		if (Constants.formPage == 0) {
			btnSubmit.setText("立即报名");
		} else if (Constants.formPage == 1) {
			btnSubmit.setText("立即支付");

			attendName = Constants._attendName;
			attendPhone = Constants._attendPhone;
			attendId = Constants._attendId;
			totalAttend = Constants._totalAttend;
			secondAttendName = Constants._secondAttendName;
			secondAttendPhone = Constants._secondAttendPhone;
			secondAttendId = Constants._secondAttendId;

		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no first attendee known, submission is refused and the dialog's button
				// sends the user to TrainingBaobeiActivity to report attendees.
				if (StringUtils.isEmpty(attendName)) {
					final AlertDialogUI dialog = new AlertDialogUI(
							WXPayEntryActivity1.this);
					dialog.setTitle("提示");
					dialog.setMessage("请先到个人中心完成参会人员信息报备！");
					dialog.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(mContext,
									TrainingBaobeiActivity.class);
							startActivity(intent);
						}

					});
				} else {
					// At least one box must be checked. Example: only secondCheck checked gives
					// totalAttend "1", and both checked give "2".
					if (firstCheck.isChecked() || secondCheck.isChecked()) {
						if (firstCheck.isChecked() && secondCheck.isChecked()) {
							totalAttend = "2";
						} else {
							totalAttend = "1";
						}
						checkAccount();
					} else {
						UIUtil.alert(mContext, "请先选择参会人！");
					}
				}

			}
		});

	}

	/**
	 * 检查账户
	 * */
	private void checkAccount() {
		try {

			// The path ends with the training id and the attendee count; for example, id 12 with
			// both boxes checked gives .../checkAccountAvailable/12/2.
			String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/"
					+ "checkAccountAvailable/" + training.getId() + "/"
					+ totalAttend;
			DataView getdata = new DataView() {

				@Override
				public void onGetDataSuccess(String rslt, String rquestTag) {
					APIResult resultBean = GsonUtils.jsonToClass(rslt,
							APIResult.class);
					Log.e("PayDebug", rslt);
					if (resultBean != null) {
						try {

							if (resultBean.success()) {
								// available is read from the top level of the raw reply; if it is
								// missing, getBoolean throws, the catch logs it and no dialog
								// appears.
								JSONObject json = new JSONObject(rslt);
								boolean available = json.getBoolean("available");
								if (available) {
									final AlertDialogUI dialog = new AlertDialogUI(
											WXPayEntryActivity1.this);
									dialog.setTitle("提示");
									dialog.setMessage("您账户有足够余额，报名费将从余额账户直接扣除");
									dialog.setPositiveButton("确定",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
													// Enough balance: after the user confirms, the
													// sign-up (formPage 0) or the payment (formPage 1)
													// is charged to the account.
													if (Constants.formPage == 0) {
														signUpByAccount();
													} else if (Constants.formPage == 1) {
														payByAccount();
													}
												}
											});
								} else {
									final AlertDialogUI dialog = new AlertDialogUI(
											WXPayEntryActivity1.this);
									dialog.setTitle("提示");
									dialog.setMessage("账户余额不足，将使用微信支付");
									dialog.setPositiveButton("确定",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
													// Not enough balance: the same formPage choice
													// routes to the WeChat variants, which end in
													// sendWxPayReq.
													if (Constants.formPage == 0) {
														signUpByWx();
													} else if (Constants.formPage == 1) {
														payByWx();
													}
												}
											});
								}
							} else {
								UIUtil.alert(mContext, resultBean.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Request failures show nothing to the user here; the same holds for every request
				// callback in this class.
				@Override
				public void onGetDataFailured(String errrMsg, String rquestTag) {

				}
			};
			// The reply arrives later in getdata's callbacks, so no code after this call can
			// depend on the balance result.
			RequestUtils.getDataFromUrl(mContext, searchUrl, getdata, "", true,
					false);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * loadAttendees
	 * */
	private void loadAttendees() {
		try {
			String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/" + "attendees";
			DataView getdata = new DataView() {

				@Override
				public void onGetDataSuccess(String rslt, String rquestTag) {
					APIResult resultBean = GsonUtils.jsonToClass(rslt,
							APIResult.class);
					Log.e("PayDebug", rslt);

					try {
						if (resultBean != null) {
							if (resultBean.success()) {
								// Attendees sit under training.attendees; if either key is
								// missing, getJSONObject or getJSONArray throws and the outer
								// catch leaves every field and view unchanged.
								JSONObject json = new JSONObject(rslt)
										.getJSONObject("training");
								JSONArray jsonArr = json
										.getJSONArray("attendees");
								if (jsonArr != null && jsonArr.length() > 0) {
									JSONObject firstAttendee = jsonArr
											.getJSONObject(0);
									attendName = firstAttendee.getString("name");
									attendPhone = firstAttendee.getString("phone");
									attendId = firstAttendee
											.getString("identityCard");

									// Index 1 is read in its own try: with only one attendee,
									// getJSONObject(1) throws, and the catch clears the second
									// fields so the second row is hidden below.
									try {
										JSONObject secondAttendee = jsonArr
												.getJSONObject(1);
										secondAttendName = secondAttendee
												.getString("name");
										secondAttendPhone = secondAttendee
												.getString("phone");
										secondAttendId = secondAttendee
												.getString("identityCard");
									} catch (Exception e) {
										e.printStackTrace();
										secondAttendName = "";
										secondAttendPhone = "";
										secondAttendId = "";
									}
									firstTxt.setText("第一参会人" + attendName + "  "
											+ attendPhone + "【会员本人】");

									if (!StringUtils.isEmpty(secondAttendName)) {
										llyCheck.setVisibility(View.VISIBLE);
										secondTxt.setText("第二参会人"
												+ secondAttendName + "  "
												+ secondAttendPhone);
									} else {
										llyCheck.setVisibility(View.GONE);
									}

									// In pay mode the checkboxes are restored from Constants: the
									// first box is checked if a first name was saved, and a saved
									// second attendee replaces the server's second attendee and is
									// shown checked.
									if (Constants.formPage == 1) {
										if (!StringUtils
												.isEmpty(Constants._attendName)) {
											firstCheck.setChecked(true);
											firstTxt.setText("第一参会人"
													+ attendName
													+ "  "
													+ attendPhone
													+ "【会员本人】");

										}
										if (!StringUtils
												.isEmpty(Constants._secondAttendName)) {
											secondAttendName = Constants._secondAttendName;
											secondAttendPhone = Constants._secondAttendPhone;
											secondAttendId = Constants._secondAttendId;

											if (!StringUtils
													.isEmpty(secondAttendName)) {
												llyCheck.setVisibility(View.VISIBLE);
												secondCheck.setChecked(true);
												secondTxt
														.setText("第二参会人"
																+ secondAttendName
																+ "  "
																+ secondAttendPhone);
											}

										}
									}

								}
							} else {
								// For this code a dialog leads to TrainingBaobeiActivity; every
								// unsuccessful reply, this one included, also shows the server
								// message as an alert.
								if (resultBean.code.equals("891000")) {// 参报名人员
									final AlertDialogUI dialog = new AlertDialogUI(
											WXPayEntryActivity1.this);
									dialog.setTitle("提示");
									dialog.setMessage(resultBean.message);
									dialog.setPositiveButton("确定",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
													Intent intent = new Intent(
															mContext,
															TrainingBaobeiActivity.class);
													startActivity(intent);
												}
											});
								}
								UIUtil.alert(mContext, resultBean.message);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onGetDataFailured(String errrMsg, String rquestTag) {

				}
			};
			RequestUtils.getDataFromUrl(mContext, searchUrl, getdata, "", true,
					false);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * 账户报名
	 */
	private void signUpByAccount() {
		try {

			// Sign-up is keyed by the training id, while the two pay calls below use
			// Constants.attend_id.
			String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/"
					+ "signUpByAccount/" + training.getId();
			DataView getdata = new DataView() {

				@Override
				public void onGetDataSuccess(String rslt, String rquestTag) {
					APIResult resultBean = GsonUtils.jsonToClass(rslt,
							APIResult.class);
					Log.e("PayDebug", rslt);

					if (resultBean != null) {
						try {

							if (resultBean.success()) {
								// Success only shows a message and keeps the screen open, whereas
								// payByAccount closes the screen after confirmation.
								UIUtil.alert(mContext, "报名成功");
							} else {
								UIUtil.alert(mContext, resultBean.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String errrMsg, String rquestTag) {

				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initParams(),
					getdata, "", true, false);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * payByAccount
	 */
	private void payByAccount() {
		try {

			// Payment targets Constants.attend_id instead of training.getId(), so that value must
			// already be set before this screen opens in pay mode.
			String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/"
					+ "payByAccount/" + Constants.attend_id;
			DataView getdata = new DataView() {

				@Override
				public void onGetDataSuccess(String rslt, String rquestTag) {
					APIResult resultBean = GsonUtils.jsonToClass(rslt,
							APIResult.class);
					Log.e("PayDebug", rslt);

					if (resultBean != null) {
						try {

							if (resultBean.success()) {

								final AlertDialogUI dialog = new AlertDialogUI(
										WXPayEntryActivity1.this);
								dialog.setTitle("提示");
								dialog.setMessage(resultBean.message);
								dialog.setPositiveButton("确定",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												WXPayEntryActivity1.this
														.finish();
											}
										});

							} else {
								UIUtil.alert(mContext, resultBean.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String errrMsg, String rquestTag) {

				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initParams(),
					getdata, "", true, false);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * signUpByWx
	 */
	private void signUpByWx() {
		try {

			String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/"
					+ "signUpByWx/" + training.getId();
			DataView getdata = new DataView() {

				@Override
				public void onGetDataSuccess(String rslt, String rquestTag) {
					APIResult resultBean = GsonUtils.jsonToClass(rslt,
							APIResult.class);
					Log.e("PayDebug", rslt);

					if (resultBean != null) {
						try {

							if (resultBean.success()) {
								// A successful response must carry wxPayAppOrderResult. sendWxPayReq
								// reads it to start the WeChat client.
								sendWxPayReq(rslt);
							} else {
								UIUtil.alert(mContext, resultBean.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String errrMsg, String rquestTag) {

				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initParams(),
					getdata, "", true, false);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * payByWx
	 */
	private void payByWx() {
		try {

			String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/" + "payByWx/"
					+ Constants.attend_id;
			DataView getdata = new DataView() {

				@Override
				public void onGetDataSuccess(String rslt, String rquestTag) {
					APIResult resultBean = GsonUtils.jsonToClass(rslt,
							APIResult.class);
					Log.e("PayDebug", rslt);

					if (resultBean != null) {
						try {

							if (resultBean.success()) {
								// Same hand-off as signUpByWx: the reply's wxPayAppOrderResult
								// drives the WeChat client.
								sendWxPayReq(rslt);
							} else {
								UIUtil.alert(mContext, resultBean.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String errrMsg, String rquestTag) {

				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initParams(),
					getdata, "", true, false);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Builds the JSON body shared by all four POST calls from the checkbox state, sending an
	 * unchecked attendee as empty strings. Example: with only firstCheck checked, it sends the
	 * first attendee's name, phone and id, three empty second fields, and totalAttend as set by
	 * the last submit click.
	 */
	private String initParams() {
		JSONObject jsonObj = new JSONObject();
		try {
			if (firstCheck.isChecked()) {
				jsonObj.put("attendName", attendName);
				jsonObj.put("attendPhone", attendPhone);
				jsonObj.put("attendId", attendId);
			} else {
				jsonObj.put("attendName", "");
				jsonObj.put("attendPhone", "");
				jsonObj.put("attendId", "");
			}
			if (secondCheck.isChecked()) {
				jsonObj.put("secondAttendName", secondAttendName);
				jsonObj.put("secondAttendPhone", secondAttendPhone);
				jsonObj.put("secondAttendId", secondAttendId);
			} else {
				jsonObj.put("secondAttendName", "");
				jsonObj.put("secondAttendPhone", "");
				jsonObj.put("secondAttendId", "");
			}

			jsonObj.put("totalAttend", totalAttend);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return jsonObj.toString();
	}

	/**
	 * Copies seven fields from the server's wxPayAppOrderResult into a PayReq and hands it to the
	 * WeChat client. If any field is missing, getString throws before sendReq, so nothing is sent
	 * and only a stack trace is logged.
	 */
	private void sendWxPayReq(String result) {
		try {
			JSONObject wxPayJson = new JSONObject(result)
					.getJSONObject("wxPayAppOrderResult");
			PayReq req = new PayReq();

			req.appId = wxPayJson.getString("appId");
			req.partnerId = wxPayJson.getString("partnerId");
			req.prepayId = wxPayJson.getString("prepayId");
			req.nonceStr = wxPayJson.getString("nonceStr");
			req.timeStamp = wxPayJson.getString("timeStamp");
			req.packageValue = wxPayJson.getString("packageValue");
			req.sign = wxPayJson.getString("sign");
			req.extData = "app";
			api.sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current; handleIntent parses the WeChat reply and calls onReq
		// or onResp on this activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests started from WeChat are not handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			// errCode 0 shows a success dialog that closes the screen, -1 and -2 get short alerts
			// (error, user cancelled), and any other code shows nothing.
			if (resp.errCode == 0) {

				final AlertDialogUI dialog = new AlertDialogUI(this);
				dialog.setTitle("提示");
				dialog.setMessage("支付成功");
				dialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						WXPayEntryActivity1.this.finish();
					}
				});
			} else if (resp.errCode == -1) {
				UIUtil.alert(mContext, "错误");
			} else if (resp.errCode == -2) {
				UIUtil.alert(mContext, "用户取消");
			}

		}
	}

}
