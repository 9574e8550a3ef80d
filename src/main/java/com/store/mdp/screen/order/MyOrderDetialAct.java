/*
 * Shows one order's details from the shared Constants.payorder and lets the buyer pay, cancel, or
 * change the delivery date. When an order id is passed in, it also refreshes the order from the
 * server. onCreate renders the shared order at once through showData. getOrderDetial may then
 * replace Constants.payorder with the server's copy and render again. Cancelling and changing the
 * date post signed JSON, built by the initParams overloads and initUpdateParams, through
 * RequestUtils. On success each request's DataView callback shows a toast and leaves with
 * jumpBack. Click handlers are attached in onStart, after the views have been injected in
 * onCreate.
 */
package com.store.mdp.screen.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.OrderItemItemAdt;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.CustomDatePickerDialogFragment;
import com.store.mdp.view.MyListView;
import com.store.mdp.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements OnSelectedDateListener so the date picker fragment opened by showDatePickDialog can
 * hand the chosen day back to onSelectedDate.
 */
public class MyOrderDetialAct extends TitleBarActivity implements CustomDatePickerDialogFragment.OnSelectedDateListener{
	private final String GET_BANLANCE = "GET_BANLANCE";// 获取余额信息
	private static int buyType = 0;
	@ViewInject(R.id.llyUseCoupon)
	LinearLayout rlyUseCoupon;

	private double banlance_temp;// 临时余额值
	private OrderItemItemAdt myorderItemAdt;
	private double banlanceTotal;
	private double cashMoney;
	private double cousumTotalMoney;//购买总金额
	/**
	 * Pattern "0.00" always prints two decimals, so 3.5 becomes "3.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	@ViewInject(R.id.mlv_listview)
	MyListView mMyListView;
	@ViewInject(R.id.txtTotalMoney) TextView txtTotalMoney;
	@ViewInject(R.id.tv_actual_money) TextView mTvActualMoney;
	@ViewInject(R.id.tv_count) TextView mTvCount;
	@ViewInject(R.id.txtTotalPay) TextView txtTotalPay;
	@ViewInject(R.id.txtOrderNo) TextView txtOrderNo;
	@ViewInject(R.id.txtTime) TextView txtTime;
	@ViewInject(R.id.tv_name) TextView tv_name;
	@ViewInject(R.id.txtMobile) TextView txtMobile;
	@ViewInject(R.id.rv_recycler_view) RecyclerView mRecyclerView;
	@ViewInject(R.id.paymoney) TextView paymoney;
	@ViewInject(R.id.imgBack) ImageView imgBack;
	@ViewInject(R.id.edtMarker) TextView edtMarker;
	@ViewInject(R.id.txtTicket) TextView txtTicket;
	private double mPostage = 0;
	@ViewInject(R.id.tv_postage) TextView tv_postage;
	@ViewInject(R.id.rlyTitleBar) RelativeLayout rlyTitleBar;
	@ViewInject(R.id.conn) TextView conn;
	@ViewInject(R.id.txtTitle) TextView txtTitle;
	@ViewInject(R.id.rlyTopBar) RelativeLayout rlyTopBar;
	@ViewInject(R.id.llySendTime) LinearLayout llySendTime;
	@ViewInject(R.id.txtTimeStr) TextView txtTimeStr;
	@ViewInject(R.id.cancel) TextView cancel;
	@ViewInject(R.id.linear_address_container) LinearLayout mLinearAddressContainer;
	@ViewInject(R.id.tv_address) TextView tv_address;
	public static final String REQUEST_CONFIRM_ORDER_TAG = "confirm_order";// 确认订单
	public static final String REQUEST_GET_ADDRESS_TAG = "get_address";
	public static final String ARG_ITEMS_JSON = "items_json";
	/**
	 * Stays empty unless the launching intent carries order_id; both the detail request and the
	 * delivery-date update send this value as order_id.
	 */
	private String orderId = "";
	private String makerStr = "";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; showDatePickDialog multiplies it by 7 to get the end of
	 * the selectable range.
	 */
	long day = 24 * 60 * 60 * 1000;//一天的毫秒数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_confirm_order);
		// Injection must come before showData, which writes to the injected views; showData also
		// reads Constants.payorder outside any try, so the shared order has to be set before this
		// screen opens.
		ViewUtils.inject(this);
		setStatusBar(getResources().getColor(R.color.main_color));
		showData();
		try {
			try {
				orderId = getIntent().getStringExtra("order_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a non-empty id starts the server fetch; otherwise the screen keeps showing the
			// shared order exactly as it was handed over.
			if (!StringUtils.isEmpty(orderId)) {
				getOrderDetial();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		// 不处理指针捕获变化
	}

	private void showData() {
		txtTotalMoney.setText(Constants.payorder.getColTotal()+"元");
		mTvCount.setText(Constants.payorder.getColTotal()+"元");
		txtTotalPay.setText(Constants.payorder.getColTotal()+"元");
		txtOrderNo.setText(Constants.payorder.getColOrderID());
		txtTime.setText(Constants.payorder.getColOdrTime());
		tv_name.setText(Constants.payorder.getColName());
		txtMobile.setText(Constants.payorder.getColTel());
		txtTimeStr.setText(Constants.payorder.getColDeliveryDate());
		edtMarker.setText(Constants.payorder.getColDesc());
		txtTicket.setText(Constants.payorder.getColCoupAmount() + "元");
		try {
			// Freight goes through Float.parseFloat, so "8" is shown as "8.0元"; a null or
			// unparsable freight throws and the label falls back to "0元".
			tv_postage.setText(Float.parseFloat(Constants.payorder.getColFreight())+"元");
		} catch (Exception e1) {
			e1.printStackTrace();
			tv_postage.setText("0元");
		}
		// Province, city, area and street are joined with no separator between them.
		tv_address.setText(Constants.payorder.getColProvince() + Constants.payorder.getColCity() + Constants.payorder.getColArea() + Constants.payorder.getColAddress());
		// --------------------------------显示item的数据-------------------------------------------------
		try {
			// The adapter is built from the shown order's item list when there is none (first call,
			// or the server's copy arrived). Other calls only notify it of changes.
			if (myorderItemAdt == null) {
				myorderItemAdt = new OrderItemItemAdt(mContext, Constants.payorder.getMcditems());
				mMyListView.setAdapter(myorderItemAdt);
			} else {
				myorderItemAdt.notifyDataSetChanged();
			}
			// 重新计算ListView的高度
			UIUtil.changeListViewHeightBasedOnChildren(mMyListView);
			myorderItemAdt.notifyDataSetChanged();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The server sends the phase codes T/A/B/C/R (as the order list reads them); their words
		// are matched by substring, and "待付款" is checked first. Only an unpaid order
		// shows the pay and cancel buttons; a cancelled order keeps main_color, and every other
		// phase uses main_color_f. A null or unknown phase throws here, outside any try.
		String phaseText="待付款,待发货,待收货,已完成,已取消".split(",")["TABCR".indexOf(Constants.payorder.getColPhase())];
		txtTitle.setText(phaseText);
		if (phaseText.contains("待付款")) {
			paymoney.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			// setStatusBar also recolors rlyTitleBar, so the top bar, title bar and status bar all
			// change together.
			rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color));
			setStatusBar(getResources().getColor(R.color.main_color)); 
		} else {
			rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color_f));
			setStatusBar(getResources().getColor(R.color.main_color_f)); 
			paymoney.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			// A cancelled order ends on main_color even though main_color_f was applied just
			// above.
			if (phaseText.contains("取消")) {
				rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color));
				setStatusBar(getResources().getColor(R.color.main_color)); 
				cancel.setVisibility(View.GONE);
			} else if(phaseText.contains("完成")||phaseText.contains("收货")){
				rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color_f));
				setStatusBar(getResources().getColor(R.color.main_color_f)); 
				cancel.setVisibility(View.GONE);
			}else if (phaseText.contains("待发货")) {
				rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color_f));
				setStatusBar(getResources().getColor(R.color.main_color_f)); 
			} else {
				rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color_f));
				setStatusBar(getResources().getColor(R.color.main_color_f)); 
			}
		}
	}

	private void getOrderDetial() {
		String url = "https://shop.example/webapi/api/ws/ws_sp_orderdetail_get";
		DataView callback = new DataView() {
			//请求错误
			public void onGetDataFailured(String msg, String requestTag) {
				Log.e("Jordan", "null");
			}
			//请求成功
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputBase mOutputBase = GsonUtils.jsonToClass(result, OutputBase.class);
					Log.e("Jordan", result);
					if (mOutputBase != null) {
						if (mOutputBase.errorcode.equals("00")) {
							// The order object is parsed from the response's "item" field, while
							// the errorcode check above reads the top level of the same JSON.
							Constants.payorder = GsonUtils.jsonToClass(new JSONObject(result).getString("item"), OutputOrderList.OutputOrder.class);
							myorderItemAdt = null;   // the new order's lines need an adapter of their own
							showData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The body comes from the no-argument initParams(), rebuilt on each call so its apptime
		// and sign are current.
		RequestUtils.getDataFromUrlByPost(MyOrderDetialAct.this, url,  initParams(), callback,"", true, true);
	}

	private String initParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			// The time is read once, so the apptime field and the value passed into the sign are
			// the same.
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("order_id", orderId);
			obj.put("method", "ws_sp_orderdetail_get");
			// dealer_id carries the access token stored in SharedPre.
			obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_orderdetail_get",
					nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	protected void setStatusBar(int color) {
		rlyTitleBar.setBackgroundColor(color);
		// Build.VERSION_CODES.M is API 23; only from there is the status bar recolored and
		// switched to dark icons by SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, while older releases only get
		// the title bar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    Window window = getWindow();
		    window.setStatusBarColor(color);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible; setOnClickListener replaces the
		// previous listener, so the handlers never stack.
		conn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showServiceCallDialog();
			}
		});
		paymoney.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The payment screen is started with no extras.
				Intent intent=new Intent(mContext,WXPayEntryActivity.class);
		    	mContext.startActivity(intent);
			}
		});
		
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llySendTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickDialog();
			}
		});
        cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel acts on the shared order, so the phase change made in refuse lands on
				// Constants.payorder itself.
				refuseOrder(Constants.payorder);
			}
		});
	}

	private void refuseOrder(OutputOrderList.OutputOrder mVo) {
		// The positive button dismisses the dialog before calling refuse; the negative button only
		// dismisses it.
		final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
		dialogUI.setTitle("提示");
		dialogUI.setMessage("确定要取消吗？");
		dialogUI.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUI.dismiss();
				refuse(mVo);
			}
		});
		dialogUI.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUI.dismiss();
			}
		});
	}

	/**
	 * This overload takes the order number as an argument and asks for phase "R", which showData's
	 * lookup maps to index 4, "已取消".
	 */
	private String initParams(String orderNo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("order_id", orderNo);
			obj.put("order_phase", "R");
			obj.put("method", "ws_sp_orderphase_set");
			obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_orderphase_set",nowTime));
		} catch (Exception e) {
	
		}
		return obj.toString();
	}
	private void refuse(final OutputOrderList.OutputOrder mVo) {
		String url = "https://shop.example/webapi/api/ws/ws_sp_orderphase_set";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputBase mOutputBase = GsonUtils.jsonToClass(result,OutputBase.class);
					if (mOutputBase != null) {
						if (mOutputBase.errorcode.equals("00")) {
							UIUtil.showToasts(mContext, "取消成功");
							// On success the local order is marked "R" before jumpBack, so any
							// screen holding the same object sees it as cancelled.
							mVo.setColPhase("R");
							MyOrderDetialAct.this.jumpBack();
						} else {
							UIUtil.showToasts(mContext, mOutputBase.errordesc);
						}
					} else {
						UIUtil.showToasts(mContext, "取消失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				UIUtil.showToasts(mContext, msg);
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url, initParams(mVo.getColOrderID()), dataView, "", true, true);
	}

	/**
	 * Posts the delivery date and the remark exactly as the two labels currently show them;
	 * onSelectedDate calls it right after a date is picked.
	 */
	private void updateOrder() {
		String url = "https://shop.example/webapi/api/ws/ws_sp_partorder_set";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputBase mOutputBase = GsonUtils.jsonToClass(result,OutputBase.class);
					if (mOutputBase != null) {
						if (mOutputBase.errorcode.equals("00")) {
							UIUtil.showToasts(mContext, "修改成功");
							MyOrderDetialAct.this.jumpBack();
						} else {
							UIUtil.showToasts(mContext, mOutputBase.errordesc);
						}
					} else {
						UIUtil.showToasts(mContext, "修改失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				UIUtil.showToasts(mContext, msg);
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url, initUpdateParams(), dataView, "", true, true);
	}
	private String initUpdateParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("order_id", orderId);
			// Before any pick this is the server's delivery-date text; after a pick it is the text
			// onSelectedDate wrote, such as "…年3月5日".
			obj.put("order_deliverydate", txtTimeStr.getText().toString());
			obj.put("order_desc", edtMarker.getText().toString());
			obj.put("method", "ws_sp_partorder_set");
			obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_partorder_set",nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	//选择时间弹出框
    @SuppressLint("WrongConstant") 
	private void showDatePickDialog() {
    	CustomDatePickerDialogFragment fragment = new CustomDatePickerDialogFragment();
    	fragment.setOnSelectedDateListener(this);
        Bundle arg = new Bundle();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        // Clearing hour, minute, second and millisecond moves the range start to today's midnight.
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        arg.putSerializable("datepicker_current_date", currentDate);
        long start = currentDate.getTimeInMillis();
        // The end is start + 7 × 86,400,000 = 604,800,000 ms, that is one week after today's
        // midnight.
        long end = currentDate.getTimeInMillis() + day * 7;
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(start);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(end);
        arg.putSerializable("datepicker_start_date", startDate);
        arg.putSerializable("datepicker_end_date", endDate);
        fragment.setArguments(arg);
        // The fragment is tagged with its simple class name in the fragment manager.
        fragment.show(getFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

	@Override
	public void onSelectedDate(int year, int monthOfYear, int dayOfMonth) {
		// Calendar months start at 0, so monthOfYear 2 is shown as "3月"; the day is not
		// zero-padded.
		txtTimeStr.setText(year + "年" + (monthOfYear+1) + "月" + dayOfMonth + "日");
		updateOrder();
	}
	/**
	 * 弹出框，拨打客服电话
	 */
	private void showServiceCallDialog() {
		// The positive button uses ACTION_DIAL, which opens the dialer with the number filled in
		// but does not place the call.
		final AlertDialogUI alUi = new AlertDialogUI(mContext);
		alUi.setTitle("系统提示");
		alUi.setMessage("请您联系客服\n客服电话：400-555-0100");
		alUi.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				alUi.dismiss();
			}
		});
		alUi.setPositiveButton("拨打客服电话", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
				// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
