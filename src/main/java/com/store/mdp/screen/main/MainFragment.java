/*
 * Builds the store home screen. One POST to ws_sp_main_get fills a category grid, a horizontal
 * promotion strip, a product grid and an image banner. Three drop-down headers then refilter the
 * product grid through a second POST to ws_sp_mcd_get. The request callbacks replace the shared
 * lists catitems, prmitems, mcditems and banneritems, and then rebuild each adapter over the new
 * list. Drop-down choices are kept in cateId and sorttype, which initDetialParams sends with every
 * filtered request. The drop-down is held in the single popupwindow field, and header clicks open
 * a new one only when none is showing.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.genen.pulltorefresh.library.PullToRefreshBase;
import com.genen.pulltorefresh.library.PullToRefreshScrollView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.store.mdp.R;
import com.store.mdp.base.TitlebarFragment;
import com.store.mdp.h5.HuiLifeHelpAct;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.CXGoodsAdt;
import com.store.mdp.screen.adt.DropDownAdapter;
import com.store.mdp.screen.adt.MainGoodsAdapter;
import com.store.mdp.screen.adt.MainItemAdt;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputHomePage;
import com.store.mdp.screen.usercenter.MyOnlineMsgAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.MyGridView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainFragment extends TitlebarFragment {

    /**
     * Static so that code outside this instance can post to it; it is reassigned on every
     * onInitFragment, so it points at the handler of the most recently initialised fragment.
     */
    public static MyHander  myHander;
    private Context		    mContext;
    private MainGoodsAdapter goodsAdapter;
    private CXGoodsAdt      cxGoodsAdt;
    private MainItemAdt     mainItemAdt;
    private DropDownAdapter categoryAdapter, priceAdapter, hotAdapter;
    /**
     * Reset to 0 on pull-down and incremented on pull-up; neither request body in this class
     * includes it.
     */
    private int    mCurrentPage = 0;
    String         type         = "";
    /**
     * Category filter chosen in the drop-down of type 1; an empty string means no category filter
     * and is sent as-is in cateid.
     */
    String         cateId       = "";
    /**
     * Price order chosen in the drop-down of type 2; it holds the id of a priceOrders entry ("0"
     * or "1") or an empty string.
     */
    String         sorttype     = "";
    String         searchcontent= "";
    /**
     * Page size sent as the size field of the filtered product request.
     */
    private String mCurrentSize = "20";
    /**
     * Copy of catitems, rebuilt on each home-page response, with the entry matching cateId marked
     * as chosen; feeds the category drop-down and the dog and cat shortcuts.
     */
    private List<OutputHomePage.OutputCatItem>  categories   = new ArrayList<>();
    /**
     * Filled once by initData with the two fixed price-order entries.
     */
    private List<OutputHomePage.OutputCatItem>  priceOrders   = new ArrayList<>();
    private List<OutputHomePage.OutputCatItem>  hotItems   = new ArrayList<>();
    public  List<OutputHomePage.OutputCatItem>  catitems   =new ArrayList<>();
    public  List<OutputHomePage.OutputMcdItem>  prmitems   = new ArrayList<>();
    /**
     * Product list behind lstGoods; the click handler indexes it by grid position, so it must stay
     * the same list the adapter was built from.
     */
    public  List<OutputHomePage.OutputMcdItem>  mcditems   = new ArrayList<>();
    public  List<OutputHomePage.Banneritems>    banneritems= new ArrayList<>();
    /**
     * Banner image URLs, rebuilt from banneritems by showBannerData.
     */
    List<String>    images   = new ArrayList<>();
    PopupWindow popupwindow  = null;
    @ViewInject(R.id.srcView)
    PullToRefreshScrollView srcView;
    @ViewInject(R.id.imgMsg)
    ImageView   imgMsg;
    @ViewInject(R.id.lstGoods)
    MyGridView  lstGoods;
    @ViewInject(R.id.gridView)
    GridView    gridView;
    @ViewInject(R.id.horizontal_pl)
    RecyclerView horizontal_pl;
    @ViewInject(R.id.txtItem1)
    TextView    txtItem1;
    @ViewInject(R.id.txtItem2)
    TextView    txtItem2;
    @ViewInject(R.id.txtItem3)
    TextView    txtItem3;
    @ViewInject(R.id.relSearch)
    RelativeLayout relSearch;
    @ViewInject(R.id.llyGou)
    LinearLayout llyGou;
    @ViewInject(R.id.llyMao)
    LinearLayout llyMao;
    @ViewInject(R.id.llygouItem)
    LinearLayout llygouItem;
    @ViewInject(R.id.llyPriceItem)
    LinearLayout llyPriceItem;
    @ViewInject(R.id.llyHotItem)
    LinearLayout llyHotItem;
    @ViewInject(R.id.banner)
    Banner      banner;
    /**
     * Shared by GlideImageLoader for banner images: cache_image is shown while loading, for an
     * empty URI and on failure, and images are cached in memory and on disc and drawn with corner
     * radius 8.
     */
    DisplayImageOptions options   = new DisplayImageOptions.Builder().showStubImage(R.drawable.cache_image)
            .showImageForEmptyUri(R.drawable.cache_image)
            .showImageOnFail(R.drawable.cache_image)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(8))
            .build();

    @Override
    protected int onInitLoadContentView() {
        return R.layout.main_fragment;
    }

    @Override
    protected void onProcessContentView(View contentView) {
        // Fills every @ViewInject field from contentView; all view access below depends on this
        // running first.
        ViewUtils.inject(this, contentView);

    }

    @Override
    protected void onInitFragment(Bundle savedInstanceState) {
        initView();
        // mContext is set after initView and before any request, because the request helpers, the
        // intents and the SharedPre lookup all use it.
        mContext   = MainFragment.this.getActivity();
        myHander   = new MyHander();
        // These first calls bind adapters over the still-empty lists so that the grids exist
        // before any data arrives.
        showGoods();
        showCXGoods();
        getHomePageData();
        // BOTH enables pull-down and pull-up on the scroll view.
        srcView.setMode(PullToRefreshBase.Mode.BOTH);
        try {
            srcView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    Log.e("MainFragment", "下拉");
                    mCurrentPage = 0;
                    getHomePageData();
                    // The indicator is hidden one second later by refreshComplete, whether or not
                    // the request has answered by then.
                    refreshComplete();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    Log.e("MainFragment", "上拉");
                    mCurrentPage = mCurrentPage + 1;
                    getHomePageData();
                    refreshComplete();
                }
            });
            lstGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, GoodsDetialAct.class);
                    // The position indexes mcditems directly, which matches because showGoods
                    // builds the adapter from that same list.
                    intent.putExtra("store",mcditems.get(position));
                    startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } catch (Exception e) {
        }
        getHomePageData();
        // Fills priceOrders before onClick attaches the header listeners that read it.
        initData();
        onClick();
    }

    private void getHomePageData() {
        String url = "https://shop-api.example/webapi/api/ws/ws_sp_main_get";

        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(final String result, String requestTag) {
                try {
                    // A null parse result shows the toast below. An error code other than "00"
                    // does nothing. A null errorcode throws inside equals, and the outer catch
                    // only prints that exception.
                    OutputHomePage apiResult = GsonUtils.jsonToClass(result, OutputHomePage.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            // The reference is replaced rather than refilled, so showActionItem
                            // must build a new adapter over the new list.
                            catitems = apiResult.getCatitems();
                            showActionItem();
                            try {
                                categories.clear();
                                for(int i=0;i<catitems.size();i++){
                                    OutputHomePage.OutputCatItem item = catitems.get(i);
                                    // Marks the category that matches the current cateId filter,
                                    // so after a reload the drop-down still shows the active
                                    // choice. Example: with cateId "12", the item whose colCateID
                                    // is "12" is set as chosen. With cateId empty, no item matches
                                    // unless its id is also empty.
                                    if(item.getColCateID().equals(cateId)){
                                        item.setChoiced(true);
                                    }
                                    categories.add(item);

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Log.e("MainFragment",result);
                            Log.e("MainFragment",catitems.toString());

                            // All three lists are swapped before their views are rebuilt;
                            // showCXGoods and showGoods read the fields, not the response.
                            prmitems = apiResult.getPrmitems();
                            mcditems = apiResult.getMcditems();
                            banneritems = apiResult.getBanneritems();
                            showCXGoods();
                            showGoods();
                            showBannerData(banneritems);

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
        // The request is sent as a JSON string body built by initParams and answered through
        // dataView.
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "", false, true);
    }

    private void showBannerData(final List<OutputHomePage.Banneritems> result) {
        // Clearing only when new banners exist means an empty response leaves the previous URLs in
        // images.
        if(result.size()>0){
            images.clear();
        }
        for(int i=0;i<result.size();i++){
            OutputHomePage.Banneritems goodsItem = result.get(i);
            images.add(goodsItem.getColAdvPic());
        }

        /**
         * 轮播图片属性设置（如果不设置，有默认值）
         */
        banner.setBannerStyle(1);
        // Loader, images and animation are set again on every call before start(), so each
        // response restarts the carousel with the current images.
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.isAutoPlay(true);
        // The carousel advances every 3000 ms.
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        banner.start();

        // Without banners the previous images stay, and so does the listener of their list.
        if(result.size()>0){
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The position indexes the result list captured by this listener, which lines
                    // up with images because both were filled in the same order.
                    String url = result.get(position).getColAdvDoc();
                    Intent intent =new Intent(mContext, HuiLifeHelpAct.class);
                    intent.putExtra("h_title","魔登派");
                    intent.putExtra("h_url",url);
                    startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                }
            });
        }
        //动态设置广告高度
        DisplayMetrics dm =new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams linearParams = banner.getLayoutParams();
        // Height is set to a 16:9 ratio of the screen width, and the integer division runs first.
        // Example: width 1080 gives 1080/16 = 67, then 67*9 = 603 px instead of 607.5.
        linearParams.height = (screenWidth/16)*9 ;
        banner.setLayoutParams(linearParams);
    }

    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            // Same keys as initDetialParams but without paging or filter fields; dealer_id is the
            // stored access token.
            obj.put("appkey", "YOUR_APP_KEY");
            // One timestamp is used for both apptime and sign, so the server can recompute the
            // signature from the values it receives.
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

    private void onClick() {
        llygouItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any drop-down is showing, a header click only closes it, even when it belongs
                // to a different header; a second click is needed to open the new one.
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    // Type 1 routes the selection into cateId in initmPopupWindowView.
                    initmPopupWindowView(categories, 1).showAsDropDown(llygouItem);
                }
            }
        });
        llyPriceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    // Type 2 routes the selection into sorttype.
                    initmPopupWindowView(priceOrders,2).showAsDropDown(llyPriceItem);
                }
            }
        });
        llyHotItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    dismissPopWindow();
                } else {
                    // Type 3 toggles the chosen mark but sets no filter field.
                    initmPopupWindowView(hotItems,3).showAsDropDown(llyHotItem);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GouAct.class);
                // The position indexes catitems, the same list MainItemAdt was built from in
                // showActionItem.
                String cateId = catitems.get(position).getColCateID();
                intent.putExtra("type", catitems.get(position).getColName());
                intent.putExtra("cateId", cateId);
                intent.putExtra("img", catitems.get(position).getColSmallPic());
                mContext.startActivity(intent);
            }
        });
        // Dog shortcut: sends the id of the first category in categories whose name contains 狗. If
        // categories is not loaded yet or nothing matches, cateId stays empty.
        llyGou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  cateId = "";
                Intent intent = new Intent(mContext, GouAct.class);
                for(int j=0;j<categories.size();j++){
                    String name = categories.get(j).getColName();
                    if(name != null && name.contains("狗")){
                        cateId = categories.get(j).getColCateID();
                        break;
                    }
                }
                // The type extra is "1" for the dog shortcut and "2" for the cat shortcut; the
                // category grid instead passes the category name.
                intent.putExtra("type", "1");
                intent.putExtra("cateId", cateId);
                mContext.startActivity(intent);
            }
        });
        // Cat shortcut: sends the id of the first category in categories whose name contains 猫, or an
        // empty cateId if none matches.
        llyMao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  cateId = "";
                Intent intent = new Intent(mContext, GouAct.class);
                for(int j=0;j<categories.size();j++){
                    String name = categories.get(j).getColName();
                    if(name != null && name.contains("猫")){
                        cateId = categories.get(j).getColCateID();
                        break;
                    }
                }
                intent.putExtra("type", "2");
                intent.putExtra("cateId", cateId);
                mContext.startActivity(intent);
            }
        });
        relSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens search with no extras.
                Intent intent = new Intent(mContext, SearchAct.class);
                startActivity(intent);
            }
        });

        imgMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadNext is inherited from TitlebarFragment.
                loadNext(MyOnlineMsgAct.class);
            }
        });
    }

    private PopupWindow initmPopupWindowView(final List<OutputHomePage.OutputCatItem> list, final int type) {

        // # 自定义下拉区域,更换为自定义的view即可
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_content, null, false);
        // A new ListView and adapter are built on every open, over the caller's list, so chosen
        // marks persist only in the list items themselves.
        ListView mListView = (ListView) customView.findViewById(R.id.list);
        if (type == 1) {
            categoryAdapter = new DropDownAdapter(list, getContext());
            mListView.setAdapter(categoryAdapter);
        } else if (type == 2) {
            priceAdapter = new DropDownAdapter(list, getContext());
            mListView.setAdapter(priceAdapter);
        } else if (type == 3) {
            hotAdapter = new DropDownAdapter(list, getContext());
            mListView.setAdapter(hotAdapter);
        }
        // generatePopupWindow stores the window in popupwindow, and that field is what this method
        // returns.
        generatePopupWindow(customView);
        // # ListView 的点击监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 if (type == 1) {
                                                     // The current chosen state is read here, before the
                                                     // toggle below flips it, so choosing the active item
                                                     // clears the filter. Example: tapping a chosen
                                                     // category sets cateId to "" and then unmarks it;
                                                     // tapping another category stores its id, unmarks
                                                     // all items, then marks that item.
                                                     if(list.get(position).isChoiced()){
                                                         MainFragment.this.cateId = "";
                                                     }else {
                                                         MainFragment.this.cateId = list.get(position).getColCateID();
                                                     }
                                                 } else if (type == 2) {
                                                     if(list.get(position).isChoiced()){
                                                         MainFragment.this.sorttype = "";
                                                     }else {
                                                         MainFragment.this.sorttype = list.get(position).getColCateID();
                                                     }
                                                 } else if (type == 3) {
                                                 }
                                                 if (list.get(position).isChoiced()) {
                                                     list.get(position).setChoiced(false);
                                                 } else {
                                                     // Unmarks every item first, so at most one item in
                                                     // the list stays chosen.
                                                     UIUtil.setAllFalse(list);
                                                     list.get(position).setChoiced(true);
                                                 }
                                                 // Sends the filtered request with the updated cateId
                                                 // and sorttype, then closes the drop-down.
                                                 getDetialPageData();
                                                 dismissPopWindow();

                                             }
                                         }

        );

        return popupwindow;

    }

    public PopupWindow generatePopupWindow(View customView) {
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background is black with alpha 0x90; the window is neither focusable nor closed by
        // outside touches, so in this class it closes through dismissPopWindow.
        popupwindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        popupwindow.setOutsideTouchable(false);//这里设置如果点了边缘部分是否会消失.
        popupwindow.setFocusable(false);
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
            // Nulling the field makes the next header click build a fresh window.
            popupwindow = null;
        }
    }

    private void getDetialPageData() {
        String url = "https://shop-api.example/webapi/api/ws/ws_sp_mcd_get";

        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(final String result, String requestTag) {
                try {
                    // Only errorcode is read through OutputBase; the product array is then parsed
                    // again from the raw JSON under "items" with a TypeToken for the list type.
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            Type type = new TypeToken<List<OutputHomePage.OutputMcdItem>>() {
                            }.getType();
                            // mcditems is replaced by a new list, so showGoods must rebuild the
                            // adapter; a missing "items" key throws and is only printed.
                            mcditems = GsonUtils.jsonToList(new JSONObject(result).getString("items"), type);
                            if ( mcditems != null) {
                               showGoods();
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
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            // Unlike initParams, this body also carries crttime in the server time format plus
            // size, sorttype, cateid and searchcontent, so the current filter fields travel with
            // every detail request.
            obj.put("crttime", MD5Util.getServerFormatTime());
            obj.put("method", method);
            obj.put("size", mCurrentSize);
            obj.put("sorttype", sorttype);
            obj.put("cateid", cateId);
            obj.put("searchcontent", searchcontent);
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            // The signature covers only the method name and the timestamp.
            obj.put("sign", MD5Util.getMD5Sign(method, nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void initData() {
        priceOrders.clear();
        // The first argument is the id that a price choice copies into sorttype: "0" for the first
        // entry and "1" for the second.
        priceOrders.add(new OutputHomePage.OutputCatItem("0", "从高到底"));
        priceOrders.add(new OutputHomePage.OutputCatItem("1", "从底到高"));

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void refreshComplete(){
        // The Handler is bound to the looper of the calling thread, and the refresh indicator is
        // closed 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                srcView.onRefreshComplete();
            }
        }, 1000);
    }

    private void initView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showCXGoods() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // The layout manager is recreated and set on every call, which gives a horizontal
            // strip for the promotion items.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            horizontal_pl.setLayoutManager(layoutManager);
            //设置Adapter
            if(cxGoodsAdt == null){
                cxGoodsAdt = new CXGoodsAdt(getActivity(), prmitems);
                horizontal_pl.setAdapter(cxGoodsAdt);
            }else {
                // A new adapter is always built because prmitems may now be a different list
                // object from the one held by the old adapter.
                cxGoodsAdt      = null;
                cxGoodsAdt = new CXGoodsAdt(getActivity(), prmitems);
                horizontal_pl.setAdapter(cxGoodsAdt);
                cxGoodsAdt.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGoods() {
        try {
            // As in showCXGoods, the adapter is rebuilt each time because mcditems is replaced by
            // reference on every response.
            if (goodsAdapter == null) {
                goodsAdapter = new MainGoodsAdapter(getActivity(), mcditems);
                lstGoods.setAdapter(goodsAdapter);
            } else {
                goodsAdapter = null;
                goodsAdapter = new MainGoodsAdapter(getActivity(), mcditems);
                lstGoods.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
            }
            // Recomputes the grid height from its children after the adapter swap; any failure
            // here or above is silently swallowed.
            UIUtil.setListViewHeightBasedOnChildren(lstGoods);
        } catch (Exception e) {
        }
    }

    private void showActionItem() {
        try {
            if (mainItemAdt == null) {
                mainItemAdt = new MainItemAdt(getActivity(), catitems);
                gridView.setAdapter(mainItemAdt);
            } else {
                mainItemAdt = null;
                mainItemAdt = new MainItemAdt(getActivity(), catitems);
                gridView.setAdapter(mainItemAdt);
                mainItemAdt.notifyDataSetChanged();
            }
            // Resizes the category grid after its adapter is rebound.
            UIUtil.setListViewHeightBasedOnChildren(gridView);
        } catch (Exception e) {
        }
    }

    /**
     * Any message, whatever its content, closes the drop-down, empties mcditems in place and
     * redraws the now-empty product grid.
     */
    public class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissPopWindow();
            // clear() mutates the same list that the current goods adapter holds, so the grid
            // empties even before showGoods rebuilds it.
            mcditems.clear();
            showGoods();
        }
    }

    /**
     * Bridges the banner's ImageLoader to the Universal Image Loader singleton, using the shared
     * options and UIUtil's first-display animation listener.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // path.toString() is used as the image URI, so each entry in images must be a URL
            // string.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(path.toString(), imageView, options, new UIUtil.AnimateFirstDisplayListener());
        }
    }
}
