/*
 * Shows the withdrawal history as a list, with the amount, a status label coloured by status code,
 * the status text and the creation time of each withdrawal. The list starts empty; callers pass
 * records with setData and then call refreshData.
 */
package com.store.mdp.screen.adt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.MineWithDraw;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MineWithDrawHisItemAdt extends BaseAdapter {
	private Context mContext;
	private List<MineWithDraw> listDatas;

	public MineWithDrawHisItemAdt(Context mContext) {
		this.mContext = mContext;
		// Starting with an empty list lets getCount return 0 before any data is set.
		listDatas = new ArrayList<MineWithDraw>();
	}

	/**
	 * Replacing the list does not redraw; refreshData must follow.
	 */
	public void setData(List<MineWithDraw> listDatas) {
		this.listDatas = listDatas;
	}

	public void refreshData() {
		this.notifyDataSetChanged();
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mine_withdraw_his_item, null);
			holder.txtMoney = (TextView) convertView
					.findViewById(R.id.txtMoney);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.wh_status = (TextView) convertView
					.findViewById(R.id.wh_status);
			holder.wh_status_str = (TextView) convertView
					.findViewById(R.id.wh_status_str);
			holder.line1 = (ImageView) convertView
					.findViewById(R.id.line1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An exception at any step stops the binding there, and the row is returned with only the
		// fields set so far.
		try {
			// The connector line above the first row is hidden, which keeps its space in the
			// layout.
			if(position==0){
				holder.line1.setVisibility(View.INVISIBLE);
			}else{
				holder.line1.setVisibility(View.VISIBLE);
			}
			MineWithDraw draw = listDatas.get(position);
			holder.txtMoney.setText("\u00A5" + draw.getBalance());
			String state = draw.getStatus();
			// Status "4" is shown as processed in grey, "6" as cancelled, and any other code as in
			// progress in red.
			if(state.equals("4")){
				holder.wh_status.setTextColor(mContext.getResources().getColor(R.color.txt_gray_999));
				holder.wh_status.setText("已处理");
				holder.wh_status_str.setTextColor(mContext.getResources().getColor(R.color.txt_gray_999));
				holder.wh_status_str.setText(draw.getStatusStr());
			}else if(state.equals("6")){
				holder.wh_status.setTextColor(mContext.getResources().getColor(R.color.color_ffbb26));
				holder.wh_status.setText("已撤销");
				holder.wh_status_str.setTextColor(mContext.getResources().getColor(R.color.txt_gray_999));
				holder.wh_status_str.setText(draw.getStatusStr());
			}else{
				holder.wh_status.setTextColor(mContext.getResources().getColor(R.color.color_e22828));
				holder.wh_status.setText("处理中");
				holder.wh_status_str.setTextColor(mContext.getResources().getColor(R.color.color_e22828));
				holder.wh_status_str.setText(draw.getStatusStr());
			}
			
			SimpleDateFormat date4WithDraw = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm");
			// The creation date is a string of epoch milliseconds, formatted as year/month/day
			// hour:minute in the device's default time zone.
			Date date = new Date(Long.parseLong(draw.getCreationDate()));
			String dateStr = date4WithDraw.format(date);
			holder.txtTime.setText(dateStr);
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		private TextView txtMoney;
		private TextView txtTime;
		private TextView wh_status;
		private TextView wh_status_str;
		private ImageView line1;
	}

}
