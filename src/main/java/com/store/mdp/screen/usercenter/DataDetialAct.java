/*
 * Shows a list of DataListItem entries handed over in the launching Intent under "dataItems", with
 * the title taken from the "title" extra. onCreate stores that list before init(), so the DataAdt
 * built in initView wraps it, and showData attaches the adapter to the list view. Pull-to-refresh
 * and load-more both post a Runnable that acts only while singleTaskMark is true: it clears the
 * flag, adjusts page and calls GET_FRIENDS_LST. That request's success callback sets the flag back
 * to true and stops the list's loading indicators.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataListItem;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.DataAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDetialAct extends TitleBarActivity implements XListView.IXListViewListener {

	public static int start_data = 0;

	@ViewInject(R.id.lst_tx_hist)
	XListView lst_tx_hist;

	@ViewInject(R.id.tvNoHistory)
	TextView tvNoHistory;

	private Handler mHandler;
	private Context mContext;
	private DataAdt itemAdt;
	private int page = 1;// 默认显示第一页
	private int pageSize = 10;// 每页10个
	private int ifLoadMore = 0;// 默认为0，不是加载更多
	private List<DataListItem> listDatas = new ArrayList<DataListItem>();

	private long startTime = 0;
	private long endTime = 0;
	// 防止重复提交
	private boolean singleTaskMark = false;
	private int tempSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_friend);
		ViewUtils.inject(this);
		setTitleBarText(getIntent().getStringExtra("title"));
		// Assigned before init() so that initView passes this list, not the empty initial one, to
		// the DataAdt constructor.
		listDatas = (List<DataListItem>)getIntent().getSerializableExtra("dataItems");
		init();
		setBarBackBtn(true);
		showData();
	}

	public void init() {
		mContext = this;
		mHandler = new Handler();
		initView();
		showData();
		lst_tx_hist.goneFooter();
		lst_tx_hist.goneHeader();
		// 不需下拉刷新
		lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		// 设置是否可以上拉加载
		lst_tx_hist.setPullLoadEnable(true);
		// 设置监听器
		lst_tx_hist.setXListViewListener(this);
		itemAdt = new DataAdt(mContext,listDatas);
	}

	/**
	 * Builds the paging body from the current page, e.g. page 2 gives {"page":2,"pageSize":10}.
	 */
	private String initParams() {
		JSONObject jbody = new JSONObject();
		try {
			jbody.put("page", page);
			jbody.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
	}

	/**
	 * Posts the paging body; the success callback only changes visibility and never adds rows to
	 * listDatas.
	 */
	private void GET_FRIENDS_LST() {
		String api = "https://api.example/agentmobilehbl/api/1/profile/myfriends/direct/list";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				// Only a log line is written here, so singleTaskMark is not set back to true on
				// this path.
				Log.e("Dev", "null");
			}

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					// A null parse hides the list and shows a toast, an unsuccessful result only
					// hides the list, and a successful one leaves it as it is.
					if (apiResult != null) {
						if (!apiResult.success()) {
							lst_tx_hist.setVisibility(View.GONE);
						}
					} else {
						lst_tx_hist.setVisibility(View.GONE);
						UIUtil.showToasts(mContext, "暂无数据！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing throws, so the loading indicators stop and the next
					// refresh or load-more can pass the singleTaskMark guard.
					onLoad();
					singleTaskMark = true;
				}
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, api, initParams(), dataView, "", true, true);
	}

	private void showData() {
		lst_tx_hist.setAdapter(itemAdt);
		// Keeps the view near the earlier rows after a later page, e.g. page 2 with 20 items and
		// tempSize 0 selects position 18.
		if (page > 1) {
			lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);
		}
	}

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
		// The delay is endTime - startTime, which is 0 because both fields keep their initial
		// values in this class.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (singleTaskMark) {
					singleTaskMark = false;
					clearData();
					GET_FRIENDS_LST();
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
					// Advancing page makes initParams ask for the next page; onRefresh goes back
					// to page 1 through clearData.
					page = page + 1;
					ifLoadMore = 1;
					GET_FRIENDS_LST();
				}
			}
		}, endTime - startTime);
	}

}
