/*
 * Shows the user's points-exchange orders as a paged list loaded from a server. init builds the
 * adapter on listDatas, installs the scroll and item-click listeners and sends the first request
 * through getDatas. Pull-to-refresh, the load-more footer and reaching the bottom each raise or
 * reset page before calling getDatas again. A successful reply goes to init_data, which reads the
 * scoreExchangeVOList string field, appends new rows and sets the footer and empty text.
 * singleTaskMark keeps one request running at a time, and a failed or refused next page lowers
 * page so the next try repeats it.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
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
import com.store.mdp.model.ExchangeVO;
import com.store.mdp.screen.adt.MyExchangeOrderAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExchangeOrderAct extends TitleBarActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist;

    @ViewInject(R.id.tvNoHistory)
    TextView tvNoHistory;
    private MyExchangeOrderAdt itemAdt;

    private Context mContext;

    private Handler mHandler;

    /**
     * One-based page number, sent under the key "page".
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Static, so all instances share it; it becomes 1 after a full page and 0 after an empty
     * reply.
     */
    public static int start_data = 0;  //标识位 无数据返回时置为0
    private int ifLoadMore = 0;
    /**
     * All loaded pages in order; the adapter gets this list only through its constructor in
     * initView.
     */
    private List<ExchangeVO> listDatas = new ArrayList<ExchangeVO>();
    private int allSize = 0;
    private long startTime = 0, endTime = 0;
    /**
     * Lets only one request run at a time. It starts false and each answer, success or failure,
     * sets it to true, so all paging waits for the first reply.
     */
    private boolean singleTaskMark = false;
    /**
     * Row count of the last appended page; showData uses it to pick the row to scroll to.
     */
    private int tempSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_friend);
        ViewUtils.inject(this);
        // init already calls showData once, so the call below sets the adapter a second time.
        init();
        setTitleBarText("我的兑换");
        setBarBackBtn(true);
        showData();
    }


    public void init() {
        mContext = this;
        mHandler = new Handler();
        initView();
        // Text of the empty view; init_data sets it again when a reply has no rows.
        tvNoHistory.setText("暂无兑换");
        showData();
        lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            private int lastItemIndex;//当前ListView中最后一个Item的索引

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll paging goes on only while listDatas holds a full page for every page asked
                // for. Otherwise a short page, e.g. 4 rows all on screen, or the last one would
                // request the next page on every scroll event.
                if (listDatas.size() >= page * pageSize) {
                    //计算最后一个可见子项的索引
                    lastItemIndex = firstVisibleItem + visibleItemCount;
                    //滚动到底部时加载下一页
                    if (lastItemIndex == totalItemCount && totalItemCount > 0 && singleTaskMark) {
                        singleTaskMark = false;
                        page++;
                        ifLoadMore = 1;
                        getDatas();
                    }
                }
            }
        });
        // Rows do nothing when tapped.
        lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The first request goes out only after both listeners are set.
        getDatas();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);

        // showData never calls setData here, so the rows the adapter shows come from the list
        // passed in this constructor.
        itemAdt = new MyExchangeOrderAdt(mContext, listDatas);
    }

    /**
     * Reads page when called; with page 3 the body is {"page":3,"pageSize":10}.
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
     * Sends one POST for the current page; the answer comes back through the two DataView
     * callbacks below.
     */
    private void getDatas() {
        String api = "https://www.agent.example/agentmobilehbl/api/1/scoreExchange/exchange/list";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    // This parse only checks success; init_data parses the same text again for the
                    // rows.
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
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
                    // finally runs on every path, even when parsing throws, so the indicators stop
                    // and the gate reopens after any answer.
                    onLoad();
                    singleTaskMark = true;
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                // As after an answer: a failed next page is asked for again, and the indicators
                // stop and the gate reopens.
                Log.e("DebugLog", "null");
                if (page > 1) page--;
                onLoad();
                singleTaskMark = true;
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, api, initParams(), dataView, "", true, true);
    }

    private void init_data(String msg_result) {
        try {
            lst_tx_hist.setVisibility(View.VISIBLE);
            // The TypeToken keeps the generic element type, so Gson builds ExchangeVO objects
            // rather than maps.
            Type listType = new TypeToken<List<ExchangeVO>>() {
            }.getType();
            JSONObject object = new JSONObject(msg_result);
            // The rows arrive as a JSON string under scoreExchangeVOList. A missing key makes
            // getString throw JSONException, and the catch below shows the empty text.
            List<ExchangeVO> resultLsts = GsonUtils.jsonToList(object.getString("scoreExchangeVOList"), listType);
            if (resultLsts != null && resultLsts.size() > 0) {
                if (page == 1) {
                    // A first-page reply replaces the rows, which is how a refresh drops the old
                    // list.
                    listDatas.clear();
                }
                int size = 0;  //标识新增长度
                // When every returned row already equals one held, nothing is appended and size
                // stays 0, so the footer is hidden. Example: 10 new rows give size 10, which
                // reaches pageSize and shows the footer; 6 rows hide it.
                if (!listDatas.containsAll(resultLsts)) {   //判断缓存内是否有重复项
                    size += resultLsts.size();   //若没有重复项则新增一页数据条数
                    tempSize = size;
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
                if (page == 1) {
                    // Only page 1 notifies; later pages rely on showData setting the adapter
                    // again.
                    itemAdt.notifyDataSetChanged();
                }
            } else {
                // An empty reply ends paging and picks between the list and the empty text by
                // whether rows are already held.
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
                    tvNoHistory.setText("暂无兑换");
                    tvNoHistory.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvNoHistory.setVisibility(View.VISIBLE);
        }
    }

    private void showData() {
        lst_tx_hist.setAdapter(itemAdt);
        if (page > 1) {
            // Example: after page 3 with 10 new rows, listDatas holds 30 and tempSize is 10, so
            // row 30 - 10 - 2 = 18 is selected, two rows above the first new one.
            lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);  //刷新后选中指定item
        }

    }

    private void clearData() {
        try {
            // Only resets page; the old rows go when a first-page reply with rows reaches
            // init_data.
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
        // startTime and endTime stay 0, so the task runs with no delay. While a request runs, the
        // pull is dropped and that request's onLoad stops the indicator.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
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
        // Unlike the scroll listener, this path does not check that the loaded pages were full
        // before raising page.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (singleTaskMark) {
                    singleTaskMark = false;
                    page++;
                    ifLoadMore = 1;
                    getDatas();
                }
            }
        }, endTime - startTime);

    }

}
