/*
 * Runs the online message screen. It pages a dealer's messages from the ws_sp_message_get service
 * into an XListView and posts new ones through ws_sp_message_set. When a broadcast arrives, it
 * starts an image picker, uploads the chosen file and confirms it against Constants.applyOrderId.
 * Paging uses the creation time of the last loaded message as a cursor in nowTimeStr, and
 * pull-to-refresh clears both the list and that cursor. The singleTaskMark flag is set true only
 * in the message request callbacks, which lets pull gestures start one fetch at a time. Loaded and
 * sent messages share listDatas, which the adapter shows after each notify.
 */
package com.store.mdp.screen.usercenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.MyOnlineMsgAdt;
import com.store.mdp.screen.model.OnlineMsg;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list's pull-down and pull-up gestures land in onRefresh and
 * onLoadMore below.
 */
public class MyOnlineMsgAct extends TitleBarActivity implements
        XListView.IXListViewListener {

    @ViewInject(R.id.lst_tx_hist)
    XListView lst_tx_hist;

    private Context mContext;
    private Handler mHandler;
    private int page = 1;
    /**
     * Sent as size, and also the threshold for paging: a reply with at least this many items is
     * taken to mean more may follow, so the footer stays.
     */
    private int pageSize = 20;
    private int ifLoadMore = 0;// 根据该参数来判断是否是加载更多
    private List<OnlineMsg> listDatas = new ArrayList<>();
    private MyOnlineMsgAdt itemAdt;
    private int allSize = 0;
    /**
     * startTime and endTime stay 0 in this class, so the delay endTime - startTime in onRefresh
     * and onLoadMore is zero.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Starts false, so pull gestures are ignored until the first load's callback sets it true;
     * each accepted gesture clears it again until its own reply arrives.
     */
    private boolean singleTaskMark = false;

    @ViewInject(R.id.tvNoHistory)
    ImageView tvNoHistory;

    @ViewInject(R.id.btnSend)
    Button btnSend;

    @ViewInject(R.id.edtMsg)
    EditTextWithDel edtMsg;

    public static int start_data = 0;
    /**
     * Set on each send click, and read both by sendMsgParams and by the success callback that
     * builds the row shown locally.
     */
    private String onlineMsgStr = "";
    /**
     * Paging cursor: empty for the first page after start or refresh, otherwise the creation time
     * of the last message received, sent as crttime.
     */
    String nowTimeStr = "";

    @Override
    protected void onDestroy() {
        // Pairs with regeistBrodCast in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiveCallInfo);
        super.onDestroy();
    }

    //接收广播要启动拍照功能
    private BroadcastReceiver receiveCallInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in regeistBrodCast is handled; the picker's answer comes
            // back through onActivityResult.
            if (intent.getAction().equals("com.mdp.receive.sure.goods")) {
                if (!UIUtil.isFastDoubleClick()) {
                    Log.e("Davis", Constants.applyOrderId);
                    Intent intentimg = new Intent(mContext, ChooseHeaderAct.class);
                    startActivityForResult(intentimg, 2000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_msg_view);
        ViewUtils.inject(this);//IOC注解
        // init must follow injection because initView and showData use the injected list view;
        // getDatas comes last so the adapter exists before any reply touches it.
        init();
        setTitleBarText("在线留言");
        regeistBrodCast();
        setBarBackBtn(true);
        getDatas();
    }

    public void init() {
        mContext = this;
        mHandler = new Handler();
        initView();
        showData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set in onStart, so each return to the screen installs a new listener in place of the old
        // one.
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onlineMsgStr = edtMsg.getText().toString();
                // Input that StringUtils.isEmpty rejects does not reach the server; a toast asks
                // for a message instead.
                if (StringUtils.isEmpty(onlineMsgStr)) {
                    UIUtil.showToastl(mContext, "请输入留言");
                    return;
                }
                sendMsg();
            }
        });

    }


    /**
     * Posts the typed text and, on an 00 reply, appends it to the end of listDatas locally instead
     * of reloading, stamped with server-format time and type 0.
     */
    private void sendMsg() {
        String api = "https://shop.example/webapi/api/ws/ws_sp_message_set";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Davis", "null");
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    Log.e("Davis", result);
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);

                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            // 发送成功后把本条留言直接加入列表显示
                            OnlineMsg onlineMsg = new OnlineMsg();
                            onlineMsg.setColCrtTime(MD5Util.getServerFormatTime());
                            onlineMsg.setColType("0");
                            onlineMsg.setColDesc(onlineMsgStr);
                            listDatas.add(onlineMsg);
                            lst_tx_hist.setVisibility(View.VISIBLE);
                            tvNoHistory.setVisibility(View.GONE);
                            itemAdt.notifyDataSetChanged();
                        } else {
                            // A refused message leaves the list as it is and says why.
                            UIUtil.showToastl(mContext, apiResult.errordesc);
                        }
                    } else {
                        // A reply that does not parse hides the list, even if messages were
                        // already loaded.
                        lst_tx_hist.setVisibility(View.GONE);
                        UIUtil.showToasts(mContext, "暂无数据！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every reply that reaches this callback, success or not, so a send
                    // also reopens the gate for refresh and load-more.
                    onLoad();
                    singleTaskMark = true;
                }
            }
        };
        RequestUtils.getDataFromUrlByPost(this, api, sendMsgParams(), dataView, "", true, true);
    }

    private String sendMsgParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            // apptime and sign use the same nowTime, so the signature matches the timestamp sent
            // with it.
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("dealer_desc", onlineMsgStr);
            obj.put("method", "ws_sp_message_set");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));//用户id
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_message_set", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {
        // No dividers, pull-up loading on, and this activity as listener for both gestures.
        lst_tx_hist.setDivider(null);
        lst_tx_hist.setPullLoadEnable(true);
        lst_tx_hist.setXListViewListener(this);
    }

    /**
     * Fetches the page after the cursor in nowTimeStr and merges it into listDatas; both callbacks
     * end by stopping the spinners and setting singleTaskMark.
     */
    private void getDatas() {
        String api = "https://shop.example/webapi/api/ws/ws_sp_message_get";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                Log.e("Davis", "null");
                // As after an answer: the spinner stops and refresh and load-more work again.
                onLoad();
                singleTaskMark = true;
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    Log.e("Davis", result);
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);

                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            Type type = new TypeToken<List<OnlineMsg>>() {
                            }.getType();
                            // The items array is read again from the raw reply text and parsed as
                            // a list of OnlineMsg.
                            List<OnlineMsg> pageMsgs = GsonUtils.jsonToList(
                                    new JSONObject(result).getString("items"), type);

                            // Example with pageSize 20: a reply of 20 items keeps the footer for
                            // another pull, while 7 items hides it and shows the no-more toast.
                            if (pageMsgs.size() >= pageSize) {
                                //显示底部
                                lst_tx_hist.showFooter();

                            } else {
                                //隐藏底部
                                lst_tx_hist.goneFooter();
                                UIUtil.showToastl(mContext, "没有更多了");
                            }
                            for (int i = 0; i < pageMsgs.size(); i++) {
                                // Rows already held, by OnlineMsg equality, are skipped, so a page
                                // that overlaps earlier data adds each message once.
                                if (!listDatas.contains(pageMsgs.get(i))) {
                                    listDatas.add(pageMsgs.get(i));
                                }
                            }

                            if (pageMsgs.size() > 0) {
                                // The last item's creation time becomes the cursor for the next
                                // load-more; an empty page leaves the cursor as it was.
                                nowTimeStr = pageMsgs.get(pageMsgs.size() - 1).getColCrtTime();
                            } else if (listDatas.size() > 0) {
                                UIUtil.showToastl(mContext, "没有更多了");
                            }

                            // listDatas is only assigned at its declaration, so it is not null
                            // here; the size check swaps the list for the no-history image when
                            // nothing is held.
                            if (listDatas == null || listDatas.size() == 0) {
                                lst_tx_hist.setVisibility(View.GONE);
                                tvNoHistory.setVisibility(View.VISIBLE);
                            } else {
                                lst_tx_hist.setVisibility(View.VISIBLE);
                                tvNoHistory.setVisibility(View.GONE);
                            }
                            showData();
                        } else if (listDatas.isEmpty()) {
                            // A refused next page keeps the messages already shown.
                            lst_tx_hist.setVisibility(View.GONE);
                        }
                    } else {
                        lst_tx_hist.setVisibility(View.GONE);
                        UIUtil.showToasts(mContext, "暂无数据！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reached even when parsing throws, so a bad reply cannot leave the gate
                    // closed.
                    onLoad();
                    singleTaskMark = true;
                }
            }
        };
        RequestUtils.getDataFromUrlByPost(this, api, initParams(), dataView, "", true, true);
    }

    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            // An empty value here means the first page, after start or after onRefresh clears the
            // cursor.
            obj.put("crttime", nowTimeStr);
            obj.put("size", pageSize);
            obj.put("method", "ws_sp_message_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));//用户id
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_message_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void showData() {
        // The adapter is built once, from listDatas itself; later calls only notify it, so rows
        // change by editing listDatas and then calling this.
        if (itemAdt == null) {
            itemAdt = new MyOnlineMsgAdt(mContext, listDatas);
            lst_tx_hist.setAdapter(itemAdt);
        } else {
            itemAdt.notifyDataSetChanged();
        }
    }

    /**
     * Called from onRefresh just before the reload, so the fresh first page replaces rather than
     * extends the old rows.
     */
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
     * Stops both the refresh and the load-more animation, whichever one started the request, and
     * sets the refresh time label to empty.
     */
    private void onLoad() {
        lst_tx_hist.stopRefresh();
        lst_tx_hist.stopLoadMore();
        lst_tx_hist.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // With a zero delay the runnable runs on a later pass of the main thread's queue, after
        // the gesture handling returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh while a request is in flight is dropped, not queued.
                if (singleTaskMark) {
                    // Clearing the cursor and the list together makes the reload fetch and show
                    // the first page from scratch.
                    nowTimeStr = "";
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
                    // The request is built from nowTimeStr, which still holds the final time of
                    // the last page received.
                    page++;
                    ifLoadMore = 1;
                    getDatas();
                }
            }
        }, endTime - startTime);
    }

//----------------------------------------------------上传照片----------------------------------------------------

    //注册广播
    public void regeistBrodCast() {
        try {
            IntentFilter filter = new IntentFilter("com.mdp.receive.sure.goods");
            // From Android 13 a runtime receiver must state whether other apps may reach it;
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiveCallInfo, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiveCallInfo, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the upload task on its background thread and read in onPostExecute on the main
     * thread.
     */
    String result = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code the picker returns, not the request code; both handled
        // cases expect the file path in the data extra.
        if (resultCode > 0) {
            switch (resultCode) {
                //拍照
                case 3000:
                    try {
                        String filepath = data.getStringExtra("data");
                        uploadImagePro(filepath);

                        Log.e("Davis", "拍照" + filepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //从文件选取
                case 2000:
                    String filepathLocal = data.getStringExtra("data");
                    Log.e("Davis", "从文件选取" + filepathLocal);

                    uploadImagePro(filepathLocal);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the file off the main thread, then on a successful reply passes the server path to
     * submit; the loading indicator spans the upload and the parse.
     */
    private void uploadImagePro(final String file) {
        this.beginLoading();
        AsyncTask<String, String, String> uploadTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // 上传图片
                result = RequestUtils.uploadImages(mContext,
                        "https://agent.example/agentmobilehbl/api/1/upload/applyOrder", file, true);
                // The return value is not used; the reply travels through the result field
                // instead.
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
                            // The path is read from the raw reply text, not from the parsed
                            // APIResult.
                            String serverPath = new JSONObject(result).getString("path");
                            Log.e("Davis", "_fileServer" + serverPath);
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
     * Confirms the uploaded image against the order in Constants.applyOrderId; on a failed request
     * nothing is shown.
     */
    private void submit(String serverPath) {
        String url = "https://agent.example/agentmobilehbl/api/1/applyOrder/confirm";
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
        RequestUtils.getDataFromUrlByPost(this, url, submitParams(serverPath), dataView,
                "", true, true);
    }

    /**
     * Unlike the message requests, this body carries no appkey, time or sign, only the order id
     * and the image path.
     */
    private String submitParams(String serverPath) {
        JSONObject objDetial = new JSONObject();
        try {
            objDetial.put("applyOrderId", Constants.applyOrderId);
            objDetial.put("imagePath", serverPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objDetial.toString();
    }

}
