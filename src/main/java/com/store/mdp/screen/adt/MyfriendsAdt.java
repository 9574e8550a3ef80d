/*
 * Turns MemberVO objects into rows from friend_lst_item, joining user name with phone and store
 * name with member type by two spaces, and writing the join date in its own text view.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.MemberVO;

import java.util.List;

/**
 * Rows of "my contacts": name and phone, the store and member type, the join date.
 */
public class MyfriendsAdt extends BaseAdapter {
	private Context mContext;
	private List<MemberVO> listDatas;

	public MyfriendsAdt(Context context, List<MemberVO> data) {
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
		// Ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_lst_item, null);
		}
		// String concatenation turns a null field into the text "null", so a member without a
		// phone shows the name, two spaces and "null".
		MemberVO vo = listDatas.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(vo.getUserName() + "  " + vo.getPhoneNumber());
		((TextView) convertView.findViewById(R.id.content)).setText(vo.getStoreName() + "  " + vo.getMemberTypeStr());
		((TextView) convertView.findViewById(R.id.time)).setText(vo.getCreateDateStr());
		return convertView;
	}
}
