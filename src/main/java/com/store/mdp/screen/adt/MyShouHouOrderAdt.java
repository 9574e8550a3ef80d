/*
 * Shows a list of after-sales orders using the same row layout and dialog-then-post cancel flow as
 * the regular order list. Tapping the order number, time or total stores the order in the static
 * Constants.payorder and opens MyShouhouOrderDetialAct. On confirmation, refuse posts
 * ws_sp_shorderphase_set and, on success, sets the order's phase to "R" in place and redraws.
 * sureReceive is always hidden and has no listener, goods rows have no click handler, and the
 * cancel button appears for phases "T" and "A".
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.shouhou.MyShouhouOrderDetialAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.MyListView;

import java.util.List;

import org.json.JSONObject;

public class MyShouHouOrderAdt extends BaseAdapter{
	private Context mContext;
	/**
	 * Held by reference, not copied; getCount reads its size on every call, so call refreshData
	 * after the caller changes the list.
	 */
	private List<OutputOrderList.OutputOrder> listDatas;
	
	public MyShouHouOrderAdt(Context mContext, List<OutputOrderList.OutputOrder> listDatas) {
		super();
		this.mContext = mContext;
		this.listDatas = listDatas;
	}
	
	public void refreshData() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when items shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only new rows are inflated; recycled rows bring their ViewHolder back through the tag,
		// so each field below is reset on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_lst_item, null);

			holder.orderNo= (TextView) convertView.findViewById(R.id.orderNo);
			holder.orderTime= (TextView) convertView.findViewById(R.id.orderTime);
			holder.status= (TextView) convertView.findViewById(R.id.status);
			holder.totalMoney= (TextView) convertView.findViewById(R.id.totalMoney);
			holder.orderName= (TextView) convertView.findViewById(R.id.orderName);
			holder.orderPhone= (TextView) convertView.findViewById(R.id.orderPhone);
			holder.viewGoods= (TextView) convertView.findViewById(R.id.viewGoods);
			holder.viewwuliu= (TextView) convertView.findViewById(R.id.viewwuliu);
			holder.paymoney= (TextView) convertView.findViewById(R.id.paymoney);
			holder.refuseOrder = (TextView) convertView.findViewById(R.id.refuseOrder);
			holder.viewCode= (TextView) convertView.findViewById(R.id.viewCode);
			holder.sureReceive = (TextView) convertView.findViewById(R.id.sureReceive);
			holder.youFei= (TextView) convertView.findViewById(R.id.youFei);
			holder.goodsLst= (MyListView) convertView.findViewById(R.id.goodsLst);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OutputOrderList.OutputOrder mVo = listDatas.get(position);
		holder.orderNo.setText("单号："+mVo.getColOrderID());
		holder.orderTime.setText("下单日期："+mVo.getColOdrTime());
		holder.totalMoney.setText("总金额："+mVo.getColTotal()+"元");
		// "T" (unpaid) shows cancel but keeps sureReceive hidden.
		if(mVo.getColPhase().equals("T")){
			holder.status.setText("未支付");
			holder.sureReceive.setVisibility(View.GONE);
			holder.refuseOrder.setVisibility(View.VISIBLE);
		}
		else{
			// Both buttons are hidden first, so only phase "A" below turns cancel back on; cancel
			// is visible just for "T" and "A".
			holder.sureReceive.setVisibility(View.GONE);
			holder.refuseOrder.setVisibility(View.GONE);
			if(mVo.getColPhase().equals("A")){
				// A is awaiting pickup, B is received, C is completed and R is cancelled.
				holder.status.setText("待取货");
				holder.refuseOrder.setVisibility(View.VISIBLE);
			}
			else if(mVo.getColPhase().equals("B")){
				holder.status.setText("已收货");
			}
			else if(mVo.getColPhase().equals("C")){
				holder.status.setText("已完成");
			}
			else if(mVo.getColPhase().equals("R")){
				holder.status.setText("已取消");
			}
		}
		try {
			// a recycled row must show this order's goods, not the previous one's
			holder.myorderItemAdt = new OrderItemItemAdt(mContext, mVo.getMcditems());
			holder.goodsLst.setAdapter(holder.myorderItemAdt);
			// The nested list is sized to its children so every item shows inside the outer list.
			UIUtil.changeListViewHeightBasedOnChildren(holder.goodsLst);
			holder.myorderItemAdt.notifyDataSetChanged();
		} catch (Exception e) {
			// A failure while binding the goods is only logged; the click handlers below are still
			// set.
			e.printStackTrace();
		}
		
		
		// These three handlers share one action: open the after-sales detail screen for this
		// order.
		holder.orderNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MyShouhouOrderDetialAct.class);
				// Set before startActivity because the detail screen reads the order from this
				// static field.
				Constants.payorder=mVo;
				intent.putExtra("order_id", mVo.getColOrderID());
				mContext.startActivity(intent);
			}
		});
		
		
		holder.orderTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MyShouhouOrderDetialAct.class);
				intent.putExtra("order_id", mVo.getColOrderID());
				Constants.payorder=mVo;
				mContext.startActivity(intent);
			}
		});
		
		
		holder.totalMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MyShouhouOrderDetialAct.class);
				Constants.payorder=mVo;
				intent.putExtra("order_id", mVo.getColOrderID());
				mContext.startActivity(intent);
			}
		});
		
		holder.refuseOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time, looked up in the list when the click
				// fires.
				refuseOrder(listDatas.get(position));
			}
		});
		
		return convertView;
	}
	
	/**
	 * Dismisses, then cancels only through the positive button; the negative button just closes
	 * the dialog.
	 */
	private void refuseOrder(
			final OutputOrderList.OutputOrder mVo) {
		final AlertDialogUI dialogUI = new AlertDialogUI(
				mContext);
		dialogUI.setTitle("提示");
		dialogUI.setMessage("确定要取消吗？");
		dialogUI.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUI.dismiss();
				refuse(mVo);
			}
		});
		dialogUI.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUI.dismiss();
			}
		});
	}
	
	/**
	 * Builds the body for ws_sp_shorderphase_set with target phase "R" and dealer_id from the
	 * stored token. Exceptions are swallowed, and whatever fields were added are returned.
	 */
	private String initParams(String orderNo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			// One timestamp feeds both apptime and the sign so they agree.
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("order_id", orderNo);
			obj.put("order_phase", "R");
			obj.put("method","ws_sp_shorderphase_set");
			obj.put("dealer_id", SharedPre.getAccessToken(mContext,SharedPre.ShareKey.access_token));
			obj.put("sign",MD5Util.getMD5Sign("ws_sp_shorderphase_set",nowTime));
		} catch (Exception e) {
		}
		return obj.toString();
	}
	
	//取消订单
	private void refuse(final OutputOrderList.OutputOrder mVo){
		// Posts the cancel request for this order; the body is built at call time.
		String url = "https://shop.example/webapi/api/ws/ws_sp_shorderphase_set";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
					if (apiResult != null) {
						// Only "00" is success; setting phase "R" locally makes the redraw show
						// "cancelled" and hide the cancel button.
						if(apiResult.errorcode.equals("00")){
							UIUtil.showToasts(mContext, "取消成功");
							mVo.setColPhase("R");
							notifyDataSetChanged();
						}
						else{
							// Other codes show errordesc, and the order keeps its phase.
							UIUtil.showToasts(mContext, apiResult.errordesc);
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
				// A transport failure shows the message; nothing changes locally.
				UIUtil.showToasts(mContext, msg);
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url,initParams(mVo.getColOrderID()), dataView, "", true, true);
	}
	
	 /**
	  * Holds one row's views; myorderItemAdt is recreated on each bind.
	  */
	 class ViewHolder {
		 private TextView orderNo,orderTime,status,totalMoney,orderName,orderPhone,viewGoods,viewwuliu,paymoney,viewCode;
		 private TextView refuseOrder, sureReceive,youFei;
		 private MyListView goodsLst;
		 private OrderItemItemAdt myorderItemAdt;
	}

	
}
