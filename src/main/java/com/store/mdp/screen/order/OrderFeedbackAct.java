/*
 * Shows the payment-success screen with a "完成" (finish) button in the title bar; every exit opens
 * the order list, MyOrderAct, before this screen closes. onCreate configures the number formatter
 * and looks up the views through initView. onStart attaches this activity as the click listener,
 * and onClick and onKeyDown send the back area, the finish button and the hardware back key
 * through openMyOrders.
 */
package com.store.mdp.screen.order;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.util.UIUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class OrderFeedbackAct extends TitleBarActivity implements OnClickListener {
	private TextView tvMoney, // 付款成功金额
			txt_hui_co, // 使用优惠券
			txtFinish;// 完成按钮
	private RelativeLayout rlyBack;
	private Context mContext;
	private LinearLayout llyCoin;// 可使用优惠券按钮
	DecimalFormat formater = new DecimalFormat();
	String bussnessId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_order_feedback);
		mContext = this;
		try {
			// At most two fraction digits, rounded down, with grouping disabled by size 0:
			// 1234.567 formats as "1234.56".
			formater.setMaximumFractionDigits(2);
			formater.setGroupingSize(0);
			formater.setRoundingMode(RoundingMode.FLOOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		rlyBack = (RelativeLayout) findViewById(R.id.rlyBack);
		// The finish button is the title bar's img_right view, relabelled "完成" and made visible
		// here.
		txtFinish = (TextView) findViewById(R.id.img_right);
		txt_hui_co = (TextView) findViewById(R.id.txt_hui_co);
		llyCoin = (LinearLayout) findViewById(R.id.llyCoin);
		txtFinish.setText("完成");
		txtFinish.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		txtFinish.setOnClickListener(this);
		rlyBack.setOnClickListener(this);
		// txt_hui_co also gets this listener, but onClick has no case for its id, so its clicks
		// fall through to default.
		txt_hui_co.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back area also calls jumpBack before finish; isfastdoubleClick drops repeated quick
		// taps on both buttons.
		case R.id.rlyBack:
			if (!UIUtil.isfastdoubleClick()) {
				openMyOrders();
				this.jumpBack();
				this.finish();
			}
			break;
		case R.id.img_right:
			if (!UIUtil.isfastdoubleClick()) {
				openMyOrders();
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开我的订单界面
	 */
	void openMyOrders() {
		loadNext(MyOrderAct.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key opens the order list and finishes; the event is still passed on to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openMyOrders();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
