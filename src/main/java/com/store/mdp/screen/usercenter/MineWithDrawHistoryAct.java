/*
 * Shows the user's withdrawal records as a paged list loaded from a server. init attaches the
 * adapter, sends the first page request and installs a scroll listener. After that,
 * pull-to-refresh, the load-more footer and scrolling to the bottom all call GET_WITHDRAW_LST,
 * whose request body carries the current page. A successful reply goes to init_data, which appends
 * rows to listDatas (the list the adapter shows) and sets the footer and empty view.
 * singleTaskMark lets one request run at a time, and page is lowered after a failed next page so
 * the next try repeats it.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.MineWithDraw;
import com.store.mdp.model.MineWithDrawLst;
import com.store.mdp.screen.adt.MineWithDrawHisItemAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWithDrawHistoryAct extends TitleBarActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.lst_tx_hist)
	XListView lst_tx_hist;
	
	@ViewInject(R.id.tvNoHistory)
	TextView tvNoHistory;
	@ViewInject(R.id.txt_consume_tal_money)
	TextView txt_consume_tal_money;
	
	private MineWithDrawHisItemAdt itemAdt;
	
	private Context mContext;

	private Handler mHandler;

	/**
	 * One-based page number sent as pageNum. It is raised before each next-page request, reset to
	 * 1 by clearData and lowered again when a next page fails.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Static, so all instances share it; it is set to 1 after a full page and to 0 after an empty
	 * reply.
	 */
	public static int start_data = 0;  //标识位 无数据返回时置为0
	private String msg_result = "";
	private final String GET_WITHDRAW_LST = "get_withdraw_lst";
	private int ifLoadMore = 0;
	private List<MineWithDraw> listDatas = new ArrayList<MineWithDraw>();
	private int allSize = 0;
	private long startTime=0,endTime=0;
	/**
	 * Lets only one page request run at a time. It starts false, so no refresh or paging runs
	 * before the first reply, and the success and failure callbacks set it back to true.
	 */
	private boolean singleTaskMark = false ;
	/**
	 * Row count of the last page that was appended; showData uses it to pick the row to scroll to.
	 */
	private int tempSize = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_withdraw_history);
		ViewUtils.inject(this);	
		init();
	}
	
	public void init(){
		mContext = this;
		mHandler = new Handler();
		initView();
		// The first request goes out before the scroll listener exists, and showData attaches the
		// adapter to the still empty list at once.
		GET_WITHDRAW_LST();
		showData();
		
		lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            private int lastItemIndex;//当前ListView中最后一个Item的索引

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
                //计算最后一个可见子项的索引
                lastItemIndex = firstVisibleItem + visibleItemCount  ;
                //滚动到底部时加载下一页
                if (lastItemIndex  == totalItemCount && totalItemCount > 0 && singleTaskMark) {
                	singleTaskMark = false;
        	        page ++ ;  
        	        ifLoadMore = 1;
        	        GET_WITHDRAW_LST();
                }
            }  
        });
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView(){
		setTitleBarText("提现记录");
		setBarBackBtn(true);
		lst_tx_hist.setPullLoadEnable(true);
		lst_tx_hist.setXListViewListener(this);
		
		itemAdt = new MineWithDrawHisItemAdt(mContext);
	}
	
	/**
	 * Reads page when called, so callers change page before sending; with page 2 the body is
	 * {"pageNum":2,"pageSize":10}.
	 */
	private String initParams() {
		JSONObject jbody = new JSONObject();
		try {
			jbody.put("pageNum", page);
			jbody.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	private void GET_WITHDRAW_LST(){
		String api = "https://www.agent.example/agentmobilehbl/api/1/withdraw/myWithdrawLog";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				// A failed load more asks for the same page next time.
				if (page > 1) {
					page--;
				}
				onLoad();
				singleTaskMark = true ;
			}
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					Log.e("DebugLog", result);
					// The reply is parsed twice: here only to check success, then again in
					// init_data as MineWithDrawLst for the rows and total.
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					if (apiResult!=null) {
						if (apiResult.success()) {
							init_data(result);
						} else {
							UIUtil.showErrorMsg(mContext,apiResult);
							// A refused next page keeps the rows and is asked for again.
							if (page > 1) {
								page--;
							} else {
								lst_tx_hist.setVisibility(View.GONE);
							}
						}
					} else {
						lst_tx_hist.setVisibility(View.GONE);
						UIUtil.showToasts(mContext, "暂无数据！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// finally runs on every path, even when parsing throws, so the indicators stop
					// and the gate reopens after any answer.
					onLoad();
					msg_result = "";
					singleTaskMark = true ;
				}
				
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, api, initParams(),dataView, "", true,true);
	}
	
	private void init_data(String msg_result) {
		try {
			lst_tx_hist.setVisibility(View.VISIBLE);
			MineWithDrawLst drawLst = GsonUtils.jsonToClass(msg_result, MineWithDrawLst.class);
			txt_consume_tal_money.setText(drawLst.getTotal());
			List<MineWithDraw> resultLsts = drawLst.getResult();
			if (resultLsts != null && resultLsts.size() > 0) {
				// A first-page reply replaces the rows, which is how a refresh drops the old list.
				if (page == 1) {
					listDatas.clear();
				}
				int size = 0;  //标识新增长度
				// When every returned row already equals one in listDatas, nothing is appended and
				// size stays 0. Example: 10 new rows give size 10, which reaches pageSize and
				// shows the footer; 7 rows hide it.
				if (!listDatas.containsAll(resultLsts)) {   //判断缓存内是否有重复项
					size += resultLsts.size();   //若没有重复项则新增一页数据条数
					tempSize = size ;
					listDatas.addAll(resultLsts);
				}
				if (page == 1) {
					allSize = size;
				} else {
					allSize += size;
				}
				if (size >= pageSize) {   //若新增条数大于等于每一页条数 则页面底部显示 “查看更多”
					start_data = 1;
					lst_tx_hist.showFooter();
				} else {    
					lst_tx_hist.goneFooter();   //若新增条数少于每一页条数 则隐藏底部
				}
				showData();
				// Only page 1 notifies here; later pages rely on showData setting the adapter
				// again.
				if (page == 1) {
					itemAdt.notifyDataSetChanged();
				}
			} else {
				// An empty reply ends paging: the footer is hidden, and either the list or the
				// no-history text is shown, depending on whether rows are already held.
				lst_tx_hist.goneFooter();   //若无条数返回则不显示底部
				start_data = 0;
				if (ifLoadMore == 1) {
					ifLoadMore = 0;
					if (listDatas.size() > 0) {
						lst_tx_hist.goneFooter();
					}
				}
				if (listDatas != null && listDatas.size() != 0) {
					lst_tx_hist.setVisibility(View.VISIBLE);
					tvNoHistory.setVisibility(View.GONE);
				} else {
					lst_tx_hist.setVisibility(View.GONE);
					tvNoHistory.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showData() {
		itemAdt.setData(listDatas);
		lst_tx_hist.setAdapter(itemAdt);
		if (page > 1) {
			// Example: after page 2 with 10 new rows, listDatas holds 20 and tempSize is 10, so
			// row 20 - 10 - 2 = 8 is selected, two rows above the first new one.
			lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);  //刷新后选中指定item
		}

	}
	
	/**
	 * Only resets page; the old rows are cleared when a first-page reply with rows reaches
	 * init_data.
	 */
	private void clearData() {
		try {
			page = 1;
		} catch (Exception e) {

		}
	}
	
	private void onLoad() {
		lst_tx_hist.stopRefresh();
		lst_tx_hist.stopLoadMore();
		lst_tx_hist.setRefreshTime("");
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// startTime and endTime stay 0 in this class, so the task runs with no delay. If a request
		// is still running, the pull is dropped and that request's onLoad stops the indicator.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (singleTaskMark) {
					singleTaskMark = false; 
					clearData();
					GET_WITHDRAW_LST();
				}
				
			}
		}, endTime-startTime);
		
	}

	@Override
	public void onLoadMore() {
		// Same gate as the scroll listener: it raises page and sends the request only when no
		// other request is running.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (singleTaskMark) {
					singleTaskMark = false ;
					page ++ ;  
					ifLoadMore = 1;
					GET_WITHDRAW_LST();
				}
			}
		}, endTime-startTime);
		
	}
	
}
