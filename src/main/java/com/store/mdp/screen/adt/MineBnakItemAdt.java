/*
 * Shows the user's bank cards in a list, one row per card with the bank name and owner name, the
 * card number split into groups of four, and an icon picked from the card's bank id. Callers swap
 * the list with setData and then call refreshData to redraw.
 */
package com.store.mdp.screen.adt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.MineBank;

import java.util.ArrayList;
import java.util.List;

public class MineBnakItemAdt extends BaseAdapter {
	private Context mContext;
	private List<MineBank> listDatas;

	public MineBnakItemAdt(Context mContext, List<MineBank> listDatas) {
		this.mContext = mContext;
		this.listDatas = listDatas;
	}

	/**
	 * Replacing the list does not redraw; refreshData must follow.
	 */
	public void setData(ArrayList<MineBank> listDatas) {
		this.listDatas = listDatas;
	}

	public void refreshData() {
		this.notifyDataSetChanged();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mine_bank_item, null);
			holder.imgBank = (ImageView) convertView
					.findViewById(R.id.mine_bank_img);
			holder.txtBankName = (TextView) convertView
					.findViewById(R.id.mine_bank_name);
			holder.txtBankNum = (TextView) convertView
					.findViewById(R.id.mine_bank_num);
			holder.rlyBank = (RelativeLayout) convertView
					.findViewById(R.id.rlyBank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MineBank bank = listDatas.get(position);
		// Bank name and real name are joined with three spaces.
		holder.txtBankName.setText(bank.getBankName() + "   "+bank.getRealName());
		String bankStr = bank.getCardNumber();
		// The bank id is stored as a string and parsed to choose among icons for ids 1 to 11.
		int bankId = Integer.parseInt(bank.getBankId());
		holder.txtBankNum.setText(getBankTabNumStr(bankStr));
		switch (bankId) {
		case 1: // 中国银行
			holder.imgBank.setImageResource(R.drawable.boc_icon);
			break;
		case 2: // 建设银行
			holder.imgBank.setImageResource(R.drawable.ccb_icon);
			break;
		case 3: // 农行
			holder.imgBank.setImageResource(R.drawable.abc_icon);
			break;
		case 4: // 工商行
			holder.imgBank.setImageResource(R.drawable.icbc_icon);
			break;
		case 5: // 交通银行
			holder.imgBank.setImageResource(R.drawable.comm_icon);
			break;
		case 6: // 招商
			holder.imgBank.setImageResource(R.drawable.cmb_icon);
			break;
		case 7: // 民生银行
			holder.imgBank.setImageResource(R.drawable.cmbc_icon);
			break;
		case 8: // 华夏银行
			holder.imgBank.setImageResource(R.drawable.hxb_icon);
			break;
		case 9: // 邮储
			holder.imgBank.setImageResource(R.drawable.postgc_icon);
			break;
		case 10: // 中信
			holder.imgBank.setImageResource(R.drawable.citic_icon);
			break;
		case 11: // 浦发
			holder.imgBank.setImageResource(R.drawable.spdb_icon);
			break;
		}
		return convertView;
	}
	
	/**
	 * Formats a card number as four groups of four characters, each followed by two spaces, then
	 * the rest. For example "6222021234567890123" becomes "6222  0212  3456  7890  123".
	 */
	private String getBankTabNumStr(String numStr) {
		StringBuffer buffer = new StringBuffer();
		try {
			// One digit per slot, starting at index 1
			String trimmed = numStr.trim();
			// One extra slot so that digits[1] is the first character and digits[16] the
			// sixteenth.
			String[] digits = new String[trimmed.length() + 1];
			for (int i = 0; i < trimmed.length(); i++) {
				digits[i + 1] = String.valueOf(trimmed.charAt(i));
			}
			// Above 15 characters the first sixteen can be grouped; exactly 16 characters end with
			// the two trailing spaces and no remainder.
			if (numStr.length() > 15) {
				buffer.append(digits[1]);
				buffer.append(digits[2]);
				buffer.append(digits[3]);
				buffer.append(digits[4]);
				buffer.append("  ");
				buffer.append(digits[5]);
				buffer.append(digits[6]);
				buffer.append(digits[7]);
				buffer.append(digits[8]);
				buffer.append("  ");
				buffer.append(digits[9]);
				buffer.append(digits[10]);
				buffer.append(digits[11]);
				buffer.append(digits[12]);
				buffer.append("  ");
				buffer.append(digits[13]);
				buffer.append(digits[14]);
				buffer.append(digits[15]);
				buffer.append(digits[16]);
				buffer.append("  ");
			}
			// Everything after the sixteenth character is appended without grouping.
			if (numStr.length()>=16) {
				buffer.append(numStr.substring(16, numStr.length()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// When an exception occurs, such as indexing past the digits, the number is returned
			// unchanged instead of a partly built string.
			buffer=new StringBuffer(numStr);
		}
		return buffer.toString();
	}

	class ViewHolder {
		private ImageView imgBank;
		private TextView txtBankName;
		private TextView txtBankNum;
		private RelativeLayout rlyBank;

	}

}
