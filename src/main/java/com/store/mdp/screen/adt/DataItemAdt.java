/*
 * Lists DataItem objects: each row inflates data_item_lst_item once and then, on reuse, only has
 * its title text replaced.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.DataItem;

import java.util.List;

/**
 * Rows of material groups, each showing its title.
 */
public class DataItemAdt extends BaseAdapter {
	private Context mContext;
	private List<DataItem> listDatas;

	public DataItemAdt(Context context, List<DataItem> data) {
		this.mContext = context;
		this.listDatas = data;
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
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null root the layout's own root layout parameters are dropped and the list
			// supplies defaults.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.data_item_lst_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(listDatas.get(position).getTitle());
		return convertView;
	}
}
