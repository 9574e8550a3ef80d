/*
 * Binds promoted goods into a RecyclerView and runs a bottom popup for adding one of them to the
 * shopping cart. Each card shows the old price struck through, the name, the current price and a
 * thumbnail. Tapping the thumbnail opens GoodsDetialAct with the item, and tapping the cart icon
 * calls popup. The popup is built by initPopup and kept until dismiss clears it; totalNum and
 * mIsShowing are shared by every row, so at most one popup exists at a time. Submitting posts a
 * JSON body from initParams through RequestUtils, and a reply with errorcode 00 shows a toast and
 * closes the popup.
 */
package com.store.mdp.screen.adt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.main.GoodsDetialAct;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputHomePage.OutputMcdItem;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;

import java.util.List;

import org.json.JSONObject;

public class CXGoodsAdt extends RecyclerView.Adapter<CXGoodsAdt.ViewHolder> {

    /**
     * An Activity, not a plain Context, because the adapter dims its window and starts screens
     * with transitions.
     */
    private Activity mContext;
    private List<OutputMcdItem> listDatas;
    /**
     * The activity window's attributes, whose alpha is lowered to 0.3 while the popup shows and
     * set back to 1 in dismiss.
     */
    private WindowManager.LayoutParams params;
    /**
     * Null whenever no popup is built; dismiss nulls it so the next popup call builds one for the
     * tapped item.
     */
    private PopupWindow popupWindow;
    /**
     * True from showing the popup until dismiss; it keeps popup from showing the window a second
     * time.
     */
    private boolean mIsShowing = false;
    /**
     * Quantity used by the popup and the cart request. Each new popup starts it at 1.
     */
    int totalNum = 1;

    public CXGoodsAdt(Activity context, List<OutputMcdItem> data) {
        this.mContext = context;
        this.listDatas = data;
        this.params = context.getWindow().getAttributes();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cx_goods_lst_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The old price is drawn struck through, next to the current price.
        holder.orgPrice.setText("￥" + listDatas.get(position).getColOldPrice());
        holder.orgPrice.getPaint().setAntiAlias(true);
        holder.orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.title.setText(listDatas.get(position).getColSimpleName());
        holder.price.setText("￥" + listDatas.get(position).getColPrice());
        ImageLoader.getInstance().displayImage(listDatas.get(position).getColSmallPic(), holder.img, UIUtil.options,
                new UIUtil.AnimateFirstDisplayListener());
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GoodsDetialAct.class);
                // The item itself goes into the intent, so OutputMcdItem must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("store",listDatas.get(position));
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        holder.joinCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart icon only gives showAtLocation a window to attach to; the popup itself
                // sits at the bottom of the screen.
                popup(holder.joinCar, listDatas.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView orgPrice;
        TextView price;
        ImageView img;
        ImageView joinCar;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            orgPrice = (TextView) view.findViewById(R.id.orgPrice);
            price = (TextView) view.findViewById(R.id.price);
            img = (ImageView) view.findViewById(R.id.img);
            joinCar = (ImageView) view.findViewById(R.id.joinCar);
        }

    }

    /**
     * Posts the cart request for the item with the current totalNum. On success the popup closes;
     * any other errorcode only shows a failure toast and leaves the popup open, and a transport
     * failure does nothing.
     */
    private void joinCar(OutputMcdItem goodsItem) {
        String url = "https://shop.example/webapi/api/ws/ws_sp_shoppingup_set";
        DataView dataView = new DataView () {

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (apiResult != null) {
                        // errorcode "00" marks success; a null errorcode throws here and lands in
                        // the catch, with no toast.
                        if (apiResult.errorcode.equals("00")) {
                            UIUtil.showToasts(mContext, "成功加入购物车，尽快去购物车结算哦");
                            dismiss();
                        } else {
                            UIUtil.showToasts(mContext, "加入失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(goodsItem), dataView, "", true, true);
    }

    /**
     * Builds the request body: the item id, the current totalNum, a timestamp from
     * MD5Util.getNormolTime, a sign made from the method name and that same timestamp, and the
     * dealer id read from SharedPre. The timestamp is read once so apptime and the sign use the
     * same value. A failing put is logged, and the partly filled object is still returned.
     */
    private String initParams(OutputMcdItem goodsItem) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("type", "0");
            obj.put("mcdid", goodsItem.colMcdID);
            obj.put("mcdnum", totalNum);
            obj.put("state", 0);
            obj.put("method", "ws_sp_shoppingup_set");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_shoppingup_set",nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    public void popup(View view, final OutputMcdItem goodItem) {
        // A popup is built only when none exists; since dismiss nulls it, each popup shown after a
        // dismissal is built fresh for the tapped item.
        if (popupWindow == null) {
            initPopup(goodItem);
        }
        if (!mIsShowing) {
            // Dims the activity behind the popup to 30% opacity.
            params.alpha = 0.3f;
            mContext.getWindow().setAttributes(params);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            mIsShowing = true;
        }

    }

    private void initPopup(final OutputMcdItem goodItem) {
        // Resets the shared quantity so a new popup starts from 1 rather than the last item's
        // count.
        totalNum = 1;
        View pop = View.inflate(mContext, R.layout.shopcar_popu, null);
        final ImageView imgNumJian = (ImageView) pop.findViewById(R.id.imgNumJian);
        final ImageView imgNumJia = (ImageView) pop.findViewById(R.id.imgNumJia);
        TextView txtSubmit = (TextView) pop.findViewById(R.id.txtSubmit);
        TextView tv_name = (TextView) pop.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) pop.findViewById(R.id.tv_price);
        ImageView iv_image = (ImageView) pop.findViewById(R.id.iv_image);
        EditText edtNum = (EditText) pop.findViewById(R.id.edtNum);
        txtSubmit.setText("加入购物车");
        tv_name.setText(goodItem.colName);
        tv_price.setText(goodItem.colPrice + "元");
        edtNum.setText(totalNum + "");
        ImageLoader.getInstance().displayImage(goodItem.colSmallPic, iv_image);


        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Closing by an outside touch goes through dismiss, so the window opacity is set back to
        // 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        imgNumJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button never takes the quantity below 1.
                if (totalNum > 1) {
                    totalNum = totalNum - 1;
                }
                // Setting the text fires the TextWatcher below, which reads the same number back
                // into totalNum.
                edtNum.setText(totalNum + "");
            }
        });
        imgNumJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound.
                totalNum = totalNum + 1;
                edtNum.setText(totalNum + "");
            }
        });
        // A typed quantity counts too; an empty box counts as 1.
        edtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String num = editable.toString().trim();
                try {
                    // Values below 1 are raised to 1: typing 0 stores 1 while the box still shows
                    // 0.
                    totalNum = StringUtils.isEmpty(num) ? 1 : Math.max(1, Integer.parseInt(num));
                } catch (NumberFormatException e) {
                    // Not a number an int holds: the last number stays, in the field too.
                    edtNum.setText(totalNum + "");
                }
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission is skipped when UIUtil.isFastDoubleClick reports a repeat tap.
                if (!UIUtil.isFastDoubleClick()) {
                    joinCar(goodItem);
                }
            }
        });
        // 设置popwindow的背景为透明色
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        // 设置弹窗的动画
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // Not shown yet; popup sets this to true right after showAtLocation.
        mIsShowing = false;
    }

    /**
     * Does nothing unless a popup is showing. Otherwise it closes the popup, drops it so the next
     * popup call rebuilds it, and sets window opacity back to 1.
     */
    public void dismiss() {
        if (null != popupWindow && mIsShowing) {
            popupWindow.dismiss();
            popupWindow = null;
            mIsShowing = false;
            params.alpha = 1f;
            mContext.getWindow().setAttributes(params);
        }
    }
}
