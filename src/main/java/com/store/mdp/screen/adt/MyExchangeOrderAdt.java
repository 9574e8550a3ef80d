/*
 * Binds a list of points-exchange orders to rows that show the goods name, exchange time, points
 * cost, status text and an icon loaded asynchronously. Only orders with status 2 show a logistics
 * link. Tapping it opens HuiLifeHelpAct with a titled tracking page built from the order's express
 * number. Binding errors are caught per row, so one bad item does not stop the list from drawing.
 */
package com.store.mdp.screen.adt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.h5.HuiLifeHelpAct;
import com.store.mdp.model.ExchangeVO;
import com.store.mdp.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class MyExchangeOrderAdt extends BaseAdapter {
    private Context mContext;
    private List<ExchangeVO> listDatas = null;

    /**
     * ImageLoader
     */
    DisplayImageOptions options;

    public MyExchangeOrderAdt(Context mContext, List<ExchangeVO> listDatas) {
        super();
        this.mContext = mContext;
        this.listDatas = listDatas;

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.cache_image)
                .showImageForEmptyUri(R.drawable.cache_image)
                .showImageOnFail(R.drawable.cache_image).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    /**
     * Replaces the reference without redrawing, so refreshData must follow.
     */
    public void setData(ArrayList<ExchangeVO> listDatas) {
        this.listDatas = listDatas;
    }

    public void refreshData() {
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // 进行数据加载处理
        ViewHolder holder;
        // Inflates and caches the row views in a ViewHolder tag only when no recycled view is
        // passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.order_exchange_lst_item, null);

            holder.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.status = (TextView) convertView
                    .findViewById(R.id.status);

            holder.content = (TextView) convertView
                    .findViewById(R.id.content);
            holder.price = (TextView) convertView
                    .findViewById(R.id.price);
            holder.viewwuliu = (TextView) convertView
                    .findViewById(R.id.viewwuliu);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If binding throws, the trace is printed and the row is still returned, possibly keeping
        // text left over from the item it last showed.
        try {
            final ExchangeVO mVo = listDatas.get(position);
            holder.title.setText(mVo.getScoreGoodsName());
            holder.content.setText(mVo.getExchangeDateTime());
            // The points value is followed by the unit text, so a score of 120 shows as "120积分".
            holder.price.setText(mVo.getScore() + "积分");
            holder.status.setText(mVo.getStatusStr());
            // The icon loads asynchronously into the row's ImageView, and the stub placeholder is
            // shown until it finishes.
            ImageLoader.getInstance().displayImage(mVo.getIconImage(),
                    holder.icon, options,
                    new UIUtil.AnimateFirstDisplayListener());
            // Status 2 is the only case that shows the link. The else branch must hide it again
            // because a recycled row may still have it visible from a status 2 order.
            if (mVo.getStatus() == 2) {
                holder.viewwuliu.setVisibility(View.VISIBLE);
                holder.viewwuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The express number is appended as is to a query string, with no URL
                        // encoding.
                        String url_ma = "http://m.kuaidi100.com/index_all.html?postid=" + mVo.getExpressNum();
                        Intent intent =
                                new Intent(mContext, HuiLifeHelpAct.class);
                        intent.putExtra("h_title", "物流跟踪");
                        intent.putExtra("h_url", url_ma);
                        // The next line casts mContext to Activity, so this adapter must be built
                        // with an Activity or the click throws ClassCastException.
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            } else {
                holder.viewwuliu.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView icon;
        private TextView status;
        private TextView title;
        private TextView price;
        private TextView content;
        private TextView viewwuliu;
    }
}
