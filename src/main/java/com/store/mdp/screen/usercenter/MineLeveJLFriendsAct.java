/*
 * Shows a paged list of direct agents fetched by POST, one page of pageSize rows at a time, with
 * the current page number and pageSize in the request body. Each answer's agents array is parsed
 * into MyDirect rows and put into listDatas, the list the adapter is given. Pull-to-refresh sets
 * page back to 1, while the footer and scrolling to the last row each move page forward by one.
 * singleTaskMark lets only one request run at a time, and a failed or refused next page steps page
 * back so the same page is asked for again.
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
import com.store.mdp.model.MyDirect;
import com.store.mdp.screen.adt.MyDirectAdt;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineLeveJLFriendsAct extends TitleBarActivity implements XListView.IXListViewListener{
    private Context mContext;
    private int page = 1;// 当前页（默认第一页）
    private int pageSize = 10;// 每页多少数据
    /**
     * Static, so shared by every instance: set to 1 after a full page and to 0 after an empty one.
     */
    public static int start_data = 0;
    /**
     * Set to 1 by both load-more paths and cleared only when a load-more answer has no rows.
     */
    private int ifLoadMore = 0;
    private List<MyDirect> listDatas = new ArrayList<MyDirect>();//直属
    private Handler mHandler;
    /**
     * Running count of rows added: reset on page 1, summed on later pages.
     */
    private int allSize = 0; // 数据总条数
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Starts false and is set back to true when an answer, success or failure, arrives. So no
     * refresh or load-more can start while a request is in flight, or before the first response
     * arrives.
     */
    private boolean singleTaskMark = false;
    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist;
    private MyDirectAdt itemAdt;
    @ViewInject(R.id.tvNoHistory)
    TextView tvNoHistory;
    private int agentType =0; // 角色
    /**
     * Row count of the last page appended, which showData uses to scroll back near the new rows.
     */
    private int tempSize =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_friend);
        ViewUtils.inject(this);
        init();
        setBarBackBtn(true);
    }

    public void init() {
        mContext =this;
        mHandler = new Handler();
        try {
            // If the stored value is missing or not a number, agentType stays 0; it has to be read
            // before initView, which passes it to the adapter.
            agentType=Integer.parseInt(SharedPre.getUserInfo(mContext,  SharedPre.ShareKey.agentType));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        setTitleBarText("终端经理");
        initView();
        tvNoHistory.setText("您还没有终端经理");
        // The request is asynchronous, so showData below attaches the adapter while the list is
        // still empty, and rows appear only when the answer arrives.
        GET_FRIENDS_LST();
        showData();
        lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {}

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Counts the rows up to the bottom of the visible range, so it equals
                // totalItemCount when the last row is on screen.
                lastItemIndex = firstVisibleItem + visibleItemCount;
                // Reaching the last row does the same as onLoadMore, but with no posted delay.
                // singleTaskMark stops this and the footer from both requesting the next page. It
                // pages on only while every page so far came full, so a short or empty last page
                // ends it.
                if ((lastItemIndex == totalItemCount) && totalItemCount > 0 && listDatas.size() >= page * pageSize) {
                    if (singleTaskMark) {
                        singleTaskMark = false;
                        page = page + 1;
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

    private void initView() {
        // Turns on the load-more footer; XListView then calls onRefresh and onLoadMore on this
        // activity.
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);
        itemAdt = new MyDirectAdt(mContext, listDatas , agentType);
    }


    /**
     * initParams reads page when it is called, so page must already be changed, e.g. page 2 gives
     * page 2 and pageSize 10 in the body.
     */
    private String initParams() {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("page",page);
            jbody.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jbody.toString();
    }

    /**
     * 终端经理列表
     **/
    private void GET_FRIENDS_LST() {
        String api="https://www.agent-portal.example/agentmobilehbl/api/1/profile/direct/list";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("DemoUser", "null");
                // As after an answer: a failed next page is asked for again, and the indicators
                // stop and paging is re-armed.
                if (page > 1) page--;
                onLoad();
                singleTaskMark = true;
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    // A null result hides the list and shows a toast; a failing page 1 hides the
                    // list.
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
                    onLoad();
                    singleTaskMark = true;
                }
            }
        };

        RequestUtils.getDataFromUrlByPost(mContext, api,  initParams(), dataView, "", true, true);
    }

    /**
     * Reads legalPerson, phone and address from each entry of agents; a missing key throws, and
     * the rows parsed before it are returned, so a missing agents array or an empty string gives
     * an empty list.
     */
    private List<MyDirect> getMyDirect(String msg_result) {
        List<MyDirect> myDirects = new ArrayList<MyDirect>();
        try {

            if (!StringUtils.isEmpty(msg_result)) {

                JSONObject obj = new JSONObject(msg_result);
                if (obj != null) {
                    JSONArray array = obj.getJSONArray("agents");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dataObj = array.getJSONObject(i);
                            MyDirect item = new MyDirect(
                                    dataObj.getString("legalPerson")
                                    ,dataObj.getString("phone")
                                    ,dataObj.getString("address")
                                    ,""
                                    ,"");
                            myDirects.add(item);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myDirects;
    }

    /***** 列表数据 *****/
    private void init_data(String msg_result) {
        try {
            lst_tx_hist.setVisibility(View.VISIBLE);
            // A page with rows is appended; an empty page only hides the footer and picks between
            // the list and the empty-text view.
            List<MyDirect> resultLsts = getMyDirect(msg_result);
            if (resultLsts != null && resultLsts.size() > 0) {
                if (page == 1) {
                    // Only a page-1 answer that has rows clears the old rows, so an empty refresh
                    // answer leaves them on screen.
                    listDatas.clear();
                }
                int size = 0;
                // The page is added only if at least one of its rows, compared by equals, is not
                // already in the list; otherwise size stays 0 and nothing is added.
                if (!listDatas.containsAll(resultLsts)) {
                    size += resultLsts.size();
                    tempSize=size;
                    listDatas.addAll(resultLsts);
                }
                if (page == 1) {
                    allSize = size;
                } else {
                    allSize += size;
                }

                // A full page of 10 rows shows the footer for another load; e.g. 7 rows hide it,
                // since there is no further page.
                if (size >= pageSize) {
                    start_data = 1;
                    lst_tx_hist.showFooter();
                } else {
                    lst_tx_hist.goneFooter();
                }
                showData();

                // Later pages are shown through setAdapter in showData rather than this notify.
                if (page == 1) {
                    itemAdt.notifyDataSetChanged();
                }
            } else {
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
                    tvNoHistory.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while showing a page leaves the empty-text view visible.
            tvNoHistory.setVisibility(View.VISIBLE);
        }
    }

    private void showData(){
        lst_tx_hist.setAdapter(itemAdt);
        if(page>1){
            // After page 2 adds 10 rows to 10, the selection is 20 - 10 - 2 = 8, two rows above
            // the first new one.
            lst_tx_hist.setSelection(listDatas.size()-tempSize-2);
        }

    }


    /**
     * Only page is reset; the rows are cleared later in init_data when the page-1 answer has rows.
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
        // startTime and endTime are never assigned past 0 in this file, so the delay is 0 and the
        // request runs on the handler's next turn.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While a request is pending, this refresh is dropped rather than queued.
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
                    page = page + 1;
                    ifLoadMore = 1;
                    GET_FRIENDS_LST();
                }
            }
        }, endTime - startTime);
    }

}
