/*
 * Paged list of material entries loaded by POST, with pull-to-refresh and load-more, where a tap
 * opens DataDetialAct with the row's title and its item list. initParams puts page and pageSize
 * into the request body. GET_DATA's callback passes successes to init_data, which replaces the
 * rows on page 1, appends them on later pages and shows or hides the footer. Failures move page
 * back one step. onRefresh and onLoadMore only start a request while singleTaskMark is set. onLoad
 * stops the list's spinners after each answer.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataItem;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.DataItemAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAct extends TitleBarActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.lst_tx_hist)
	XListView lst_tx_hist;
	@ViewInject(R.id.tvNoHistory)
	TextView tvNoHistory;
	private DataItemAdt itemAdt;
	private int page = 1;
	private int pageSize = 10;
	private int ifLoadMore = 0;
	private List<DataItem> listDatas = new ArrayList<DataItem>();
	private Context mContext;
	private Handler mHandler;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Allows only one request at a time; false until the first answer, so pull gestures do
	 * nothing before it, and set again when a request succeeds or fails.
	 */
	private boolean singleTaskMark = false;
	private int tempSize = 0;

	/**
	 * Static, so it is shared by all instances: set to 1 after a full page and to 0 after an empty
	 * one.
	 */
	public static int start_data = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_friend);
		ViewUtils.inject(this);
		init();
		setTitleBarText("资料中心");
		setBarBackBtn(true);
		showData();

		GET_DATA();
	}

	public void init() {
		mContext = this;
		mHandler = new Handler();
		initView();
		showData();
		lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, DataDetialAct.class);
				// Row positions are one ahead of listDatas, so position 1 maps to the first entry.
				intent.putExtra("title", listDatas.get(position - 1).getTitle());
				intent.putParcelableArrayListExtra(
						"dataItems",
						(ArrayList) listDatas
								.get(position - 1).getMaterialItemList());
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		lst_tx_hist.setPullLoadEnable(true);
		lst_tx_hist.setXListViewListener(this);
		// The adapter wraps listDatas itself, so changes to that list show once the adapter is set
		// again or notified.
		itemAdt = new DataItemAdt(mContext, listDatas);
	}

	private String initParams() {
		JSONObject jbody = new JSONObject();
		try {
			// For example, the second page sends {"page":2,"pageSize":10}.
			jbody.put("page", page);
			jbody.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	private void GET_DATA() {
		String api ="https://www.store.example/agentmobilehbl/api/1/material/list";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result,
							APIResult.class);
					Log.e("Alex", result);
					if (apiResult != null) {
						if (apiResult.success()) {
							init_data(result);
						} else if (page > 1) {
							// A refused next page keeps the rows and is asked for again.
							page--;
						} else {
							lst_tx_hist.setVisibility(View.GONE);
						}
					} else {
						lst_tx_hist.setVisibility(View.GONE);
						UIUtil.showToasts(mContext, "暂无数据！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing throws, so the spinners stop and new requests are
					// allowed again.
					onLoad();
					singleTaskMark = true;
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				Log.e("Alex", "null");
				// A failed load more asks for the same page next time.
				if (page > 1) {
					page--;
				}
				onLoad();
				singleTaskMark = true;
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, api, initParams(),
				dataView, "", true, true);
	}

	/**
	 * 加载数据
	 * 
	 * @param msg_result
	 */
	private void init_data(String msg_result) {
		try {
			lst_tx_hist.setVisibility(View.VISIBLE);
			Type type = new TypeToken<List<DataItem>>() {
			}.getType();
			// A missing "materials" key throws JSONException, which the catch below turns into the
			// 暂无资料 message.
			List<DataItem> resultLsts = GsonUtils.jsonToList(
					new JSONObject(msg_result).getString("materials"), type);

			if (resultLsts != null && resultLsts.size() > 0) {
				if(page == 1){
					// A refresh keeps the old rows until page 1 returns data, and only then
					// replaces them.
					listDatas.clear();
				}
				
				int size = 0;

				// Uses DataItem equality: if every returned item is already listed, nothing is
				// added and size stays 0, so the footer is hidden.
				if (!listDatas.containsAll(resultLsts)) {
					size = size + resultLsts.size();
					tempSize = size;
					listDatas.addAll(resultLsts);
				}
				
				// With pageSize 10, a page of 10 new items shows the footer for more, while 7
				// items hide it as the last page.
				if(size >= pageSize){
					start_data = 1;
					lst_tx_hist.showFooter();
				} else {
					lst_tx_hist.goneFooter();
				}
				// Sets the adapter again on every load, and on later pages scrolls near the start
				// of the new rows.
				showData();
				if(page == 1){
					itemAdt.notifyDataSetChanged();
				}
			} else {
				// An empty page hides the footer and shows the empty message only when no rows
				// remain.
				lst_tx_hist.goneFooter();
				start_data = 0;
				if (ifLoadMore == 1) {
					ifLoadMore = 0;
					if (listDatas.size() > 0) {
						lst_tx_hist.goneFooter();
					}
				}
				
				if (listDatas == null || listDatas.size() == 0) {
					lst_tx_hist.setVisibility(View.GONE);
					tvNoHistory.setText("暂无资料");
					tvNoHistory.setVisibility(View.VISIBLE);
				} else {
					lst_tx_hist.setVisibility(View.VISIBLE);
					tvNoHistory.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tvNoHistory.setText("暂无资料");
			tvNoHistory.setVisibility(View.VISIBLE);
		}
	}

	private void showData() {
		lst_tx_hist.setAdapter(itemAdt);

		if (page > 1) {
			// With 20 rows after adding a page of 10, this selects position 20 - 10 - 2 = 8.
			lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);
		}

	}

	private void clearData() {
		try {
			// Only the page number is reset; the rows are replaced later by init_data on page 1.
			page = 1;
		} catch (Exception e) {

		}
	}

	private void onLoad() {
		lst_tx_hist.stopRefresh();
		lst_tx_hist.stopLoadMore();
		lst_tx_hist.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// startTime and endTime stay 0 in this class, so the delay is 0 and the check runs on the
		// next loop.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (singleTaskMark) {
					singleTaskMark = false;
					clearData();
					GET_DATA();
				}
			}
		}, endTime - startTime);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (singleTaskMark) {
					singleTaskMark = false;
					// The page number is raised before the request and lowered again if the
					// request fails.
					page++;
					ifLoadMore = 1;
					GET_DATA();
				}
			}
		}, endTime - startTime);
	}
}
