/*
 * Runs the order confirmation screen. It takes the goods total from the totalMoney intent extra
 * and the cart lines from Constants.listDatasTemp, lists them, and sends signed POST requests for
 * dealer details, the first saved address, usable coupons and freight. Coupon and freight results
 * feed getCashMoney. That method recomputes the payable amount from the goods total, the chosen
 * coupon in the static ticketItem and mPostage, and shows it. The address and the coupon can be
 * replaced through the MyAddressAct and UseCouponAct results. doConfirmOrder posts the whole
 * order, then opens either the order list or the payment screen, depending on the dealer's
 * own-store flag.
 */
package com.store.mdp.screen.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.OrderItemAdt;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.model.OutputAddressList;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputDealerData;
import com.store.mdp.screen.model.OutputNextCouple;
import com.store.mdp.screen.model.OutputNextCouple.OutputCoupleItem;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.usercenter.MyAddressAct;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.CustomDatePickerDialogFragment;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.MyListView;
import com.store.mdp.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderAct extends TitleBarActivity implements CustomDatePickerDialogFragment.OnSelectedDateListener{

	/**
	 * Formats with exactly two decimals, so a total of 12.5 is passed to the coupon screen as
	 * "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	private static int buyType = 0;

	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.txtTicket)
	TextView txtTicket;

	@ViewInject(R.id.txtTimeStr)
	TextView txtTimeStr;

	@ViewInject(R.id.llySendTime)
	LinearLayout llySendTime;

	@ViewInject(R.id.txtmobile)
	TextView txtmobile;

	@ViewInject(R.id.tv_address)
	TextView tv_address;
	
	/**
	 * Injected from the same view id as llyUseCoupon, so both fields point to the one coupon row.
	 */
	@ViewInject(R.id.llyUseCoupon)
	LinearLayout rlyUseCoupon;

	@ViewInject(R.id.llyUseCoupon)
	LinearLayout llyUseCoupon;

	@ViewInject(R.id.llyPost)
	LinearLayout llyPost;

	@ViewInject(R.id.tv_count)
	TextView tv_count;

	@ViewInject(R.id.tv_postage)
	TextView mTvPostage;

	@ViewInject(R.id.tv_actual_money)
	TextView mTvActualMoney;

	/**
	 * Shares its view id with tv_count, so both fields refer to the same total label.
	 */
	@ViewInject(R.id.tv_count)
	TextView mTvCount;

	@ViewInject(R.id.edtMarker)
	EditTextWithDel edtMarker;

	@ViewInject(R.id.checkSong)
	CheckBox checkSong;

	@ViewInject(R.id.linear_address_container)
	LinearLayout mLinearAddressContainer;

	@ViewInject(R.id.mlv_listview)
	MyListView mMyListView;
	
	/**
	 * The chosen coupon, kept static so every instance of this screen shares it. chooseTicket or a
	 * coupon-screen result sets it. getCashMoney and doConfirmOrder read it. onCreate and
	 * onDestroy reset it to null.
	 */
	public static OutputCoupleItem ticketItem = null;
	private String mCountMoney = "";

	/**
	 * Goods total from the intent. It is sent as mcdtotal for freight and as colPrice with the
	 * order. getCashMoney resets it to 0 if UIUtil.getSubtraction throws.
	 */
	private double cousumTotalMoney;
	/**
	 * Payable amount as last computed by getCashMoney, sent as colTotal. It is only as current as
	 * the latest getCashMoney call.
	 */
	private double cashMoney;
	private double banlanceTotal;
	private double banlance_temp;
	/**
	 * Replaced in onCreate by the list held in Constants.listDatasTemp, so this screen and that
	 * holder refer to the same list object.
	 */
	private List<OutPutShoppCar> mShoppingCartItems = new ArrayList<>();

	// 后台地址的id
	private String addressid;
	// 收货人名字
	private String nameStr;
	// 收货人电话
	private String phoneNumber;
	// 收货地址
	private String address;

	/**
	 * Filled either from the first address the server returns or from the address MyAddressAct
	 * sends back. doConfirmOrder refuses to submit while provinceName is empty.
	 */
	private String provinceName;
	private String cityName;
	private String districtName;
	private String postCode;
	/**
	 * Filled from edtMarker only when the order is submitted, and sent as colDesc.
	 */
	private String makerStr = "";
	private String timeStr = "";

    /**
     * Number of coupons the server returned. It is shown as "N张优惠券" while no coupon is chosen, and
     * stays 0 if the list was empty.
     */
    int ticketCount;

	List<OutputCoupleItem> ticketItems = null;
	/**
	 * Freight from the server's colFreight. getCashMoney adds it to the payable amount only when
	 * it is above zero.
	 */
	private double mPostage = 0;
	OrderItemAdt orderItemAdt = null;

	/**
	 * Milliseconds in one day, 86,400,000. The first factor is cast to long, so the product is
	 * computed in long.
	 */
	long day = (long) 1000 * 60 * 60 * 24;

	/**
	 * True when the dealer's colIsOwn is "1". A successful order then goes straight to MyOrderAct
	 * instead of WXPayEntryActivity.
	 */
	boolean isZYD = false;
	/**
	 * Freight description, shown in parentheses after the freight amount when both are present.
	 */
	String postMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_confirm_order);
		ViewUtils.inject(this);

		mContext = this;
		setTitleBarText("确认订单");
		setBarBackBtn(true);

		// The caller must pass totalMoney as a numeric string. If the extra is missing,
		// Double.parseDouble receives null and throws, and the screen does not start.
		cousumTotalMoney = Double
				.parseDouble(getIntent().getStringExtra("totalMoney"));

		mShoppingCartItems = Constants.listDatasTemp;

		// initData runs before getCashMoney because both write to the total labels, and
		// getCashMoney's payable text must be the one that stays.
		initData();
		getCashMoney();
		Calendar startDate = Calendar.getInstance();
		// The default delivery date is tomorrow. It is set once here, so a date picked earlier
		// stays when the screen comes back.
		long startMillis = startDate.getTimeInMillis() + day * 1;
		startDate.setTimeInMillis(startMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = sdf.format(startDate.getTime());
		txtTimeStr.setText(timeStr);

		// Each of these requests is handled in its own callback. Freight and coupon responses each
		// call getCashMoney, so the payable amount is recomputed whichever arrives last.
		getDealerData();
		doGetAddress();

		doGetUserValidTicket();

		ticketItem = null;

		// Type "1" hides the coupon row, the freight row and the ice-box checkbox. getDealerData's
		// callback can make the checkbox visible again when the dealer's ice-box flag is "0".
		if (Constants.colTypeID.equals("1")) {
			rlyUseCoupon.setVisibility(View.GONE);
			llyUseCoupon.setVisibility(View.GONE);
			llyPost.setVisibility(View.GONE);
			checkSong.setVisibility(View.GONE);
		}

		getPost();
	}

	private void initData() {
		// Shows the add-address prompt until the address request returns a saved address.
		showNoAddress();
		// Plain double concatenation without df, so 12.5 is shown as "12.5元".
		mTvCount.setText(cousumTotalMoney + "元");
		mTvActualMoney.setText("应付款：" + cousumTotalMoney + "元");

		orderItemAdt = new OrderItemAdt(mContext, mShoppingCartItems);
		mMyListView.setAdapter(orderItemAdt);
		// Measures the list after the adapter is set, so that MyListView takes the full height of
		// all its rows.
		UIUtil.setListViewHeightBasedOnChildren(mMyListView);

		orderItemAdt.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ticketItem != null && ticketItems != null) {
			getCashMoney();
		}
		// Freight is refetched on every resume, and its callback recomputes the payable amount.
		getPost();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Requests coupons on every start. chooseTicket ignores a response while a coupon is
		// already chosen, so a repeated fetch does not replace the user's choice.
		doGetUserValidTicket();
		llySendTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePickDialog();
			}
		});
	}

	@SuppressLint("WrongConstant")
	private void showDatePickDialog() {
		CustomDatePickerDialogFragment fragment = new CustomDatePickerDialogFragment();
		fragment.setOnSelectedDateListener(this);
		Bundle args = new Bundle();
		Calendar currentDate = Calendar.getInstance();
		// Tomorrow truncated to midnight starts the picker range; the end is seven days after
		// that.
		long current = System.currentTimeMillis() + day;
		currentDate.setTimeInMillis(current);
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.set(Calendar.MINUTE, 0);
		currentDate.set(Calendar.SECOND, 0);
		currentDate.set(Calendar.MILLISECOND, 0);
		// Passes Calendar objects as Serializable extras under the picker's keys. For example, at
		// 15:30 the range runs from 00:00 tomorrow to 00:00 eight days from now.
		args.putSerializable("datepicker_current_date", currentDate);
		long startMillis = currentDate.getTimeInMillis();
		long endMillis = currentDate.getTimeInMillis() + day * 7;
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(startMillis);

		Calendar endDate = Calendar.getInstance();
		endDate.setTimeInMillis(endMillis);
		args.putSerializable("datepicker_start_date", startDate);
		args.putSerializable("datepicker_end_date", endDate);
		fragment.setArguments(args);
		fragment.show(getFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
	}

	@Override
	public void onSelectedDate(int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, hence the +1. The parts are not zero-padded, so month index 2
		// and day 5 give "-3-5", unlike the padded yyyy-MM-dd text set in onCreate. doConfirmOrder
		// submits this text as colDeliveryDate.
		txtTimeStr.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	/**
	 * dealer_get
	 */
	private void getDealerData() {
		String URL = "https://api.store.example/webapi/api/ws/ws_sp_dealer_get";
		DataView dataView = new DataView() {
			@SuppressLint("WrongConstant")
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputDealerData apiResult = GsonUtils
							.jsonToClass(result, OutputDealerData.class);
					if (apiResult != null) {
						// Only errorcode "00" is acted on. items.get(0) throws on an empty list,
						// and the outer catch swallows that.
						if (apiResult.errorcode.equals("00")) {
							OutputDealerData.OutputDealer outputDealer = apiResult.items.get(0);
							String accessToken = outputDealer.getColDealID();
							// Stores the dealer id under the access_token key, which every request
							// builder here reads back as dealer_id.
							SharedPre.saveAccessToken(mContext, SharedPre.ShareKey.access_token, accessToken);
							SharedPre.saveUserInfo(mContext, SharedPre.ShareKey.userName, outputDealer.getColName());
							SharedPre.saveUserInfo(mContext, SharedPre.ShareKey.colIceBox, outputDealer.getColIceBox());
							// The ice-box option is offered only when the dealer's colIceBox is
							// "0".
							if (outputDealer.getColIceBox().equals("0")) {
								checkSong.setVisibility(View.VISIBLE);
							} else {
								checkSong.setVisibility(View.GONE);
							}
							if (outputDealer.getColIsOwn().equals("1")) {
								isZYD = true;
							} else {
								isZYD = false;
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, URL, initDealerParams(),
				dataView, "", false, true);
	}

	private String initDealerParams() {
		// Every request here carries appkey, apptime, method, dealer_id and sign. The same time
		// string goes into apptime and into getMD5Sign, so the two match. A JSONException is
		// logged and the object built so far is returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("method", "ws_sp_dealer_get");
			obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_dealer_get", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 获取运费
	 */
	private void getPost() {
		String baseURL;
		baseURL = "https://api.store.example/webapi/api/ws/ws_sp_freight_get";
		DataView dataView = new DataView() {
			@SuppressLint("WrongConstant")
			@Override
			public void onGetDataSuccess(String result, String requestTag) {

				Log.d("OrderLog", result);

				try {
					JSONObject obj = new JSONObject(result);
					// The "item" value is read as a string and parsed as its own JSON object.
					JSONObject object = new JSONObject(obj.getString("item"));
					// mPostage is set before colFreightDesc is read. If the description is
					// missing, the exception skips getCashMoney even though the freight already
					// changed.
					mPostage = object.getDouble("colFreight");
					postMsg = new JSONObject
							(obj.getString("item")).getString("colFreightDesc");
					getCashMoney();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, baseURL, initFreightParams(),
				dataView, "", false, true);
	}

	private String initFreightParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("method", "ws_sp_freight_get");
			// The goods total is sent so the server can work out freight from it.
			obj.put("mcdtotal", cousumTotalMoney);
			obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_freight_get", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@OnClick(R.id.llyUseCoupon)
	void onUseCoupon(View view) {


		// No action while the label says there are no coupons or the goods total is not positive.
		// Otherwise UseCouponAct is opened with the two-decimal total and type "2", and its answer
		// arrives as request 10012.
		if (txtTicket.getText().equals("暂无可用优惠券")
				|| cousumTotalMoney <= 0) {
			return;
		}
		loadNextForResult(UseCouponAct.class, 10012,
				new String[]{"TotalMoney", "" + df.format(cousumTotalMoney)},
				new String[]{"type", "2"});

	}

	private void doGetUserValidTicket() {

        String baseURL = "https://api.store.example/webapi/api/ws/ws_sp_couple_get";
		DataView dataView = new DataView() {
            @Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
                    OutputNextCouple apiResult = GsonUtils
							.jsonToClass(result, OutputNextCouple.class);
					if (apiResult != null) {
						if (apiResult.errorcode
								.equals("00")) {
							try {
								// Only a "00" response with a non-empty list sets ticketCount and
								// calls chooseTicket. An empty list shows the no-coupon text. Any
								// other error code leaves the label unchanged.
								if (apiResult.getItems().size() > 0) {
									OutputCoupleItem outputCoupleItem = apiResult.getItems().get(0);
									if (outputCoupleItem != null) {
										if (apiResult.getItems() != null && !apiResult.getItems().isEmpty()) {
											ticketCount = apiResult.getItems().size();
											chooseTicket(apiResult.getItems());
										} else {
											txtTicket.setText("暂无可用优惠券");
										}
									}
								} else {
									txtTicket.setText("暂无可用优惠券");
								}
							} catch (Exception e) {
                            }
						}

					} else {
						// A response that cannot be parsed into OutputNextCouple is treated as
						// having no coupons.
						txtTicket.setText("暂无可用优惠券");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
                }
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
            }
		};
		RequestUtils.getDataFromUrlByPost(mContext, baseURL, initCouponParams(),
				dataView, "", false, true);
	}

	private String initCouponParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("crttime", MD5Util.getServerFormatTime());
			obj.put("method", "ws_sp_couple_get");
			// Asks for up to 20 coupons with couple_used "0".
			obj.put("size", "20");
            obj.put("couple_used", "0");
            obj.put("dealer_id",
                    SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_couple_get", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 解析可用优惠券，时间在有效期内的列出
	 */
	private List<UserTicketItem.TicketItem> handleResultList(
			UserTicketItem userTicketItem) {
		List<UserTicketItem.TicketItem> list = new LinkedList<>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		if (userTicketItem != null) {
			try {
				if (userTicketItem.resultList != null) {
					List<UserTicketItem.TicketItem> temp = userTicketItem.resultList;
					// Only the part of the server's nowDate before the first space is parsed, so
					// all comparisons use whole days.
					Date nowDate = formatter.parse(userTicketItem.nowDate.split(" ")[0]);
					for (UserTicketItem.TicketItem item : temp) {
						Date startDate = formatter.parse(item.voucherStartDateStr);
						Date endDate = formatter.parse(item.voucherEndDateStr);
						// Both ends are inclusive: a coupon is kept on its start day and on its
						// end day. A parse failure ends the loop, and the items added up to that
						// point are returned.
						if (nowDate.getTime() >= startDate.getTime()
								&& nowDate.getTime() <= endDate.getTime()) {
							list.add(item);
						}

					}
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared coupon so the next instance of this screen does not start with it.
		if (ticketItem != null) {
			ticketItem = null;
		}
	}

	/**
	 * Unless a coupon is already chosen, picks the coupon with the largest face value among those
	 * whose minimum is strictly below the goods total. Example: total 100 with coupons (min 100, 20),
	 * (min 50, 10), (min 0, 5) selects 10, because 100 is not above 100.
	 */
	private void chooseTicket(List<OutputCoupleItem> list) {
		// When a coupon is already set, the method does nothing at all, including no
		// recalculation.
		if (list != null && list.size() > 0 && ticketItem == null) {
			double useValue = 0;

			for (int i = 0; i < list.size(); i++) {
				OutputCoupleItem item = list.get(i);
				// The minimum is compared strictly here, but getCashMoney applies a coupon when
				// the amount is equal to or above its minimum.
				if (cousumTotalMoney > item
						.colMinAmout) {
					double tempValue = item
							.getColAmout();
					if (tempValue > useValue) {
						useValue = tempValue;
					}
				}
			}

			// Matches by face value among the qualifying coupons, so the first of them in list
			// order with that value is taken. If no coupon qualified, none matches and ticketItem
			// keeps its previous value.
			for (int i = 0; i < list.size(); i++) {
				OutputCoupleItem candidate = list.get(i);
				if (useValue == candidate
						.getColAmout() && cousumTotalMoney > candidate.colMinAmout) {
					ticketItem = candidate;
					break;
				}
			}

			// Recomputes the payable amount with the coupon just selected.
			getCashMoney();
		}

		return;
	}

	private double getCashMoney() {
		try {
			// Passes the total through UIUtil.getSubtraction with 0, and falls back to 0 if that
			// throws.
			cousumTotalMoney = UIUtil.getSubtraction(
					cousumTotalMoney, 0);
		} catch (Exception e) {
			cousumTotalMoney = 0;
		}

		cashMoney = UIUtil.getSubtractionRounded(cousumTotalMoney, 0);
		if (ticketItem != null) {
			try {
				txtTicket.setText("商家优惠券：" + ticketItem.colAmout);
			} catch (Exception e) {
			}
			double usingAmount = ticketItem
					.colMinAmout;
			double faceAmount = ticketItem
					.colAmout;
			// A coupon with a positive minimum reduces the amount only when the amount is at or
			// above that minimum. Otherwise the coupon label is still shown, but the amount is
			// unchanged. A coupon never takes the amount below zero. For example, total 100 with
			// minimum 50 and face 10 gives 90. Face 120 on a total of 100 gives 0.
			if (usingAmount > 0) {
				if (cashMoney >= usingAmount) {
					if (faceAmount >= cashMoney) {
						cashMoney = 0;
					} else {
						cashMoney = UIUtil.getSubtractionRounded(cashMoney,
								faceAmount);
					}
				}
			} else {
				if (faceAmount >= cashMoney) {
					cashMoney = 0;
				} else {
					cashMoney = UIUtil.getSubtractionRounded(cashMoney, faceAmount);
				}
			}
		} else {
			// With no coupon chosen, the label shows the coupon count, or the no-coupon text when
			// the count is 0.
			if (ticketCount > 0) {
				txtTicket.setText(ticketCount + "张优惠券");
			} else {
				txtTicket.setText("暂无可用优惠券");
			}
		}

		if (mPostage > 0 && !StringUtils.isEmpty(postMsg)) {
			mTvPostage.setText(mPostage + "元(" + postMsg + ")");
		} else {
			mTvPostage.setText(mPostage + "元");
		}

		// Freight is added after the coupon, so a coupon never reduces freight. For example, 90
		// after the coupon plus freight 8 gives 98.
		if (mPostage > 0) {
			cashMoney = UIUtil.getAdd(cashMoney, mPostage);
		}

		cashMoney = UIUtil.getSubtractionRounded(cashMoney, 0);

		// The rounded amount shown here is the value doConfirmOrder later sends as colTotal.
		mTvActualMoney.setText("应付款：" + cashMoney + "元");

		return UIUtil.getAdd(cashMoney, 0);

	}

	/**
	 * 获取地址
	 */
	private void doGetAddress() {
		String baseURL;
		baseURL = "https://api.store.example/webapi/api/ws/ws_sp_address_get";

		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputAddressList apiResult = GsonUtils
							.jsonToClass(result, OutputAddressList.class);
					if (apiResult != null) {
						if (apiResult.errorcode
								.equals("00")) {
							try {
								// The first address in the response is used. After filling the
								// fields, the method returns before reaching the fallback prompt.
								if (apiResult.getItems().size() > 0) {
									OutputAddress address = apiResult.getItems().get(0);
									if (address != null) {
										addressid = address.getColID();
										provinceName= address.getColProvince();
										cityName = address.getColCity();
										districtName = address.getColArea();
										postCode = address.getColProvince();
										phoneNumber = address.getColPhone();
										ConfirmOrderAct.this.address = address.getColAddress();
										nameStr = address.getColName();
										showAddressViewInfo();
										return;
									}
								} else {
									showNoAddress();
								}
							} catch (Exception e) {
							}
							// Reached when the first address is null or reading it throws. An
							// empty list also gets here after the else branch, so the prompt is
							// set twice. An error code other than "00" changes nothing.
							showNoAddress();
						}
					} else {
						showNoAddress();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, baseURL, initParams(),
				dataView, "", false, true);
	}

	private String initParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			String nowTime = MD5Util.getNormolTime();

			obj.put("apptime", nowTime);
			obj.put("method", "ws_sp_address_get");
            obj.put("dealer_id",
                    SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));

			obj.put("sign", MD5Util.getMD5Sign("ws_sp_address_get", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 收货地址跳转
	 */
	@OnClick(R.id.linear_address_container)
	void onAddressClcik(View view) {
		// Opens MyAddressAct with type "2". The chosen address comes back to onActivityResult as
		// request 10011.
		loadNextForResult(MyAddressAct.class, 10011,  new String[][]{{"type", "2"}});
	}

	/**
	 * 确认订单
	 */
	@OnClick(R.id.btn_confirm_order)
	void onOkClick(View view) {
		doConfirmOrder();
	}

	private void doConfirmOrder() {
		// Submitting needs a street address, a name and a province. Otherwise only a toast is
		// shown.
		if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(provinceName)) {
			try {
				makerStr = edtMarker.getText().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}



			try {
				String confirmOrderUrl = "https://api.store.example/webapi/api/ws/ws_sp_order_set";

			JSONObject obj = new JSONObject();
				try {
					obj.put("appkey", "YOUR_APP_KEY");
					String nowTime = MD5Util.getNormolTime();
					obj.put("apptime", nowTime);
					obj.put("method", "ws_sp_order_set");
                obj.put("dealer_id",
							SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
					obj.put("sign", MD5Util.getMD5Sign("ws_sp_order_set", nowTime));
					JSONObject item = new JSONObject();
					item.put("colName", nameStr);
					item.put("colTel", phoneNumber);
					item.put("colProvince", provinceName);
					item.put("colCity", cityName);
					item.put("colArea",districtName);
					item.put("colAddress", address);
					item.put("colAddressID", addressid);
					// colPrice is the goods total before coupon and freight. colTotal is the
					// payable amount from the last getCashMoney call.
					item.put("colPrice", cousumTotalMoney);
					item.put("colTotal", cashMoney);
					item.put("colTypeID", "0");
					item.put("colPhase", "0");
					if (ticketItem != null) {
						item.put("colCoupAmount", ticketItem.getColAmout());
					} else {
						// Without a coupon, the amount is sent as an empty string and coupleitems
						// as an empty array.
						item.put("colCoupAmount", "");
					}
					item.put("colAccount", "");

					item.put("colFreight", mPostage + "");

					item.put("colDesc", makerStr);
					item.put("colDeliveryDate", txtTimeStr.getText().toString());

					// colIceBox is added only when the box is checked, so an unchecked box leaves
					// the key out.
					if (checkSong.isChecked()) {
						item.put("colIceBox", "1");
					}

					if (ticketItem != null) {
						JSONArray arr = new JSONArray();
						try {
							JSONObject coupleItem = new JSONObject();
							coupleItem.put("colCoupleID", ticketItem.getColCoupleID());
							coupleItem.put("colAmout", ticketItem.getColAmout());
							arr.put(coupleItem);
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.put("coupleitems", arr);
					} else {
						item.put("coupleitems", new JSONArray());
					}
					JSONArray objArray = new JSONArray();
					JSONObject mcdItem = null;
					for (int i = 0; i < mShoppingCartItems.size(); i++) {
						mcdItem = new JSONObject();
						mcdItem.put("colMcdID", mShoppingCartItems.get(i).getColMcdID());
						mcdItem.put("colNum", mShoppingCartItems.get(i).getColNum());
						mcdItem.put("colOldPrice", mShoppingCartItems.get(i).getColOldPrice());
						mcdItem.put("colPrice", mShoppingCartItems.get(i).getColPrice());
						mcdItem.put("colDiscount", "");
						// Line total is quantity times unit price. For example, 3 × 12.5 gives
						// 37.5.
						mcdItem.put("colTotal", mShoppingCartItems.get(i)
								.getColNum() * mShoppingCartItems.get(i).getColPrice());

						objArray.put(mcdItem);
					}
					item.put("mcditems", objArray);
					obj.put("item", item);

					Log.e("OrderLog", obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				DataView dataView = new DataView() {
					@SuppressLint("WrongConstant")
					@Override
					public void onGetDataSuccess(String result, String requestTag) {
						try {
                        OutputBase apiResult = GsonUtils
									.jsonToClass(result, OutputBase.class);
							Log.e("OrderLog", result);
							if (apiResult != null) {
								if (apiResult.errorcode
										.equals("00")) {
									// Both branches finish this screen after starting the next
									// one.
									if (isZYD) {
										// 自营店不走微信支付，直接进入订单列表
										loadNext(MyOrderAct.class);
									} else {
										// The returned order is parsed from the response's "item"
										// string into Constants.payorder before WXPayEntryActivity
										// is opened.
										JSONObject object = new JSONObject(result);
										String item = object.getString("item");
										Constants.payorder = GsonUtils.jsonToClass(item, OutputOrderList.OutputOrder.class);
										loadNext(WXPayEntryActivity.class);
									}
									finish();
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onGetDataFailured(String msg, String requestTag) {
					}
				};
				RequestUtils.getDataFromUrlByPost(this, confirmOrderUrl,
						obj.toString(), dataView, "", true, true);
			} catch (Exception e) {
			}
		} else {
			UIUtil.showToastl(mContext, "请完善收货地址信息");
		}
	}

	@SuppressLint("WrongConstant")
	private void showNoAddress () {
		// Only the name is hidden, and the address view shows the prompt. The phone text is left
		// as it was.
		tv_name.setVisibility(View.GONE);
		tv_address.setText("请点击此处添加收货地址");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A null data intent is ignored. 10011 returns a chosen address; 10012 returns the chosen
			// coupon, and getPost then refreshes freight and the payable amount.
			if (data != null) {
				if (requestCode == 10011) {
					// If the extra is missing, address is null. The first getter then throws, and
					// the outer catch logs it.
					OutputAddress address = (OutputAddress) data.getSerializableExtra("address");

					addressid = address.getColID();
					provinceName= address.getColProvince();
					cityName = address.getColCity();
					districtName = address.getColArea();
					postCode = address.getColProvince();
					phoneNumber = address.getColPhone();
					this.address = address.getColAddress();
					nameStr = address.getColName();
					showAddressViewInfo();
				} else if (requestCode == 10012) {
					// The returned coupon replaces any earlier one. Freight is refetched, and its
					// callback recomputes the payable amount.
					ticketItem = (OutputCoupleItem) data.getSerializableExtra("coupon");
					getPost();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("WrongConstant")
	private void showAddressViewInfo () {
		tv_name.setVisibility(View.VISIBLE);
		tv_name.setText(nameStr);
		txtmobile.setText(phoneNumber);
		// The parts are joined without separators, and a null part is written as the text "null".
		tv_address.setText(provinceName + cityName + districtName + address);

	}
}
