/*
 * Supplies city names to a wheel picker from a list of CityModel records held by reference;
 * getItemText returns the record's name for an index inside the list and null for any index
 * outside it, such as -1 or the list size.
 */
package com.store.mdp.screen.adt;

import android.content.Context;

import com.store.mdp.model.CityModel;

import java.util.List;

/**
 * 城市数据适配器
 *
 */
public class CityWheelAdapter extends AbstractWheelTextAdapter {

    private List<CityModel> items;

    public CityWheelAdapter(Context context, List<CityModel> items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        String item_text = null;
        if (index >= 0 && index < items.size()) {
            CityModel item = items.get(index);
            item_text = item.getName();
        }
        return item_text;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
