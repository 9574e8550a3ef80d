/*
 * Shows one training passed in by intent and signs the user up for it. The submit button calls
 * checkAccount, which asks the server whether the account balance covers the fee. The answer picks
 * a confirm dialog that leads either to signUpByAccount, which pays from the balance, or to
 * signUpByWx, which has the server create a WeChat order. A successful order response then goes to
 * sendWxPayReq, which fills a PayReq and hands it to the api created in onCreate. Each request
 * goes through RequestUtils with an anonymous DataView callback, and every URL ends in the
 * training id, so training must be set before any click.
 */
package com.store.mdp.screen.training;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.Training;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class TrainingAct extends TitleBarActivity {

	@ViewInject(R.id.imgBack)
	private ImageView imgBack;

	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;

	@ViewInject(R.id.startTimeTxt)
	private TextView startTimeTxt;

	@ViewInject(R.id.endtTimeTxt)
	private TextView endtTimeTxt;

	@ViewInject(R.id.txtName)
	private TextView txtName;

	@ViewInject(R.id.priceTxt)
	private TextView priceTxt;

	@ViewInject(R.id.addressTxt)
	private TextView addressTxt;

	@ViewInject(R.id.anpaiTxt)
	private TextView anpaiTxt;
	/**
	 * Set from the "training" intent extra in onCreate and read by initView and every request. A
	 * missing extra leaves it null, so initView throws at the first getter.
	 */
	Training training = null;

	@ViewInject(R.id.jiezhiTimeTxt)
	private TextView jiezhiTimeTxt;
	/**
	 * WeChat API handle, created in onCreate with the app id; sendWxPayReq uses it to start the
	 * payment.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.training_layout);
		ViewUtils.inject(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// The cast and initView share this try. A wrong-typed extra or a null training is caught
		// here, and the screen stays up with only the back button wired and no fields or submit
		// listener set.
		try {
			training = (Training) this.getIntent().getSerializableExtra(
					"training");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpBack();
			}

		});
		// Each getter's value goes straight into its TextView, including the fee, expiry date and
		// arrangement shown before the user commits.
		txtName.setText(training.getName());
		startTimeTxt.setText(training.getStartDateStr());
		endtTimeTxt.setText(training.getEndDateStr());
		jiezhiTimeTxt.setText(training.getExpiryDateStr());
		priceTxt.setText(training.getRegistrationFee());
		addressTxt.setText(training.getAddress());
		anpaiTxt.setText(training.getArrangement());
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAccount();
			}
		});
	}

	private void checkAccount() {

		try {
			// The training id is appended as the last path segment, the same pattern used by both
			// sign-up endpoints.
			final String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/checkAccountAvailable/"
					+ training.getId();
			DataView getData = new DataView() {

				@Override
				public void onGetDataSuccess(String data, String requestTag) {
					// The body is parsed twice: into APIResult for the success flag and message,
					// and again as a raw JSONObject for the "available" key read below.
					final APIResult apiRes = GsonUtils.jsonToClass(data,
							APIResult.class);
					Log.e("Dev", data);
					if (apiRes != null) {
						try {
							if (apiRes.success()) {

								JSONObject object = new JSONObject(data);
								// getBoolean throws if "available" is missing or not a boolean;
								// the catch below only logs it, so no dialog is built and neither
								// sign-up path starts.
								boolean available = object.getBoolean("available");
								// True leads to the balance path and false to the WeChat path. In
								// both, the positive button dismisses the dialog before the next
								// request starts, so the user confirms exactly one payment route.
								if (available) {
									final AlertDialogUI dialogUI = new AlertDialogUI(
											TrainingAct.this);
									dialogUI.setTitle("提示");
									dialogUI.setMessage("您账户有足够余额，报名费将从余额账户直接扣除");
									dialogUI.setPositiveButton("确定",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialogUI.dismiss();
													signUpByAccount();
												}
											});

								} else {
									final AlertDialogUI dialogUI = new AlertDialogUI(
											TrainingAct.this);
									dialogUI.setTitle("提示");
									dialogUI.setMessage("账户余额不足，将使用微信支付");
									dialogUI.setPositiveButton("确定",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialogUI.dismiss();
													signUpByWx();
												}
											});
								}
							} else {
								// A failed check shows the server's message and stops here; no
								// sign-up request is sent.
								UIUtil.showToastl(mContext, apiRes.message);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String error, String requestTag) {
				}
			};

			RequestUtils.getDataFromUrl(mContext, searchUrl, getData, "", true,
					false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pays the fee from the account balance. It is reached only from the dialog shown when
	 * checkAccount reported enough balance. Success shows a fixed toast, and failure shows the
	 * server's message.
	 */
	private void signUpByAccount() {

		try {
			final String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/signUpByAccount/"
					+ training.getId();
			DataView getData = new DataView() {

				@Override
				public void onGetDataSuccess(String data, String requestTag) {
					final APIResult apiRes = GsonUtils.jsonToClass(data,
							APIResult.class);
					Log.e("Dev", data);
					if (apiRes != null) {
						try {
							if (apiRes.success()) {
								UIUtil.showToastl(mContext, "报名成功");
							} else {
								UIUtil.showToastl(mContext, apiRes.message);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String error, String requestTag) {
				}
			};

			RequestUtils.getDataFromUrl(mContext, searchUrl, getData, "", true,
					false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server to create a WeChat order. The same response body is then handed to sendWxPayReq,
	 * which expects it to contain a "wxPayAppOrderResult" object.
	 */
	private void signUpByWx() {

		try {
			final String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/training/signUpByWx/"
					+ training.getId();
			DataView getData = new DataView() {

				@Override
				public void onGetDataSuccess(String data, String requestTag) {
					final APIResult apiRes = GsonUtils.jsonToClass(data,
							APIResult.class);
					if (apiRes != null) {
						try {
							if (apiRes.success()) {
								// On success the message is toasted first and then the payment
								// starts. On failure only the message is shown, and no order
								// reaches WeChat.
								UIUtil.showToastl(mContext, apiRes.message);
								sendWxPayReq(data);

							} else {
								UIUtil.showToastl(mContext, apiRes.message);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String error, String requestTag) {
				}
			};

			RequestUtils.getDataFromUrl(mContext, searchUrl, getData, "", true,
					false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Starts the WeChat payment with the order returned by the server
	private void sendWxPayReq(String data) {

		try {
			// Every field is read with getString, which throws on a missing key. The empty catch
			// below then ends the method, so no request is sent and the user sees no message.
			JSONObject obj = new JSONObject(data);
			JSONObject result = obj.getJSONObject("wxPayAppOrderResult");
			PayReq req = new PayReq();
			req.appId = result.getString("appId");
			req.partnerId = result.getString("partnerId");
			req.prepayId = result.getString("prepayId");
			req.nonceStr = result.getString("nonceStr");
			req.timeStamp = result.getString("timeStamp");
			req.packageValue = result.getString("packageValue");
			req.sign = result.getString("sign");
			req.extData = "";
			// Hands the filled request to the WeChat app; the payment result is not handled in
			// this class.
			api.sendReq(req);
		} catch (Exception e) {

		}

	}

}
