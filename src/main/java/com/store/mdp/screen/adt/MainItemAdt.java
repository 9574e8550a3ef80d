/*
 * Fills a grid from OutputCatItem objects: each cell is inflated once with a ViewHolder caching
 * its picture and name views, and every getView call rebinds both, handing the small picture URL
 * to the shared ImageLoader with UIUtil's display options.
 */
package com.store.mdp.screen.adt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.screen.model.OutputHomePage.OutputCatItem;
import com.store.mdp.util.UIUtil;

import java.util.List;

/**
 * Home category grid: one cell per category, its picture over its name.
 */
public class MainItemAdt extends BaseAdapter {
	/**
	 * Held as an Activity, though here it is only used as the context for inflating.
	 */
	private Activity mContext;
	private List<OutputCatItem> listDatas;

	public MainItemAdt(Activity context, List<OutputCatItem> data) {
		mContext = context;
		listDatas = data;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_item_lst_item, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			// The holder rides on the view's tag so a recycled cell skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OutputCatItem item = listDatas.get(position);
		holder.txtName.setText(item.getColName());
		// A new listener is made for each bind, and the recycled ImageView is given the new item's
		// picture URL.
		ImageLoader.getInstance().displayImage(item.getColSmallPic(), holder.img, UIUtil.options,
				new UIUtil.AnimateFirstDisplayListener());
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView txtName;
	}
}
