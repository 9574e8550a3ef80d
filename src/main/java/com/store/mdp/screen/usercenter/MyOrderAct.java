/*
 * Lists the signed-in dealer's orders in a pull-to-refresh list, filtered by a phase tab, and also
 * runs an image upload-and-confirm step started by a broadcast. Each tab method resets the time
 * cursor, sets order_phase, empties the shared listDatas and calls getDatas. getDatas posts the
 * body from initParams, appends the returned page to listDatas and moves the cursor to the last
 * order's time so the next load continues from there. singleTaskMark lets refresh and load-more
 * fire only after the previous response or failure has come back. A received broadcast opens
 * ChooseHeaderAct; the file path it returns goes through uploadImagePro and then submit.
 */
package com.store.mdp.screen.usercenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.MyOrderAdt;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.MyOrderDetialAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAct extends TitleBarActivity implements XListView.IXListViewListener {
    private Context mContext;
    public static int start_data = 0;
    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist;
    @ViewInject(R.id.tvTime)
    TextView tvTime;
    @ViewInject(R.id.txtTabAll)
    private TextView txtTabAll;
    @ViewInject(R.id.txtTabDown)
    private TextView txtTabDown;
    @ViewInject(R.id.txtTabWaitPay)
    private TextView txtTabWaitPay;
    @ViewInject(R.id.txtTabWaitReceive)
    private TextView txtTabWaitReceive;
    @ViewInject(R.id.imgAll)
    private ImageView imgAll;
    @ViewInject(R.id.imgDown)
    private ImageView imgDown;
    @ViewInject(R.id.imgWait)
    private ImageView imgWait;
    @ViewInject(R.id.imgWaitReceive)
    private ImageView imgWaitReceive;
    @ViewInject(R.id.txtTabWaitSend)
    private TextView txtTabWaitSend;
    @ViewInject(R.id.imgWaitSend)
    private ImageView imgWaitSend;
    @ViewInject(R.id.tvNoHistory)
    ImageView tvNoHistory;
    private MyOrderAdt itemAdt;
    private int page = 1;
    private int pageSize = 20;
    private int ifLoadMore = 0;
    private Handler mHandler;
    private List<OutputOrderList.OutputOrder> listDatas = new ArrayList<>();
    private int allSize = 0;
    /**
     * startTime and endTime are only read, as the delay for the refresh and load-more posts; with
     * their initial values that delay is 0 ms.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Starts false, so a pull before the first response or failure arrives is ignored; the request
     * callbacks set it back to true.
     */
    private boolean singleTaskMark = false;
    private boolean paid = true;
    private String startDateTime = "";
    private String endDateTime = "";
    /**
     * Sent as a request parameter: "" for all orders, "0", "1" and "2" for the wait-pay, wait-send
     * and wait-receive tabs, and "3" for the txtTabDown tab.
     */
    private String order_phase = "";
    Resources resource;
    ColorStateList mainColor;
    ColorStateList whiteColor;
    ImageView rightView;
    /**
     * Time cursor sent as crttime. Tab switches and refresh set it to the current server time, and
     * each non-empty page moves it to the last order's time.
     */
    String crttimeStr = MD5Util.getServerFormatTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_view);
        ViewUtils.inject(this);
        resource = getBaseContext().getResources();
        mainColor = resource.getColorStateList(R.color.main_color);
        whiteColor = resource.getColorStateList(R.color.n_white);
        // init must run before any tab method, because clearData notifies the adapter that init
        // creates through showData.
        init();
        setTitleBarText("我的订单");
        regeistBrodCast();
        setBarBackBtn(true);
        try {
            // Picks the starting tab from the extra. A value outside "0" to "2", such as "3",
            // matches no branch, so no tab is highlighted and no request is sent. If anything here
            // throws, the catch falls back to the all-orders tab.
            order_phase = getIntent().getStringExtra("order_phase");
            if (!StringUtils.isEmpty(order_phase)) {
                if (order_phase.equals("0")) {
                    changeWaitPay();
                } else if (order_phase.equals("1")) {
                    changeWaitSend();
                } else if (order_phase.equals("2")) {
                    changeWaitReceive();
                }
            } else {
                changeAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            changeAll();
        }
    }

    /**
     * mContext is set before showData, because the adapter is built with it. The adapter wraps the
     * same listDatas object, so later changes to that list reach the screen through
     * notifyDataSetChanged.
     */
    public void init() {
        mContext = this;
        mHandler = new Handler();
        initView();
        showData();
    }

    @SuppressLint("WrongConstant")
    private void changeAll() {
        crttimeStr = MD5Util.getServerFormatTime();
        txtTabAll.setTextColor(getResources().getColor(R.color.main_color));
        imgAll.setVisibility(View.VISIBLE);
        txtTabWaitPay.setTextColor(getResources().getColor(R.color.color_666666));
        imgWait.setVisibility(View.GONE);
        txtTabWaitSend.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitSend.setVisibility(View.GONE);
        txtTabWaitReceive.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitReceive.setVisibility(View.GONE);
        txtTabDown.setTextColor(getResources().getColor(R.color.color_666666));
        imgDown.setVisibility(View.GONE);
        order_phase = "";
        clearData();
        getDatas();
    }

    @SuppressLint("WrongConstant")
    private void changeWaitPay() {
        crttimeStr = MD5Util.getServerFormatTime();
        txtTabAll.setTextColor(getResources().getColor(R.color.color_666666));
        imgAll.setVisibility(View.GONE);
        txtTabWaitPay.setTextColor(getResources().getColor(R.color.main_color));
        imgWait.setVisibility(View.VISIBLE);
        txtTabWaitSend.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitSend.setVisibility(View.GONE);
        txtTabWaitReceive.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitReceive.setVisibility(View.GONE);
        txtTabDown.setTextColor(getResources().getColor(R.color.color_666666));
        imgDown.setVisibility(View.GONE);
        order_phase = "0";
        clearData();
        getDatas();
    }

    @SuppressLint("WrongConstant")
    private void changeWaitSend() {
        crttimeStr = MD5Util.getServerFormatTime();
        txtTabAll.setTextColor(getResources().getColor(R.color.color_666666));
        imgAll.setVisibility(View.GONE);
        txtTabWaitPay.setTextColor(getResources().getColor(R.color.color_666666));
        imgWait.setVisibility(View.GONE);
        txtTabWaitSend.setTextColor(getResources().getColor(R.color.main_color));
        imgWaitSend.setVisibility(View.VISIBLE);
        txtTabWaitReceive.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitReceive.setVisibility(View.GONE);
        txtTabDown.setTextColor(getResources().getColor(R.color.color_666666));
        imgDown.setVisibility(View.GONE);
        order_phase = "1";
        clearData();
        getDatas();
    }

    @SuppressLint("WrongConstant")
    private void changeWaitReceive() {
        crttimeStr = MD5Util.getServerFormatTime();
        txtTabAll.setTextColor(getResources().getColor(R.color.color_666666));
        imgAll.setVisibility(View.GONE);
        txtTabWaitPay.setTextColor(getResources().getColor(R.color.color_666666));
        imgWait.setVisibility(View.GONE);
        txtTabWaitSend.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitSend.setVisibility(View.GONE);
        txtTabWaitReceive.setTextColor(getResources().getColor(R.color.main_color));
        imgWaitReceive.setVisibility(View.VISIBLE);
        txtTabDown.setTextColor(getResources().getColor(R.color.color_666666));
        imgDown.setVisibility(View.GONE);
        order_phase = "2";
        clearData();
        getDatas();
    }

    @SuppressLint("WrongConstant")
    private void changeDown() {
        crttimeStr = MD5Util.getServerFormatTime();
        txtTabAll.setTextColor(getResources().getColor(R.color.color_666666));
        txtTabAll.setTextColor(getResources().getColor(R.color.color_666666));
        imgAll.setVisibility(View.GONE);
        txtTabWaitPay.setTextColor(getResources().getColor(R.color.color_666666));
        imgWait.setVisibility(View.GONE);
        txtTabWaitSend.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitSend.setVisibility(View.GONE);
        txtTabWaitReceive.setTextColor(getResources().getColor(R.color.color_666666));
        imgWaitReceive.setVisibility(View.GONE);
        txtTabDown.setTextColor(getResources().getColor(R.color.main_color));
        imgDown.setVisibility(View.VISIBLE);
        order_phase = "3";
        clearData();
        getDatas();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The listeners are set in onStart, so each time the activity starts they are replaced
        // with new instances.
        txtTabAll.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeAll();
            }
        });
        txtTabWaitPay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeWaitPay();
            }
        });
        txtTabWaitSend.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeWaitSend();
            }
        });
        txtTabWaitReceive.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeWaitReceive();
            }
        });
        txtTabDown.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeDown();
            }
        });

        lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MyOrderDetialAct.class);
                // Row positions are one ahead of listDatas, so position 1 opens listDatas[0]. The
                // chosen order reaches the detail screen through the static Constants.payorder,
                // not through an intent extra.
                Constants.payorder = listDatas.get(position - 1);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // Load-more is turned on and this activity is set as the listener, so pulls call onRefresh
        // and onLoadMore.
        lst_tx_hist.setDivider(null);
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);
    }

    private void getDatas() {
        String api = "https://www.shop.example/webapi/api/ws/ws_sp_order_get";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    Log.e("Morgan", result);
                    OutputOrderList apiResult = GsonUtils.jsonToClass(result, OutputOrderList.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            if (apiResult.items.size() >= pageSize) {

                            }
                            if (apiResult.items.size() > 0) {
                                // With a full page of 20, the cursor becomes the 20th order's
                                // time, and the next onLoadMore asks from that point.
                                crttimeStr = apiResult.items.get(apiResult.items.size() - 1).getColOdrTime();
                            } else {
                                // An empty page while rows are already shown means there is
                                // nothing further, so a toast says so. An empty first page shows
                                // no toast and falls through to the empty view.
                                if (listDatas.size() > 0 ) {
                                    UIUtil.showToastl(mContext,"没有更多了");
                                }
                            }

                            // The page is appended only when not every returned item is already in
                            // listDatas, judged by the items' equals. A page that is entirely
                            // repeated is skipped. A page where only some items are already
                            // present is appended whole.
                            if (!listDatas.containsAll(apiResult.items)) {
                                listDatas.addAll(apiResult.items);
                            }
                            // Swaps between the list and the tvNoHistory image depending on
                            // whether any rows remain after the append.
                            if (listDatas == null || listDatas.size() == 0) {
                                lst_tx_hist.setVisibility(View.GONE);
                                tvNoHistory.setVisibility(View.VISIBLE);
                            } else {
                                lst_tx_hist.setVisibility(View.VISIBLE);
                                tvNoHistory.setVisibility(View.GONE);
                            }
                            showData();
                        } else if (listDatas.isEmpty()) {
                            // A refused next page keeps the orders already shown.
                            lst_tx_hist.setVisibility(View.GONE);
                        }
                    } else {
                        // A response that Gson could not turn into an OutputOrderList hides the
                        // list and shows a toast.
                        lst_tx_hist.setVisibility(View.GONE);
                        UIUtil.showToasts(mContext, "暂无数据！");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs even when parsing throws, so the spinners stop and the next
                    // refresh or load-more is allowed.
                    onLoad();
                    singleTaskMark = true;
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Morgan", "null");
                // On a failed request, the spinners stop and singleTaskMark is reopened, the same
                // as in the finally block, but listDatas is left as it is.
                onLoad();
                singleTaskMark = true;
            }
        };
        RequestUtils.getDataFromUrlByPost(this, api, initParams(), dataView, "", true, true);
    }

    /**
     * apptime and sign are built from the same nowTime, so the signature covers the exact time
     * that is sent. If a put throws, the partly built object is still returned and posted.
     */
    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("crttime", crttimeStr);
            obj.put("size", pageSize);
            obj.put("order_phase", order_phase);
            obj.put("method", "ws_sp_order_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_order_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }


    /**
     * The first call binds a new adapter to listDatas. Later calls only notify it, because it
     * already holds the same list.
     */
    private void showData() {
        if (itemAdt == null) {
            itemAdt = new MyOrderAdt(mContext, listDatas);
            lst_tx_hist.setAdapter(itemAdt);
        } else {
            itemAdt.notifyDataSetChanged();
        }
    }

    /**
     * page goes back to 1 together with the emptied rows. If itemAdt is still null, the exception
     * from the notify call is caught and the rows stay cleared.
     */
    private void clearData() {
        try {
            listDatas.clear();
            page = 1;
            // The list must hear of the emptied rows before it scrolls or lays out again.
            itemAdt.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Ends both the pull-down and load-more indicators, because either kind of pull may have
     * started this request.
     */
    private void onLoad() {
        lst_tx_hist.stopRefresh();
        lst_tx_hist.stopLoadMore();
        lst_tx_hist.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // Setting singleTaskMark false before getDatas makes further pulls no-ops until a callback
        // reopens it. The cursor reset and clearData make this request fetch the newest page into
        // an empty list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singleTaskMark) {
                    singleTaskMark = false;
                    crttimeStr = MD5Util.getServerFormatTime();
                    clearData();
                    getDatas();
                }
            }
        }, endTime - startTime);
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, this keeps crttimeStr, which the last non-empty page set to its final
        // order's time. The request therefore continues after that order, and the results are
        // appended to the rows already shown.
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
    /**
     * Registered once from onCreate, and unregistered in onDestroy, to listen for the same action
     * that onReceive checks.
     */
    public void regeistBrodCast() {
        try {
            IntentFilter filter = new IntentFilter("com.mdp.receive.sure.goods");
            this.registerReceiver(receiveCallInfo, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiveCallInfo);
        super.onDestroy();
    }

    private BroadcastReceiver receiveCallInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isFastDoubleClick stops bursts of this broadcast from opening several pickers. The
            // picker is started with request code 2000, and Constants.applyOrderId, logged here,
            // is what submitParams later sends.
            if (intent.getAction().equals("com.mdp.receive.sure.goods")) {
                if (!UIUtil.isFastDoubleClick()) {
                    Log.e("Morgan", Constants.applyOrderId);
                    Intent intentimg = new Intent(mContext, ChooseHeaderAct.class);
                    startActivityForResult(intentimg, 2000);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch uses resultCode, not requestCode. 3000 carries a captured photo path and 2000
        // a chosen file path, both under the "data" extra, and each path is sent to
        // uploadImagePro.
        if (resultCode > 0) {
            switch (resultCode) {
                case 3000:
                    try {
                        String filepath = data.getStringExtra("data");
                        uploadImagePro(filepath);
                        Log.e("Morgan", "拍照" + filepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2000:
                    String filepathLocal = data.getStringExtra("data");
                    Log.e("Morgan", "从文件选取" + filepathLocal);
                    uploadImagePro(filepathLocal);
                    break;
            }
        }
    }

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
     * AsyncTask runs onPostExecute only after doInBackground has finished, so the read sees the
     * upload reply.
     */
    String result = "";

    /**
     * The loading indicator appears before the upload starts and is dismissed in onPostExecute
     * once the reply has been parsed. A successful reply's "path" field is read from the raw JSON
     * and passed to submit. Otherwise, the server message or a generic failure toast is shown.
     */
    private void uploadImagePro(final String file) {
        beginLoading();
        AsyncTask<String, String, String> uploadTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                result = RequestUtils.uploadImages(mContext, "https://www.agent.example/agentmobilehbl/api/1/upload/applyOrder", file, true);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                endLoading();
                if (apiResult != null) {
                    try {
                        if (apiResult.success()) {
                            //获取上传后的文件路径，提交
                            String serverPath = new JSONObject(result).getString("path");
                            Log.e("Morgan", "_fileServer" + serverPath);
                            submit(serverPath);
                        } else {
                            UIUtil.showToasts(mContext, apiResult.message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtil.showToasts(mContext, "提交失败！");
                }
            }
        };
        uploadTask.execute();
    }


    /**
     * Confirms the apply order by posting applyOrderId with the uploaded image's server path, then
     * shows either a success toast or the server's message. The failure callback is empty, so a
     * failed request shows nothing.
     */
    private void submit(String serverPath) {
        String url = "https://www.agent.example/agentmobilehbl/api/1/applyOrder/confirm";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                    if (apiResult.success()) {
                        UIUtil.showToasts(mContext, "提交成功");
                    } else {
                        UIUtil.showToasts(mContext, apiResult.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }
        };
        RequestUtils.getDataFromUrlByPost(this, url, submitParams(serverPath), dataView, "", true, true);
    }

    private String submitParams(String serverPath) {
        JSONObject objDetial = new JSONObject();
        try {
            // applyOrderId comes from the shared Constants field, so it must already be set when
            // the confirm request is built.
            objDetial.put("applyOrderId", Constants.applyOrderId);
            objDetial.put("imagePath", serverPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objDetial.toString();
    }


}
