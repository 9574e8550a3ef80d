/*
 * Fills a grid of goods priced in points, one score_goods_grid_item cell per GoodsItem, showing
 * name, price and a cover image. Each image loads through ImageLoader from APIURL.CUSTOM_CDN_PATH
 * joined to the item's coverImage, using options built in the constructor. The nested listener
 * fades each image in the first time its URI finishes loading.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.store.mdp.R;
import com.store.mdp.http.APIURL;
import com.store.mdp.model.GoodsColumnItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScoreGoodsAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mActivity;
	private List<GoodsColumnItem.GoodsItem> mGoodsItems;
	private ImageView ball;

	DisplayImageOptions options;
	/**
	 * The options show the cache_image drawable while loading, for an empty URI and on failure,
	 * and keep loaded images in memory and on disk.
	 */
	public ScoreGoodsAdapter(Context activity,List<GoodsColumnItem.GoodsItem> list) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		mGoodsItems = list;
		//显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cache_image)
				.showImageForEmptyUri(R.drawable.cache_image)
				.showImageOnFail(R.drawable.cache_image).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	
	@Override
	public int getCount() {
		return mGoodsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A holder is built and tagged only for fresh views; both paths then read it back from the
		// tag.
		if (view == null) {
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(mActivity).inflate(R.layout.score_goods_grid_item, null);
			holder.mItemView = (LinearLayout) view.findViewById(R.id.mItemView);
			holder.mTvName = (TextView) view.findViewById(R.id.tv_name);
			holder.mTvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.mImageView = (ImageView) view.findViewById(R.id.iv_image);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		GoodsColumnItem.GoodsItem goodsItem = mGoodsItems.get(position);
		// For a null item nothing is rebound, so a recycled cell keeps its earlier contents.
		if(goodsItem != null){
			holder.mTvPrice.setText(goodsItem.currentPrice+"积分");
			holder.mTvName.setText(goodsItem.name);
			//图片异步加载
			if(!goodsItem.coverImage.equals(holder.mImageView.getTag())){
				ImageLoader.getInstance().displayImage(APIURL.CUSTOM_CDN_PATH+goodsItem.coverImage, holder.mImageView ,options,new AnimateFirstDisplayListener());
				holder.mImageView.setTag(goodsItem.coverImage);
			}
		}
		return view;
	}


	class ViewHolder {
		private View mItemView;
		private TextView mTvName,mTvPrice;
		private ImageView mImageView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A static synchronized list, shared by every listener instance for the life of the
		 * process; it grows by one entry for each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a URI not yet in the list fades in, over 500 ms, and is then recorded;
				// later displays of it appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
