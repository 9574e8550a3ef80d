/*
 * Turns a list of OutputCatItem into drop-down rows; getView reuses a row view, writes the column
 * name and picks its colour from the item's choice flag, so the adapter holds no selection of its
 * own.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.screen.model.OutputHomePage.OutputCatItem;

import java.util.List;

/**
 * Rows of a filter drop-down: each entry's name, the chosen one in the main colour. The caller
 * sets and clears the choice on the items.
 */
public class DropDownAdapter extends BaseAdapter {
	private List<OutputCatItem> list;
	private Context mContext;

	public DropDownAdapter(List<OutputCatItem> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching keeps the row layout's own width and
			// height.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dropdown_item, parent, false);
		}
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		OutputCatItem item = list.get(position);
		txtName.setText(item.getColName());
		// Both branches set a colour, so a recycled row never keeps the highlight of the item it
		// showed before.
		txtName.setTextColor(mContext.getResources().getColor(
				item.isChoiced() ? R.color.main_color : R.color.text_dark));
		return convertView;
	}
}
