/*
 * Feeds a grid of goods: each cell shows the item's name, its current price followed by 元, and a
 * cover image loaded through Universal Image Loader from the CDN path plus the item's coverImage.
 * Cells are recycled with a ViewHolder in the view tag. The ImageView's own tag remembers which
 * coverImage it last requested, so a recycled cell that already shows the same image is not
 * reloaded. Loaded images fade in only the first time each URI is displayed.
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

public class GoodsAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mActivity;
    private List<GoodsColumnItem.GoodsItem> mGoodsItems;

    /**
     * Shows the cache_image drawable while loading, for an empty URI and on failure, and keeps
     * loaded images in the memory and disk caches.
     */
    DisplayImageOptions options;

    public GoodsAdapter(Context activity, List<GoodsColumnItem.GoodsItem> list) {
        this.mActivity = activity;
        this.mLayoutInflater = LayoutInflater.from(mActivity);
        this.mGoodsItems = list;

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
        // Returns the position itself, not the GoodsItem, so callers of getItem receive an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new cells are inflated and given a holder; after this block every cell, new or
        // recycled, has one in its tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.goods_grid_item, null);

            holder.mItemView = (LinearLayout) convertView
                    .findViewById(R.id.mItemView);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.mTvPrice = (TextView) convertView
                    .findViewById(R.id.tv_price);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.iv_image);


            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        GoodsColumnItem.GoodsItem goodsItem = mGoodsItems.get(position);
        // A null item leaves the cell with whatever text and image it showed before.
        if (goodsItem != null) {
            holder.mTvPrice.setText(goodsItem.currentPrice + "元");
            holder.mTvName.setText(goodsItem.name);

            // coverImage must not be null here, since equals is called on it. A new cell's image
            // tag is null, so its first image always loads; a recycled cell whose tag already
            // equals this coverImage skips the request.
            if (!goodsItem.coverImage.equals(holder.mImageView.getTag())) {
                ImageLoader.getInstance()
                        .displayImage(APIURL.CUSTOM_CDN_PATH + goodsItem.coverImage, holder.mImageView, options,
                                new AnimateFirstDisplayListener());
                holder.mImageView.setTag(goodsItem.coverImage);
            }
        }


        return convertView;
    }

    class ViewHolder {
        private View mItemView;
        private TextView mTvName;
        private TextView mTvPrice;
        private ImageView mImageView;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by every adapter instance and loader callback
         * thread and is never cleared: a URI fades in only the first time it loads while the
         * process lives.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 milliseconds; later loads of the same URI appear
                    // at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
