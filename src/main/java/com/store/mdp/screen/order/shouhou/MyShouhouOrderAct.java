/*
 * Shows the orders returned for the stored access token in a pull-to-refresh XListView, filtered
 * by five tabs that each set an order_phase value and reload from the start. Each request is a
 * signed JSON POST whose crttime field works as a paging cursor. A tab change or refresh resets it
 * to the current server time, and every non-empty reply moves it to the last returned order's
 * time, so the next load-more continues from there. Replies are appended to listDatas, which backs
 * the adapter, and singleTaskMark lets only one refresh or load-more run until a reply arrives. A
 * broadcast opens ChooseHeaderAct for an image, which is uploaded in the background and whose
 * returned path is then confirmed against Constants.applyOrderId.
 */
package com.store.mdp.screen.order.shouhou;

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
import com.store.mdp.screen.adt.MyShouHouOrderAdt;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.usercenter.ChooseHeaderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the XListView listener, so pull-down and pull-up gestures arrive at
 * onRefresh and onLoadMore below.
 */
public class MyShouhouOrderAct extends TitleBarActivity implements XListView.IXListViewListener {

    ImageView rightView;
    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist;
    /**
     * Shown in place of the list when a successful reply leaves listDatas empty.
     */
    @ViewInject(R.id.tvNoHistory)
    ImageView tvNoHistory;
    private Context mContext;
    private int page = 1;
    /**
     * Sent as the request's size field. The page counter is never sent; only the crttime cursor
     * moves the server's window.
     */
    private int pageSize = 20;

    private int ifLoadMore = 0;
    private MyShouHouOrderAdt itemAdt;

    /**
     * Accumulates rows across load-more calls and is emptied only by clearData. The adapter is
     * built over it and is told of changes with notifyDataSetChanged.
     */
    private List<OutputOrderList.OutputOrder> listDatas = new ArrayList<>();
    @ViewInject(R.id.imgAll)
    private ImageView imgAll;
    @ViewInject(R.id.txtTabAll)
    private TextView txtTabAll;
    @ViewInject(R.id.imgWait)
    private ImageView imgWait;
    @ViewInject(R.id.txtTabWaitPay)
    private TextView txtTabWaitPay;
    @ViewInject(R.id.imgWaitSend)
    private ImageView imgWaitSend;
    @ViewInject(R.id.txtTabWaitSend)
    private TextView txtTabWaitSend;
    @ViewInject(R.id.imgWaitReceive)
    private ImageView imgWaitReceive;
    @ViewInject(R.id.txtTabWaitReceive)
    private TextView txtTabWaitReceive;
    @ViewInject(R.id.imgDown)
    private ImageView imgDown;
    @ViewInject(R.id.txtTabDown)
    private TextView txtTabDown;
    private int allSize = 0;

    public static int start_data = 0;
    @ViewInject(R.id.tvTime)
    TextView tvTime;

    /**
     * Both stay 0 in this class, so the runnables in onRefresh and onLoadMore are posted with zero
     * delay.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Starts false and becomes true only after a getDatas reply, success or failure, has been
     * handled. onRefresh and onLoadMore act only while it is true and set it back to false, so
     * pulls made before the current reply arrives are ignored, including any made before the first
     * load finishes.
     */
    private boolean singleTaskMark = false;

    private boolean paid = true;

    private String startDateTime = "";
    private String endDateTime = "";

    private Handler mHandler;
    /**
     * Filter sent with each request: empty for the All tab, and "0" to "3" for the other four tabs
     * in order.
     */
    private String order_phase = "";
    /**
     * Paging cursor sent as crttime. It starts at the current server-format time, so the first
     * request begins from now.
     */
    String crttimeStr = MD5Util.getServerFormatTime();

    Resources resource;
    ColorStateList mainColor;
    ColorStateList whiteColor;


    /**
     * The order matters here. Views are injected before being read, and init builds the adapter
     * through showData before changeAll clears it and sends the first request. The receiver is
     * registered here so that it pairs with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_shouhou_order_view);

        ViewUtils.inject(this);

        resource = getBaseContext().getResources();
        mainColor = resource.getColorStateList(R.color.main_color);
        whiteColor = resource.getColorStateList(R.color.n_white);
        init();
        setTitleBarText("我的售后");
        regeistBrodCast();
        setBarBackBtn(true);

        changeAll();
    }

    /**
     * mContext and mHandler must be set before any request or pull, because the callbacks and
     * runnables use them.
     */
    public void init() {
        mContext = MyShouhouOrderAct.this;
        mHandler = new Handler();
        initView();
        showData();
    }

    /**
     * Highlights the All tab text in main_color and shows its indicator image, greys and hides the
     * other four tabs, then restarts the list with an empty phase. The four methods below follow
     * the same steps for their own tab.
     */
    @SuppressLint("WrongConstant")
    private void changeAll() {
        // The cursor must be reset before getDatas. Otherwise the time of the last order from the
        // previous tab or page would be sent as this tab's starting point.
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

        // 获取数据
        clearData();
        // getDatas always appends, so clearing first is what makes the new tab's rows replace the
        // old ones.
        getDatas();
    }

    /**
     * Wait-pay tab: same steps as changeAll, with order_phase "0".
     */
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
        // 获取数据
        clearData();
        getDatas();
    }

    /**
     * Wait-send tab: same steps, with order_phase "1".
     */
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
        // 获取数据
        clearData();
        getDatas();
    }

    /**
     * Wait-receive tab: same steps, with order_phase "2".
     */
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
        // 获取数据
        clearData();
        getDatas();
    }

    /**
     * Down tab: same steps, with order_phase "3".
     */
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
        // 获取数据
        clearData();
        getDatas();

    }


    /**
     * The listeners are attached again each time the activity starts. Setting a click listener
     * replaces the earlier one, so repeated starts do not stack handlers.
     */
    @Override
    protected void onStart() {
        super.onStart();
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
                changeWaitPay();   // 待支付
            }
        });

        txtTabWaitSend.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeWaitSend();   // 待发货
            }
        });

        txtTabWaitReceive.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                changeWaitReceive();  // 待收货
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
                Intent intent = new Intent(mContext, MyShouhouOrderDetialAct.class);
                // The clicked position is reduced by one before indexing listDatas, so position 1
                // maps to the first order. The chosen order reaches MyShouhouOrderDetialAct
                // through the static Constants.payorder rather than through the intent.
                Constants.payorder = listDatas.get(position - 1);
                mContext.startActivity(intent);
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /***
     * 初始化页面
     */
    private void initView() {
        // Pull-up loading is enabled, and pull gestures are routed to this activity's onRefresh
        // and onLoadMore.
        lst_tx_hist.setDivider(null);
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);

    }

    /**
     * 获取数据
     */

    private void getDatas() {
        // Posts the current filter and cursor built by initParams. The reply arrives on one of the
        // two DataView callbacks below.
        String api = "https://shop-api.example/webapi/api/ws/ws_sp_shorder_get";
        DataView dataView = new DataView() {

            // On failure, only the indicators are stopped and the flag released. listDatas and
            // crttimeStr are left unchanged, so the next load-more repeats the same request.
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Davis", "null");
                onLoad();
                singleTaskMark = true;
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    Log.e("Davis", result);
                    OutputOrderList apiResult = GsonUtils.jsonToClass(result, OutputOrderList.class);
                    if (apiResult != null) {
                        // Only errorcode "00" counts as success. Any exception in this block is
                        // printed, and the finally block still stops the indicators and releases
                        // singleTaskMark.
                        if (apiResult.errorcode.equals("00")) {
                            if (apiResult.items.size() >= pageSize) {
                            }


                            // Example: 20 orders arrive and the last has time T, so crttimeStr
                            // becomes T and the next onLoadMore sends crttime T with size 20. An
                            // empty reply leaves the cursor where it was. The "no more" toast
                            // appears only when rows are already shown, so an empty first page
                            // shows the empty image instead.
                            if (apiResult.items.size()>0){
                                crttimeStr = apiResult.items.get(apiResult.items.size() - 1).getColOdrTime();
                            } else {
                                if (listDatas.size()>0){
                                    UIUtil.showToastl(mContext,"没有更多了");
                                }
                            }



                            // Appending rather than replacing is what lets load-more accumulate.
                            // Callers that want a fresh list call clearData first.
                            listDatas.addAll(apiResult.items);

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
                        // A reply that cannot be parsed hides the list and shows a toast, even if
                        // rows were visible before.
                        lst_tx_hist.setVisibility(View.GONE);
                        UIUtil.showToasts(mContext, "暂无数据！");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every branch, including the catch, so the pull indicators and the
                    // single-request flag can never stay stuck.
                    onLoad();
                    singleTaskMark = true;
                }

            }
        };

        RequestUtils.getDataFromUrlByPost(this, api, initParams(), dataView, "", true, true);
    }


    /**
     * The sign is computed from the method name and the same nowTime that is put in apptime. The
     * time is read once so that the signature always matches the time sent.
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
            obj.put("method", "ws_sp_shorder_get");
            // dealer_id carries the access token stored in SharedPre.
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_shorder_get", nowTime));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /***
     * 填充页面数据
     */
    private void showData() {

        // The first call builds the adapter over listDatas. Later calls only notify it, since
        // listDatas is changed in place.
        if (itemAdt == null) {
            itemAdt = new MyShouHouOrderAdt(mContext, listDatas);
            lst_tx_hist.setAdapter(itemAdt);
        } else {
            itemAdt.notifyDataSetChanged();
        }

    }

    /**
     * Empties the rows and resets page, but not crttimeStr, so callers reset the cursor
     * themselves. If itemAdt were still null, the notify call would throw and the empty catch
     * would absorb it. In onCreate, init has already built the adapter by then.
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
     * Stops both the refresh and load-more indicators, whichever gesture started the request.
     */
    private void onLoad() {
        lst_tx_hist.stopRefresh();
        lst_tx_hist.stopLoadMore();
        lst_tx_hist.setRefreshTime("");

    }


    /***
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Clears the rows and resets the cursor to the current server time before fetching, so the
        // reply rebuilds the list from now.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (singleTaskMark) {
                    singleTaskMark = false;
                    clearData();
                    crttimeStr = MD5Util.getServerFormatTime();
                    getDatas();
                }
            }
        }, endTime - startTime);

    }

    /***
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Keeps the cursor left by the last successful reply, so the request continues from the
        // last shown order's time and its rows are appended.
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
     * Called once from onCreate. The matching unregister is in onDestroy.
     */
    public void regeistBrodCast() {

        try {
            IntentFilter filter = new IntentFilter("com.mdp.receive.sure.goods");
            registerReceiver(receiveGoodsReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver before the activity is torn down, so no broadcast reaches it
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiveGoodsReceiver);
        super.onDestroy();
    }

    /**
     * On a broadcast with the filtered action, opens ChooseHeaderAct for an image. The order it
     * applies to is the static Constants.applyOrderId, which initConfirmParams reads later.
     */
    private BroadcastReceiver receiveGoodsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.mdp.receive.sure.goods")) {
                // isFastDoubleClick drops broadcasts that arrive in quick succession, so only one
                // picker opens.
                if (!UIUtil.isFastDoubleClick()) {
                    Log.e("Davis", Constants.applyOrderId);
                    Intent intentimg = new Intent(mContext, ChooseHeaderAct.class);
                    startActivityForResult(intentimg, 2000);

                }

            }
        }
    };


    /**
     * Branches on resultCode, not requestCode. Per the case labels, 2000 marks a file pick and
     * 3000 a photo, and both carry the path in the "data" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check skips RESULT_OK (-1) and RESULT_CANCELED (0), so only the custom codes reach
        // the switch.
        if (resultCode > 0) {
            String filepath;
            switch (resultCode) {
                case 2000:  // 从文件选择
                    String filepathLocal = data.getStringExtra("data");
                    Log.e("Davis", "从文件选取" + filepathLocal);
                    uploadImagePro(filepathLocal);
                    break;
                case 3000:  // 拍照
                    try {
                        filepath = data.getStringExtra("data");
                        uploadImagePro(filepath);
                        Log.e("Davis", "拍照" + filepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the raw upload reply between doInBackground, which writes it, and onPostExecute, which
     * parses it. doInBackground returns null, so the reply travels through this field rather than
     * through the parameter s.
     */
    String result = "";

    /* 上传图片 */
    private void uploadImagePro(final String file) {
        // The loading indicator is shown before the task starts and closed in onPostExecute on the
        // main thread.
        beginLoading();
        AsyncTask<String, String, String> uploadTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                // Runs off the main thread, so the blocking upload does not freeze the UI.
                result = RequestUtils.uploadImages(mContext, "https://agent-api.example/agentmobilehbl/api/1/upload/applyOrder", file, true);

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // endLoading runs before the checks, so the indicator closes whether or not the
                // reply parses.
                APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
                endLoading();
                if (apiResult != null) {
                    try {
                        // On success, the reply is parsed again as raw JSON to read its "path"
                        // field, which is then passed to submit for confirmation.
                        if (apiResult.success()) {
                            JSONObject jo = null;
                            String imagePath = null;
                            jo = new JSONObject(result);
                            imagePath = jo.getString("path");
                            Log.e("Davis", "_fileServer" + imagePath);
                            submit(imagePath);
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


    /***
     * 提交
     */
    private void submit(final String imagePath) {
        // Posts the uploaded path with Constants.applyOrderId. The server's message is shown as a
        // toast when the server refuses.
        String url = "https://agent-api.example/agentmobilehbl/api/1/applyOrder/confirm";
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

            // The failure callback is empty, so a transport failure on confirm shows nothing to
            // the user.
            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }
        };

        RequestUtils.getDataFromUrlByPost(this, url, initConfirmParams(imagePath), dataView, "", true, true);
    }


    /**
     * Builds the confirm body from the static applyOrderId set elsewhere and the path returned by
     * the upload.
     */
    private String initConfirmParams(String imagePath) {
        JSONObject objDetial = new JSONObject();
        try {
            objDetial.put("applyOrderId", Constants.applyOrderId);
            objDetial.put("imagePath", imagePath);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objDetial.toString();
    }


}
