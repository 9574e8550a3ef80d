/*
 * Shows coupons for the stored dealer id under three tabs and returns the tapped coupon to the
 * caller. onCreate reads the order total, then initView binds one shared adapter over listDatas.
 * onResume fetches coupons by POST only while the first tab is selected, and each response merges
 * new items into listDatas before the adapter is re-bound. Pull-to-refresh clears the list and
 * renews the crttime stamp before refetching, while load-more repeats the same request. The
 * couple_used field is shared by the tab handlers, the adapter's construction and the request
 * body.
 */
package com.store.mdp.screen.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.UseCouponAdt;
import com.store.mdp.screen.model.OutputNextCouple;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UseCouponAct extends TitleBarActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	@ViewInject(R.id.lstCoupon)
	XListView lstCoupon;
	@ViewInject(R.id.rlyItem1)
	RelativeLayout rlyItem1;
	@ViewInject(R.id.txt1)
	TextView txt1;
	@ViewInject(R.id.view1)
	View view1;

	@ViewInject(R.id.rlyItem2)
	RelativeLayout rlyItem2;
	@ViewInject(R.id.txt2)
	TextView txt2;
	@ViewInject(R.id.view2)
	View view2;

	@ViewInject(R.id.rlyItem3)
	RelativeLayout rlyItem3;
	@ViewInject(R.id.txt3)
	TextView txt3;
	@ViewInject(R.id.view3)
	View view3;
	@ViewInject(R.id.imgNoCoupon)
	ImageView imgNoCoupon;

	/**
	 * Built once, in the first initView call, and reused by every later call.
	 */
	UseCouponAdt useCouponAdt;
	DecimalFormat formater = new DecimalFormat();

	private TextView txtFinish;
	private Context mContext;
	String bussnessId = "";
	private int pageSize = 50;
	// 添加下拉刷新
	private Handler mHandler;
	/**
	 * Accumulates coupons across requests. Only clearData empties it, and it is both the adapter's
	 * data and the list that item clicks index into.
	 */
	private List<OutputNextCouple.OutputCoupleItem> listDatas = new ArrayList<>();
	/**
	 * Stays 0 when the TotalMoney extra is missing or not a number, because the parse exception in
	 * onCreate is caught and setup continues.
	 */
	double TotalMoney = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_coupon_act);
		ViewUtils.inject(UseCouponAct.this);// 加载时注入
		setTitleBarText("选择优惠券");
		setBarBackBtn(true);
		mContext = UseCouponAct.this;
		try {
			formater.setMaximumFractionDigits(2);
			formater.setGroupingSize(0);
			formater.setRoundingMode(RoundingMode.FLOOR);
			TotalMoney = Double.parseDouble(getIntent().getStringExtra(
					"TotalMoney"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mContext = UseCouponAct.this;
		mHandler = new Handler();
		initView();
		initOnclick();
	}

	private void initOnclick() {
		rlyItem1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting the usable tab re-binds the existing adapter without a new request, so
				// the list shows whatever listDatas already holds.
				couple_used = 0;

				txt1.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.main_color));
				view1.setVisibility(View.VISIBLE);

				txt2.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.color_666666));
				view2.setVisibility(View.GONE);

				txt3.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.color_666666));
				view3.setVisibility(View.GONE);
				initView();
				lstCoupon.setVisibility(View.VISIBLE);
				imgNoCoupon.setVisibility(View.GONE);

			}
		});
		rlyItem2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The used tab only moves the highlight and shows the empty-state image. It sends
				// no request, and onResume skips fetching while couple_used is 1.
				couple_used = 1;
				txt1.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.color_666666));
				view1.setVisibility(View.GONE);

				txt2.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.main_color));
				view2.setVisibility(View.VISIBLE);

				txt3.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.color_666666));
				view3.setVisibility(View.GONE);
				lstCoupon.setVisibility(View.GONE);
				imgNoCoupon.setVisibility(View.VISIBLE);

			}
		});
		rlyItem3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Behaves like the used tab but with couple_used 2. The list stays hidden until
				// the first tab is chosen again.
				couple_used = 2;
				txt1.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.color_666666));
				view1.setVisibility(View.GONE);

				txt2.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.color_666666));
				view2.setVisibility(View.GONE);

				txt3.setTextColor(ContextCompat.getColor(UseCouponAct.this,
						R.color.main_color));
				view3.setVisibility(View.VISIBLE);
				lstCoupon.setVisibility(View.GONE);
				imgNoCoupon.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initView() {
		lstCoupon.setDivider(null);// 列表分割隐藏
		lstCoupon.setPullLoadEnable(true);
		lstCoupon.setXListViewListener(this);
		lstCoupon.goneFooter();
		// The null check keeps one adapter across tab switches, so it receives couple_used and
		// TotalMoney only on the first call, when couple_used is still 0.
		if (useCouponAdt == null) {
			useCouponAdt = new UseCouponAdt(this, listDatas, couple_used,
					TotalMoney);
		}
		lstCoupon.setAdapter(useCouponAdt);
	}

	@Override
	protected void onStart() {
		super.onStart();
		lstCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					// Subtracting one maps row 1 to listDatas index 0. A tap on row 0 throws, the
					// catch skips setResult, and jumpBack still runs, so the caller gets no
					// coupon.
					intent.putExtra("coupon", listDatas.get(position - 1)
							);
					// Callers read the coupon extra only under result code 10012.
					setResult(10012, intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				jumpBack();
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume of the usable tab without clearing listDatas; entries already held
		// are skipped by contains, not re-added. The used and expired tabs show no list.
		if (couple_used == 0) {
			getCoupon();
		}

	}

	/**
	 * The crttime stamp is taken when the activity is constructed. Only onRefresh renews it, so
	 * resume and load-more requests reuse the same value.
	 */
	String nowTimeStr = MD5Util.getServerFormatTime();
	/**
	 * Tab state: 0 usable, 1 used, 2 expired. It is also sent as the couple_used request field.
	 */
	int couple_used=0;

	private void getCoupon() {
		String url = "https://api.shop.example/webapi/api/ws/ws_sp_couple_get";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputNextCouple apiResult = GsonUtils.jsonToClass(result,OutputNextCouple.class);
					// A null result or an errorcode other than "00" leaves the list and views
					// untouched. A null errorcode throws, and the outer catch then shows the empty
					// image.
					if (apiResult != null && apiResult.errorcode.equals("00")) {
						try {
							Log.e("Morgan", result);
							if (apiResult.getItems().size() > 0) {
								List<OutputNextCouple.OutputCoupleItem> pageItems=apiResult.getItems();
								for(int i=0;i<pageItems.size();i++){
									// Skips items equal to one already held. This matters because
									// onResume and onLoadMore repeat the same request without any
									// paging.
									if(!listDatas.contains(pageItems.get(i))){
										listDatas.add(pageItems.get(i));
									}
								}
								showData();
							}
						} catch (Exception e) {
						}
						// Visibility follows the merged list, so a response with no items keeps
						// showing earlier coupons.
						if (listDatas == null || listDatas.size() == 0) {
							lstCoupon.setVisibility(View.GONE);
							imgNoCoupon.setVisibility(View.VISIBLE);
						} else {
							lstCoupon.setVisibility(View.VISIBLE);
							imgNoCoupon.setVisibility(View.GONE);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					lstCoupon.setVisibility(View.GONE);
					imgNoCoupon.setVisibility(View.VISIBLE);
				}finally{
					onLoad();
				}

			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				onLoad();
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView,
				"", false, true);
	}

	private String initParams() {
		JSONObject obj = new JSONObject();
		try {

			obj.put("appkey", "YOUR_APP_KEY");
			// The same nowTime feeds both apptime and the sign, so the two stay consistent.
			// Reading the time twice could give different values.
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("crttime", nowTimeStr);
			// Asks for up to 2000 items in one response. Since no page index is sent, load-more
			// fetches the same set.
			obj.put("size", 2000);

			obj.put("couple_used", couple_used);
			obj.put("method", "ws_sp_couple_get");
			obj.put("dealer_id",
					SharedPre.getAccessToken(mContext,
							SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_couple_get", nowTime));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj.toString();
	}


	/**
	 * Re-setting the adapter after setData makes the list redraw from the merged listDatas.
	 */
	private void showData() {
		useCouponAdt.setData(listDatas);
		lstCoupon.setAdapter(useCouponAdt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyBack:
			if (!UIUtil.isfastdoubleClick()) {
				sendPayOKBrosd();
				// The back button reports through jumpBack before closing, while the right image
				// closes without jumpBack.
				jumpBack();
				finish();

			}
			break;
		case R.id.img_right:
			if (!UIUtil.isfastdoubleClick()) {
				sendPayOKBrosd();
				finish();
			}
			break;

		}
	}


	void sendPayOKBrosd() {}

	private void clearData() {
		try {
			listDatas.clear();
			// The list must hear of the emptied rows before it scrolls or lays out again.
			useCouponAdt.notifyDataSetChanged();
		} catch (Exception ex) {

		}
	}

	/**
	 * Runs after every response, success or failure, so neither the refresh header nor the load
	 * footer stays spinning.
	 */
	private void onLoad() {
		lstCoupon.stopRefresh();
		lstCoupon.stopLoadMore();
		lstCoupon.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Waits 200 ms on the main-thread handler. nowTimeStr must be renewed before getCoupon so
		// that initParams sends the new crttime.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nowTimeStr = MD5Util.getServerFormatTime();
				clearData();
				getCoupon();

			}
		}, 200);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Repeats the identical request without clearing listDatas, so only items not
				// already held are appended.
				getCoupon();
			}
		}, 200);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Finishing here does not consume the key, so super still handles KEYCODE_BACK afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendPayOKBrosd();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
