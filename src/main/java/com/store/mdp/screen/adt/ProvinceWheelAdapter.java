/*
 * Feeds province names from a list of ProvinceModel to a wheel widget, one entry per list element,
 * and getItemsCount matches the list size.
 */
package com.store.mdp.screen.adt;

import android.content.Context;

import com.store.mdp.model.ProvinceModel;

import java.util.List;

public class ProvinceWheelAdapter extends AbstractWheelTextAdapter {
    // 省份
    private List<ProvinceModel>       items;
    
    public ProvinceWheelAdapter(Context context, List<ProvinceModel> items) {
        super(context);
        this.items =items;
    }
    
    public CharSequence getItemText(int index) {
        String text =null ;
        // Out-of-range indexes, such as -1 or items.size(), yield null instead of throwing.
        if (index >= 0 && index < items.size()) {
        	ProvinceModel item = items.get(index);
        	text= item.getName();
        }
        return text;
    }
    
    public int getItemsCount() {
        return items.size();
    }
}
