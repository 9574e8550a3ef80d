/*
 * Adapts a list of MineBank records into rows of a list view, each showing the bank name and an
 * icon picked from the record's numeric bank id. Rows are inflated once and then recycled through
 * a ViewHolder kept in the view's tag. Callers that change the shared list call refreshData so the
 * view redraws.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.MineBank;

import java.util.List;

/**
 * 支付方式列表
 */
public class ChooseMineBankItemAdt extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context mContext;


    // 填充数据的list
    private List<MineBank> listDatas;

    //刷新
    public void refreshData() {
        notifyDataSetChanged();
    }


    // 构造器
    public ChooseMineBankItemAdt(Context context, List<MineBank> listDatas) {
        this.mContext = context;
        this.listDatas = listDatas;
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
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // two child views are looked up once and cached in the holder; otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.choose_bank_item, null);
            holder.imgBank = (ImageView) convertView
                    .findViewById(R.id.mine_bank_img);
            holder.txtBankName = (TextView) convertView
                    .findViewById(R.id.mine_bank_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MineBank data = listDatas.get(position);
        holder.txtBankName.setText(data.getBankName());

        // The id is stored as a string and parsed here, e.g. "3" gives 3 and selects the third
        // icon; parseInt throws NumberFormatException if the id is not a decimal integer.
        int bankId = Integer.parseInt(data.getBankId());
        // Only ids 1 to 11 set an image; any other id leaves the ImageView as it was, which on a
        // recycled row is the icon of whatever bank was shown there before.
        switch (bankId) {
            case 1:
                holder.imgBank.setImageResource(R.drawable.boc_icon);
                break;
            case 2:
                holder.imgBank.setImageResource(R.drawable.ccb_icon);
                break;
            case 3:
                holder.imgBank.setImageResource(R.drawable.abc_icon);
                break;

            case 4:
                holder.imgBank.setImageResource(R.drawable.icbc_icon);
                break;
            case 5:
                holder.imgBank.setImageResource(R.drawable.comm_icon);
                break;
            case 6:
                holder.imgBank.setImageResource(R.drawable.cmb_icon);
                break;
            case 7:
                holder.imgBank.setImageResource(R.drawable.cmbc_icon);
                break;
            case 8:
                holder.imgBank.setImageResource(R.drawable.hxb_icon);
                break;
            case 9:
                holder.imgBank.setImageResource(R.drawable.postgc_icon);
                break;
            case 10:
                holder.imgBank.setImageResource(R.drawable.citic_icon);
                break;
            case 11:
                holder.imgBank.setImageResource(R.drawable.spdb_icon);
                break;

        }
        return convertView;
    }

    // listview缓存
    class ViewHolder {
        private ImageView imgBank;
        private TextView txtBankName;
    }
}
