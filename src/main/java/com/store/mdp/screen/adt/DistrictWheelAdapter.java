/*
 * Supplies district names to a wheel picker from a list of DistrictModel records; indexes outside
 * 0 to size minus one yield null text, and the count is always the list's current size.
 */
package com.store.mdp.screen.adt;

import android.content.Context;

import com.store.mdp.model.DistrictModel;

import java.util.List;

/**
 * 区县数据适配器
 */
public class DistrictWheelAdapter extends AbstractWheelTextAdapter {

	private List<DistrictModel> items;

	public DistrictWheelAdapter(Context context, List<DistrictModel> items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		String item_text = null;
		if (index >= 0 && index < items.size()) {
			DistrictModel item = items.get(index);
			item_text = item.getName();
		}
		return item_text;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
