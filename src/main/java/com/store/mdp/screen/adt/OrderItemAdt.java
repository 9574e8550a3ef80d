/*
 * Shows the goods of one order as rows of item_goods_lst_item, each with a picture, name, price
 * with a currency suffix, a quantity prefixed by "x", and spec and unit labels. Each row's icon
 * tag records the picture URL last sent to ImageLoader, so rebinding a row with the same URL skips
 * reloading.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *订单界面 购物列表 
 */
public class OrderItemAdt extends BaseAdapter {
	private List<OutPutShoppCar> listDatas = new ArrayList<OutPutShoppCar>();
	private Context mContext;


	public OrderItemAdt(Context context, List<OutPutShoppCar> list) {
		mContext = context;
		listDatas = list;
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
		ViewHolder holder = null;
		// New rows get their child views looked up once and stored in the tag; recycled rows reuse
		// them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_goods_lst_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.textNum = (TextView) convertView.findViewById(R.id.textNum);
			holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.tv_pinglei = (TextView) convertView.findViewById(R.id.tv_pinglei);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OutPutShoppCar mVo = listDatas.get(position);
		// getColSmallPic must not be null, since equals is called on it. On the first bind the tag
		// is null, so the image loads; a recycled row still showing another product's URL loads
		// the new one.
		if(!mVo.getColSmallPic().equals(holder.icon.getTag())){
			ImageLoader.getInstance().displayImage(mVo.getColSmallPic() , holder.icon, UIUtil.options, new UIUtil.AnimateFirstDisplayListener());
			holder.icon.setTag(mVo.getColSmallPic());
		}
		holder.title.setText(mVo.getColName());
		holder.price.setText(mVo.getColPrice() + "元");
		// For example, a count of 3 shows as x3.
		holder.textNum.setText("x"+mVo.getColNum());
		holder.tv_guige.setText("规格："+mVo.getColSpec());
		holder.tv_pinglei.setText("单位："+mVo.getColUnit());
		return convertView;
	}


	class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView price;
		private TextView textNum;
		private TextView tv_guige;
		private TextView tv_pinglei;
	}
}
