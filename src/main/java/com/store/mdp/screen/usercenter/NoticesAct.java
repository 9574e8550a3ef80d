/*
 * Shows the notices as a paged list with pull-to-refresh and load-more, each page posted as
 * pageNum and pageSize. Page 1 replaces the rows and later pages append. Tapping a row opens
 * NoticeDetialAct. singleTaskMark acts as a gate: it is false until a response arrives, and
 * refresh and load-more do nothing while it is false. That keeps one request in flight from those
 * gestures. onResume fetches the current page again each time the screen returns.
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
import com.store.mdp.model.DataView;
import com.store.mdp.model.Notice;
import com.store.mdp.screen.adt.NoticesAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticesAct extends TitleBarActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.lst_tx_hist)
	XListView lst_tx_hist;

	@ViewInject(R.id.tvNoHistory)
	TextView tvNoHistory;

	private Context mContext;

	private Handler mHandler;

	private NoticesAdt itemAdt;

	/**
	 * page is 1-based and sent as pageNum. Refresh resets it to 1, load-more increments it, and a
	 * failed or refused later page decrements it again.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int ifLoadMore = 0;
	/** 显示数据集合 */
	private List<Notice> listDatas = new ArrayList<Notice>();
	/** 总数据个数 */
	private int allSize = 0;

	/**
	 * Neither value is assigned here, so both runnables are posted with a delay of 0 - 0 = 0 ms.
	 */
	private long startTime = 0;
	private long endTime = 0;
	public static int start_data = 0;
	/**
	 * This starts false, so pull gestures are ignored until the first fetch from onResume has
	 * answered.
	 */
	private boolean singleTaskMark = false;

	/**
	 * tempSize stays 0, so the selection after a later page is listDatas.size() - 2; with 20 rows
	 * that is row 18.
	 */
	private int tempSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_friend);
		ViewUtils.inject(this);
		init();
		setTitleBarText("通知");
		setBarBackBtn(true);
	}

	public void init() {
		mContext = this;
		mHandler = new Handler();
		initView();
		showData();

		lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NoticeDetialAct.class);
				// List positions are one ahead of listDatas indexes: position 1 opens
				// listDatas.get(0).
				intent.putExtra("Notice", listDatas.get(position-1));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取数据
		getDatas();
	}

	private void initView() {
		lst_tx_hist.setPullLoadEnable(true);
		lst_tx_hist.setXListViewListener(NoticesAct.this);
		itemAdt = new NoticesAdt(mContext,listDatas);
	}

	/*** Request Params */
	private String initParams() {
		JSONObject jbody = new JSONObject();
		try {
			// Page 2 produces the body {"pageNum":2,"pageSize":10}.
			jbody.put("pageNum", page);
			jbody.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	/** Get Data */
	private void getDatas() {
		String api = "http://www.store-service.example/agentmobilehbl/api/1/pushMessage/list";
		
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				Log.e("StoreDebug", "null");
				// As after an answer: a failed next page is asked for again, and the gate reopens.
				if (page > 1) page--;
				onLoad();
				singleTaskMark = true;
			}

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result,APIResult.class);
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
						// An unparseable reply hides the list and shows a no-data toast.
						lst_tx_hist.setVisibility(View.GONE);
						UIUtil.showToasts(mContext, "暂无数据！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Running this in finally stops the spinners and reopens the gate even when
					// parsing throws.
					onLoad();
					singleTaskMark = true;
				}
			}
		};
		RequestUtils.getDataFromUrlByPost(this, api, initParams(),dataView, "", true, true);
	}

	/** Init Data */
	private void init_data(String msg_result) {
		try {
			lst_tx_hist.setVisibility(View.VISIBLE);
			Type type = new TypeToken<List<Notice>>() { }.getType();
			// The rows come from the "messageRecordList" string, parsed by Gson into Notice
			// objects.
			List<Notice> resultLsts = GsonUtils.jsonToList(new JSONObject(msg_result).getString("messageRecordList"), type);
			if (resultLsts != null && resultLsts.size() > 0) {

				if (page == 1) {
					listDatas.clear();
				}
				// A page whose items are all already present, such as page 2 fetched again on
				// resume, is not appended a second time.
				if (!listDatas.containsAll(resultLsts)) {
					listDatas.addAll(resultLsts);
				}
				// A full page of 10 or more shows the footer to allow loading more; a shorter page
				// hides it.
				if (resultLsts.size() >= pageSize) {
					lst_tx_hist.showFooter();
				} else {
					lst_tx_hist.goneFooter();
				}

				// showData sets the adapter again, and for later pages scrolls to the position
				// computed there.
				showData();
				if (page == 1) {
					itemAdt.notifyDataSetChanged();
				}
			} else {
				// With an empty page, the earlier rows stay on screen if there are any. The
				// no-notices text is shown only when the list is empty.
				lst_tx_hist.goneFooter();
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
					tvNoHistory.setText("暂无通知");
					tvNoHistory.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any parse error the empty-state view is shown with whatever text it holds.
			tvNoHistory.setVisibility(View.VISIBLE);
		}
	}

	private void showData() {
		lst_tx_hist.setAdapter(itemAdt);
		if (page > 1) {
			lst_tx_hist.setSelection(
					listDatas.size() - tempSize - 2);
		}
	}

	/**
	 * Only the page number is reset; the rows are replaced when a page-1 answer with rows arrives,
	 * so an empty refresh leaves the old rows shown.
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

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The gate is closed before fetching and reopened in either callback.
				if (singleTaskMark) {
					singleTaskMark = false;
					clearData();
					getDatas();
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
					// The page is advanced before the request; the failure paths step it back.
					page++;
					ifLoadMore = 1;
					getDatas();
				}
			}

		}, endTime - startTime);
	}
}
