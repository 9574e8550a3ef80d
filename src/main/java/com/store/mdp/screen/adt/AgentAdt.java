/*
 * Feeds a list widget with one row per AgentVo, showing province, city, district, town, legal
 * person and type text. getView inflates agent_lst_item only when no recycled row is given. It
 * caches the six TextViews in a ViewHolder stored as the row tag, then refills them from the item
 * at the position. setData swaps the backing list and refreshData calls notifyDataSetChanged; a
 * swapped list is only drawn after that call.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.AgentVo;

import java.util.ArrayList;
import java.util.List;

public class AgentAdt extends BaseAdapter {
    private Context mContext;
    private List<AgentVo> listDatas;

    public AgentAdt(Context context, List<AgentVo> data) {
        this.mContext = context;
        this.listDatas = data;
    }

    /**
     * Replaces the list reference without notifying; call refreshData afterwards so the list
     * redraws.
     */
    public void setData(ArrayList<AgentVo> datas) {
        this.listDatas = datas;
    }

    public void refreshData() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.agent_lst_item, null);
            holder.sheng = (TextView) convertView.findViewById(R.id.sheng);
            holder.shi = (TextView) convertView.findViewById(R.id.shi);
            holder.qu = (TextView) convertView.findViewById(R.id.qu);
            holder.zhen = (TextView) convertView.findViewById(R.id.zhen);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.jibie = (TextView) convertView.findViewById(R.id.jibie);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.sheng.setText(listDatas.get(position).getProvinceName());
        holder.shi.setText(listDatas.get(position).getCityName());
        holder.qu.setText(listDatas.get(position).getDistrictName());
        try {
            // A town sent as the literal text "null" shows as empty. A null town makes equals
            // throw, and the catch then passes null to setText, which leaves the field blank.
            holder.zhen.setText(listDatas.get(position).getTown().equals("null") ? "" : listDatas.get(position).getTown());
        } catch (Exception e) {
            e.printStackTrace();
            holder.zhen.setText(listDatas.get(position).getTown());
        }
        holder.name.setText(listDatas.get(position).getLegalPerson());
        holder.jibie.setText(listDatas.get(position).getTypeStr());
        return convertView;
    }

    class ViewHolder {
        private TextView sheng;
        private TextView shi;
        private TextView qu;
        private TextView zhen;
        private TextView name;
        private TextView jibie;
    }
}
