/*
 * Offers a fixed list of fifteen terminal types and hands the tapped one back to the caller.
 * initView fills listDatas with SalesType label/code pairs and wraps them in an EndSalesAdt, which
 * showData attaches to the list view. A tap returns the chosen SalesType under "endsalesstyle"
 * with result code 2000 and closes the screen through jumpBack. The screen also carries the same
 * refresh and load-more paging as the data list screen. It posts to the friends-list endpoint only
 * while singleTaskMark is true, and that response never changes the fifteen choices.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.SalesType;
import com.store.mdp.screen.adt.EndSalesAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EndSalesTypeAct extends TitleBarActivity implements XListView.IXListViewListener {

	public static int start_data = 0;

	@ViewInject(R.id.lst_tx_hist)
	XListView lst_tx_hist;

	@ViewInject(R.id.tvNoHistory)
	TextView tvNoHistory;

	private Handler mHandler;
	private Context mContext;
	private EndSalesAdt itemAdt;
	private int page = 1;// 默认显示第一页
	private int pageSize = 10;// 每页10个
	private int ifLoadMore = 0;// 默认为0，不是加载更多
	private List<SalesType> listDatas = new ArrayList<SalesType>();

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
		// init() must run before showData so that itemAdt and the list contents exist when the
		// adapter is set.
		init();
		setTitleBarText("选择终端类型");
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
		lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the clicked position before indexing listDatas, so position 1
				// returns the first entry ("药店", "1001").
				Intent intent = new Intent();
				intent.putExtra("endsalesstyle", listDatas.get(position-1));
				// The caller has to check for result code 2000 and read the "endsalesstyle" extra
				// to get the selection.
				setResult(2000, intent);
				jumpBack();
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		// Clearing first means a repeated initView rebuilds the fifteen entries instead of
		// appending duplicates.
		listDatas.clear();
		// The order of these add calls is the display order, and it also fixes which entry
		// position - 1 picks on a tap.
		listDatas.add(new SalesType("药店", "1001"));
		listDatas.add(new SalesType("诊所", "1002"));
		listDatas.add(new SalesType("医院", "1003"));
		listDatas.add(new SalesType("美容" , "2001"));
		listDatas.add(new SalesType("美发", "2002"));
		listDatas.add(new SalesType("SPA", "3001"));
		listDatas.add(new SalesType("按摩", "3002"));
		listDatas.add(new SalesType("保健品业", "3003"));
		listDatas.add(new SalesType("保险业" , "4001"));
		listDatas.add(new SalesType("直销", "4002"));
		listDatas.add(new SalesType("婚纱", "5001"));
		listDatas.add(new SalesType("摄影", "5002"));
		listDatas.add(new SalesType("品牌服装店", "5003"));
		listDatas.add(new SalesType("体检中心" , "6001"));
		listDatas.add(new SalesType("学校", "6002"));
		// 设置是否可以上拉加载
		lst_tx_hist.setPullLoadEnable(true);
		// 设置监听器
		lst_tx_hist.setXListViewListener(this);
		itemAdt = new EndSalesAdt(mContext,listDatas);
	}

	/**
	 * Encodes page and pageSize as JSON, e.g. {"page":1,"pageSize":10} on the first request.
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
	 * The request and its callbacks never touch listDatas, so the choices on screen stay the fixed
	 * entries built in initView.
	 */
	private void GET_FRIENDS_LST() {
		String api = "https://api.example/agentmobilehbl/api/1/profile/myfriends/direct/list";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				// Only logs, leaving singleTaskMark false after a failed request.
				Log.e("Dev", "null");
			}

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					// A null parse hides the list and shows a toast, an unsuccessful result only
					// hides it, and a successful one changes nothing.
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
					// Runs after parse errors too, so the indicators always stop and
					// singleTaskMark is set back to true.
					onLoad();
					singleTaskMark = true;
				}
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, api, initParams(), dataView, "", true, true);
	}

	private void showData() {
		lst_tx_hist.setAdapter(itemAdt);
		// After paging past the first page, selects size - tempSize - 2, e.g. 15 entries and
		// tempSize 0 gives position 13.
		if (page > 1) {
			lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);
		}
	}

	private void clearData() {
		try {
			// Only the page counter is reset; listDatas keeps its entries.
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
		// The delay is endTime - startTime, which stays 0 because neither field is changed in this
		// class.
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
				// The flag is cleared before the request so a second gesture cannot start another
				// one until the callback sets it back.
				if (singleTaskMark) {
					singleTaskMark = false;
					page = page + 1;
					ifLoadMore = 1;
					GET_FRIENDS_LST();
				}
			}
		}, endTime - startTime);
	}

}
