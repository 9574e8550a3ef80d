/*
 * Fetches a paged list of member records from a server endpoint and shows it in an XListView with
 * pull-to-refresh, load-more and paging on scroll. Each trigger (the first load, a scroll to the
 * bottom, a pull or the footer) adjusts page, clears singleTaskMark and calls GET_FRIENDS_LST,
 * which posts page and pageSize as JSON. A successful answer goes to init_data, which parses the
 * memberVOs array into listDatas and reattaches the adapter. page, listDatas, tempSize and
 * singleTaskMark are shared by all these paths, and both answer callbacks stop the list's
 * indicators and set singleTaskMark back to true.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.MemberVO;
import com.store.mdp.screen.adt.MyfriendsAdt;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFriendsAct extends TitleBarActivity implements XListView.IXListViewListener
{
	/**
	 * Static, so one value is shared by every instance; init_data sets it to 1 after a full page
	 * and to 0 after an empty one.
	 */
	public static int start_data = 0;
	
	@ViewInject(R.id.lst_tx_hist)
	XListView lst_tx_hist;
	
	@ViewInject(R.id.tvNoHistory)
	TextView tvNoHistory;
	
	private MyfriendsAdt itemAdt;
	
	private Context mContext;
	private Handler mHandler;	
	
	/**
	 * One-based page number sent with each request; next-page triggers increment it, clearData
	 * resets it to 1, and a refused or failed next page decrements it again.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	/**
	 * Set to 1 by next-page triggers; init_data resets it to 0 only when such a page comes back
	 * empty.
	 */
	private int ifLoadMore = 0;
	
	private List<MemberVO> listDatas = new ArrayList<>();
	private int allSize = 0;
	
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Guards against overlapping requests. Every page or refresh trigger clears it before
	 * requesting, and each answer, success or failure, sets it back to true, so the first
	 * scroll or pull waits for the initial load to finish.
	 */
	private boolean singleTaskMark = false;

	private int agentType = 0;
	private TextView rightText;
	private TextView rightView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_friend);
		ViewUtils.inject(this);
		init();
		setTitleBarText("我的人脉");
		setBarBackBtn(true);
		rightView = getBarRightTxt();
		// mContext is assigned inside init(), so init must run before this read; a value that
		// isn't a number leaves agentType at 0 and falls to the last branch.
		try {
			agentType = Integer.parseInt(SharedPre.getUserInfo(mContext, SharedPre.ShareKey.agentType));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Each branch sets a label but leaves the right view GONE; type 3 also sets up a second
		// GONE view whose click opens MineLeveJLFriendsAct.
		if (agentType == 1){ //省总
			rightView.setText("省总");
			rightView.setVisibility(View.GONE);
		}else if (agentType == 2){   //地总
			rightView.setText("地总");
			rightView.setVisibility(View.GONE);
		}else if(agentType == 3){
			rightView.setText("终端");
			rightView.setVisibility(View.GONE);

			//终端经理点击跳转
			rightText = getBarRightSignHelpTxt();
			rightText.setText("终端经理");
			rightText.setVisibility(View.GONE);
			rightText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadNext(MineLeveJLFriendsAct.class);
				}
			});
		}else if (agentType == 4){ //终端
			rightView.setText("终端");
			rightView.setVisibility(View.GONE);
		}else if(agentType == 5){
			setTitleBarText("销售员");
			rightView.setVisibility(View.GONE);
		}else {
			rightView.setVisibility(View.GONE);
		}

		// Attached whatever the agent type.
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNext(MineLeveFriendsAct.class);
			}
		});
	}

	public void init(){
		mContext = this;		
		mHandler = new Handler();	
		initView();
		// The first request goes out with page 1, and showData then attaches the adapter; while
		// the request is pending singleTaskMark is false, so no trigger can start another.
		GET_FRIENDS_LST(); 
		showData();
		lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {
	        private int lastItemIndex;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {						
				lastItemIndex = firstVisibleItem + visibleItemCount;
				// Fires when the last row is visible, e.g. first 5 + visible 6 = total 11. The
				// total > 0 check keeps an empty list from paging; it pages on only while every page
				// so far came full, so a short or empty last page ends it.
				if(lastItemIndex == totalItemCount && totalItemCount > 0 && listDatas.size() >= page * pageSize) {
					if(singleTaskMark){
						singleTaskMark = false;
						page++;
						ifLoadMore = 1;
						GET_FRIENDS_LST();	
					}										
			    }
			}
		});
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	private void initView(){
		lst_tx_hist.setPullLoadEnable(true);
		lst_tx_hist.setXListViewListener(this);
		// itemAdt is built from listDatas, the list that init_data clears and fills in place.
		itemAdt = new MyfriendsAdt(mContext, listDatas);
	}

	/**
	 * Row count of the last page that was added; showData uses it to choose the scroll position.
	 */
	private int tempSize = 0;
	private String initParams(){
		JSONObject jbody = new JSONObject();
		try {
			// For the second page the body is {"page":2,"pageSize":10}.
			jbody.put("page", page);
			jbody.put("pageSize", pageSize);
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
		return jbody.toString();
        
	}
	private void GET_FRIENDS_LST(){
		String api = "https://www.app-host.example/agentmobilehbl/api/1/profile/myfriends/direct/list";
		DataView dataView = new DataView() {
			
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					if (apiResult != null){
						if(apiResult.success()){
							init_data(result);					
						}else if(page > 1){
							// A refused next page keeps the rows and is asked for again.
							page--;
						}else{	
							lst_tx_hist.setVisibility(View.GONE);
						}	
					}else{
						lst_tx_hist.setVisibility(View.GONE);
						UIUtil.showToasts(mContext, "暂无数据！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing throws, so the indicators stop and the next trigger
					// is allowed.
					onLoad();	
					singleTaskMark = true;
				}
				
			}
			
			@Override
			public void onGetDataFailured(String msg ,String requestTag) {
				Log.e("DevLog", "null");
				// An auth failure is reported through the same error path as a server result with
				// status -1 and code 401.
				if(msg.equals("com.android.volley.AuthFailureError")){
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);
				}								
				// As after an answer: a failed next page is asked for again, and the indicators
				// stop and paging is re-armed.
				if(page > 1) page--;
				onLoad();
				singleTaskMark = true;
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, api,  initParams(),dataView,"", true, true);
	}

	private void init_data(String msg_result){
		try {
			lst_tx_hist.setVisibility(View.VISIBLE);
			Type type = new TypeToken<List<MemberVO>>() {}.getType();

			// A body without memberVOs throws here, and the catch shows the empty-text view.
			List<MemberVO> resultLsts = GsonUtils.jsonToList(new JSONObject(msg_result).getString("memberVOs"), type);
			if(resultLsts != null && resultLsts.size() > 0){	
				// Page 1 replaces the rows and later pages append. Because clearData only resets
				// page, a refresh keeps the old rows until page 1 returns something.
				if(page == 1){
					listDatas.clear();
				}
				int size = 0;
				// If every returned item is already in the list, judged by the items' equals,
				// nothing is added and size stays 0, which hides the footer.
				if(!listDatas.containsAll(resultLsts)){
					size = resultLsts.size();
					tempSize = size;
					listDatas.addAll(resultLsts);
				}
				if(page == 1){
					allSize = size;
				}else{
					allSize += size;
				}
					
				// A full page (10 of 10) shows the footer so more can be loaded; 7 rows means the
				// end was reached.
				if ( size >= pageSize) {
					start_data = 1;
					lst_tx_hist.showFooter();
				}
				else{
					lst_tx_hist.goneFooter();
				}
				showData();
				if( page == 1) itemAdt.notifyDataSetChanged();
				
			}
			else{
				// On an empty page the footer goes, and the list stays visible only if earlier
				// pages left rows in it.
				lst_tx_hist.goneFooter();
				start_data = 0;
				if(ifLoadMore == 1){
					ifLoadMore = 0;
					if(listDatas.size() > 0){
					lst_tx_hist.goneFooter();		
					}
				}
				
				if(listDatas == null || listDatas.size() == 0){
					lst_tx_hist.setVisibility(View.GONE);
					tvNoHistory.setVisibility(View.VISIBLE);
				}else{
					lst_tx_hist.setVisibility(View.VISIBLE);
					tvNoHistory.setVisibility(View.GONE);
				}
					
			}
		} catch (Exception e) {
			e.printStackTrace();
			tvNoHistory.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void showData() {
		lst_tx_hist.setAdapter(itemAdt);	
		// For later pages this scrolls back to near the end of the old rows: with 20 rows after
		// adding 10, it selects position 20 - 10 - 2 = 8.
		if(page > 1) lst_tx_hist.setSelection(listDatas.size() - tempSize - 2 );
	}
	
	private void clearData(){
		try {
			page = 1;					
			
		} catch (Exception e) {					
		}
	}
		
	/**
	 * Both indicators are stopped because the callbacks don't track which one started the request.
	 */
	private void onLoad() {
	    lst_tx_hist.stopRefresh();
	    lst_tx_hist.stopLoadMore();
	    lst_tx_hist.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// The delay is endTime - startTime; both stay 0 here, so the runnable goes on the main
		// thread's queue with no wait, and it does nothing while a request is pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(singleTaskMark){
					singleTaskMark = false;
					clearData();
					GET_FRIENDS_LST();
				}
			}
		}, endTime-startTime);
	}

	@Override
	public void onLoadMore() {
		// Same guard as a refresh, but this asks for the next page instead of page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(singleTaskMark){
					singleTaskMark = false;
					page++;
					ifLoadMore = 1;
					GET_FRIENDS_LST();	
				}
			}
		}, endTime-startTime);
	}
}
