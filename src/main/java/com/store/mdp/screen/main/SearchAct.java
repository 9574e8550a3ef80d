/*
 * A goods search screen that keeps its filters in shared fields: cateId, sorttype, searchcontent
 * and the time cursor colCrtTime. At creation it requests the home-page data only to fill the
 * category drop-down. Each search, drop-down pick or pull sends a goods request built from those
 * fields. A reply appends its items to mcditems, moves colCrtTime to the last item's time, and
 * showGoods rebinds the grid to that list. Three header tabs each open a PopupWindow of choices,
 * and only one window is held at a time.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.genen.pulltorefresh.library.PullToRefreshBase;
import com.genen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.genen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.store.mdp.screen.model.OutputHomePage.OutputCatItem;
import com.store.mdp.screen.model.OutputHomePage.OutputMcdItem;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.sharedata.SharedPre.ShareKey;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchAct extends TitleBarActivity {

	private Context mContext;
	
	@ViewInject(R.id.srcView)
	PullToRefreshScrollView srcView;//上下拉刷新视图
	@ViewInject(R.id.edtSearch)
	EditTextWithDel edtSearch;//搜索框
	@ViewInject(R.id.btnSearch)
	Button btnSearch;//搜索按钮
	
	//适配器
	private DropDownAdapter categoryAdapter;
	private DropDownAdapter priceAdapter;
	private DropDownAdapter hotAdapter;
	
	/**
	 * Reassigned in each init, so it refers to the handler of the latest created screen. Any
	 * message sent to it re-runs the goods query and closes the drop-down.
	 */
	public static MyHander myHander;

	
	//控件
	@ViewInject(R.id.txtItem1)
	TextView txtItem1;//选项卡一：购购公社等
	@ViewInject(R.id.txtItem2)
	TextView txtItem2;//选项卡二：价格
	@ViewInject(R.id.txtItem3)
	TextView txtItem3;//选项卡三：热销
	
	@ViewInject(R.id.llygouItem)
	LinearLayout llygouItem;//选项卡一父布局
	@ViewInject(R.id.llyPriceItem)
	LinearLayout llyPriceItem;//筛选项父布局
	@ViewInject(R.id.llyHotItem)
	LinearLayout llyHotItem;//热销选项父布局

	

	
	
	//ListView
	@ViewInject(R.id.lstGoods)
	MyGridView lstGoods;
	private MainGoodsAdapter goodsAdapter;
	
	private int mCurrentPage = 0;//当前页码
	/**
	 * Sent as the "size" field of every goods request, as a string.
	 */
	private String mCurrentSize = "20";//每页条数
	

	/**
	 * Filled from the home-page reply. An entry is marked chosen when its ID equals cateId at the
	 * time the reply arrives.
	 */
	private List<OutputHomePage.OutputCatItem> categories = new ArrayList<OutputHomePage.OutputCatItem>();
	/**
	 * Holds the two fixed entries from initData. The ID of the picked entry becomes sorttype.
	 */
	private List<OutputHomePage.OutputCatItem> priceOrders = new ArrayList<OutputHomePage.OutputCatItem>();
	private List<OutputHomePage.OutputCatItem> hotItems = new ArrayList<OutputHomePage.OutputCatItem>();

	
	//首页接收数据
	public List<OutputHomePage.OutputCatItem> catitems = new ArrayList<OutputHomePage.OutputCatItem>();//分类信息	
	/**
	 * Backing list of the goods grid. showGoods builds its adapter over this list, so a grid
	 * position indexes it directly.
	 */
	public List<OutputMcdItem> mcditems = new ArrayList<OutputMcdItem>();//商品信息
	
	//model
	String type = "";//具体分类
	/**
	 * An empty value means no filter. A tap on the entry already chosen in a drop-down returns the
	 * filter to empty.
	 */
	String cateId = "";//分类ID
	String sorttype = "";//排序-单价
	String searchcontent = "";//搜索内容
	/**
	 * Sent as crttime. It is reset to the current server-format time whenever the list starts
	 * over, and moved forward by each non-empty reply.
	 */
	String colCrtTime = MD5Util.getServerFormatTime();//排序-更新时间

	/**
	 * Null whenever no drop-down is open, because dismissPopWindow clears it after closing.
	 */
	PopupWindow popupwindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_gougou_act);
		// The injection must follow setContentView, since the fields it fills are looked up in
		// that layout, and it must precede init, which uses them.
		ViewUtils.inject(this);
		try {
			type = "";
			cateId = "";			
			setTitleBarText("搜索");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setBarBackBtn(true);
		init();
		
		// Only categories are fetched here. Goods are first requested by a search, a drop-down
		// pick or a pull.
		getHomePageData();
	}

	public void init() {
		// 绑定组件ID
		initView();
		mContext = this;
		
		myHander = new MyHander();
		
		// Binds the still empty list, so the grid has an adapter before any reply arrives.
		showGoods();
		
		//设置PullToRefresh 的mode类型：向上，向下
		srcView.setMode(Mode.BOTH);
		
		//刷新
		try {
			srcView.setOnRefreshListener(new OnRefreshListener2() {//当前刷新是BOTH，所以是OnRefreshListener2
				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					Log.e("SearchAct","下拉");
					mcditems.clear();
					mCurrentPage = 0;
					// Clearing the adapter makes the next showGoods build a fresh one over the
					// emptied list.
					goodsAdapter = null;
					colCrtTime = MD5Util.getServerFormatTime();
					getDetialPageData();
					// Ends the refresh spinner after a fixed second, whether or not the request
					// has answered.
					refreshComplete();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					Log.e("SearchAct","上拉");
					mCurrentPage = mCurrentPage+1;
					getDetialPageData();
					refreshComplete();
				}
			});
			
			//item点击事件
			lstGoods.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mContext, GoodsDetialAct.class);
					// The position maps into mcditems because the grid's adapter is built over
					// that same list.
					intent.putExtra("store", mcditems.get(position));
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} catch (Exception e) {}
		
		//初始下拉框数据
		initData();
		
		//点击事件
		onClick();
	}
	 
	
	/**
	 * 获取首页数据：目的是获取分类
	 */
	private void getHomePageData() {
		String url = "https://shop-api.example/webapi/api/ws/ws_sp_main_get";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {	
				try {
					//解析返回数据
					OutputHomePage apiResult = GsonUtils.jsonToClass(result,OutputHomePage.class);
					if(apiResult != null){
						// Only errorcode "00" refreshes the categories; any other code leaves
						// categories as it was.
						if(apiResult.errorcode.equals("00")){
							catitems = apiResult.getCatitems();							
							try {
									categories.clear();
									// For example, with cateId "" at start, an item is marked
									// chosen only if its own ID is also "".
									for(int i=0;i<catitems.size();i++){
										OutputCatItem item = catitems.get(i);
										
										if(item.getColCateID().equals(cateId)){
											item.setChoiced(true);
										}

										categories.add(item);

								    }
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
						}
					}else{
						//异常
						UIUtil.showToasts(mContext,"手机号或密码错误，请重新输入！");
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
	 * 获取首页请求参数
	 * @return
	 */
	private String initParams(){
		// The same nowTime goes into apptime and into the sign, so both come from one reading of
		// the clock.
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");

			//当前时间
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
					
			obj.put("method", "ws_sp_main_get");

			// The dealer ID sent is the access token stored in shared preferences.
			obj.put("dealer_id", SharedPre.getAccessToken(mContext, ShareKey.access_token));
						
			//获取MD5
			obj.put("sign",  MD5Util.getMD5Sign("ws_sp_main_get", nowTime));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * 获取商品列表数据
	 */
	private void getDetialPageData() {
		String url = "https://shop-api.example/webapi/api/ws/ws_sp_mcd_get";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {	
				try {
					//解析返回数据
					OutputBase apiResult = GsonUtils.jsonToClass(result,OutputBase.class);
					if(apiResult != null){
						if(apiResult.errorcode.equals("00")){
							//获取列表数据
							Type type = new TypeToken<List<OutputMcdItem>>() {}.getType();
							// The items are read from the raw reply's "items" field with a
							// TypeToken, so Gson builds OutputMcdItem elements for the list.
							List<OutputMcdItem> mcditemsTemp = GsonUtils.jsonToList(new JSONObject(result).getString("items"),type);							
							if(mcditemsTemp != null && mcditemsTemp.size() > 0){//获取数据成功
								// For example, with 20 items in a reply, the cursor becomes the
								// 20th item's colCrtTime, and the next request sends it as
								// crttime.
								colCrtTime = mcditemsTemp.get(mcditemsTemp.size() - 1).colCrtTime;//获取最后一条记录CreateTime
								//避免重复加入
								if(!mcditems.containsAll(mcditemsTemp)){
									mcditems.addAll(mcditemsTemp);
								}	
								
								//显示数据
								showGoods();								
							}else{
								// The "no more" toast shows only when items are already listed, so
								// an empty first result stays silent.
								if(mcditems.size()>0)
									UIUtil.showToastl(mContext,"没有更多了");
							}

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
		
		RequestUtils.getDataFromUrlByPost(mContext, url, initDetialParams("ws_sp_mcd_get"), dataView,
				"", false, true);
	}
	
	/**
	 * 获取商品列表请求参数
	 * @return
	 */
	private String initDetialParams(String method){
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			
			//当前时间
			String nowTime = MD5Util.getNormolTime();
			obj.put("apptime", nowTime);
			obj.put("crttime", colCrtTime);
			
			obj.put("method", method);

			obj.put("size", mCurrentSize);
			obj.put("sorttype", sorttype);//排序:单价或者是新旧度

			obj.put("cateid", cateId);
			obj.put("searchcontent", searchcontent);

			obj.put("dealer_id", SharedPre.getAccessToken(mContext, ShareKey.access_token));
			
			//获取MD5
			obj.put("sign",  MD5Util.getMD5Sign(method, nowTime));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	private void onClick(){
		//分类
		llygouItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any open drop-down, from any tab, makes this click only close it. A second click
				// then opens this tab's list.
				if (popupwindow != null && popupwindow.isShowing()) {
					dismissPopWindow();
				} else {		
						initmPopupWindowView(categories,1).showAsDropDown(llygouItem);
				}
			}
		});
		//单价
		llyPriceItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					dismissPopWindow();
				} else {		
					initmPopupWindowView(priceOrders,2).showAsDropDown(llyPriceItem);
				}
			}
		});
		//热销
		llyHotItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					dismissPopWindow();
				} else {		
					initmPopupWindowView(hotItems,3).showAsDropDown(llyHotItem);
				}
			}
		});
		//搜索
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search is sent with the current category and sort, and starts over: the list
				// is emptied and the cursor reset to now.
				searchcontent = edtSearch.getText().toString();
				mcditems.clear();
				colCrtTime = MD5Util.getServerFormatTime();
				showGoods();
				getDetialPageData();
			}
		});
	}
	
	/**
	 * 生成下拉选项的PopupWindow
	 * 
	 * @return PopupWindow
	 */
	private PopupWindow initmPopupWindowView(final List<OutputCatItem> list, final int type) {
		// 获取自定义布局文件的视图
		View customView = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content,null, false);
		// 获取自定义布局文件中的控件
		ListView listView = (ListView) customView.findViewById(R.id.list);

		// type chooses which adapter field holds the new list adapter: 1 for categories, 2 for
		// price, 3 for hot items.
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

		// This sets the popupwindow field, which is what the method returns.
		generatePopupWindow(customView);

		
		// 列表项的监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (type == 1) {
					// The filter is read before the chosen marks are flipped below, so a tap on
					// the already chosen entry clears the filter.
					if(list.get(position).isChoiced()){
						cateId = "" ;//若当前选项已经选中，则需要恢复成全部
					}else{
						cateId = list.get(position).getColCateID();//分类
					}
					
				} else if (type == 2) {
					if(list.get(position).isChoiced()){
						sorttype = "" ;//若当前选项已经选中，则需要恢复成全部
					}else{
						sorttype = list.get(position).getColCateID();//单价
					}
					
				} else if (type == 3) {
				}
				
				//更新选中状态
				if(list.get(position).isChoiced()){
					list.get(position).setChoiced(false);
				}else{
					// Clearing every mark first keeps at most one entry chosen per list.
					UIUtil.setAllFalse(list);
					list.get(position).setChoiced(true);
				}
				
				// A new filter starts over, as a new search does.
				mcditems.clear();
				colCrtTime = MD5Util.getServerFormatTime();
				showGoods();
				getDetialPageData();
				
				// Closing clears the field, so the next tab click opens a new window.
				dismissPopWindow();
			}
		});

		return popupwindow;
	}

	public PopupWindow generatePopupWindow(View customView) {
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupwindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#90000000")));
		popupwindow.setOutsideTouchable(false);
		// The window takes neither focus nor outside touches. It closes through a tab click or a
		// pick.
		popupwindow.setFocusable(false);
		popupwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		return popupwindow;
	}

	public void dismissPopWindow() {
		// Does nothing when no window is showing.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
	}
	
	private void initData(){
		
		// The IDs "0" and "1" are what get sent as sorttype.
		priceOrders.add(new OutputCatItem("0","从高到底"));
		priceOrders.add(new OutputCatItem("1","从底到高"));
	}

	public class MyHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The empty list is redrawn at once, and the reply appends to it later. colCrtTime is
			// not reset here, so the request sends the current cursor.
			mcditems.clear();
			getDetialPageData();
			
			showGoods();
			
			dismissPopWindow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 模拟刷新
	 */
	public void refreshComplete(){
		// The Handler is created on the calling thread, so onRefreshComplete runs there after 1000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				srcView.onRefreshComplete();
			}
		}, 1000);
	}
	
	private void initView() {
		
	}
	
	/**
	 * 加载商品数据
	 */
	private void showGoods(){
		try {
			// Both branches end with a new adapter over mcditems set on the grid, then the grid's
			// height is recomputed. Any exception is swallowed, leaving the grid as it was.
			if (null == goodsAdapter) {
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
	
}
