/*
 * Shows SellTotal records: the list starts empty until setData replaces it, and each row from
 * sell_amount_lst_item gets the title, date, amount and status text of its record.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.SellTotal;

import java.util.ArrayList;
import java.util.List;

/**
 * Account detail rows: what was credited, when, the amount and its state.
 */
public class MineSellAmountItemAdt extends BaseAdapter {
	private Context mContext;
	private List<SellTotal> listDatas = new ArrayList<SellTotal>();

	public MineSellAmountItemAdt(Context context) {
		this.mContext = context;
	}

	/** Does not notify the list. */
	public void setData(List<SellTotal> listDatas) {
		// Only the reference changes; the caller must call notifyDataSetChanged for the new rows
		// to appear, and a null list makes getCount throw.
		this.listDatas = listDatas;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sell_amount_lst_item, null);
		}
		// The amount is always prefixed with a plus and the yuan sign, whatever its value; an
		// amount of 30 shows "+¥30".
		SellTotal t = listDatas.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(t.getTitle());
		((TextView) convertView.findViewById(R.id.time)).setText(t.getCreateDateStr());
		((TextView) convertView.findViewById(R.id.price)).setText("+\u00A5" + t.getAmount());
		((TextView) convertView.findViewById(R.id.status)).setText(t.getStatusStr());
		return convertView;
	}
}
