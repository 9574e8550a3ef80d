/*
 * Shows one after-sales order, taking its data from the shared Constants.payorder and, when an
 * order_id extra is given, replacing that with the server's copy and redrawing. Constants.payorder
 * must already be set when the activity is created, because showData reads it before any request
 * is made. onCreate fills the screen and starts the detail request, and onStart wires the buttons.
 * Those buttons call customer service, open the payment screen, pick a send date up to seven days
 * ahead, or cancel the order. Cancelling asks for confirmation, posts phase "R" to the server and
 * then marks the shared order as cancelled.
 */
package com.store.mdp.screen.order.shouhou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.OrderItemItemAdt;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.CustomDatePickerDialogFragment;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.MyListView;
import com.store.mdp.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements the picker's date listener, so showDatePickDialog can pass itself and receive the
 * chosen day in onSelectedDate.
 */
public class MyShouhouOrderDetialAct extends TitleBarActivity implements CustomDatePickerDialogFragment.OnSelectedDateListener {

    public static final String ARG_ITEMS_JSON = "items_json";

    public static final String REQUEST_GET_ADDRESS_TAG = "get_address";
    public static final String REQUEST_CONFIRM_ORDER_TAG = "confirm_order";
    private final String GET_BANLANCE = "GET_BANLANCE";

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_address)
    TextView tv_address;

    @ViewInject(R.id.rv_recycler_view)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.linear_address_container)
    LinearLayout mLinearAddressContainer;

    @ViewInject(R.id.mlv_listview)
    MyListView mMyListView;

    @ViewInject(R.id.tv_actual_money)
    TextView mTvActualMoney;
    @ViewInject(R.id.tv_postage)
    TextView tv_postage;
    @ViewInject(R.id.tv_count)
    TextView mTvCount;
    @ViewInject(R.id.rlyTitleBar)
    RelativeLayout rlyTitleBar;
    @ViewInject(R.id.txtTotalMoney)
    TextView txtTotalMoney;
    @ViewInject(R.id.llyUseCoupon)
    LinearLayout rlyUseCoupon;//优惠券
    @ViewInject(R.id.llySendTime)
    LinearLayout llySendTime; //配送时间
    @ViewInject(R.id.txtTotalPay)
    TextView txtTotalPay;
    @ViewInject(R.id.txtOrderNo)
    TextView txtOrderNo;
    @ViewInject(R.id.txtTime)//下单日期
            TextView txtTime;
    @ViewInject(R.id.edtMarker)
    EditTextWithDel edtMarker;
    @ViewInject(R.id.txtMobile)
    TextView txtMobile;
    @ViewInject(R.id.txtTicket)//优惠券数和钱
            TextView txtTicket;
    @ViewInject(R.id.txtTimeStr)
    TextView txtTimeStr;
    @ViewInject(R.id.imgBack)
    ImageView imgBack;
    @ViewInject(R.id.txtTitle)
    TextView txtTitle;
    @ViewInject(R.id.conn)//联系客服
            TextView conn;
    @ViewInject(R.id.paymoney)//支付
            TextView paymoney;
    @ViewInject(R.id.cancel)//取消订单
            TextView cancel;
    @ViewInject(R.id.rlyTopBar)
    RelativeLayout rlyTopBar;

    private OrderItemItemAdt myorderItemAdt;
    DecimalFormat df = new DecimalFormat("0.00");


    private String orderId = "";

    private double cousumTotalMoney;
    private double banlanceTotal;//可用余额

    private double cashMoney;
    private double banlance_temp;
    private String makerStr = "";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). showDatePickDialog multiplies it by 7 to set
     * the end of the pickable range.
     */
    long day = 86400000;

    private static int buyType = 0;
    private double mPostage = 0;//邮费


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myorder_shouhoudetial_order);
        // Must run after setContentView and before any view field is used. Without it the
        // @ViewInject fields stay null and both setStatusBar and showData would throw.
        ViewUtils.inject(this);
        // setStatusBar also colours rlyTitleBar, so it needs the injected views. showData later
        // recolours the bars again to match the order's phase.
        setStatusBar(getResources().getColor(R.color.main_color)); //沉浸式状态栏
        // Runs outside the try below, so the screen first shows the copy already held in
        // Constants.payorder. A null payorder therefore fails here, uncaught.
        showData();
        try {
            // When the extra is missing or empty, no request is sent and the screen keeps the data
            // that was passed in.
            orderId = getIntent().getStringExtra("order_id");
            if (!StringUtils.isEmpty(orderId)) {
                getOrderDetial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showData() {


        // The total is shown unformatted in three places, with "元" appended to each.
        txtTotalMoney.setText(Constants.payorder.getColTotal() + "元");
        mTvCount.setText(Constants.payorder.getColTotal() + "元");
        txtTotalPay.setText(Constants.payorder.getColTotal() + "元");
        txtOrderNo.setText(Constants.payorder.getColOrderID());
        txtTime.setText(Constants.payorder.getColOdrTime());

        tv_name.setText(Constants.payorder.getColName());
        txtMobile.setText(Constants.payorder.getColTel());
        edtMarker.setText(Constants.payorder.getColDesc());
        // Province, city, area and street are joined with no separator between them.
        tv_address.setText(Constants.payorder.getColProvince() + Constants.payorder.getColCity() + Constants.payorder.getColArea() +
                Constants.payorder.getColAddress());


        // 产品列表
        try {
            // The adapter is created from the shown order's lines when there is none (first call,
            // or the server's copy arrived). Other calls only tell the existing adapter to redraw.
            if (myorderItemAdt == null) {
                myorderItemAdt = new OrderItemItemAdt(mContext, Constants.payorder.getMcditems());
                mMyListView.setAdapter(myorderItemAdt);
            } else {
                myorderItemAdt.notifyDataSetChanged();
            }
            // The list height is recomputed from its rows after the adapter is set or refreshed,
            // then the adapter is told to redraw once more.
            UIUtil.changeListViewHeightBasedOnChildren(mMyListView);
            myorderItemAdt.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The server sends the phase codes T/A/B/C/R (as the list reads them); their words, as the
        // list shows them, set the title.
        String colPhaseStr = "未支付,待取货,已收货,已完成,已取消".split(",")["TABCR".indexOf(Constants.payorder.getColPhase())];
        txtTitle.setText(colPhaseStr);
        // The phase text alone sets the bar colours and the cancel button. "取消" is tested first,
        // so a cancelled order gets main_color. "完成" or "收货" also hides cancel, and any other
        // phase shows it. A null or unknown phase throws here.
        if (colPhaseStr.contains("取消")) {
            setStatusBar(getResources().getColor(R.color.main_color)); //沉浸式状态栏
            rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color));
            cancel.setVisibility(View.GONE);
        } else if (colPhaseStr.contains("完成") || colPhaseStr.contains("收货")) {
            rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color_f));
            setStatusBar(getResources().getColor(R.color.main_color_f)); //沉浸式状态栏
            cancel.setVisibility(View.GONE);
        } else {
            rlyTopBar.setBackgroundColor(getResources().getColor(R.color.main_color_f));
            setStatusBar(getResources().getColor(R.color.main_color_f)); //沉浸式状态栏
            cancel.setVisibility(View.VISIBLE);
        }


    }


    private void getOrderDetial() {
        String api = "https://api.example/webapi/api/ws/ws_sp_shorderdetail_get";
        DataView myView = new DataView() {
            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                // A failed request is only logged. The screen keeps whatever showData drew from
                // the shared order.
                Log.e("Tracer", "null");
            }

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                OutputBase apiResult = null;
                try {
                    // The body is read as OutputBase first, only to check errorcode. The full
                    // order is parsed from its "item" field afterwards.
                    apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    Log.e("Tracer", result);
                    if (apiResult != null) {

                        // "00" means success. Any other code is ignored without a message, and a
                        // null errorcode throws and is caught below.
                        if (apiResult.errorcode.equals("00")) {
                            JSONObject jsonObject = new JSONObject(result);
                            // Replaces the shared order object, so later reads, including the
                            // cancel button, use the server's copy.
                            Constants.payorder = GsonUtils.jsonToClass(jsonObject.getString("item"), OutputOrderList.OutputOrder.class);
                            myorderItemAdt = null;   // the new order's lines need an adapter of their own
                            showData();
                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        RequestUtils.getDataFromUrlByPost(MyShouhouOrderDetialAct.this,
                api,
                initParams(), myView, "", true, true);

    }


    /**
     * Builds the JSON body for the detail request. One timestamp is read and used both as apptime
     * and inside the signature, so the two always match. If a put throws, the object built so far
     * is returned.
     */
    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("order_id", orderId);

            obj.put("method", "ws_sp_shorderdetail_get");
            // The dealer id sent is the access token stored in shared preferences.
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_shorderdetail_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }


    /**
     * Always colours the title bar. Only on API 23 and up does it also colour the system status
     * bar and set the light-status-bar flag, which needs that level. setSystemUiVisibility
     * replaces all earlier flags on each call.
     */
    protected void setStatusBar(int colorID) {
        rlyTitleBar.setBackgroundColor(colorID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(colorID);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }


    @Override
    protected void onStart() {
        // Listeners are set on every start. setOnClickListener replaces the previous listener, so
        // repeated starts do not stack handlers.
        super.onStart();


        conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServiceCallDialog();
            }
        });
        paymoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the payment activity with no extras attached.
                Intent intent = new Intent(mContext, WXPayEntryActivity.class);
                mContext.startActivity(intent);

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyShouhouOrderDetialAct.this.finish();
            }
        });




        // Resets the send-time label to today on every start, so a date picked earlier is
        // overwritten when the activity comes back to the foreground. This format zero-pads month
        // and day, while onSelectedDate does not.
        Calendar startDate = Calendar.getInstance();
        txtTimeStr.setText(new SimpleDateFormat("yyyy年MM月dd日").format(startDate.getTime()));
        llySendTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickDialog(); //时间轴
            }
        });



        //拒绝
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads Constants.payorder at click time, so after a refresh it cancels the
                // server's copy.
                refuseOrder(Constants.payorder);
            }
        });


    }

    /**
     * Asks for confirmation. Only the positive button sends the request, and both buttons dismiss
     * the dialog.
     */
    private void refuseOrder(final OutputOrderList.OutputOrder mVo) {
        final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
        dialogUI.setTitle("提示");
        dialogUI.setMessage("确定要取消吗？");
        dialogUI.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUI.dismiss();
                refuse(mVo);
            }
        });
        dialogUI.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUI.dismiss();
            }
        });
    }

    /**
     * Overload that builds the phase-change body for the given order number. It signs with the
     * same timestamp it sends. Any JSON error is swallowed and the partial object is returned.
     */
    private String initParams(String orderNo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("order_id", orderNo);
            // "R" is the code that showData's table maps to "已取消".
            obj.put("order_phase", "R");
            obj.put("method", "ws_sp_shorderphase_set");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_shorderphase_set", nowTime));
        } catch (Exception e) {

        }
        return obj.toString();
    }


    //拒绝
    private void refuse(final OutputOrderList.OutputOrder mVo) {
        String url = "https://api.example/webapi/api/ws/ws_sp_shorderphase_set";
        DataView myview = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (apiResult != null) {


                        if (apiResult.errorcode.equals("00")) {
                            UIUtil.showToasts(mContext, "取消成功");
                            // When called from the cancel button, mVo is the shared
                            // Constants.payorder, so other readers see the cancelled phase without
                            // a refetch.
                            mVo.setColPhase("R");
                            jumpBack();
                        } else {
                            UIUtil.showToasts(mContext, apiResult.errordesc);
                        }

                    } else {
                        UIUtil.showToasts(mContext, "取消失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                // A transport failure shows the message reported by the request layer.
                UIUtil.showToasts(mContext, msg);
            }
        };

        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(mVo.getColOrderID()), myview, "", true, true);


    }







    @SuppressLint("WrongConstant")
    private void showDatePickDialog() { //时间轴
        CustomDatePickerDialogFragment calendarDialogFragment = new CustomDatePickerDialogFragment();
        calendarDialogFragment.setOnSelectedDateListener(this);

        Bundle bundle = new Bundle();
        // Clears the time of day, so the range starts at midnight today. It ends 7 × 86,400,000 =
        // 604,800,000 ms later, which is midnight seven days on.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The picker gets today at midnight as its current date, plus start and end calendars
        // built as separate instances from the same millisecond values.
        bundle.putSerializable("datepicker_current_date", calendar);

        long startMills = calendar.getTimeInMillis();
        long endMills = calendar.getTimeInMillis() + day * 7;

        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startMills);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(endMills);


        bundle.putSerializable("datepicker_start_date", startDate);
        bundle.putSerializable("datepicker_end_date", endDate);


        calendarDialogFragment.setArguments(bundle);
        calendarDialogFragment.show(getFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onSelectedDate(int year, int monthOfYear, int dayOfMonth) { //时间轴选择日期

        // monthOfYear counts from zero, as in Calendar, so 0 is written as "1月". Month and day are
        // not zero-padded here.
        txtTimeStr.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
    }


    private void showServiceCallDialog() {
        final AlertDialogUI alUi = new AlertDialogUI(mContext);
        alUi.setTitle("系统提示");
        alUi.setMessage("请您联系客服\n客服电话：400-123-4567");
        alUi.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alUi.dismiss();
            }
        });
        alUi.setPositiveButton("拨打客服电话", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself. The new-task flag starts it as a separate task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-123-4567"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        // Adds nothing beyond the superclass, so the screen is not refreshed on resume.
        super.onResume();
    }
}
