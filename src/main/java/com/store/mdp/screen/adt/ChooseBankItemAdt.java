/*
 * Supplies rows for a bank picker list, each showing a bank's name and an icon chosen by its id.
 * getView reuses a recycled row through the ViewHolder kept in its tag, or inflates
 * choose_bank_item when none is given. It then sets the name and maps the numeric id to one of
 * eleven drawables. refreshData only calls notifyDataSetChanged, since the list reference is fixed
 * at construction.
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
import com.store.mdp.model.Bank;

import java.util.ArrayList;

public class ChooseBankItemAdt extends BaseAdapter {
    private Context mContext;
    private ArrayList<Bank> listDatas;

    public ChooseBankItemAdt(Context context, ArrayList<Bank> data) {
        this.mContext = context;
        this.listDatas = data;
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_bank_item, null);
            holder.imgBank = (ImageView) convertView.findViewById(R.id.mine_bank_img);
            holder.txtBankName = (TextView) convertView.findViewById(R.id.mine_bank_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bank bank = listDatas.get(position);
        holder.txtBankName.setText(bank.getName());
        // The id must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException and the row is not returned.
        int bankId = Integer.parseInt(bank.getId());
        // Ids 1 through 11 each pick an icon. Any other id sets no image, so a recycled row keeps
        // its last icon: id 12 in a row that held id 3 still shows abc_icon.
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

    /**
     * Caches the row's icon and name views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private ImageView imgBank;
        private TextView txtBankName;
    }
}
