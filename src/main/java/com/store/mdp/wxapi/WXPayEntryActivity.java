/*
 * Runs the checkout screen for the order held in the static Constants.payorder: it shows that
 * order's items and totals and lets the user pick one of three payment methods through checkboxes
 * that act as a single-choice group. Submitting posts a signed JSON request to the shop backend,
 * then follows one of three paths. For WeChat, the reply is turned into a PayReq and sent through
 * api, and the result comes back through handleIntent and onResp. For Alipay, the reply's order
 * string goes to the SDK on a worker thread and the result returns to mHandler. The third path
 * needs only the backend reply.
 */
package com.store.mdp.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.OrderItemItemAdt;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.OrderFeedbackAct;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.util.alipayutil.PayResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends TitleBarActivity implements IWXAPIEventHandler {
	
	/**
	 * Tag for the logs that record each raw server reply in the success callbacks.
	 */
	private static final String TAG = "PayLog";

	
	/**
	 * Created and registered in onCreate; both sendWxPayReq and the handleIntent calls in onCreate
	 * and onNewIntent depend on it already being set.
	 */
	private IWXAPI api;
	private Context mContext;
	


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detial_layout);
		ViewUtils.inject(this);
		mContext = this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		setTitleBarText("立即付款");
		setBarBackBtn(true);
		// Passing the launch intent lets a pay result that WeChat delivers when starting this
		// activity reach onResp.
		api.handleIntent(getIntent(), this);
		
		try {
			// The screen is filled only when a pending order exists; the three request builders
			// below also read this same static order.
			if(Constants.payorder!=null){
				showViewData(Constants.payorder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@ViewInject(R.id.lstGoods)
	private ListView lstGoods;
	@ViewInject(R.id.txtTotalMoney)
	private TextView txtTotalMoney;
	@ViewInject(R.id.txtYunfeiMoney)
	private TextView txtYunfeiMoney;
	@ViewInject(R.id.txtYe)
	private TextView txtYe;
	
	@ViewInject(R.id.checkboxYe)
	private CheckBox checkboxYe;
	@ViewInject(R.id.checkboxWx)
	private CheckBox checkboxWx;
	@ViewInject(R.id.checkboxaliPay)
	private CheckBox checkboxaliPay;
	
	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	
	
	OrderItemItemAdt myOrderItemAdt =null;
	private OutputOrderList.OutputOrder order;
	private void showViewData(OutputOrderList.OutputOrder order) {
		if (order != null) {
			// The goods list shows the order's item list, and the adapter is rebuilt each time
			// this runs.
			myOrderItemAdt = new OrderItemItemAdt(mContext,order.getMcditems());
			lstGoods.setAdapter(myOrderItemAdt);
			myOrderItemAdt.notifyDataSetChanged();
			txtTotalMoney.setText(order.getColTotal()+"元");
			try {
				// The freight is parsed as a float, so "10" is shown as "10.0元". A null or
				// non-numeric value throws, is caught, and shows "0元" instead.
				txtYunfeiMoney.setText(Float.parseFloat(Constants.payorder.getColFreight())+"元");
			} catch (Exception e) {
				e.printStackTrace();
				txtYunfeiMoney.setText("0元");
			}
			
		}
	}
	
	
	private float yue;
	/**
	 * 1 selects onlinePay, 2 selects wxPay and 3 selects aliPay. The default of 2 matches none of
	 * the boxes until one is checked, and submit refuses to pay while none is.
	 */
	private int payType =2;
	@Override
	protected void onStart() {
		super.onStart();
		// Each listener checks its own box and clears the other two. Clearing the others fires
		// their listeners with isChecked false, which do nothing, so the calls do not loop.
		// Unchecking a box leaves payType unchanged.
		checkboxYe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					payType =1;
					checkboxYe.setChecked(true);
					checkboxWx.setChecked(false);
					checkboxaliPay.setChecked(false);
				}
			}
		});
		
		checkboxWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					payType =2;
					checkboxWx.setChecked(true);
					checkboxYe.setChecked(false);
					checkboxaliPay.setChecked(false);
				}
			}
		});
		
		checkboxaliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					payType =3;
					checkboxaliPay.setChecked(true);
					checkboxYe.setChecked(false);
					checkboxWx.setChecked(false);
				}
			}
		});
		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unchecking the selected box leaves all three clear, so this check stops a
				// payment with a stale payType.
				if(!checkboxYe.isChecked()&&!checkboxWx.isChecked()&&!checkboxaliPay.isChecked()){
					UIUtil.alert(mContext, "请选择支付方式");
				}else{
					if(payType ==1){
						onlinePay();
					}else if(payType  ==2){
						wxPay();
					}else if(payType  ==3){
						aliPay();
					}
				}
			}
			
		});
	}
	
	private void aliPay() {
		try {
			beginLoading();
			String searchUrl = "https://shop.example/webapi/api/ws/ws_sp_alipay_set";
			DataView dataView = new DataView() {
				@Override
				public void onGetDataFailured(String msg, String requestTag) {
					UIUtil.showToastl(mContext, msg);
					endLoading();
				}

				@Override
				public void onGetDataSuccess(String datastr, String requestTag) {
					// The parsed result is used only as a non-null check. The Alipay order string
					// is read from item.resbody in the raw JSON, and a missing key is caught and
					// logged, so no payment starts.
					APIResult result = GsonUtils.jsonToClass(datastr,APIResult.class);
					endLoading();
					Log.e(TAG, datastr);
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(datastr);
							JSONObject item = jsonObject.getJSONObject("item");
					    	String orderInfo = item.getString("resbody");
					    	aliPay(orderInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initAliParams(), dataView, "", true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Builds the signed request body. apptime and sign are made from the same nowTime, so the
	 * server can check the signature against the sent time. A JSON error stops filling the object,
	 * and whatever was already added is still returned.
	 */
	private String initAliParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("outtradeno", Constants.payorder.getColOrderID());
			obj.put("subject", "示例商城");
			obj.put("body", "示例商城宠物用品");
			obj.put("totalamount", Constants.payorder.getColTotal());
			obj.put("method", "ws_sp_alipay_set");
			obj.put("dealer_id", SharedPre.getAccessToken(
					mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_alipay_set", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	private void aliPay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks while the Alipay UI runs, so it is called on a separate thread. Its
				// result map is posted to mHandler with what 1 so the UI is updated on the main
				// thread.
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					// 同步返回需要验证的信息
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						UIUtil.showToastl(mContext,"支付成功");
						loadNext(OrderFeedbackAct.class);
						finish();
					} else {
						UIUtil.showToastl(mContext, payResult.getResult());
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Posts to the delivery-pay endpoint with no SDK step. Only errorcode "00" counts as success,
	 * and it then opens the order list without finishing this screen. A null errorcode throws
	 * inside the try and is only logged.
	 */
	private void onlinePay() {
		try {
			String searchUrl = "https://shop.example/webapi/api/ws/ws_sp_deliverypay_set";
			beginLoading();
			DataView dataView = new DataView() {
				@Override
				public void onGetDataFailured(String msg, String requestTag) {
					UIUtil.showToastl(mContext, msg);
					endLoading();
				}

				@Override
				public void onGetDataSuccess(String datastr, String requestTag) {
					OutputBase outOutputBase = GsonUtils.jsonToClass(datastr,OutputBase.class);
					endLoading();
					Log.e(TAG, datastr);
					if (outOutputBase != null) {
						try {
							if(outOutputBase!=null){
								if (outOutputBase.errorcode.equals("00")) {
									UIUtil.showToastl(mContext, "提交成功，我们会尽快安排给您发货");
									loadNext(MyOrderAct.class);
								} 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initParams(), dataView, "", true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Has the same fields and signing as initAliParams; only subject, body and the method name in
	 * both method and the signature differ.
	 */
	private String initParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("outtradeno", Constants.payorder.getColOrderID());
			obj.put("subject", "货到付款");
			obj.put("body", "货到付款");
			obj.put("totalamount", Constants.payorder.getColTotal());
			obj.put("method", "ws_sp_deliverypay_set");
			obj.put("dealer_id", SharedPre.getAccessToken(
					mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_deliverypay_set", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	private void wxPay() {
		try {
			beginLoading();
			String searchUrl = "https://shop.example/webapi/api/ws/ws_sp_wxpay_set";
			DataView dataView = new DataView() {
				@Override
				public void onGetDataFailured(String msg, String requestTag) {
					UIUtil.showToastl(mContext, msg);
					endLoading();
				}

				@Override
				public void onGetDataSuccess(String datastr, String requestTag) {
					// As in aliPay, the parsed object only gates the call, and sendWxPayReq parses
					// the raw string again itself.
					APIResult result = GsonUtils.jsonToClass(datastr,APIResult.class);
					endLoading();
					Log.e(TAG, datastr);
					if (result != null) {
						try {
							sendWxPayReq(datastr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			};
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initWxParams(), dataView, "", true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Has the same layout as initAliParams, but the method and signature name the WeChat endpoint.
	 */
	private String initWxParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("outtradeno", Constants.payorder.getColOrderID());
			obj.put("subject", "示例商城");
			obj.put("body", "示例商城宠物用品");
			obj.put("totalamount", Constants.payorder.getColTotal());
			obj.put("method", "ws_sp_wxpay_set");
			obj.put("dealer_id", SharedPre.getAccessToken(
					mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_wxpay_set", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void sendWxPayReq(String datastr) {
		try {
			JSONObject objt = new JSONObject(datastr);
			// Reading item with getString and parsing it again works whether the server sends item
			// as a nested object or as a JSON-encoded string. If any key below is missing, it
			// throws, is logged, and no request is sent.
			JSONObject json = new JSONObject(objt.getString("item"));
			
			PayReq req = new PayReq();
			req.appId			= json.getString("appid");
			req.partnerId		= json.getString("partnerid");
			req.prepayId		= json.getString("prepayid");
			req.nonceStr		= json.getString("noncestr");
			req.timeStamp		= json.getString("timestamp");
			req.packageValue	= json.getString("package");
			req.sign			= json.getString("sign");
			req.extData			= "Android"; // optional
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
			api.sendReq(req);	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * WeChat returns its result by relaunching this activity. setIntent keeps getIntent current,
	 * and handleIntent routes the result to onResp.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	

	@Override
	public void onReq(BaseReq req) { }

	/**
	 * errCode 0 opens the feedback screen and finishes, -1 and -2 show an alert, and other codes
	 * are ignored, so the user stays on this screen.
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if(resp.getType()==5){	
			if(resp.errCode==0){
				loadNext(OrderFeedbackAct.class);
				finish();
			}else if(resp.errCode==-1){
				UIUtil.alert(mContext, "错误"); 
			}else if(resp.errCode==-2){
				UIUtil.alert(mContext, "用户取消");	
			}
		}
		
	}
	
}
