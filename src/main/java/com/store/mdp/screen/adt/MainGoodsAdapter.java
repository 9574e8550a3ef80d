/*
 * Binds a list of goods to rows that show price, name, spec, unit and a thumbnail, and lets the
 * user put one item into the shopping cart from a bottom popup. Tapping a row's cart icon calls
 * popup, which builds the popup for that item if none exists, dims the activity window and shows
 * it. The shared totalNum field holds the chosen quantity: the minus and plus buttons and the
 * quantity field's text watcher change it, and initParams sends it. On submit, joinCar posts the
 * JSON built by initParams, and a success reply calls dismiss, which closes the popup, drops it
 * and restores the window's brightness.
 */
package com.store.mdp.screen.adt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputHomePage;
import com.store.mdp.screen.model.OutputHomePage.OutputMcdItem;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;

import java.util.List;

import org.json.JSONObject;

public class MainGoodsAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Activity mContext;
	private List<OutputMcdItem> mGoodsItems;
	/**
	 * Attributes of the activity's own window; popup lowers their alpha to dim the screen and
	 * dismiss puts it back to 1.
	 */
	private WindowManager.LayoutParams params;
	/**
	 * True only between a successful showAtLocation and dismiss; popup uses it so a second tap
	 * does not show the popup again.
	 */
	private boolean mIsShowing = false;
	/**
	 * Set to null on dismiss, so the next popup call builds a new popup for the item that was
	 * tapped.
	 */
	private PopupWindow popupWindow;
	/**
	 * Quantity sent as mcdnum; initPopup resets it to 1 for every new popup.
	 */
	int totalNum = 1;

	public MainGoodsAdapter(Activity context, List<OutputMcdItem> goodsItems) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mGoodsItems = goodsItems;
		params = mContext.getWindow().getAttributes();
	}

	@Override
	public int getCount() {
		return mGoodsItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the goods item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_item, null);
			holder.mItemView = (LinearLayout) convertView
					.findViewById(R.id.mItemView);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_danwei = (TextView) convertView
					.findViewById(R.id.tv_kucun);
			holder.tv_qidingliang = (TextView) convertView
					.findViewById(R.id.tv_qidingliang);
			holder.tv_guige = (TextView) convertView
					.findViewById(R.id.tv_guige);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.joinCar = (ImageView) convertView
					.findViewById(R.id.joinCar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OutputMcdItem goodsItem = mGoodsItems.get(position);
		// With a null item the recycled row keeps the texts and image of whatever it showed
		// before.
		if(goodsItem!=null){
			holder.tv_price.setText("￥" + goodsItem.colPrice);
			holder.tv_name.setText(goodsItem.getColSimpleName());
			holder.tv_guige.setText("规格：" + goodsItem.colSpec);
			holder.tv_danwei.setText("单位：" + goodsItem.colUnit);

			// Only reload the image when the row shows a different picture
			if (!goodsItem.colSmallPic.equals(holder.iv_image.getTag())) {
				ImageLoader.getInstance().displayImage(
						goodsItem.colSmallPic,
						holder.iv_image,
						UIUtil.options,
						new UIUtil.AnimateFirstDisplayListener());
				// The URL is kept in the tag so the comparison above can skip the reload when the
				// same row is bound again.
				holder.iv_image.setTag(goodsItem.colSmallPic);
			}
		}
		// The listener is set again on every bind, so a recycled row captures the item now at this
		// position and not the earlier one.
		holder.joinCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加入购物车
				popup(holder.joinCar, goodsItem);  
			}
		});
		return convertView;
	}

	/**
	 * Posts the add-to-cart request for one item; the reply is parsed as OutputBase, and an
	 * errorcode of "00" shows a success toast and closes the popup, while any other code shows a
	 * failure toast.
	 */
	private void joinCar(OutputHomePage.OutputMcdItem goodsItem) {
		String url = "https://shop.example/webapi/api/ws/ws_sp_shoppingup_set";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
					// A null parse result shows nothing and leaves the popup open; parse
					// exceptions are printed.
					if (apiResult != null) {
						if (apiResult.errorcode.equals("00")) {
							UIUtil.showToasts(mContext, "成功加入购物车，尽快去购物车结算哦");
							dismiss();
						}else{
							UIUtil.showToasts(mContext, "加入失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url,
				initParams(goodsItem), dataView, "", true, true);
	}

	/*
	 * Builds the JSON body of the add-to-cart request.
	 */
	private String initParams(OutputHomePage.OutputMcdItem goodsItem) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			// The same timestamp goes into apptime and into the sign, so both fields of one
			// request match.
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("type","0");
			
			obj.put("mcdid", goodsItem.colMcdID);
			// Uses the quantity current when submit is pressed, as the buttons and text watcher
			// left it.
			obj.put("mcdnum", totalNum);
			obj.put("state", 0);
			
			obj.put("method", "ws_sp_shoppingup_set");
			obj.put("dealer_id", SharedPre.getAccessToken(mContext,
					SharedPre.ShareKey.access_token));
			obj.put("sign", MD5Util.getMD5Sign("ws_sp_shoppingup_set", nowTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Only the first call after a dismiss builds the popup, so the item shown is the one passed at
	 * that moment; while mIsShowing is true further calls do nothing.
	 */
	public void popup(View view, OutputMcdItem goodItem) {
		if (popupWindow == null) {
			initPopup(goodItem);
		}
		if (!mIsShowing) {
			params.alpha = 0.3f;
			mContext.getWindow().setAttributes(params);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			mIsShowing = true;
		}
	}

	private void initPopup(final OutputMcdItem goodItem) {
		// Every new popup starts at quantity 1, so a count left over from an earlier item is not
		// reused.
		totalNum = 1;
		@SuppressLint("InflateParams")
		View pop = View.inflate(mContext, R.layout.shopcar_popu, null);
		ImageView imgNumJian = (ImageView) pop.findViewById(R.id.imgNumJian);
		ImageView imgNumJia = (ImageView) pop.findViewById(R.id.imgNumJia);
		TextView txtSubmit = (TextView) pop.findViewById(R.id.txtSubmit);

		TextView tv_name = (TextView) pop.findViewById(R.id.tv_name);
		TextView tv_price = (TextView) pop.findViewById(R.id.tv_price);
		ImageView iv_image = (ImageView) pop.findViewById(R.id.iv_image);
		TextView tv_guige = (TextView) pop.findViewById(R.id.tv_guige);
		TextView tv_kucun = (TextView) pop.findViewById(R.id.tv_kucun);
		final EditText edtNum = (EditText) pop.findViewById(R.id.edtNum);

		txtSubmit.setText("加入购物车");
		tv_name.setText(goodItem.getColSimpleName());
		tv_price.setText(goodItem.colPrice + "元");
		tv_guige.setText("规格：" + goodItem.colSpec);
		tv_kucun.setText("单位：" + goodItem.colUnit);
		edtNum.setText(totalNum + "");
		ImageLoader.getInstance().displayImage(goodItem.colSmallPic, iv_image);

		popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Routing any dismissal, including a touch outside, through dismiss() restores the
		// window's alpha and clears the popup.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				dismiss();
			}
		});
		popupWindow.setFocusable(true);

		imgNumJian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The minus button never takes the quantity below 1.
				if (totalNum > 1) {
					totalNum--;
				}
				edtNum.setText(totalNum + "");
			}
		});
		imgNumJia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				totalNum++;
				edtNum.setText(totalNum + "");
			}
		});
		txtSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UIUtil.isFastDoubleClick()) {
					if (StringUtils.isEmpty(edtNum.getText().toString())) {
						UIUtil.alert(mContext, "请输入数量");
					} else {
						joinCar(goodItem);
					}
				}
			}
		});

		// Keeps totalNum in step with typed text: an empty field counts as 1 without changing the
		// field, and zero is turned into 1 and written back.
		edtNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String num = editable.toString().trim();
				if (StringUtils.isEmpty(num)) {
					totalNum = 1;
				} else {
					try {
						// For example, typing "12" sets totalNum to 12; text too large for an int
						// keeps the previous value.
						totalNum = Integer.parseInt(num);
					} catch (NumberFormatException e) {
						// Not a number an int holds: the last number stays, in the field too.
						edtNum.setText(totalNum + "");
					}
				}
				if (totalNum == 0) {
					totalNum = 1;
					// Writing the text fires this watcher again, which then parses "1" and stops.
					edtNum.setText(totalNum + "");
				}
			}
		});
		// A background drawable is set so the outside-touch setting above can close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext
				.getResources(), (Bitmap) null));
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mIsShowing = false;
	}

	/**
	 * Does nothing unless a popup is showing, so repeated calls are harmless.
	 */
	public void dismiss() {
		if (popupWindow != null && mIsShowing) {
			popupWindow.dismiss();
			popupWindow = null;
			mIsShowing = false;
			params.alpha = 1f;
			mContext.getWindow().setAttributes(params);
		}
	}

	/**
	 * 组件打包
	 */
	class ViewHolder {
		private LinearLayout mItemView;
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_danwei;
		private TextView tv_qidingliang;
		private TextView tv_guige;
		private ImageView iv_image;
		private ImageView joinCar;
	}
}
