/*
 * Shows a list of image URL strings as grid cells: each cell from notice_image_item holds one
 * ImageView, which the shared ImageLoader fills with the URL at that position.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;

import java.util.List;

/**
 * The images of a notice in a grid, loaded from their full URLs.
 */
public class NoticeImageAdt extends BaseAdapter {
	private Context mContext;
	private List<String> imgList;

	public NoticeImageAdt(Context context, List<String> imgList) {
		this.mContext = context;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the URL string itself.
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_image_item, parent, false);
		}
		// No display options are passed, so the loader's defaults apply; on a recycled cell the
		// same ImageView is given the new URL.
		ImageLoader.getInstance().displayImage(imgList.get(position), (ImageView) convertView.findViewById(R.id.img));
		return convertView;
	}
}
