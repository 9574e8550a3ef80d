/*
 * Shows a dealer's goods for after-sales handling, grouped by category, and lets the user tick
 * goods, change quantities and send the ticked goods on to a confirmation screen. On creation it
 * loads the category list, picks the first category, then loads all goods into listDatas.
 * getShowData copies the goods of the chosen category into showListDatas, which the inner adapter
 * shows. Both lists hold the same item objects, so a tick or quantity change made on a row is also
 * seen in listDatas, which totalMoney, choseItem and the submit button read. The dropdown popup
 * switches category and refilters, while select-all and the clear-selection title act on every
 * loaded item, not only the shown category. Submitting hands the ticked items and the total to the
 * next screen through static fields on Constants.
 */
package com.store.mdp.screen.order.shouhou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.store.mdp.screen.adt.DropDownAdapter;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputHomePage;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the request callbacks, the click listeners and the
 * adapter, all run on the UI thread, so each handler reads whatever the last request or tap left
 * there.
 */
public class ShouHouAct extends TitleBarActivity{

    public static int start_data = 0;

    private Context mContext;
    private Handler mHandler;
    TextView rightView;

    @ViewInject(R.id.tvNoHistory)
    ImageView tvNoHistory;

    @ViewInject(R.id.lst_tx_hist)
    ListView lst_tx_hist;

    @ViewInject(R.id.txtSubmit)
    TextView txtSubmit;
    @ViewInject(R.id.totalMoney)
    TextView totalMoneyView;

    @ViewInject(R.id.choseAll)
    ImageView choseAll;
    @ViewInject(R.id.llygouItem)
    LinearLayout llygouItem;
    @ViewInject(R.id.choseTitle)
    TextView choseTitle;
    @ViewInject(R.id.tvYoufei)
    TextView tvYoufei;

    @ViewInject(R.id.txtItem1)
    TextView txtItem1;

    private ShoppingCarAdt itemAdt;

    /**
     * Paging state read by the scroll listener and showData; the goods request body built in
     * initGoodsParams does not include page or pageSize.
     */
    private int page = 1;
    private int pageSize = 10;
    private int ifLoadMore = 0;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * The scroll listener only fetches more while this is true, and it clears the flag before
     * fetching so one scroll to the end starts one request.
     */
    private boolean singleTaskMark = false;

    /**
     * Mirrors the select-all icon: true shows pay_select, false shows pay_normol; choseAll's click
     * and choseItem both set it.
     */
    private boolean choseAllFlag = false;

    /**
     * Sum of quantity times price over ticked goods, rebuilt from zero by each totalMoney call and
     * passed on as a string extra on submit.
     */
    private double totalMoney = 0;
    private double postageTotal = 0;
    private double youfei = 0;

    String cdnPath = "";


    /**
     * Every goods item from the last successful goods request, across all categories; getGoodsData
     * replaces this list object instead of filling it.
     */
    private List<OutPutShoppCar> listDatas = new ArrayList<OutPutShoppCar>();
    /**
     * Goods of the current cateId only; the adapter reads this list, and it holds the same objects
     * as listDatas, not copies.
     */
    private List<OutPutShoppCar> showListDatas = new ArrayList<OutPutShoppCar>();
    /**
     * Filled on submit with the ticked items and then handed to Constants, so it must not be
     * cleared while the next screen may still read it.
     */
    List<OutPutShoppCar> listDatasTemp = new ArrayList<OutPutShoppCar>();

    public List<OutputHomePage.OutputCatItem> catitems = new ArrayList<OutputHomePage.OutputCatItem>();
    /**
     * Category ID that getShowData filters by; set to the first category on load and to the tapped
     * entry in the dropdown.
     */
    String cateId = "";
    /**
     * Only one dropdown exists at a time; dismissPopWindow sets this back to null, so the next tap
     * on the category bar builds a new one.
     */
    PopupWindow popupwindow = null;

    /**
     * Subtracted in showData when page is above 1; nothing in this class assigns it, so it stays
     * 0.
     */
    private int tempSize;

    /**
     * ViewUtils.inject must run before init, since init reads the injected views (lst_tx_hist,
     * choseAll, txtSubmit) and would hit null fields otherwise; the data request comes last, after
     * the adapter is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shouhou_actvity);
        ViewUtils.inject(this);
        init();
        setTitleBarText("售后");
        setBarBackBtn(true);
        showData();
        getHomePageData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each tap on the category bar either closes an open dropdown or builds a new one below
        // the bar, so the bar acts as a toggle.
        llygouItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    initmPopupWindowView(catitems, 1).showAsDropDown(llygouItem);
                }
            }
        });
        choseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the tick on every loaded item and every shown item, then redraws the rows
                // and recomputes the total; the select-all icon is left as it is.
                choseAllFlag = false;
                for (OutPutShoppCar shoppingCar : listDatas) {
                    shoppingCar.set_status(0);
                }
                for (OutPutShoppCar shoppingCar : showListDatas) {
                    shoppingCar.set_status(0);
                }
                itemAdt.notifyDataSetChanged();
                totalMoney();//刷新价格
            }
        });

    }

    /**
     * First of two chained requests: on success with error code "00" it stores the categories,
     * picks the first one and only then asks for the goods, so cateId is set before getShowData
     * filters.
     */
    private void getHomePageData() {
        String url = "https://api.shop.example/webapi/api/ws/ws_sp_main_get";
        DataView dataView = new DataView() {

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputHomePage apiResult = GsonUtils.jsonToClass(result, OutputHomePage.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            catitems = apiResult.getCatitems();
                            // Reads element 0 without a size check; an empty category list throws
                            // here, the catch below only prints it, and no goods request follows.
                            cateId = catitems.get(0).getColCateID();
                            txtItem1.setText(catitems.get(0).getColName());
                            getGoodsData();
                        }
                    } else {
                        // Shown only when parsing the reply gives null; a parsed reply with any
                        // code other than "00" makes no change and shows nothing.
                        UIUtil.showToasts(mContext, "手机号或密码错误，请重新输入！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView,
                "", false, true);
    }

    /**
     * Builds the signed JSON body for the category request; a JSONException is only printed, and
     * the body built up to that point is still sent.
     */
    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("method", "ws_sp_main_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            // The sign is made from the method name and the same nowTime put in apptime, so the
            // time is read once to keep both fields matched.
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_main_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 请求服务器数据
     */
    private void getGoodsData() {

        // Loads every goods item for the dealer in one request; filtering by category happens on
        // the client in getShowData.
        String url = "https://api.shop.example/webapi/api/ws/ws_sp_psmcd_get";
        DataView dataView = new DataView() {

            @SuppressLint("WrongConstant")
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            Type type = new TypeToken<List<OutPutShoppCar>>() {
                            }.getType();
                            JSONObject jsonObject = new JSONObject(result);
                            // Takes the "items" array of the reply and replaces listDatas
                            // outright, which drops any ticks or quantity changes made on the
                            // previous list.
                            listDatas = GsonUtils.jsonToList(jsonObject.getString("items"), type);

                            // getShowData rebuilds the shown list and showData re-sets the
                            // adapter; on an empty reply both are skipped, so the old rows stay in
                            // the adapter while the list view is hidden.
                            if (listDatas != null && listDatas.size() > 0) {
                                getShowData();
                                showData();
                            }

                            // The empty-state image and the list are shown in turn, never both: 0
                            // items shows the image, any other count shows the list.
                            if (listDatas != null && listDatas.size() != 0) {
                                lst_tx_hist.setVisibility(ListView.VISIBLE);
                                tvNoHistory.setVisibility(ImageView.GONE);
                            } else {
                                lst_tx_hist.setVisibility(ListView.GONE);
                                tvNoHistory.setVisibility(ImageView.VISIBLE);
                            }
                        }
                    } else {
                        UIUtil.showToasts(mContext, "手机号或密码错误，请重新输入！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initGoodsParams(), dataView,
                "", false, true);
    }

    /**
     * Copies, in loaded order, every item whose category ID equals cateId; an item whose
     * getColCateID returns null throws here. For example, with 5 items of which 2 have cateId, the
     * shown list ends up with those 2.
     */
    private void getShowData(){
        showListDatas.clear();
        for (int i = 0; i < listDatas.size(); i++) {
            if (listDatas.get(i).getColCateID().equals(cateId)) {
                showListDatas.add(listDatas.get(i));
            }
        }

        // The adapter is created in init, before any data arrives, so this null check only matters
        // if this runs before init.
        if (itemAdt != null) {
            itemAdt.notifyDataSetChanged();
        }
    }

    /**
     * Same signed body as initParams with the goods method name; both must name the method the URL
     * points to, or the sign will not match the call.
     */
    private String initGoodsParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("method", "ws_sp_psmcd_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_psmcd_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Builds the category dropdown; the type argument is not read. The popup itself is made and
     * stored in the popupwindow field by generatePopupWindow, which is the value returned.
     */
    private PopupWindow initmPopupWindowView(final List<OutputHomePage.OutputCatItem> list, final int type) {
        // 下拉分类列表的视图
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content, null, false);
        ListView listView = (ListView) customView.findViewById(R.id.list);
        downAdapter = new DropDownAdapter(list, mContext);
        listView.setAdapter(downAdapter);

        generatePopupWindow(customView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // cateId changes on every tap, even when the tapped entry was already chosen and
                // is just being unchosen, so the shown goods always follow the last tap.
                cateId = list.get(position).getColCateID();
                // Tapping the chosen entry only clears its mark; tapping another entry clears
                // every mark with setAllFlags false, marks this one and writes its name on the
                // bar.
                if (list.get(position).isChoiced()) {
                    list.get(position).setChoiced(false);
                } else {
                    txtItem1.setText(list.get(position).getColName());
                    UIUtil.setAllFalse(list);
                    list.get(position).setChoiced(true);
                }

                // Refilters before closing, so the list already shows the new category when the
                // dropdown goes away.
                getShowData();

                dismissPopWindow();
            }
        });

        return popupwindow;
    }

    private DropDownAdapter downAdapter;

    /**
     * Full-width popup with a semi-transparent dark background that neither takes focus nor closes
     * on outside touches, so it closes only through dismissPopWindow.
     */
    public PopupWindow generatePopupWindow(View customView) {
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景颜色变暗
        popupwindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        // 点击弹出窗体之外区域是否隐藏该弹出窗体
        popupwindow.setOutsideTouchable(false);
        // Without focus the popup does not take key events, so the back key reaches the activity
        // rather than closing the dropdown.
        popupwindow.setFocusable(false);
        // 设置监听
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        return popupwindow;
    }

    /**
     * Does nothing if no dropdown is showing; otherwise closes it and drops the reference.
     */
    public void dismissPopWindow(){
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
        }
    }


    /**
     * Creates the adapter and attaches it before any data exists, then wires the list scroll,
     * select-all and submit handlers that work on listDatas.
     */
    public void init() {
        mContext = this;
        mHandler = new Handler();
        initView();
        showData();

        lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastItemIndex;

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // No extra page is asked for until at least pageSize (10) goods are loaded; with
                // 10 or more, reaching the last row while singleTaskMark is true fetches again.
                if (listDatas.size() >= pageSize) {  // 数据达到分页条件
                    // Index just past the last visible row; with 4 rows visible from index 6 it is
                    // 10, which matches totalItemCount 10, so the end has been reached.
                    lastItemIndex = firstVisibleItem + visibleItemCount;
                    if (lastItemIndex == totalItemCount
                            && totalItemCount > 0
                            && singleTaskMark) {
                        // page and ifLoadMore are raised here, but getGoodsData still replaces
                        // listDatas with the full reply rather than adding to it.
                        singleTaskMark = false;
                        page++;
                        ifLoadMore = 1;  //有数据加载更多状态
                        getGoodsData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        // Select-all flips the flag and sets the tick on every loaded item, including goods of
        // categories not shown, then updates the icon and the total.
        choseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choseAllFlag) {
                    choseAllFlag = false;
                    for (OutPutShoppCar shoppingCar : listDatas) {
                        shoppingCar.set_status(0);
                    }
                    itemAdt.notifyDataSetChanged();
                    choseAll.setImageResource(R.drawable.pay_normol);
                } else {
                    choseAllFlag = true;
                    for (OutPutShoppCar shoppingCar : listDatas) {
                        shoppingCar.set_status(1);
                    }
                    itemAdt.notifyDataSetChanged();
                    choseAll.setImageResource(R.drawable.pay_select);
                }
                totalMoney();//刷新价格
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ticked items from listDatas are sent on, so goods ticked in another
                // category go too; with no goods loaded the tap does nothing, and with none ticked
                // a toast asks the user to choose goods.
                if (listDatas.size() > 0) {
                    listDatasTemp.clear();
                    for (OutPutShoppCar shoppingCar : listDatas) {
                        if (shoppingCar.get_status() == 1) {
                            listDatasTemp.add(shoppingCar);
                        }
                    }
                    if (listDatasTemp.size() > 0) {
                        showTip();
                    }else{
                        UIUtil.showToastl(mContext, "请选择商品");
                    }
                }
            }
        });

    }

    /**
     * Confirmation dialog before leaving; cancel only closes it, so listDatasTemp stays filled
     * until the next submit clears it.
     */
    private void showTip(){
        final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
        dialogUI.setTitle("提示");
        dialogUI.setMessage("请仔细核对商品，确认无误。");
        dialogUI.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUI.dismiss();
            }
        });
        dialogUI.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUI.dismiss();
                // isFastDoubleClick guards against opening the confirmation screen twice from
                // quick repeated taps on the confirm button.
                if (!UIUtil.isFastDoubleClick()) {
                    toSubmitView(listDatasTemp);
                }
            }
        });
    }

    /**
     * The total goes as a string extra, but the item list does not go through the Intent; it is
     * put on the static Constants fields, which the next screen must read.
     */
    private void toSubmitView(List listDatasTemp) {
        Intent intent = new Intent(mContext, ConfirmShouhouOrderAct.class);
        intent.putExtra("totalMoney", "" + totalMoney);

        // The same list object is shared, not copied, so changes to listDatasTemp in this screen
        // would be seen by the next one.
        Constants.listDatasTemp = listDatasTemp;
        Constants.colTypeID = "1";
        startActivity(intent);
    }

    /**
     * 计算总价
     */
    private void totalMoney() {
        // Recomputes the total and the counter on the submit button from the ticked items in
        // listDatas, and is called after every tick, quantity or list change.
        int selectCount = 0;
        //商品总价
        totalMoney = 0;
        //邮费
        postageTotal = 0;
        youfei = 0;

        if (listDatas.size() > 0) {
            for (OutPutShoppCar shoppingCar : listDatas) {
                if (shoppingCar.get_status() == 1) {
                    // selectCount adds quantities, not rows: two ticked rows with quantities 2 and
                    // 3 give 5, shown as "售后(5件)".
                    selectCount += shoppingCar.getColNum();
                    // UIUtil.mul and getAdd do the arithmetic instead of plain * and +; for
                    // example 2 at 12.5 plus 1 at 3 gives 28.
                    totalMoney = UIUtil.getAdd(totalMoney, UIUtil.mul(shoppingCar.getColNum(), shoppingCar.getColPrice()));
                }
            }
            // Grouping is turned off so a total of 12345.5 shows as "12345.5" and not "12,345.5";
            // the default format keeps at most three decimals and drops trailing zeros, so 28
            // shows as "28".
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            // youfei is reset to 0 above, so adding it leaves the goods total unchanged.
            totalMoney = UIUtil.getAdd(totalMoney, youfei);
            totalMoneyView.setText("合计:" + nf.format(totalMoney) + "元");
            txtSubmit.setText("售后(" + selectCount + "件)");
        } else {
            // Only when no goods are loaded at all; goods loaded but none ticked go through the
            // branch above and show "合计:0元".
            totalMoneyView.setText("总计:0.00元");
            txtSubmit.setText("售后");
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
     * Setting the adapter again redraws the list from the top; for page above 1 it then jumps near
     * the new rows, e.g. 25 shown rows with tempSize 0 selects row 23.
     */
    private void showData() {
        lst_tx_hist.setAdapter(itemAdt);
        if (page > 1) {
            lst_tx_hist.setSelection(showListDatas.size() - tempSize - 2);  //跳到下次加载处 减本次加载的条数再减一下表头
        }
    }


    /**
     * Rows come from showListDatas, but the tick, quantity and delete actions change the shared
     * item objects and call the activity's totalMoney and choseItem, which read listDatas.
     */
    public class ShoppingCarAdt extends BaseAdapter {
        private Context mContext;

        public ShoppingCarAdt(Context c) {
            this.mContext = c;
        }

        @Override
        public int getCount() {
            // Count and items come from the outer showListDatas field, so a notifyDataSetChanged
            // is all it takes to show a refilter.
            return showListDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return showListDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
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
                final ViewHolder typed = holder;
                // Added once per inflated row and never removed; it reads typed.mVo on each
                // change, so after recycling it writes to whichever item the row shows now.
                holder.edtNum.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A typed quantity of 1 or more is kept for the goods the row shows now;
                        // other text keeps the last one.
                        try {
                            int num = Integer.parseInt(s.toString().trim());
                            if (num > 0 && num != typed.mVo.getColNum()) {
                                typed.mVo.setColNum(num);
                                totalMoney();
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OutPutShoppCar mVo = showListDatas.get(position);
            // The image URL is kept as the icon's tag, so a recycled row showing the same item
            // skips the reload; an item with a null small-picture URL throws here.
            if (!showListDatas.get(position).getColSmallPic().equals(holder.icon.getTag())) {
                ImageLoader.getInstance().displayImage(mVo.getColSmallPic(), holder.icon, UIUtil.options, new UIUtil.AnimateFirstDisplayListener());
                holder.icon.setTag(showListDatas.get(position).getColSmallPic());
            }
            holder.title.setText(mVo.getColName());
            holder.price.setText(mVo.getColPrice() + "元");
            // mVo must be bound before setText below: setText fires the text watcher, which then
            // sees the same count as the item and changes nothing. In the other order a recycled
            // row would copy the new item's count onto the old item.
            holder.mVo = mVo;
            holder.edtNum.setText(mVo.getColNum() + "");
            holder.tv_guige.setText("规格：" + mVo.colSpec);
            holder.tv_pinglei.setText("单位：" + mVo.colUnit);

            // Status 0 shows the empty circle and any other value the ticked one, matching the 0
            // and 1 that the tick handlers store.
            if (mVo.get_status() == 0) {
                holder.choseIcon.setImageResource(R.drawable.pay_normol);
            } else {
                holder.choseIcon.setImageResource(R.drawable.pay_select);
            }
            holder.choseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVo.get_status() == 0) {
                        mVo.set_status(1);
                    } else {
                        mVo.set_status(0);
                    }
                    // choseItem copies this status to every loaded item with the same ID, then
                    // updates the select-all icon, the rows and the total.
                    choseItem(mVo);
                }
            });
            // The delete button is hidden on each bind, so its listener is only reached if the
            // view is made visible again.
            holder.deleteMsg.setVisibility(View.GONE);
            holder.deleteMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlert(position);

                }
            });
            holder.imgNumJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = mVo.getColNum();
                    // The minus button stops at 1, so quantity never drops below 1 this way; the
                    // text watcher also ignores values under 1.
                    if (count > 1) {
                        mVo.setColNum(count - 1);
                        notifyDataSetChanged();
                        totalMoney();
                    }
                }
            });
            holder.imgNumJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = mVo.getColNum();
                    // The plus button has no upper limit; the quantity is changed only on the
                    // client, as no request is sent.
                    mVo.setColNum(count + 1);
                    // 重新刷新一下控件
                    notifyDataSetChanged();
                    totalMoney();
                }
            });
            final ViewHolder rowHolder = holder;
            holder.edtNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowHolder.edtNum.requestFocus();
                }
            });

            return convertView;
        }

        /**
         * Sends a quantity change (state 0) or a deletion (state 1) for one item; num goes to the
         * server and qunity is what the item is set to once the server agrees.
         */
        private void updateNum(final int position, final int num, final int qunity, final int state) {
            // Looks up position in listDatas, while the row's position is an index in
            // showListDatas; both name the same item only when no other category is loaded before
            // it.
            final OutPutShoppCar car = listDatas.get(position);
            JSONObject obj = new JSONObject();
            try {
                obj.put("appkey", "YOUR_APP_KEY");
                String nowTime = MD5Util.getNormolTime();
                obj.put("apptime", nowTime);
                obj.put("type", "0");
                obj.put("mcdid", car.getColMcdID());
                obj.put("mcdnum", num + "");//数量
                obj.put("state", state);//操作 0 修改 1 删除
                obj.put("method", "ws_sp_shoppingup_set");
                obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
                obj.put("sign", MD5Util.getMD5Sign("ws_sp_shoppingup_set", nowTime));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String api = "https://api.shop.example/webapi/api/ws/ws_sp_shoppingup_set";
            DataView dataView = new DataView() {

                @Override
                public void onGetDataSuccess(String result, String requestTag) {
                    try {
                        OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                        if (apiResult != null) {
                            if (apiResult.errorcode.equals("00")) {
                                // Only after error code "00" is the local list changed, so on a
                                // failure the row keeps its old quantity or stays in the list and
                                // a toast names the failed action.
                                if (state == 0) {
                                    car.setColNum(qunity);
                                    notifyDataSetChanged();
                                } else {
                                    // Removes from listDatas only; showListDatas keeps its own
                                    // reference to the removed item until the next getShowData.
                                    listDatas.remove(position);
                                    notifyDataSetChanged();
                                    totalMoney();
                                }
                                // 重新刷新一下控件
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
                    } finally {
                        try {
                            APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onGetDataFailured(String msg, String requestTag) {
                    Log.e("Taylor", "null");
                }
            };
            RequestUtils.getDataFromUrlByPost(mContext, api, obj.toString(), dataView,
                    "", true, true);
        }

        /**
         * Asks before deleting; confirm sends a delete request with quantity 0 for the row at this
         * position.
         */
        private void deleteAlert(final int position) {

            final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
            dialogUI.setTitle("提示");
            dialogUI.setMessage("您确定删除码？");
            dialogUI.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogUI.dismiss();
                }
            });
            dialogUI.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogUI.dismiss();
                    //执行删除操作
                    updateNum(position, 0, 0, 1);
                }
            });
        }

        /**
         * Holds one row's views, kept in the row's tag, so a recycled row skips the findViewById
         * calls.
         */
        class ViewHolder {
            private ImageView icon;
            private ImageView choseIcon;
            private ImageView deleteMsg;
            private ImageView imgNumJian;
            private ImageView imgNumJia;

            private EditText edtNum;

            private TextView title;
            private TextView price;
            private TextView tv_pinglei;
            private TextView tv_pingpai;
            private TextView tv_guige;
            private TextView postage;

            /**
             * The item the row shows now; it is replaced on every bind and read by the quantity
             * text watcher.
             */
            private OutPutShoppCar mVo;

        }

    }

    /**
     * Keeps the select-all icon in step with single-row ticks by counting unticked and ticked
     * goods across every loaded category.
     */
    private void choseItem(OutPutShoppCar mVo) {
        int normolCount = 0;
        int selectCount = 0;
        // Example: with 3 loaded goods and 1 ticked, neither count equals 3, so the last branch
        // shows the unticked icon; with no goods loaded the first branch is taken, since 0 equals
        // the size.
        for (OutPutShoppCar shoppingCar : listDatas) {
            // Matches by goods ID rather than by object, so every loaded copy of the same ID gets
            // the tapped row's status.
            if (shoppingCar.getColMcdID().equals(mVo.getColMcdID())) {
                shoppingCar.set_status(mVo.get_status());
            }
            if (shoppingCar.get_status() == 0) {
                normolCount++;
            } else {
                selectCount++;
            }
        }
        // choseAllFlag is true only when every item is selected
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
        // Redraws the rows so every row that shares the ID shows the new tick before the total is
        // rebuilt.
        itemAdt.notifyDataSetChanged();

        //计算总金额
        totalMoney();

    }
}
