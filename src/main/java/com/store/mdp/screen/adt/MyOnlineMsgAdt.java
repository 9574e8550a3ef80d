/*
 * Binds OnlineMsg objects to chat rows: each row is inflated once with a holder for its container,
 * time and text, and each bind decides the side and background from colType before setting both
 * texts.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.screen.model.OnlineMsg;

import java.util.List;

/**
 * Message rows: time over text. colType "0" is the dealer's own message, shown on the right; any
 * other type is the shop's reply, shown on the left.
 */
public class MyOnlineMsgAdt extends BaseAdapter {
	private Context mContext;
	private List<OnlineMsg> listDatas;

	public MyOnlineMsgAdt(Context context, List<OnlineMsg> data) {
		mContext = context;
		listDatas = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against the parent without attaching, so the row keeps its layout's own
			// size.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.online_msg_lst_item, parent, false);
			holder.llyItem = (LinearLayout) convertView.findViewById(R.id.llyItem);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OnlineMsg msg = listDatas.get(position);
		// A null colType is treated as not "0", so it shows on the shop's side.
		boolean own = "0".equals(msg.getColType());
		// Gravity and background are both set on every bind; skipping either would let a recycled
		// row keep the other side's look.
		holder.llyItem.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
		holder.txtDesc.setBackgroundResource(own ? R.color.main_color_f : R.color.white);
		holder.txtTime.setText(msg.getColCrtTime());
		holder.txtDesc.setText(msg.getColDesc());
		return convertView;
	}

	class ViewHolder {
		private LinearLayout llyItem;
		private TextView txtTime;
		private TextView txtDesc;
	}
}
