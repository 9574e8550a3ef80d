/*
 * Shows a paged list of training attendance records fetched by POST, with pull-to-refresh and
 * load-more on an XListView. onResume requests the current page, and the answer callback hands the
 * raw JSON to init_data, which fills listDatas, toggles the footer and swaps between the list and
 * the empty-state text. The adapter works on that same listDatas object. Refresh resets to page 1
 * and clears the rows before fetching, while load-more advances page first. Both run only when
 * singleTaskMark is set, and the request callbacks set it and step page back when a later page
 * fails.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.TrainingAttend;
import com.store.mdp.screen.adt.MyMxAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySignUpMxAct extends TitleBarActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist ;
    @ViewInject(R.id.tvNoHistory)
    TextView tvNoHistory ;

    private Context mContext ;
    private Handler mHandler ;
    /**
     * 1-based page number sent as pageNum. onLoadMore raises it, clearData resets it and the
     * callbacks step it back.
     */
    private int page = 1 ;
    private int pageSize = 10 ;
    /**
     * Set to 1 by load-more and cleared only when a page comes back empty.
     */
    private int ifLoadMore = 0 ;
    /**
     * Static, so one value is shared by every instance: 1 after a full page, 0 after an empty one.
     */
    public static int start_data = 0 ;
    /**
     * The adapter is built over this same list object, so it is only cleared and appended to,
     * never replaced.
     */
    private List<TrainingAttend> listDatas = new ArrayList<>();
    /**
     * Both stay 0 in this class, so refresh and load-more tasks are posted with no delay.
     */
    private long startTime = 0 ;
    private long endTime = 0 ;
    /**
     * Gate for refresh and load-more. Each answer, success or failure, sets it, and each gesture
     * clears it before fetching, so a gesture made while that fetch is pending is dropped.
     */
    private boolean singleTaskMark = false ;
    private int tempSize = 0 ;
    private MyMxAdt itemAdt ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_mx_view);
        ViewUtils.inject(this);
        init();
        setTitleBarText("我的密训");
        setBarBackBtn(true);
    }

    public void init(){
        mContext = this ;
        mHandler = new Handler();
        initView();
        // Creates the adapter over the still-empty list, so later paths only need to notify it.
        showData();
        tvNoHistory.setText("你还没有参加任何密训活动");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with whatever page is current and bypasses the gate. After loading
        // page 3, a resume re-requests page 3, and init_data's containsAll check drops the
        // repeated rows.
        getDatas();
    }

    private void initView() {
        lst_tx_hist.setDivider(null);
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);
    }

    /**
     * On the second page this yields {"pageNum":2,"pageSize":10}.
     */
    private String initParams() {
        JSONObject jbody = new JSONObject();
        try {
            jbody.put("pageNum", page) ;
            jbody.put("pageSize", pageSize) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jbody.toString();
    }

    private void getDatas() {
        String api = "https://www.training.example/agentmobilehbl/api/1/training/list" ;
        DataView dataView = new DataView() {

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    // Parsed only to read the success flag; init_data parses the rows again from
                    // the same raw string.
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    Log.e("Alex",result);
                    if (apiResult != null ) {
                        if(apiResult.success()) {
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
                    // Done in finally so the spinners stop and the gate reopens even when parsing
                    // throws.
                    onLoad();
                    singleTaskMark = true ;
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Alex", "null");
                // As after an answer: a failed next page is asked for again, and the spinner
                // stops and gestures are accepted again.
                if (page > 1) page--;
                onLoad();
                singleTaskMark = true ;
            }
        };
        RequestUtils.getDataFromUrlByPost(this, api, initParams(), dataView, "", true, true);
    }

    private void init_data(String msg_result)  {
        try {
            lst_tx_hist.setVisibility(View.VISIBLE);
            Type type = new TypeToken<List<TrainingAttend>>() {}.getType();
            // Rows come from the trainingAttendVOList key. A missing key throws JSONException, and
            // the catch hides the empty text.
            List<TrainingAttend> result_lst = GsonUtils.jsonToList(new JSONObject(msg_result).getString("trainingAttendVOList"), type) ;
            if(result_lst != null && result_lst.size()>0) {
                // Page 1 replaces the rows, as after a refresh, and later pages append to them.
                if(page == 1 ) {
                    listDatas.clear();
                }
                int size = 0;
                // If every row is already present, nothing is added and size stays 0, so the
                // footer is hidden. This depends on TrainingAttend's equals.
                if(!listDatas.containsAll(result_lst)) {
                    size +=result_lst.size();
                    tempSize = size;
                    listDatas.addAll(result_lst);
                }
                // A full page (10 of 10) may have more behind it, so the footer shows, while 7
                // rows marks the last page.
                if(size >= pageSize) {
                    start_data = 1;
                    lst_tx_hist.showFooter();
                } else {
                    lst_tx_hist.goneFooter();
                }
                showData();
                if(page ==1) {
                    itemAdt.notifyDataSetChanged();
                }
            } else {
                // An empty page ends paging. With rows already shown they stay, and with none the
                // empty-state text replaces the list.
                lst_tx_hist.goneFooter();
                start_data = 0 ;
                if(ifLoadMore == 1) {
                    ifLoadMore = 0 ;
                    if(listDatas.size() >0)
                        lst_tx_hist.goneFooter();
                }

                if (listDatas ==null || listDatas.size() ==0) {
                    lst_tx_hist.setVisibility(View.GONE);
                    tvNoHistory.setText("你还没有参加任何密训活动");
                    tvNoHistory.setVisibility(View.VISIBLE);
                } else {
                    lst_tx_hist.setVisibility(View.VISIBLE);
                    tvNoHistory.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvNoHistory.setVisibility(View.GONE);
        }
    }

    private void showData() {
        if(itemAdt ==null ) {
            itemAdt = new MyMxAdt(mContext, listDatas);
            lst_tx_hist.setAdapter(itemAdt);
        } else {
            itemAdt.notifyDataSetChanged();
        }
    }

    /**
     * itemAdt is non-null here because init always creates it before any gesture can arrive.
     */
    private void clearData() {
        try {
            listDatas.clear();
            // The list must hear of the emptied rows before it scrolls or lays out again.
            itemAdt.notifyDataSetChanged();
            page = 1 ;
        } catch (Exception e) {
        }
    }

    private void onLoad() {
        lst_tx_hist.stopRefresh();
        lst_tx_hist.stopLoadMore();
        // Passing an empty string leaves the header with no last-refresh time.
        lst_tx_hist.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // The gate is checked inside the posted task, on the main thread, so it reads the flag as
        // it stands when the task runs.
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
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singleTaskMark) {
                    singleTaskMark = false;
                    // page is advanced before the request, and the callbacks undo this if that
                    // page is refused or fails.
                    page++;
                    ifLoadMore = 1;
                    getDatas();
                }
            }
        }, endTime - startTime);
    }
}
