/*
 * An Android screen that lists goods in a scrollable grid and lets the user narrow them with three
 * drop-down bars: category, price order, and a third list. onCreate takes a title and starting
 * category from the Intent, wires the listeners in init, then requests the category list
 * (ws_sp_main_get) and a page of goods (ws_sp_mcd_get). Goods are paged by a time cursor,
 * colCrtTime. Each successful page is appended to mcditems, the cursor moves to the last item's
 * time, and showGoods rebuilds the grid over mcditems. Pull-down, a filter pick or a MyHander
 * message resets this shared state and fetches again.
 */
package com.store.mdp.screen.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.genen.pulltorefresh.library.PullToRefreshBase;
import com.genen.pulltorefresh.library.PullToRefreshScrollView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.DropDownAdapter;
import com.store.mdp.screen.adt.MainGoodsAdapter;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputHomePage;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GouAct extends TitleBarActivity {
    @ViewInject(R.id.srcView)
    PullToRefreshScrollView srcView;

    @ViewInject(R.id.llygouItem)
    LinearLayout llygouItem;
    @ViewInject(R.id.llyPriceItem)
    LinearLayout llyPriceItem;
    @ViewInject(R.id.llyHotItem)
    LinearLayout llyHotItem;

    private int mCurrentPage = 0;
    /**
     * Page size, sent as a string in the "size" field of every goods request.
     */
    private String mCurrentSize = "20";
    /**
     * Paging cursor sent as "crttime". It starts at the current server-format time and is advanced
     * to the last received item's time after each non-empty page.
     */
    private String colCrtTime = MD5Util.getServerFormatTime();

    private Context mContext;

    /**
     * Static, so code outside this activity holding it can trigger a reload. It is reassigned on
     * every init.
     */
    public static MyHander myHander;

    /**
     * Request filters. cateId goes out as "cateid", sorttype as "sorttype", searchcontent as
     * "searchcontent"; type is only the title text. An empty string means no filter from that bar.
     */
    String type = "";
    String cateId = "";
    String sorttype = "";
    String searchcontent = "";

    @ViewInject(R.id.lstGoods)
    MyGridView lstGoods;


    private MainGoodsAdapter goodsAdapter;

    @ViewInject(R.id.txtItem1)
    TextView txtItem1;
    @ViewInject(R.id.txtItem2)
    TextView txtItem2;
    @ViewInject(R.id.txtItem3)
    TextView txtItem3;

    private DropDownAdapter categoryAdapter;
    private DropDownAdapter priceAdapter;
    private DropDownAdapter hotAdapter;



    /**
     * Backing lists for the three drop-downs. categories is refilled from the main response,
     * priceOrders is filled once by initData, and hotItems is never filled here.
     */
    private List<OutputHomePage.OutputCatItem> categories = new ArrayList<>();
    private List<OutputHomePage.OutputCatItem> priceOrders = new ArrayList<>();
    private List<OutputHomePage.OutputCatItem> hotItems = new ArrayList<>();


    public List<OutputHomePage.OutputCatItem> catitems = new ArrayList<>();
    /**
     * All goods loaded so far. It is the grid adapter's data, so a grid position indexes straight
     * into it on item click.
     */
    public List<OutputHomePage.OutputMcdItem> mcditems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gougou_act);
        ViewUtils.inject(this);
        try{
            // getStringExtra returns null when the extra is absent. A null cateId then never
            // matches in the category loop, and JSONObject.put with a null value drops the
            // "cateid" key from the request.
            type = getIntent().getStringExtra("type");
            cateId = getIntent().getStringExtra("cateId");
            setTitleBarText(type);
            txtItem1.setText(type);
        }catch (Exception e){
            e.printStackTrace();
        }

        setBarBackBtn(true);
        init();
        getHomePageData();
        getDetialPageData();

    }

    public void init() {
        initView();
        mContext = this;
        myHander = new MyHander();
        showGoods();
        // BOTH enables pull-down (restart from now) and pull-up (next page) on the same scroll
        // view.
        srcView.setMode(PullToRefreshBase.Mode.BOTH);
        try {
            srcView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    Log.e("GoodsList","下拉");
                    // Restart: empty the list, take a fresh cursor and null the adapter so
                    // showGoods builds a new one.
                    mcditems.clear();
                    colCrtTime = MD5Util.getServerFormatTime();
                    mCurrentPage = 0;
                    goodsAdapter = null;
                    getDetialPageData();
                    // The spinner is closed after a fixed one-second delay, not when the request
                    // returns.
                    refreshComplete();

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    Log.e("GoodsList","上拉");
                    // The server is not sent the page number; the next page comes from the crttime
                    // cursor left by the last response.
                    mCurrentPage = mCurrentPage + 1;
                    getDetialPageData();
                    refreshComplete();
                }
            });

            lstGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(mContext, GoodsDetialAct.class);
                    // Passes the tapped item itself to the detail screen; the position is valid
                    // because the grid's adapter was built over mcditems.
                    intent.putExtra("store", mcditems.get(position));
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

        } catch (Exception e) {

        }

        if(mcditems.size()==0){
            getDetialPageData();
        }

        initData();
        onClick();

    }


    private void getHomePageData() {
        String url = "https://api.example/webapi/api/ws/ws_sp_main_get";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputHomePage apiResult = GsonUtils.jsonToClass(result, OutputHomePage.class);
                    // Only error code "00" counts as success; anything else, or a null parse,
                    // leaves categories unchanged.
                    if (null != apiResult && apiResult.errorcode.equals("00")) {
                        catitems = apiResult.getCatitems();
                        try {
                            // Cleared before refilling so a repeated response does not duplicate
                            // entries. The category whose id equals the Intent's cateId is
                            // pre-marked as chosen, so it shows selected in the first drop-down.
                            categories.clear();
                            for (int i = 0; i < catitems.size(); i++) {
                                OutputHomePage.OutputCatItem item = catitems.get(i);
                                if(item.getColCateID().equals(cateId)){
                                    item.setChoiced(true);
                                }
                                categories.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "", false, true);
    }

    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "<APP_KEY>");
            // The same nowTime string is used for "apptime" and for the sign, so the timestamp
            // sent and the one signed always agree.
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("method", "ws_sp_main_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_main_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void getDetialPageData() {
        String url = "https://api.example/webapi/api/ws/ws_sp_mcd_get";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    Log.e("GoodsList", result);
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (null != apiResult) {
                        if (apiResult.errorcode.equals("00")) {
                            List<OutputHomePage.OutputMcdItem> mcditemsTemp;
                            Type type = new TypeToken<List<OutputHomePage.OutputMcdItem>>() {
                            }.getType();
                            // The goods array is read from the raw JSON's "items" key and parsed
                            // with a TypeToken into a typed list; apiResult is used only for the
                            // error code.
                            mcditemsTemp = GsonUtils.jsonToList(new JSONObject(result).getString("items"), type);
                            //更新分页时间
                            if (null != mcditemsTemp && mcditemsTemp.size() > 0) {
                                // Move the cursor to the last item, e.g. index 19 of a 20-item
                                // page, so the next pull-up starts after it.
                                colCrtTime = mcditemsTemp.get(mcditemsTemp.size() - 1).colCrtTime;
                                // The batch is skipped only when every item in it is already in
                                // the list, as judged by the item type's equals.
                                if (!mcditems.containsAll(mcditemsTemp)) {
                                    mcditems.addAll(mcditemsTemp);
                                }
                                showGoods();
                            } else {
                                // An empty page after items exist means the end was reached; on an
                                // empty first load no toast is shown.
                                if (mcditems.size() > 0) {
                                    UIUtil.showToastl(mContext, "没有更多了");
                                }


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
        RequestUtils.getDataFromUrlByPost(mContext, url, initDetialParams("ws_sp_mcd_get"), dataView, "", false, true);

    }

    private String initDetialParams(String method) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "<APP_KEY>");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            // Carries the paging cursor and current filters; every goods request reads these
            // fields at call time, so they must be set before calling getDetialPageData.
            obj.put("crttime", colCrtTime);
            obj.put("method", method);
            obj.put("size", mCurrentSize);
            obj.put("sorttype", sorttype);
            obj.put("cateid", cateId);
            obj.put("searchcontent", searchcontent);
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign(method, nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void onClick() {

        llygouItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on any bar while a popup is open only closes it, so opening another list
                // takes a second tap.
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    initmPopupWindowView(categories, 1).showAsDropDown(llygouItem);
                }
            }
        });
        llyPriceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    initmPopupWindowView(priceOrders, 2).showAsDropDown(llyPriceItem);
                }
            }
        });
        llyHotItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    initmPopupWindowView(hotItems, 3).showAsDropDown(llyHotItem);
                }
            }
        });
    }

    PopupWindow popupwindow = null;

    /**
     * 初始化PopupWindow
     */
    private PopupWindow initmPopupWindowView(final List<OutputHomePage.OutputCatItem> list, final int type) {

        // 获取自定义布局文件的视图
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content, null, false);
        ListView listView = (ListView) customView.findViewById(R.id.list);
        // The type code (1 category, 2 price, 3 third list) picks which adapter field holds the
        // new adapter and, in the click handler, which filter field is changed.
        if (type == 1) {
            categoryAdapter = new DropDownAdapter(list, mContext);
            listView.setAdapter(categoryAdapter);
        } else if (type == 2) {
            priceAdapter = new DropDownAdapter(list, mContext);
            listView.setAdapter(priceAdapter);
        } else if (type == 3) {
            hotAdapter = new DropDownAdapter(list, mContext);
            listView.setAdapter(hotAdapter);
        }

        // Stores the new window in popupwindow; this method returns that field.
        generatePopupWindow(customView);


        // listview的item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (type == 1) {
                    // The chosen flag is read before it is toggled below. Example with price:
                    // tapping "1" when nothing is chosen sets sorttype to "1"; tapping it again
                    // clears sorttype to "".
                    if(list.get(position).isChoiced()){
                        cateId="";
                    }else{
                        cateId = list.get(position).getColCateID();
                    }
                } else if (type == 2) {
                    if(list.get(position).isChoiced()){
                        sorttype ="";
                    }else{
                        sorttype = list.get(position).getColCateID();
                    }
                } else if (type == 3) {

                }
                // Single-choice toggle: a chosen entry is unchosen, otherwise UIUtil.setAllFalse
                // is applied to the list before the tapped entry is marked.
                if(list.get(position).isChoiced()){
                    list.get(position).setChoiced(false);
                }else{
                    UIUtil.setAllFalse(list);
                    list.get(position).setChoiced(true);
                }

                // A new filter starts over: the list is emptied and the cursor reset to now.
                mcditems.clear();
                colCrtTime = MD5Util.getServerFormatTime();
                // The list is redrawn empty before the request, so old results disappear while the
                // filtered page loads.
                showGoods();
                getDetialPageData();
                dismissPopWindow();
            }

        });
        return popupwindow;
    }

    public PopupWindow generatePopupWindow(View view) {

        // Full width and content height; not focusable and not outside-touchable, so it closes
        // only through the bars or an item pick.
        popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置半透明背景
        popupwindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        // 点击窗口外边不触发窗口消失
        popupwindow.setOutsideTouchable(false);
        // 不获取焦点
        popupwindow.setFocusable(false);
        // The listener does nothing; dismiss clean-up is done in dismissPopWindow instead.
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        return popupwindow;
    }

    public void dismissPopWindow() {

        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            // Nulled so the next bar tap builds a fresh window instead of reusing this one.
            popupwindow = null;
        }
    }

    private void initData() {

        // Fixed price-order choices; their ids "0" and "1" become sorttype when picked. init calls
        // this method, so it runs once per init.
        priceOrders.add(new OutputHomePage.OutputCatItem("0","从高到底"));
        priceOrders.add(new OutputHomePage.OutputCatItem("1","从底到高"));

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    public void refreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                srcView.onRefreshComplete();
            }
        }, 1000);
    }

    private void initView() {

    }

    private void showGoods() {
        try {
            // A fresh adapter is built over the same mcditems list in both branches, then the grid
            // height is recalculated after every swap by UIUtil.setListViewHeightBasedOnChildren.
            if (goodsAdapter == null) {
                goodsAdapter = new MainGoodsAdapter(this, mcditems);
                lstGoods.setAdapter(goodsAdapter);
            } else {
                goodsAdapter = null;
                goodsAdapter = new MainGoodsAdapter(this, mcditems);
                lstGoods.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
            }
            UIUtil.setListViewHeightBasedOnChildren(lstGoods);
        } catch (Exception e) {

        }

    }

    public class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcditems.clear();
            getDetialPageData();
            showGoods();
            dismissPopWindow();
        }
    }
}
