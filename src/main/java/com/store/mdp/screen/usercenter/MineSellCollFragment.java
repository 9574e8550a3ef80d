/*
 * Shows an account-detail screen with an available balance and a paged list of records, and
 * fetches the user's profile and an apply permission check. onInitFragment prepares the list,
 * starts the first list, total and profile-upload requests, and then the two profile requests.
 * Those requests store agent data in SharedPre and can reveal the left or right title view. Paging
 * runs on the shared page field, which initParams reads when each request is built. Scrolling to
 * the end or pulling up raises page only while a full page is held for every page asked for, a
 * failed page is rolled back, and refresh starts over at page 1.
 */
package com.store.mdp.screen.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.BaseActivity;
import com.store.mdp.base.TitlebarFragment;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.SellTotal;
import com.store.mdp.model.SellTotalLst;
import com.store.mdp.screen.adt.MineSellAmountItemAdt;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖货收款
 */
public class MineSellCollFragment extends TitlebarFragment implements XListView.IXListViewListener {

    /**
     * Each injected view is bound by ViewUtils.inject in onProcessContentView, from the layout
     * that onInitLoadContentView returns.
     */
    @ViewInject(R.id.txt_consume_tal_money)
    TextView txt_consume_tal_money;
    @ViewInject(R.id.tvNoHistory)
    TextView tvNoHistory;
    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist;
    @ViewInject(R.id.video)
    ImageView video;

    /**
     * Read by initParams for every list and total request; it starts at 1, is raised only by
     * scrolling or load-more, is set back by a failed page, and is reset to 1 by clearData and
     * refresh.
     */
    private int page = 1;     //当前页
    private int pageSize = 10; //每页的条数
    private String msg_result = "";
    //是否是加载更多
    private int ifLoadMore = 0;

    /**
     * Running count of rows added across pages: page 1 sets it, later pages add to it, and refresh
     * zeroes it. Being static, it is shared by every instance of this fragment.
     */
    private static int allSize = 0;
    /**
     * Rows in display order, handed to the adapter by showData; page 1 and clearData empty it
     * before new rows are added.
     */
    private List<SellTotal> listDatas = new ArrayList<SellTotal>();
    private MineSellAmountItemAdt itemAdt;

    /**
     * Created in init; refresh and load-more post zero-delay runnables to it, so their work runs
     * after the current listener call returns.
     */
    private Handler mHandler;

    private TextView leftView;
    private TextView rightView;

    /**
     * Set from the profile response and picks which agentType and account value GET_USERINFO
     * stores.
     */
    int memberType = 0;
    int agentType = 0;
    /**
     * Static copy of the last apply check result; true also makes rightView visible.
     */
    public static boolean jinhuoflag;
    /**
     * Number of rows the latest page added; showData uses it to pick the row to select after a
     * later page. It keeps its old value when a page adds nothing.
     */
    private int tempSize = 0;

    @Override
    protected int onInitLoadContentView() {
        return R.layout.mine_sell_amount;
    }

    @Override
    protected void onProcessContentView(View rootView) {
        ViewUtils.inject(this, rootView);
    }

    /**
     * If the activity is not a BaseActivity, the cast throws before mContext is assigned and the
     * exception is ignored, so both fields keep their earlier values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = (BaseActivity) activity;
            mContext = getActivity();
        } catch (Exception e) {
        }
    }

    /**
     * init runs first because it creates the handler and the adapter that the list callbacks and
     * showData use.
     */
    @Override
    protected void onInitFragment(Bundle savedInstanceState) {
        init();
        setTitleBarText("账户明细");
        GET_USERINFO();
        applyOrderCheck();
    }


    /**
     * Sends a GET request whose response marks success with status 1, unlike the profile request
     * (status 0) and the list and total requests (success()). A true "result" shows rightView; a
     * false one leaves it as it was.
     */
    private void applyOrderCheck() {
        //判断是否具备申请权限
        String api = "https://agent-api.example/agentmobilehbl/api/1/applyOrder/check";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Robin", "null");
                // Only a Volley timeout becomes a visible error, reported as status -1 with code
                // 401; any other failure is only logged.
                if (msg.equals("com.android.volley.TimeoutError")) {
                    APIResult apiResult = new APIResult();
                    apiResult.status = -1;
                    apiResult.code = "401";
                    UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                }
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    Log.e("Robin", result);
                    if (apiResult != null) {
                        if (apiResult.status == 1) {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing or non-boolean "result" throws JSONException, which is
                            // printed, and rightView stays unchanged.
                            jinhuoflag = jsonObject.getBoolean("result");
                            if (jinhuoflag) {
                                rightView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        };
        RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, false);
    }

    /**
     * Fetches the profile and maps memberType to stored values: 4 stores agentType "6" with a
     * prefixed userId, 3 stores "5" with the phone number, and 2 stores the server's agentType
     * with the phone number. Any other memberType stores nothing.
     */
    private void GET_USERINFO() {
        String api = "https://agent-api.example/agentmobilehbl/api/1/profile/basicInfo";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Robin", "null");
                if (msg.equals("com.android.volley.TimeoutError")) {
                    APIResult apiResult = new APIResult();
                    apiResult.status = -1;
                    apiResult.code = "401";
                    UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                }
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    Log.e("Robin", result);
                    if (apiResult != null) {
                        if (apiResult.status == 0) {
                            JSONObject jsonObject = new JSONObject(result);
                            memberType = jsonObject.getInt("memberType");
                            if (memberType == 4) {
                                SharedPre.saveUserInfo(MineSellCollFragment.this.mContext, SharedPre.ShareKey.agentType, "6");
                                SharedPre.saveUserInfo(MineSellCollFragment.this.mContext, SharedPre.ShareKey.aliAccount, "wjy" + jsonObject.getString("userId"));
                            } else if (memberType == 3) {
                                SharedPre.saveUserInfo(MineSellCollFragment.this.mContext, SharedPre.ShareKey.agentType, "5");
                                SharedPre.saveUserInfo(MineSellCollFragment.this.mContext, SharedPre.ShareKey.aliAccount, jsonObject.getString("phoneNumber"));
                            } else if (memberType == 2) {
                                int dlevel = jsonObject.getInt("agentType");
                                SharedPre.saveUserInfo(MineSellCollFragment.this.mContext, SharedPre.ShareKey.agentType, "" + dlevel);
                                SharedPre.saveUserInfo(MineSellCollFragment.this.mContext, SharedPre.ShareKey.aliAccount, jsonObject.getString("phoneNumber"));
                                // For example, memberType 2 with agentType 3 stores "3" and shows
                                // leftView; levels other than 3 or 4 leave it as it was.
                                if (dlevel == 3 || dlevel == 4) {
                                    leftView.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        };
        RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, false);
    }


    /**
     * initView must run before clearData, because clearData notifies the adapter. Without it the
     * call throws inside clearData's try block and page is never reset. The requests finish later,
     * so showData first attaches the adapter with an empty list.
     */
    public void init() {
        mHandler = new Handler();
        initView();
        clearData();
        GET_REBATE_LST();
        GET_TOTAL();
        UPLoadInfoToAliyun();
        showData();

        lst_tx_hist.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;//当前ListView中最后一个Item的索引

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing loads unless a full page is held for every page asked for, so not past a
                // short or empty last page nor while a page is on its way. Then each time the last
                // visible row reaches the end, the page advances, e.g. first 0 + visible 10 ==
                // total 10 asks for page 2.
                if (listDatas.size() >= page * pageSize) {
                    // 计算最后可见条目的索引
                    lastItemIndex = firstVisibleItem + visibleItemCount;
                    // 滚动到底部时加载下一页
                    if (lastItemIndex == totalItemCount && totalItemCount > 0) {
                        page++;
                        // Marks the coming response as a load-more reply; init_data clears the
                        // flag only when that reply is empty.
                        ifLoadMore = 1;
                        GET_REBATE_LST();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Enables pull-up loading and registers this fragment for refresh and load-more events. The
     * adapter created here is attached only later, by showData.
     */
    private void initView() {
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);
        itemAdt = new MineSellAmountItemAdt(mContext);
    }


    /**
     * Builds the body from the fields at the moment of the call, for example page 2 gives
     * {"page":2,"pageSize":10}. The list and total requests both use it.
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
     * 获取可提金额
     */
    private void GET_TOTAL() {
        // Posts the same paging body, and on success() shows "¥" followed by availableBalance.
        // Both outcomes call onLoad, so a refresh spinner stops even when only this request
        // finishes. A missing field throws, which is ignored, and the old text stays.
        String api = "https://agent-api.example/agentmobilehbl/api/1/statistics/rebate/total";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                onLoad();
                if (msg.equals("com.android.volley.TimeoutError")) {
                    APIResult apiResult = new APIResult();
                    apiResult.status = -1;
                    apiResult.code = "401";
                    UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                }
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                onLoad();
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    Log.e("Robin", "statistics_rebate_total" + result);
                    if (apiResult != null) {
                        if (apiResult.success()) {
                            JSONObject jsonObject = new JSONObject(result);
                            txt_consume_tal_money.setText("¥" + jsonObject.getString("availableBalance"));//可提金额
                        } else {
                            UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, api, initParams(), dataView, "", true, true);
    }

    /**
     * 提交上传用户信息
     */
    private void UPLoadInfoToAliyun() {
        // Sends the profile upload and ignores the response body; success only stops the list
        // indicators through onLoad.
        String api = "https://agent-api.example/agentmobilehbl/api/1/profile/upUserInfoToAliyun";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Robin", "提交失败");
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                Log.e("Robin", "提交成功");
                onLoad();
            }
        };
        RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, true);
    }


    /**
     * 收款记录
     */
    private void GET_REBATE_LST() {
        // Posts the current page and hands a success() response to init_data. Unlike the other
        // requests, this one shows a 401 error only for an AuthFailureError.
        String api = "https://agent-api.example/agentmobilehbl/api/1/statistics/rebate/list";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                endLoading();
                onLoad();
                // A failed next page is asked for again rather than skipped.
                if (page > 1) page--;
                if (msg.equals("com.android.volley.AuthFailureError")) {
                    APIResult apiResult = new APIResult();
                    apiResult.status = -1;
                    apiResult.code = "401";
                    UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
                }
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                onLoad();
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    Log.e("Robin", "statistics_rebate_list" + result);
                    if (apiResult != null) {
                        if (apiResult.success()) {
                            init_data(result);
                        } else {
                            UIUtil.showErrorMsg(MineSellCollFragment.this.mContext, apiResult);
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


    /**
     * For a non-empty page, page 1 replaces the rows and later pages append them, and size counts
     * the rows added. For example, page 1 with 10 rows gives size 10, allSize 10 and a visible
     * footer. Page 2 with 4 rows then gives allSize 14 and hides the footer. An empty result hides
     * the footer and shows tvNoHistory only when no rows are held at all.
     */
    private void init_data(String msg_result) {
        try {
            lst_tx_hist.setVisibility(View.VISIBLE);
            SellTotalLst drawLst = GsonUtils.jsonToClass(msg_result, SellTotalLst.class);
            List<SellTotal> resultLsts = drawLst.getStatisVOs();
            if (resultLsts != null && resultLsts.size() > 0) {
                if (page == 1)
                    listDatas.clear();
                int size = 0;
                // If every returned row is already held (by SellTotal equality), nothing is
                // appended and size stays 0. The held count then stays below page * pageSize, so
                // scrolling and load-more stop asking for pages.
                if (!listDatas.containsAll(resultLsts)) {
                    size = size + resultLsts.size();
                    tempSize = size;
                    listDatas.addAll(resultLsts);
                }
                if (page == 1)
                    allSize = size;
                else
                    allSize = allSize + size;
                if (size >= pageSize) {
                    lst_tx_hist.showFooter();
                } else {
                    lst_tx_hist.goneFooter();
                }
                showData();
                // Only page 1 notifies here; later pages are redrawn by the setAdapter call inside
                // showData.
                if (page == 1)
                    itemAdt.notifyDataSetChanged();
            } else {
                lst_tx_hist.goneFooter();
                if (ifLoadMore == 1) {
                    ifLoadMore = 0;
                    if (listDatas.size() > 0) {
                        lst_tx_hist.goneFooter();
                    }
                }
                if (listDatas == null || listDatas.size() == 0) {
                    lst_tx_hist.setVisibility(View.GONE);
                    tvNoHistory.setVisibility(View.VISIBLE);
                } else {
                    lst_tx_hist.setVisibility(View.VISIBLE);
                    tvNoHistory.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the rows to the adapter and attaches it again. For a later page it selects a position
     * near the old end, for example 14 rows after 4 were added gives 14 - 4 - 2 = 8.
     */
    private void showData() {
        itemAdt.setData(listDatas);
        lst_tx_hist.setAdapter(itemAdt);
        if (page > 1) {
            lst_tx_hist.setSelection(listDatas.size() - tempSize - 2);
        }
    }

    private void clearData() {
        try {
            listDatas.clear();
            // The list must hear of the emptied rows before it scrolls or lays out again.
            itemAdt.notifyDataSetChanged();
            page = 1;
        } catch (Exception e) {
        }
    }

    /**
     * Stops both the refresh and the load-more indicator, whichever gesture started the request,
     * and shows an empty refresh time.
     */
    private void onLoad() {
        lst_tx_hist.stopRefresh();
        lst_tx_hist.stopLoadMore();
        lst_tx_hist.setRefreshTime("");
    }

    /**
     * Empties the list at once, then reloads the total and page 1, so the rows reappear only when
     * the new page arrives.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // allSize and page must be reset before GET_REBATE_LST builds its parameters.
                allSize = 0;
                page = 1;
                clearData();
                GET_TOTAL();
                GET_REBATE_LST();
            }
        }, 0L);
    }

    /**
     * Called through the listener registered in initView when the list asks for more rows.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The page is incremented first because initParams reads it when the request is
                // built. As for scrolling, only once a full page is held for every page asked for.
                if (listDatas.size() >= page * pageSize) {
                    page++;
                    ifLoadMore = 1;
                    GET_REBATE_LST();
                }
            }
        }, 0L);
    }
}
