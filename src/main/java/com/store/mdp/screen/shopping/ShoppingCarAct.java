/*
 * Shows the signed-in dealer's shopping cart as a list, where the user selects rows, changes
 * quantities and checks out. On start it posts a signed request, parses the returned items into
 * listDatas and binds them through the inner adapter. listDatas is the shared state: the adapter,
 * the select-all toggle, the totals and checkout all read it. Each change to it is followed by
 * notifyDataSetChanged and a call to totalMoney(). Quantity edits and deletions first change the
 * local row or ask for confirmation, then post a signed update; a delete removes its row only
 * after the server confirms. Checkout passes the selected rows to ConfirmOrderAct through
 * Constants.
 */
package com.store.mdp.screen.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.Order;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.order.ConfirmOrderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.wxapi.WXPayEntryActivity;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarAct extends TitleBarActivity {
    public static int start_data = 0;
    private ShoppingCarAdt itemAdt;
    @ViewInject(R.id.lst_tx_hist)
    ListView lst_tx_hist;
    private Context mContext;
    private Handler mHandler;
    /**
     * page goes up by one each time the scroll listener asks for more, and showData only
     * repositions the list when page is above 1.
     */
    private int page = 1;
    private int pageSize = 10;
    private int ifLoadMore = 0;
    /**
     * This is the only list the adapter reads, and the adapter reads the field on every call. That
     * is why replacing it with a new list after a fetch is enough for the adapter to see the new
     * rows.
     */
    private List<OutPutShoppCar> listDatas = new ArrayList<>();
    private long startTime = 0;
    private long endTime = 0;
    @ViewInject(R.id.choseAll)
    ImageView choseAll;
    @ViewInject(R.id.txtSubmit)
    TextView txtSubmit;
    /**
     * This must be true for the scroll listener to request the next page. The listener clears it
     * before requesting, so one scroll to the bottom starts at most one request.
     */
    private boolean singleTaskMark = false;
    /**
     * Mirrors the select-all icon; the choseAll click handler flips it and choseItem recomputes it
     * from the rows.
     */
    private boolean choseAllFlag = false;
    /**
     * Recomputed from scratch by totalMoney() and sent to ConfirmOrderAct as a string extra.
     */
    private double totalMoney = 0.00;
    private double postageTotal = 0.00;
    private double youfei = 0.00;
    @ViewInject(R.id.totalMoney)
    TextView totalMoneyView;
    @ViewInject(R.id.tvYoufei)
    TextView tvYoufei;
    @ViewInject(R.id.tvNoHistory)
    ImageView tvNoHistory;
    TextView rightView;
    String cdnPath = "";
    /**
     * Subtracted in showData when choosing which row to scroll to after a later page.
     */
    private int tempSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_car);
        // Injection must run before init(), because init uses lst_tx_hist, choseAll and txtSubmit
        // straight away.
        ViewUtils.inject(this);
        init();
        setTitleBarText("购物车");
        // Binds the adapter to whatever listDatas holds, which is empty on first open, before the
        // network reply arrives.
        showData();
        getShoppingCarData();
    }


    /**
     * Fetches the whole cart for the dealer. Only a reply whose errorcode is "00" changes the
     * list; a failed request leaves it untouched.
     */
    private void getShoppingCarData() {
        String url = "https://shop.example/webapi/api/ws/ws_sp_shopping_get";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {

                try {
                    // The same response text is parsed twice: first as OutputBase for the status
                    // code, then as raw JSON for the item array.
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            Type type = new TypeToken<List<OutPutShoppCar>>() {
                            }.getType();
                            // Replaces listDatas with new objects parsed from the "items" key. Any
                            // selection made on the previous objects does not carry over.
                            listDatas = GsonUtils.jsonToList(new JSONObject(result).getString("items"), type);
                            // Re-setting the adapter refreshes the list; an empty result skips
                            // this and relies on hiding the list below.
                            if (listDatas != null && listDatas.size() >0){
                                showData();
                            }
                            // Shows either the list or the empty-cart image, never both.
                            if(listDatas == null || listDatas.size() == 0) {
                                lst_tx_hist.setVisibility(View.GONE);
                                tvNoHistory.setVisibility(View.VISIBLE);
                            }else{
                                lst_tx_hist.setVisibility(View.VISIBLE);
                                tvNoHistory.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        // Shown when the response cannot be turned into an OutputBase.
                        UIUtil.showToasts(mContext, "手机号或密码错误，请重新输入！");
                    }
                } catch (Exception e) {
                    // A missing "items" key or a null errorcode ends up here, and the current list
                    // stays as it was.
                    e.printStackTrace();
                }
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "", false, true);
    }

    /**
     * Builds the signed body for the cart query. nowTime is read once and used for both apptime
     * and the sign, so the two always match.
     */
    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("type", "0");
            obj.put("method", "ws_sp_shopping_get");
            // The dealer id sent is the access token kept in shared preferences.
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_shopping_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any put fails, the object built so far is still returned.
        return obj.toString();
    }


    public void init() {
        // mContext must be set before initView(), because the adapter is built with it.
        mContext = this;
        mHandler = new Handler();
        initView();
        showData();
        lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is only considered once the list already holds at least one full page,
                // that is 10 rows.
                if (listDatas.size() >= pageSize) {
                    lastItemIndex = firstVisibleItem + visibleItemCount;
                    // The last visible row is the last row of the list, for example rows 5 to 9
                    // visible out of 10 gives 5 + 5 = 10.
                    if (lastItemIndex == totalItemCount && totalItemCount > 0 && singleTaskMark) {
                        singleTaskMark = false;
                        page++;
                        ifLoadMore = 1;
                        getShoppingCarData();
                    }
                }
            }
        });

        // Sets every row to the same state as the toggled flag (1 selected, 0 not), then redraws
        // and recomputes the totals.
        choseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choseAllFlag) {
                    choseAllFlag = false;
                    for (OutPutShoppCar mVo : listDatas) {
                        mVo.set_status(0);
                    }
                    itemAdt.notifyDataSetChanged();
                    choseAll.setImageResource(R.drawable.pay_normol);
                } else {
                    choseAllFlag = true;
                    for (OutPutShoppCar mVo : listDatas) {
                        mVo.set_status(1);
                    }
                    itemAdt.notifyDataSetChanged();
                    choseAll.setImageResource(R.drawable.pay_select);

                }
                // Totals are recomputed after the rows change so that the footer matches the new
                // selection.
                totalMoney();
            }
        });

        // Collects the rows with status 1 into listDatasTemp. The list is cleared first so
        // repeated taps don't pile up entries. An empty cart does nothing.
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDatas.size() > 0) {
                    listDatasTemp.clear();
                    for (OutPutShoppCar mVo : listDatas) {
                        if (mVo.get_status() == 1) {
                            listDatasTemp.add(mVo);
                        }
                    }
                    if (listDatasTemp.size() > 0) {
                        showTip();
                    } else {
                        UIUtil.showToastl(mContext, "请选择商品");
                    }
                }

            }
        });


    }

    /**
     * Confirmation dialog; only the positive button leads on to toSubmitView.
     */
    private void showTip() {
        final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
        dialogUI.setTitle("提示");
        dialogUI.setMessage("请仔细核对订单，确认无误。");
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
                // isFastDoubleClick stops a quick second tap from starting a second order screen.
                if (!UIUtil.isFastDoubleClick()) {//为了防止频繁点击数据加重
                    toSubmitView(listDatasTemp);
                }
            }
        });

    }


    /**
     * Hands the selection to the next screen. The list goes into the static
     * Constants.listDatasTemp, and the total goes in as a string, so 25.5 becomes "25.5".
     */
    private void toSubmitView(List listDatasTemp) {
        Intent intent = new Intent(mContext, ConfirmOrderAct.class);
        intent.putExtra("totalMoney", totalMoney + "");
        // This stores a reference to the same list object, so clearing listDatasTemp on a later
        // submit tap also empties what Constants holds.
        Constants.listDatasTemp = listDatasTemp;
        Constants.colTypeID = "0";
        startActivity(intent);
    }

    //提交订单
    private void submit(List<OutPutShoppCar> listDatasTemp) {
        beginLoading();
        String url = "http://www.agent.example/agentmobilehbl/api/1/applyOrder/create";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                endLoading();
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    // The loading indicator is closed before anything else, and again in the catch
                    // block, so it never stays up after a reply.
                    endLoading();
                    Log.e("ShoppingCar", result);
                    UIUtil.showToasts(mContext, apiResult.message);
                    if (apiResult.success()) {
                        deleteSelected();
                        Order mVo = GsonUtils.jsonToClass(new JSONObject(result).getString("applyOrder"), Order.class);
                        Intent intentCode = new Intent(mContext, WXPayEntryActivity.class);
                        intentCode.putExtra("order", mVo);
                        mContext.startActivity(intentCode);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    endLoading();
                }
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initSubmitParams(listDatasTemp), dataView, "", true, true);
    }

    /**
     * List.remove(Object) matches rows by equals, and the adapter is told after each removal.
     */
    private void deleteSelected() {
        try {
            for (int i = 0; i < listDatasTemp.size(); i++) {
                OutPutShoppCar outPutShoppCar = listDatasTemp.get(i);
                listDatas.remove(outPutShoppCar);
                itemAdt.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order body: postage and total as strings, one itemList entry per selected row, and its
     * commodity id repeated in shoppingCartIds.
     */
    private String initSubmitParams(List<OutPutShoppCar> listDatasTemp) {
        JSONObject objDetial = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray cartIds = new JSONArray();

        try {
            objDetial.put("postage", youfei + "");
            objDetial.put("totalPrice", totalMoney + "");

            for (OutPutShoppCar mVo : listDatasTemp) {
                JSONObject objectCar = new JSONObject();
                objectCar.put("commodityName", mVo.getColName());
                objectCar.put("commodityId", mVo.getColMcdID());
                objectCar.put("quantity", mVo.getColNum());
                objectCar.put("primeCosts", mVo.getColPrice());
                array.put(objectCar);
                cartIds.put(mVo.getColMcdID());
            }
            objDetial.put("itemList", array);
            objDetial.put("shoppingCartIds", cartIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objDetial.toString();
    }

    /**
     * Shared by the txtSubmit handler, showTip, deleteSelected and toSubmitView; it holds the rows
     * chosen at the last submit tap.
     */
    List<OutPutShoppCar> listDatasTemp = new ArrayList<>();

    /**
     * Adds up quantity times price over the selected rows with UIUtil's add and multiply helpers.
     * The footer count is the sum of quantities, not of rows. For example, rows of 2 at 3.5 and 1
     * at 10 give 7 + 10 = 17.0, shown as "合计:17元" and "结算(3件)".
     */
    private void totalMoney() {
        // All three totals are reset on every call, so nothing is carried over from the previous
        // selection.
        totalMoney = 0.00;
        postageTotal = 0.00;
        youfei = 0.00;
        int selectCount = 0;
        if (listDatas.size() > 0) {
            for (OutPutShoppCar mVo : listDatas) {
                if (mVo.get_status() == 1) {
                    selectCount = selectCount + mVo.getColNum();
                    totalMoney = UIUtil.getAdd(totalMoney, UIUtil.mul(mVo.getColNum(), mVo.getColPrice()));
                }
            }
            // With grouping off, a total of 12345.6 prints as "12345.6" rather than with a
            // thousands separator; NumberFormat also drops trailing zeros, so 17.0 prints as "17".
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            totalMoney = UIUtil.getAdd(totalMoney, youfei);
            totalMoneyView.setText("合计:" + nf.format(totalMoney) + "元");
            txtSubmit.setText("结算(" + selectCount + "件)");
        } else {
            // An empty cart shows a fixed zero total and a label with no count.
            totalMoneyView.setText("总计:" + "0.00" + "元");
            txtSubmit.setText("结算");

        }


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        itemAdt = new ShoppingCarAdt(mContext);
    }

    /**
     * Re-binding the adapter redraws the whole list. After a later page it scrolls to
     * listDatas.size() - tempSize - 2, so with 20 rows and tempSize 0 it lands on row 18.
     */
    private void showData() {
        lst_tx_hist.setAdapter(itemAdt);
        if (page > 1) {
            lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);
        }
    }


    /**
     * Adapter over the outer activity's listDatas, with per-row quantity, selection and delete
     * controls, plus one reusable popup for typing a quantity.
     */
    public class ShoppingCarAdt extends BaseAdapter {
        private PopupWindow popupWindow;
        private boolean mIsShowing = false;
        private Context mContext;
        private WindowManager.LayoutParams params;


        public ShoppingCarAdt(Context mContext) {
            this.mContext = mContext;
            // These are the activity window's own attributes, kept so the popup can dim the screen
            // and dismiss() can restore it.
            params = getWindow().getAttributes();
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

        /**
         * Recycled rows keep their found views in a ViewHolder tag. Every listener is set again
         * here, so each one captures the row's current position and item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shoppingcar_lst_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.choseIcon = (ImageView) convertView.findViewById(R.id.choseIcon);
                holder.deleteMsg = (ImageView) convertView.findViewById(R.id.deleteMsg);
                holder.imgNumJian = (ImageView) convertView.findViewById(R.id.imgNumJian);
                holder.imgNumJia = (ImageView) convertView.findViewById(R.id.imgNumJia);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.tv_pinglei = (TextView) convertView.findViewById(R.id.tv_pinglei);
                holder.tv_pingpai = (TextView) convertView.findViewById(R.id.tv_pingpai);
                holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
                holder.postage = (TextView) convertView.findViewById(R.id.postage);
                holder.edtNum = (EditText) convertView.findViewById(R.id.edtNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OutPutShoppCar mVo = listDatas.get(position);
            // 图片地址未变时不重复加载
            if(!listDatas.get(position).getColSmallPic().equals(  holder.icon.getTag())){

                ImageLoader.getInstance().displayImage(mVo.getColSmallPic(),
                        holder.icon, UIUtil.options,
                        new UIUtil.AnimateFirstDisplayListener());
                holder.icon.setTag(listDatas.get( position ).getColSmallPic());
            }

            holder.title.setText(mVo.getColSimpleName());
            holder.price.setText(mVo.getColPrice()+"元");
            holder.edtNum.setText(mVo.getColNum() + "");
            holder.tv_guige.setText("规格："+mVo.colSpec);
            holder.tv_pinglei.setText("单位:"+mVo.colUnit);
            holder.edtNum.setFocusable(true);

            if (mVo.get_status() == 0) {
                holder.choseIcon.setImageResource(R.drawable.pay_normol);
            } else {
                holder.choseIcon.setImageResource(R.drawable.pay_select);
            }
            // Flips only this row's status; choseItem then brings the select-all icon and the
            // totals in line.
            holder.choseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVo.get_status() == 0) {
                        mVo.set_status(1);
                    } else {
                        mVo.set_status(0);
                    }
                    choseItem();
                    notifyDataSetChanged();
                }
            });

            holder.deleteMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlert(position);
                }
            });
            // The minus button works only above 1, so this control never takes a row below one
            // item. The local count and totals change first, then the server is told with state 0.
            holder.imgNumJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = mVo.getColNum();
                    if (count > 1) {
                        mVo.setColNum(count - 1);
                        notifyDataSetChanged();
                        totalMoney();
                        updateNum(position, mVo.getColNum(), mVo.getColNum(), 0);


                    }
                }
            });

            // The plus button has no upper limit here; the new count is sent with the same update
            // call.
            holder.imgNumJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = mVo.getColNum();
                    mVo.setColNum(count + 1);
                    notifyDataSetChanged();
                    totalMoney();
                    updateNum(position, mVo.getColNum(), mVo.getColNum(), 0);
                }
            });

            // Tapping the count field opens the quantity popup for this row.
            holder.edtNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup(mVo, position);
                }
            });

            return convertView;
        }


        /**
         * 点击屏幕弹出窗口
         */
        public void popup(OutPutShoppCar goodItem, int position) {


            // The popup is built only when none exists. dismiss() sets it back to null, so each
            // opening builds a fresh popup for the tapped row.
            if (popupWindow == null) {
                initPopup(goodItem, position);
            }

            if (!mIsShowing) {
                // Dims the activity behind the popup to 30% alpha; dismiss() sets it back to 1.
                params.alpha = 0.3f;
                getWindow().setAttributes(params);
                popupWindow.showAtLocation((View) ShoppingCarAct.this.findViewById(R.id.txtSubmit), Gravity.BOTTOM, 0, 0);//显示在底下
                mIsShowing = true;
            }
        }

        /**
         * Working quantity for the popup. It reaches the row only when the popup's confirm button
         * is pressed.
         */
        private int totalNum = 1;

        /**
         * 构建修改数量的弹窗
         */
        private void initPopup(OutPutShoppCar goodItem, int position) {
            View pop = View.inflate(mContext, R.layout.shopcar_shopping_popu, null);
            ImageView imgNumJian = (ImageView) pop.findViewById(R.id.imgNumJian);
            ImageView imgNumJia = (ImageView) pop.findViewById(R.id.imgNumJia);
            TextView txtSubmit = (TextView) pop.findViewById(R.id.txtSubmit);
            TextView tv_name = (TextView) pop.findViewById(R.id.tv_name);
            TextView tv_price = (TextView) pop.findViewById(R.id.tv_price);
            ImageView iv_image = (ImageView) pop.findViewById(R.id.iv_image);
            TextView tv_guige = (TextView) pop.findViewById(R.id.tv_guige);
            TextView tv_kucun = (TextView) pop.findViewById(R.id.tv_kucun);
            final EditText edtNum = (EditText) pop.findViewById(R.id.edtNum);
            // The popup starts from the row's current count.
            totalNum = goodItem.getColNum();
            txtSubmit.setText("确定");
            tv_name.setText(goodItem.getColSimpleName());
            tv_price.setText(goodItem.getColPrice()+"元");
            tv_guige.setText("规格："+goodItem.colSpec);
            tv_kucun.setText("单位："+goodItem.colUnit);
            edtNum.setText(totalNum + "");
            ImageLoader.getInstance().displayImage(goodItem.getColSmallPic(), iv_image);

            popupWindow = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            // Runs however the popup closes. An empty field sets the row to 1 locally only, with
            // no server call and no new total.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    if (StringUtils.isEmpty(edtNum.getText().toString())) {
                        goodItem.setColNum(1);
                    }
                    dismiss();

                }
            });
            popupWindow.setFocusable(true);
            imgNumJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same floor of 1 as the row's own minus button. Writing the field also
                    // triggers the text watcher below, which parses the number again.
                    if (totalNum > 1) {
                        totalNum = totalNum - 1;
                    }
                    edtNum.setText(totalNum + "");
                }
            });
            imgNumJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    totalNum = totalNum + 1;
                    edtNum.setText(totalNum + "");
                }
            });
            /**
             * 软键盘输入监听
             */
            edtNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // An empty field counts as 1 while the field stays empty. Text that int cannot
                // hold, such as 99999999999, keeps the previous number. A zero becomes 1 and is
                // written back.
                @Override
                public void afterTextChanged(Editable editable) {
                    String num = editable.toString().trim();
                    if (StringUtils.isEmpty(num)) {
                        totalNum = 1;
                    } else {
                        try {
                            totalNum = Integer.parseInt(num);
                        } catch (NumberFormatException e) {
                            // Not a number an int holds: the last number stays, in the field too.
                            edtNum.setText(totalNum + "");
                        }
                    }
                    // Writing the field from inside afterTextChanged runs the watcher again. For
                    // "0" the second pass reads "1" and changes nothing, so the loop stops after
                    // one extra call.
                    if (totalNum == 0) {
                        totalNum = 1;
                        edtNum.setText(totalNum + "");
                    }
                }
            });
            // An empty field only shows an alert and leaves the popup open. Otherwise totalNum is
            // applied to the row, the totals are recomputed, the server is updated, and the popup
            // closes.
            txtSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UIUtil.isFastDoubleClick()) {//为了防止频繁点击数据加重
                        if (StringUtils.isEmpty(edtNum.getText().toString())) {
                            UIUtil.alert(mContext, "请输入数量");
                        } else {
                            goodItem.setColNum(totalNum);
                            notifyDataSetChanged();
                            totalMoney();
                            updateNum(position, goodItem.getColNum(), goodItem.getColNum(), 0);
                            dismiss();
                        }
                    }
                }
            });
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
            // Marks the new popup as hidden, so popup() goes on to show it.
            mIsShowing = false;
        }

        /**
         * Does nothing unless a popup is showing. Clearing popupWindow is what makes the next
         * popup() build a new one.
         */
        public void dismiss() {
            if (popupWindow != null && mIsShowing) {
                popupWindow.dismiss();
                popupWindow = null;
                mIsShowing = false;
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        }

        /**
         * 更新商品数量
         *
         * @param position
         * @param num
         * @param qunity
         * @param state    0 更新数量  1删除
         */
        private void updateNum(int position, int num, final int qunity, final int state) {
            // The item is read when the request starts, so the reply updates that object even if
            // the list has changed in the meantime.
            final OutPutShoppCar mVo = listDatas.get(position);
            JSONObject obj = new JSONObject();
            try {
                obj.put("appkey", "YOUR_APP_KEY");
                String nowTime = MD5Util.getNormolTime();
                obj.put("apptime", nowTime);
                obj.put("type", "0");
                obj.put("mcdid", mVo.getColMcdID());
                obj.put("mcdnum", num+"");
                obj.put("state", state);
                obj.put("method", "ws_sp_shoppingup_set");
                obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
                obj.put("sign", MD5Util.getMD5Sign("ws_sp_shoppingup_set", nowTime));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String api = "https://shop.example/webapi/api/ws/ws_sp_shoppingup_set";
            DataView dataView = new DataView() {
                @Override
                public void onGetDataFailured(String msg, String requestTag) {
                    Log.e("ShoppingCar", "null");
                }

                @Override
                public void onGetDataSuccess(String result, String requestTag) {
                    try {
                        OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                        if (apiResult != null) {
                            // On success a quantity change is written again with the same value. A
                            // delete removes the row at the position captured when the request
                            // started, then the totals are recomputed.
                            if (apiResult.errorcode.equals("00")) {
                                if (state == 0) {
                                    mVo.setColNum(qunity);
                                    notifyDataSetChanged();
                                } else {
                                    listDatas.remove(position);
                                    notifyDataSetChanged();
                                    totalMoney();
                                }
                                totalMoney();


                            } else {
                                if (state == 0) {
                                    UIUtil.showToastl(mContext, "修改失败");
                                } else {
                                    UIUtil.showToastl(mContext, "删除失败");
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            RequestUtils.getDataFromUrlByPost(mContext, api, obj.toString(), dataView, "", true, true);
        }


        /**
         * Asks before deleting; the row leaves the list only once the server confirms the delete
         * request.
         */
        private void deleteAlert(final int position) {
            final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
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
                    // Count 0 and state 1 are the delete form of updateNum.
                    updateNum(position, 0, 0, 1);
                }
            });

        }

        /**
         * Holds the views found once per inflated row, so getView does not search the layout again
         * on reuse.
         */
        class ViewHolder {
            private ImageView icon;
            private ImageView choseIcon;
            private ImageView imgNumJian;
            private ImageView imgNumJia;
            private ImageView deleteMsg;
            private TextView title;
            private TextView price;
            private TextView tv_pinglei;
            private TextView tv_pingpai;
            private TextView tv_guige;
            private EditText edtNum;
            private TextView postage;
        }
    }
        /**
         * Recomputes the select-all flag from the rows: none selected or a mix gives off, and all
         * selected gives on. An empty list has a count of 0 that equals its size of 0, so it takes
         * the first branch and shows off.
         */
        private void choseItem() {
            int normolCount = 0;
            int selectCount = 0;
            for (OutPutShoppCar mVo : listDatas) {
                if (mVo.get_status() == 0) {
                    normolCount++;
                } else {
                    selectCount++;
                }

            }
            if (normolCount == listDatas.size()) {
                choseAllFlag = false;
                choseAll.setImageResource(R.drawable.pay_normol);
            } else if (selectCount == listDatas.size()) {
                choseAllFlag = true;
                choseAll.setImageResource(R.drawable.pay_select);
            } else {
                choseAllFlag = false;
                choseAll.setImageResource(R.drawable.pay_normol);
            }
            itemAdt.notifyDataSetChanged();
            // Totals are refreshed last so that they reflect the selection just counted.
            totalMoney();
        }

}
