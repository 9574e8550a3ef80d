package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.MyDirect;

import java.util.List;

/**
 * Rows of direct subordinates: agents (name, phone, address), as MineLeveFriendsAct lists for agent
 * types 1 and 2 and MineLeveJLFriendsAct for every type, come without a review state; stores also
 * show whether they passed review and their sales count.
 */
public class MyDirectAdt extends BaseAdapter {
	private Context mContext;
	private List<MyDirect> listDatas;

	/** agentType is the caller's role; the rows themselves tell agents from stores. */
	public MyDirectAdt(Context context, List<MyDirect> data, int agentType) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.direct_lst_item, null);
		}
		MyDirect d = listDatas.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(d.getName() + "  " + d.getPhone());
		((TextView) convertView.findViewById(R.id.address)).setText(d.getAddress());
		TextView sales = (TextView) convertView.findViewById(R.id.sales);
		if ("".equals(d.getPass())) {
			sales.setVisibility(View.GONE);
		} else {
			sales.setVisibility(View.VISIBLE);
			sales.setText(("1".equals(d.getPass()) ? "已审核" : "未审核") + "  销量：" + d.getSalesCount());
		}
		return convertView;
	}
}
