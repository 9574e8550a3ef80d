/*
 * Lists the user's score records ten at a time, with the current score total above the list and a
 * title-bar link to a help page. Each request posts page, pageSize and storeId; a successful
 * response sets the total and goes to init_data, which replaces the list on page 1 and appends on
 * later pages. page is the shared cursor. Pull-to-refresh resets it to 1, while load-more and the
 * scroll listener advance it before calling getDatas, and failures step it back. onLoad stops both
 * XListView spinners after every response.
 */
package com.store.mdp.screen.usercenter;

import android.content.Intent;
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
import com.store.mdp.h5.HuiLifeHelpAct;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.Score;
import com.store.mdp.screen.adt.MineScoreItemAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineScoreAct extends TitleBarActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.lst_list)
    XListView lst_list;

    private Handler mHandler;
    /**
     * Static, so the running record count lasts across instances of this activity until a refresh
     * or a page-1 load resets it.
     */
    private static int allSize = 0;
    /**
     * One-based page number sent with each request; it must be changed before getDatas, since
     * initParams reads it then.
     */
    private int page = 1;
    private int pageSize = 10;
    private String msg_result = "";
    private List<Score> listDatas;
    private MineScoreItemAdt itemAdt;
    /**
     * Set to 1 before a next-page request and cleared in init_data only when that page comes back
     * empty.
     */
    private int ifLoadMore = 0;
    @ViewInject(R.id.txt_consume_tal_money)
    TextView txt_consume_tal_money;
    @ViewInject(R.id.tvNoHistory)
    TextView tvNoHistory;
    TextView echangeHelp;

    public MineScoreAct() {
        listDatas = new ArrayList<Score>();
    }

    /**
     * Number of records added by the last accepted page; showData uses it to place the list
     * position.
     */
    private int tempSize = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_score_layout);
        ViewUtils.inject(this);
        setBarBackBtn(true);
        init();
        setTitleBarText("我的积分");
        echangeHelp = getBarRightTxt();
        echangeHelp.setText("积分说明");
        echangeHelp.setVisibility(View.VISIBLE);
        echangeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.app.example/agentmobilehbl/agentmobile/html/aboutScore.html";
                Intent intentAbout = new Intent(mContext, HuiLifeHelpAct.class);
                intentAbout.putExtra("h_title", "兑换说明");
                intentAbout.putExtra("h_url", url);
                startActivity(intentAbout);
            }
        });
    }

    /**
     * initView must run before showData, because showData hands the adapter that initView creates
     * to the list. The final getDatas loads page 1.
     */
    public void init() {
        mHandler = new Handler();
        initView();
        showData();

        lst_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Auto paging goes on only while a full page (10 items) is held for every page
                // asked for: a shorter list has no more pages, and a page on its way is not asked
                // for again.
                if (listDatas.size() < page * pageSize) {

                } else {
                    // Example: with 20 records held on page 2, first visible 15 and 5 visible, the
                    // last index is 20 and equals the total, so page 3 is requested.
                    lastItemIndex = firstVisibleItem + visibleItemCount;
                    if (lastItemIndex == totalItemCount) {
                        if (totalItemCount > 0) {
                            page++;
                            ifLoadMore = 1;
                            getDatas();
                        }
                    }

                }
            }
        });
        getDatas();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {

        lst_list.setPullLoadEnable(true);
        lst_list.setXListViewListener(this);
        // The footer stays hidden until a full page arrives.
        lst_list.goneFooter();
        itemAdt = new MineScoreItemAdt(mContext);
    }

    private String initParams() {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("page", page);
            jbody.put("pageSize", pageSize);
            // storeId is always sent as "1".
            jbody.put("storeId", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jbody.toString();
    }

    private void getDatas() {
        String api = "https://www.app.example/agentmobilehbl/api/1/profile/scoreAccountInfo";// 积分明细

        DataView dataView = new DataView() {

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                endLoading();
                // Stops both spinners so a failed pull or load-more does not stay spinning.
                onLoad();
                // A failed next page is asked for again rather than skipped.
                if (page > 1) page--;
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                onLoad();
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result,
                            APIResult.class);
                    Log.e("AppLog", "statistics_rebate_list" + result);
                    if (apiResult != null) {
                        if (apiResult.success()) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // A missing "score" key only skips the total; init_data still
                                // fills the list.
                                txt_consume_tal_money.setText(obj
                                        .getString("score"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            init_data(result);
                        } else {
                            UIUtil.showErrorMsg(mContext, apiResult);
                            // A refused next page is asked for again rather than skipped.
                            if (page > 1) page--;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, api, initParams(), dataView, "", true, true);
    }

    private void init_data(String msg_result) {
        try {
            lst_list.setVisibility(View.VISIBLE);
            // TypeToken keeps the generic element type so Gson can build a List of Score.
            Type type = new TypeToken<List<Score>>() {}.getType();
            JSONObject obj = new JSONObject(msg_result);
            String details =obj.getString("details");
            List<Score> resultLsts = GsonUtils.jsonToList(details, type);
            if (resultLsts != null && resultLsts.size() > 0) {
                if (page == 1) {
                    listDatas.clear();
                }
                int size = 0;
                // If every record is already held, as judged by Score's equals, nothing is added.
                // size stays 0, so the footer is hidden.
                if (!listDatas.containsAll(resultLsts)) {
                    size = size + resultLsts.size();
                    tempSize = size;
                    listDatas.addAll(resultLsts);
                }
                if (page == 1) {
                    allSize = size;
                } else {
                    allSize = allSize + size;
                }
                // The footer shows only when a full page arrived, which hints at more. A page of 7
                // records hides it.
                if (size >= pageSize) {
                    lst_list.showFooter();
                } else {
                    lst_list.goneFooter();
                }
                // showData re-attaches the adapter with the updated list, so later pages show up
                // without a separate notify.
                showData();
                if (page == 1) {
                    itemAdt.notifyDataSetChanged();
                }
            } else {
                // An empty or null page ends paging. The "no points" message appears only when no
                // records are held at all.
                lst_list.goneFooter();
                if (ifLoadMore == 1) {
                    ifLoadMore = 0;
                    if (listDatas.size() > 0) {
                        lst_list.goneFooter();
                    }
                }
                if (listDatas == null || listDatas.size() == 0) {
                    lst_list.setVisibility(View.GONE);
                    tvNoHistory.setText("您还没有积分");
                    tvNoHistory.setVisibility(View.VISIBLE);
                } else {
                    lst_list.setVisibility(View.VISIBLE);
                    tvNoHistory.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On later pages, scrolls to two rows above the first new record. Example: 20 held after page
     * 2 with tempSize 10 gives position 8.
     */
    private void showData() {
        itemAdt.setData(listDatas);
        lst_list.setAdapter(itemAdt);
        if (page > 1) {
            lst_list.setSelection(listDatas.size() - tempSize - 2);
        }
    }

    /**
     * Only resets page. listDatas is cleared when the page-1 result arrives, so old rows stay
     * visible until then.
     */
    private void clearData() {
        try {
            page = 1;
        } catch (Exception e) {
        }
    }

    private void onLoad() {
        lst_list.stopRefresh();
        lst_list.stopLoadMore();
        lst_list.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // A zero delay moves the reload to a later pass of the main loop instead of running inside
        // the listener callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                allSize = 0;
                page = 1;
                clearData();
                getDatas();
            }
        }, 0);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advanced before the request so initParams sends the next page; a failure steps
                // it back.
                page++;
                ifLoadMore = 1;
                getDatas();
            }
        }, 0);

    }
}
