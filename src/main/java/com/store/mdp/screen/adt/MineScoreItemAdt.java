/*
 * Shows Score records in a list; the list starts empty, setData swaps in a new one, and getView
 * writes the type text, date and signed score into a row inflated from score_lst_item.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.Score;

import java.util.ArrayList;
import java.util.List;

/**
 * Score details: what the change was for, when, and the change signed by mappingSymbol (1 gained,
 * -1 spent).
 */
public class MineScoreItemAdt extends BaseAdapter {
	private Context mContext;
	private List<Score> listDatas = new ArrayList<Score>();

	public MineScoreItemAdt(Context context) {
		this.mContext = context;
	}

	/** Does not notify the list. */
	public void setData(List<Score> listDatas) {
		// Only the reference is replaced; the caller must call notifyDataSetChanged to redraw, and
		// passing null makes getCount throw.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.score_lst_item, null);
		}
		// Any negative mappingSymbol prints "-", zero or positive prints "+": symbol -1 with
		// changedScore 50 shows "-50".
		Score s = listDatas.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(s.getFeeTypeStr());
		((TextView) convertView.findViewById(R.id.time)).setText(s.getCreateDateStr());
		((TextView) convertView.findViewById(R.id.score)).setText((s.getMappingSymbol() < 0 ? "-" : "+") + s.getChangedScore());
		return convertView;
	}
}
