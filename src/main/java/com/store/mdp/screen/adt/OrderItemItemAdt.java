/*
 * Adapts the goods lines of one listed order (OutputOrderList.OutputOrderMcd) to rows in the same
 * item_goods_lst_item layout used for cart goods. getView reads name, price and count through
 * getters, but reads spec and unit straight from the colSpec and colUnit fields, and puts a label
 * on each. Images go through the shared ImageLoader with UIUtil.options and the fade-in listener
 * from UIUtil.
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
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderItemItemAdt extends BaseAdapter {
	private List<OutputOrderList.OutputOrderMcd> listDatas = new ArrayList<OutputOrderList.OutputOrderMcd>();
	private Context mContext;


	public OrderItemItemAdt(Context context, List<OutputOrderList.OutputOrderMcd> list) {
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
		// View lookup happens only when no recycled row is offered; the holder then rides on the
		// row's tag.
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
		OutputOrderList.OutputOrderMcd mVo = listDatas.get(position);
		// The icon tag holds the URL last requested for this view, so scrolling back to the same
		// item does not restart the load. colSmallPic must be non-null here.
		if(!mVo.getColSmallPic().equals(holder.icon.getTag())){
			ImageLoader.getInstance().displayImage(mVo.getColSmallPic() , holder.icon, UIUtil.options, new UIUtil.AnimateFirstDisplayListener());
			holder.icon.setTag(mVo.getColSmallPic());
		}
		holder.title.setText(mVo.getColName());
		// The currency suffix is appended to the price, so 12.5 becomes 12.5元.
		holder.price.setText(mVo.getColPrice() + "元");
		holder.textNum.setText("x"+mVo.getColNum());
		holder.tv_guige.setText("规格："+mVo.colSpec);
		holder.tv_pinglei.setText("单位："+mVo.colUnit);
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
