/*
 * Shows a list of orders as rows of the order_lst_item layout, each with a nested list of its
 * goods, a status text picked from the order's phase code, and click handlers. Tapping the order
 * number, time or total opens MyOrderDetialAct, while tapping a goods row or sureReceive opens
 * WXPayEntryActivity. Each of these handlers first stores the order in the static
 * Constants.payorder, so the started screen reads it from there. Cancelling goes from
 * refuseOrder's confirmation dialog to refuse, which posts the request body that initParams
 * builds. On success the order's phase is set to "R" in place and the list redraws, with no
 * refetch.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.MyOrderDetialAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.MyListView;
import com.store.mdp.wxapi.WXPayEntryActivity;

import java.util.List;

import org.json.JSONObject;

public class MyOrderAdt extends BaseAdapter{
	private Context mContext;
	/**
	 * Stored by reference, not copied, so changes the caller makes to this list show after
	 * refreshData; getCount reads its size on every call.
	 */
	private List<OutputOrderList.OutputOrder> listDatas;
	
	public MyOrderAdt(Context mContext, List<OutputOrderList.OutputOrder> listDatas) {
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
		// The id is just the row position, so it changes when items are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder from its tag, so everything set below must be reset on each bind or the
		// previous order's values stay visible.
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
		// Phase "T" shows "unpaid" with both the pay and cancel buttons; every other phase hides
		// both buttons.
		if(mVo.getColPhase().equals("T")){
			holder.status.setText("未支付");
			holder.sureReceive.setVisibility(View.VISIBLE);
			holder.refuseOrder.setVisibility(View.VISIBLE);
		}
		else{
			holder.sureReceive.setVisibility(View.GONE);
			holder.refuseOrder.setVisibility(View.GONE);
			// A is awaiting shipment, B is awaiting receipt, C is completed and R is cancelled.
			if(mVo.getColPhase().equals("A")){
				holder.status.setText("待发货");
			}
			else if(mVo.getColPhase().equals("B")){
				holder.status.setText("待收货");
			}
			else if(mVo.getColPhase().equals("C")){
				holder.status.setText("已完成");
			}
			else if(mVo.getColPhase().equals("R")){
				holder.status.setText("已取消");
			}
		}
		try {
			// A fresh nested adapter on each bind makes a recycled row list this order's goods.
			holder.myorderItemAdt = new OrderItemItemAdt(mContext, mVo.getMcditems());
			holder.goodsLst.setAdapter(holder.myorderItemAdt);
			holder.myorderItemAdt.notifyDataSetChanged();
			// The nested list's height is set from its children, so all items show inside the
			// outer list.
			UIUtil.changeListViewHeightBasedOnChildren(holder.goodsLst);
			holder.myorderItemAdt.notifyDataSetChanged();
			// A tap on any goods row opens payment for the whole order; the inner position is not
			// used.
			holder.goodsLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent=new Intent(mContext,WXPayEntryActivity.class);
					// Constants.payorder is static and is set before startActivity so the pay
					// screen finds this order.
					Constants.payorder=mVo;
					intent.putExtra("order_id",mVo.getColOrderID());
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// A failure while binding the goods list is only logged; the header text and the click
			// handlers below are still bound.
			e.printStackTrace();
		} 
		
		
		
		
		// The number, time and total views share one action: open the detail screen with the same
		// extra and the same static order.
		holder.orderNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MyOrderDetialAct.class);
				Constants.payorder=mVo;
				intent.putExtra("order_id", mVo.getColOrderID());
				mContext.startActivity(intent);
			}
		});
		
		
		holder.orderTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MyOrderDetialAct.class);
				intent.putExtra("order_id", mVo.getColOrderID());
				Constants.payorder=mVo;
				mContext.startActivity(intent);
			}
		});
		
		
		holder.totalMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MyOrderDetialAct.class);
				Constants.payorder=mVo;
				intent.putExtra("order_id", mVo.getColOrderID());
				mContext.startActivity(intent);
			}
		});
		// Unlike the goods-row handler, this passes no order_id extra; the pay screen gets the
		// order only through Constants.payorder.
		holder.sureReceive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//支付
				Intent intent=new Intent(mContext,WXPayEntryActivity.class);
				Constants.payorder=mVo;
				mContext.startActivity(intent);
			}
		});
		holder.refuseOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is captured at bind time, so the click resolves to whichever order
				// sits at that index when it fires.
				refuseOrder(listDatas.get(position));
			}
		});
		
		return convertView;
	}
	
	/**
	 * Only the positive button leads to refuse, and the dialog is dismissed first; the negative
	 * button only dismisses.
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
	 * Builds the JSON body that asks the server to move orderNo to phase "R", with dealer_id read
	 * from the stored access token. If put throws, the exception is swallowed and the fields added
	 * so far are returned.
	 */
	private String initParams(String orderNo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			// One timestamp is read and used for both apptime and the sign, so the two always
			// match.
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("order_id", orderNo);
			obj.put("order_phase", "R");
			obj.put("method","ws_sp_orderphase_set");
			obj.put("dealer_id", SharedPre.getAccessToken(mContext,SharedPre.ShareKey.access_token));
			obj.put("sign",MD5Util.getMD5Sign("ws_sp_orderphase_set",nowTime));
		} catch (Exception e) {
		}
		return obj.toString();
	}
	
	//取消订单
	private void refuse(final OutputOrderList.OutputOrder mVo){
		// Posts the cancel request. The body is built at call time, so apptime is current.
		String url = "https://shop.example/webapi/api/ws/ws_sp_orderphase_set";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
					if (apiResult != null) {
						// Only errorcode "00" counts as success; then the local order becomes "R"
						// and the redraw shows "cancelled" with both buttons hidden.
						if(apiResult.errorcode.equals("00")){
							UIUtil.showToasts(mContext, "取消成功");
							mVo.setColPhase("R");
							notifyDataSetChanged();
						}
						else{
							// Any other code shows the server's errordesc, and the order is left
							// unchanged.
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
				// A request failure shows the message and leaves the order unchanged.
				UIUtil.showToasts(mContext, msg);
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url,initParams(mVo.getColOrderID()), dataView, "", true, true);
	}
	
	 /**
	  * Caches a row's views for recycling; myorderItemAdt is replaced on every bind.
	  */
	 class ViewHolder {
		 private TextView orderNo,orderTime,status,totalMoney,orderName,orderPhone,viewGoods,viewwuliu,paymoney,viewCode;
		 private TextView refuseOrder, sureReceive,youFei;
		 private MyListView goodsLst;
		 private OrderItemItemAdt myorderItemAdt;
	}

	
}
