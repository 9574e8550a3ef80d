/*
 * Lists ProvinceVO names: the row layout's root is itself the text view, and setData lets the same
 * adapter show a new list.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.ProvinceVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the province, city and district pickers, each showing the name.
 */
public class ProvinceAdt extends BaseAdapter {
    private Context mContext;
    private List<ProvinceVO> listDatas;

    public ProvinceAdt(Context context, ArrayList<ProvinceVO> data) {
        this.mContext = context;
        this.listDatas = data;
    }

    public void setData(ArrayList<ProvinceVO> datas) {
        // The new list is drawn only after the caller calls notifyDataSetChanged.
        this.listDatas = datas;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.province_lst_item, null);
        }
        ((TextView) convertView).setText(listDatas.get(position).getName());
        return convertView;
    }
}
