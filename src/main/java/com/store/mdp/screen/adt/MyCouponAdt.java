/*
 * Binds coupon items to rows: each row view is inflated once with a holder of four text views,
 * getView writes amount, name, minimum and date range, and the colour of the amount comes from
 * isUsable, which a subclass overrides to grey out coupons.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.screen.model.OutputNextCouple;

import java.util.List;

/**
 * 优惠券列表: face value, name, minimum and validity. couple_used is the tab (0 unused, 1 used,
 * 2 expired) the caller shows; the rows look the same on every tab.
 */
public class MyCouponAdt extends BaseAdapter {
	private Context mContext;
	private List<OutputNextCouple.OutputCoupleItem> listDatas;

	/**
	 * couple_used is accepted but not stored.
	 */
	public MyCouponAdt(Context context, List<OutputNextCouple.OutputCoupleItem> list, int couple_used) {
		mContext = context;
		listDatas = list;
	}

	public void setData(List<OutputNextCouple.OutputCoupleItem> list) {
		listDatas = list;
		// Unlike the other list adapters here, setData redraws by itself.
		notifyDataSetChanged();
	}

	/** A coupon that is not usable has its face value drawn grey. */
	protected boolean isUsable(OutputNextCouple.OutputCoupleItem item) {
		// Every coupon counts as usable here; UseCouponAdt narrows this by the order total.
		return true;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_lst_item, null);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtMin = (TextView) convertView.findViewById(R.id.txtMin);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OutputNextCouple.OutputCoupleItem mVo = listDatas.get(position);
		// A coupon with face value 10 and minimum 100 reads "10元" and "满100元可用"; the date line
		// joins start and end with "至".
		holder.txtAmount.setText(mVo.getColAmout() + "元");
		holder.txtName.setText(mVo.getColName());
		holder.txtMin.setText("满" + mVo.getColMinAmout() + "元可用");
		holder.txtDate.setText(mVo.getColBgDate() + "至" + mVo.getColEdDate());
		// The colour is set on every bind so a recycled row does not keep the grey of an earlier
		// coupon.
		holder.txtAmount.setTextColor(mContext.getResources().getColor(
				isUsable(mVo) ? R.color.main_color : R.color.txt_gray_999));
		return convertView;
	}

	class ViewHolder {
		private TextView txtAmount, txtName, txtMin, txtDate;
	}
}
