/*
 * Binds a list of saved delivery addresses to rows that show the name, phone and the joined full
 * address, each row with an edit and a delete action. Edit starts NewAddressAct with the row's
 * OutputAddress as the "address" extra. Delete builds a confirm dialog whose positive button sends
 * a signed DELETE request. On a success code the same item is removed from the adapter's list and
 * the rows are redrawn. The list is held by reference, so that removal also changes the list
 * object the caller passed in.
 */
package com.store.mdp.screen.adt;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.store.mdp.R;
import com.store.mdp.base.BaseActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.usercenter.NewAddressAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAddressAdt extends BaseAdapter {
    private BaseActivity mContext;

    /**
     * Read directly by getCount, getItem and getView, so it must be non-null before the ListView
     * first asks for the count.
     */
    private List<OutputAddress> listDatas = null;

    public MyAddressAdt(BaseActivity mContext, List<OutputAddress> listDatas) {
        super();
        this.mContext = mContext;
        this.listDatas = listDatas;
    }

    /**
     * Only swaps the reference and does not redraw, so call refreshData afterwards for the new
     * rows to appear.
     */
    public void setData(ArrayList<OutputAddress> listDatas) {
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
        // The id is just the position, so after a delete every later item's id shifts down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // 进行数据加载处理
        ViewHolder holder;
        // A row is inflated only when there is nothing to recycle. Its views are cached in a
        // ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.address_lst_item, null);

            holder.name = (TextView) convertView
                    .findViewById(R.id.name);
            holder.mobile = (TextView) convertView
                    .findViewById(R.id.mobile);
            holder.address = (TextView) convertView
                    .findViewById(R.id.address);
            holder.deleteMsg = (TextView) convertView
                    .findViewById(R.id.deleteMsg);
            holder.edtMsg = (TextView) convertView
                    .findViewById(R.id.edtMsg);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OutputAddress mVo = listDatas.get(position);
        holder.name.setText(mVo.getColName());
        holder.mobile.setText(mVo.getColPhone());
        // Parts are joined with no separator, so province "A", city "B", area "C" and street "D"
        // show as "ABCD". A null part is rendered as the text "null" by string concatenation.
        holder.address.setText(mVo.getColProvince() + mVo.getColCity() + mVo.getColArea() + mVo.getColAddress());

        // Listeners are set again on every bind, replacing those of a recycled row, so each click
        // acts on the item now shown rather than an earlier one.
        holder.deleteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(mVo);
            }
        });

        holder.edtMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(mContext, NewAddressAct.class);
                // OutputAddress must be Serializable or Parcelable for this putExtra overload to
                // compile.
                intent.putExtra("address", mVo);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cancel only dismisses the dialog. Confirm dismisses it first and then calls delete with the
     * same captured item.
     */
    private void deleteItem(final OutputAddress mVo) {
        final AlertDialogUI dialogUI = new AlertDialogUI(mContext);// 创建窗口对象
        dialogUI.setTitle("提示");
        dialogUI.setMessage("您确定删除码？");
        dialogUI.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUI.dismiss();
            }
        });
        dialogUI.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUI.dismiss();
                delete(mVo);
            }
        });
    }

    private void delete(final OutputAddress mVo) {
        String api = "https://shop.example/webapi/api/ws/ws_sp_addressdel_set";

        // The body carries the method name, a timestamp, the address id, the stored access token
        // as dealer_id, and a sign computed from the method name and time.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            // One timestamp is read and reused for both apptime and the sign, so the two values
            // always match.
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("method", "ws_sp_addressdel_set");
            obj.put("address_id", mVo.getColID());
            obj.put("dealer_id", SharedPre.getAccessToken(mContext,
                    SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_addressdel_set", nowTime));
        } catch (Exception e) {

            e.printStackTrace();
        }

        DataView dataView = new DataView() {

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Davis",
                        "null");
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {

                try {

                    // Any parse failure, or a null errorcode reaching equals, throws inside this
                    // try and is only printed, with no toast.
                    OutputBase apiResult = GsonUtils.jsonToClass(result,
                            OutputBase.class);
                    if (apiResult != null) {
                        // Only the code "00" counts as success. Any other code, or a null parse
                        // result, shows the same failure toast.
                        if (apiResult.errorcode.equals("00")) {
                            // remove(Object) drops the first element equal to mVo, which is the
                            // captured instance itself unless OutputAddress overrides equals.
                            listDatas.remove(mVo);
                            notifyDataSetChanged();
                        } else {
                            UIUtil.showToasts(mContext, "删除失败！");
                        }
                    } else {
                        UIUtil.showToasts(mContext, "删除失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sent with HTTP DELETE and the JSON text as the body, with an empty request tag. The
        // result arrives in the DataView callbacks above.
        RequestUtils.getDataFromUrlByCustomMethod(
                Request.Method.DELETE, mContext, api, obj.toString(),
                dataView, "", true, true);
    }

    class ViewHolder {
        private TextView name;
        private TextView mobile;
        private TextView address;
        private TextView deleteMsg;
        private TextView edtMsg;
    }
}
