/*
 * Screen for confirming an after-sales order: it lists the items from the shared
 * Constants.listDatasTemp, shows the refund total parsed from the "totalMoney" extra, and lets the
 * user pick a send date, a coupon and a recipient address before posting the order. onCreate must
 * parse the total before initData and getCashMoney read it; getCashMoney turns that total and the
 * static ticketItem into cashMoney. The address fields are filled either by doGetAddress (first
 * server address) or by onActivityResult (address screen). doConfirmOrder then sends them together
 * with both totals and one entry per item.
 */
package com.store.mdp.screen.order.shouhou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.OrderItemAdt;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.model.OutputAddressList;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.screen.model.OutputNextCouple;
import com.store.mdp.screen.order.UseCouponAct;
import com.store.mdp.screen.usercenter.MyAddressAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.CustomDatePickerDialogFragment;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.MyListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmShouhouOrderAct extends TitleBarActivity implements CustomDatePickerDialogFragment.OnSelectedDateListener {
    /**
     * One day in milliseconds (86,400,000, which fits in an int), used to move dates to tomorrow
     * and to size the seven-day picker range.
     */
    long day = 24 * 60 * 60 * 1000;


    @ViewInject(R.id.edtMarker)
    EditTextWithDel edtMarker;
    /**
     * Remark text, read from edtMarker only at submit time; it stays empty if that read throws, so
     * colDesc is then sent as "".
     */
    private String makerStr = "";

    @ViewInject(R.id.txtTimeStr)
    TextView txtTimeStr;

    @ViewInject(R.id.llySendTime)
    LinearLayout llySendTime;

    @ViewInject(R.id.llyPost)
    LinearLayout llyPost;

    @ViewInject(R.id.llyShouhou)
    LinearLayout llyShouhou;

    /**
     * Bound to the same view id as llyUseCoupon below, so after injection both fields point at one
     * layout.
     */
    @ViewInject(R.id.llyUseCoupon)
    LinearLayout rlyUseCoupon;

    @ViewInject(R.id.txtTicket)
    TextView txtTicket;


    @ViewInject(R.id.llyUseCoupon)
    LinearLayout llyUseCoupon;

    @ViewInject(R.id.checkSong)
    CheckBox checkSong;

    @ViewInject(R.id.tv_name)
    TextView tv_name; //收件人姓名

    @ViewInject(R.id.txtmobile)
    TextView txtmobile; //收件人电话

    @ViewInject(R.id.tv_address)
    TextView tv_address; //收件地址

    @ViewInject(R.id.tv_count)
    TextView tv_count;

    @ViewInject(R.id.linear_address_container)
    LinearLayout mLinearAddressContainer;
    @ViewInject(R.id.mlv_listview)
    MyListView mMyListView;//listview显示购买的所有商品

    @ViewInject(R.id.tv_postage)
    TextView mTvPostage; //总计邮费

    @ViewInject(R.id.tv_actual_money)
    TextView mTvActualMoney;//预计退款金额


    /**
     * Same view id as tv_count, so this and tv_count are one TextView; initData writes the total
     * through this field.
     */
    @ViewInject(R.id.tv_count)
    TextView mTvCount;//总价
    //总价金额
    private double cousumTotalMoney;
    /**
     * Static, so its value is shared across instances of this screen; onCreate clears it only
     * after the first getCashMoney call.
     */
    public static OutputNextCouple.OutputCoupleItem ticketItem = null;

    /**
     * 小数点保留两位
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * 消费总额
     */
    private String mCountMoney = "";
    /**
     * 购买的商品列表
     */
    private List<OutPutShoppCar> mShoppingCartItems = new ArrayList<>();

    private double mPostage = 0.0;


    /**
     * Refund after the coupon is applied; set by getCashMoney and sent as colTotal.
     */
    private double cashMoney;            //实际优惠后的金额
    private String nameStr;             //地址收件人名称
    private String address;             //地址收件详细地址
    private String phoneNumber;         //地址收件电话号码
    private String provinceName;
    private String cityName;
    private String districtName;
    private String postCode;
    private String addressid;
    private double banlanceTotal;
    private double banlance_temp;

    private static int buyType;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shouhou_confirm_order);
        ViewUtils.inject(this);
        mContext = this;
        setTitleBarText("确认售后订单");
        setBarBackBtn(true);

        // Must run before initData and getCashMoney, which both read this total; parseDouble
        // throws if the extra is absent or not numeric.
        cousumTotalMoney = Double.parseDouble(getIntent().getStringExtra("totalMoney"));
        // Assigns the shared list itself, not a copy, so changes to Constants.listDatasTemp also
        // show in the adapter and in the submitted mcditems.
        mShoppingCartItems = Constants.listDatasTemp;
        initData();
        getCashMoney();
        doGetAddress();
        ticketItem = null;
        // When the shared type id is "1", the coupon row, postage row and checkbox are hidden.
        if (Constants.colTypeID.equals("1")) {
            llyUseCoupon.setVisibility(View.GONE);
            llyPost.setVisibility(View.GONE);
            checkSong.setVisibility(View.GONE);
        }
    }


    OrderItemAdt orderItemAdt = null;

    /**
     * 初始化数据
     */
    private void initData() {
        // Starts with the "add address" prompt until doGetAddress answers, since that request runs
        // asynchronously.
        showNoAddress();

        // Concatenating a double uses Java's default formatting, so 12.5 shows as "12.5元", not
        // "12.50元".
        mTvCount.setText(cousumTotalMoney + "元");
        mTvActualMoney.setText("预计退款：" + cousumTotalMoney + "元");
        orderItemAdt = new OrderItemAdt(mContext, mShoppingCartItems);
        mMyListView.setAdapter(orderItemAdt);
        UIUtil.setListViewHeightBasedOnChildren(mMyListView);
        orderItemAdt.notifyDataSetChanged();
    }

    /**
     * 已选代金券时重新计算金额
     */
    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the refund on return only when both a chosen coupon and the coupon list are
        // non-null.
        if (ticketItem != null && ticketItems != null) {
            getCashMoney();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Calendar calendar = Calendar.getInstance();
        // Default send date is tomorrow, formatted zero-padded, whereas onSelectedDate writes its
        // values without padding.
        calendar.setTimeInMillis(System.currentTimeMillis() + day);

        txtTimeStr.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        llySendTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog();
            }
        });

    }

    /**
     * 显示日历选择对话框
     */
    @SuppressLint("WrongConstant")
    private void showDatePickDialog() {
        CustomDatePickerDialogFragment customDatePickerDialogFragment = new CustomDatePickerDialogFragment();
        customDatePickerDialogFragment.setOnSelectedDateListener(this);
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        // Tomorrow truncated to midnight is the earliest selectable date; the end is seven days
        // after that, so the picker spans tomorrow 00:00 to eight days from now 00:00.
        calendar.setTimeInMillis(System.currentTimeMillis() + day);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The dialog receives its current, start and end dates as Serializable Calendar objects
        // under these bundle keys.
        bundle.putSerializable("datepicker_current_date", calendar);
        long startMillis = calendar.getTimeInMillis();
        long endMillis = calendar.getTimeInMillis() + day * 7;

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(startMillis);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(endMillis);

        bundle.putSerializable("datepicker_start_date", calendarStart);
        bundle.putSerializable("datepicker_end_date", calendarEnd);

        customDatePickerDialogFragment.setArguments(bundle);
        customDatePickerDialogFragment.show(getFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        // Adds one because monthOfYear arrives zero-based like Calendar months; no padding, so (y,
        // 0, 5) becomes "y-1-5".
        txtTimeStr.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    /**
     * 使用优惠券
     */
    @OnClick(R.id.llyUseCoupon)
    void onUseCoupon(View v) {
        if (!txtTicket.getText().equals("暂无可用优惠券")) {
            // Opens the coupon chooser only for a positive total, passing it to two decimals (30
            // becomes "30.00") and type "2" under request code 10012.
            if (cousumTotalMoney > 0) {
                //进行跳转，且执行返回操作，回调至该界面执行onResult操作
                loadNextForResult(UseCouponAct.class, 10012,
                        new String[]{
                                "TotalMoney", "" + df.format(cousumTotalMoney)
                        }, new String[]{"type", "2"});
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // olny用来展示界面获取代金券
    List<OutputNextCouple.OutputCoupleItem> ticketItems = null;

    /***
     * //获取实际总金额
     */
    private double getCashMoney() {
        // Any exception here resets the total to 0, so the label then shows a refund of 0.
        try {
            cousumTotalMoney = UIUtil.getSubtraction(cousumTotalMoney, 0);
        } catch (Exception e) {
            cousumTotalMoney = 0;
        }
        // A coupon with a minimum amount applies only when cashMoney reaches that minimum: with
        // cash 15 and minimum 20 the value stays 15, with cash 30, minimum 20 and face 25 it
        // becomes 5; a face value at or above cashMoney gives 0.
        cashMoney = UIUtil.getSubtractionRounded(cousumTotalMoney, 0);
        if (ticketItem != null) {
            double usingAmount = ticketItem.colMinAmout;    //可使用最低金额
            double faceAmount = ticketItem.colAmout;        //代金券金额
            if (usingAmount > 0) {
                if (cashMoney >= usingAmount) {
                    //买30用50，cashMoney = 0
                    if (faceAmount >= cashMoney) {
                        cashMoney = 0;
                    } else {
                        cashMoney = UIUtil.getSubtractionRounded(cashMoney, faceAmount);      //30-25 = 5元
                    }
                }
            } else {
                if (faceAmount >= cashMoney) {
                    cashMoney = 0;
                } else {
                    cashMoney = UIUtil.getSubtractionRounded(cashMoney, faceAmount);  //50-20=30
                }
            }
        }
        cashMoney = UIUtil.getSubtractionRounded(cashMoney, 0);
        // Updates the refund label directly, so each recomputation is visible without another
        // call.
        mTvActualMoney.setText("预计退款：" + cashMoney + "元");
        return UIUtil.getAdd(cashMoney, 0);
    }

    /**
     * 调用api获取商家已经添加的地址信息
     */
    private void doGetAddress() {
        String url = "https://api.shop.example/webapi/api/ws/ws_sp_address_get";
        // On errorcode "00" with a non-empty list, the first address fills every address field and
        // is shown; an empty list, a null result or an exception while reading items ends in the
        // prompt, while another error code or the failure callback leaves the view as it was.
        DataView dataView = new DataView() {

            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputAddressList apiResult = GsonUtils.jsonToClass(result, OutputAddressList.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            try {
                                if (apiResult.getItems().size() > 0) {
                                    OutputAddress item = apiResult.getItems().get(0);
                                    if (item != null) {
                                        addressid = item.getColID();
                                        provinceName = item.getColProvince();
                                        cityName = item.getColCity();
                                        districtName = item.getColArea();
                                        postCode = item.getColProvince();
                                        phoneNumber = item.getColPhone();
                                        address = item.getColAddress();
                                        nameStr = item.getColName();
                                        showAddressViewInfo();
                                        // Returning here skips the showNoAddress below, which
                                        // otherwise runs after both the empty-list branch and a
                                        // caught exception.
                                        return;
                                    }
                                } else {
                                    showNoAddress();
                                }
                            } catch (Exception e) {
                            }
                            showNoAddress();
                        }
                    } else {
                        showNoAddress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onGetDataFailured(String msg, String requestTag) {
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "", false, true);

    }

    /***
     * 获取我的地址参数初始化
     *
     * @return
     */
    private String initParams() {
        // The same timestamp string goes into apptime and into the MD5 sign over the method name,
        // so both must come from the one getNormolTime call; dealer_id is the stored access token.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "APP_KEY_PLACEHOLDER");
            String time = MD5Util.getNormolTime();
            obj.put("apptime", time);
            obj.put("method", "ws_sp_address_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            // An exception is only logged, and whatever fields were already put are still returned
            // as the JSON body.
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_address_get", time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 点击地址选择列表
     */
    @OnClick(R.id.llyAddress)
    void onAddressClcik(View v) {
        // Request code 10011 is the one onActivityResult reads an address for.
        loadNextForResult(MyAddressAct.class, 10011, new String[][]{{"type", "2"}});

    }

    @OnClick(R.id.btnOk)
    void onOkClick(View v) {
        doConfirmOrder();
    }

    /**
     * 提交售后订单
     */
    private void doConfirmOrder() {
        // Only address, name and province are required; phone, city and district may be empty or
        // null when sending.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(provinceName)) {
            try {
                makerStr = edtMarker.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String url = "https://api.shop.example/webapi/api/ws/ws_sp_shorder_set";
                JSONObject obj = new JSONObject();
                try {
                    obj.put("appkey", "APP_KEY_PLACEHOLDER");
                    String time = MD5Util.getNormolTime();
                    obj.put("apptime", time);
                    obj.put("method", "ws_sp_shorder_set");
                    obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
                    obj.put("sign", MD5Util.getMD5Sign("ws_sp_shorder_set", time));
                    JSONObject item = new JSONObject();
                    item.put("colName", nameStr);
                    item.put("colTel", phoneNumber);
                    item.put("colProvince", provinceName);
                    item.put("colCity", cityName);
                    item.put("colArea", districtName);
                    item.put("colAddress", address);
                    item.put("colAddressID", addressid);
                    // colPrice is the total before the coupon and colTotal the refund after it;
                    // total 30 with a 25 coupon (minimum 20) sends 30 and 5.
                    item.put("colPrice", cousumTotalMoney);
                    item.put("colTotal", cashMoney);//总计
                    // Type "1" and phase "A" are fixed for every request sent from this screen.
                    item.put("colTypeID", "1");
                    item.put("colPhase", "A");
                    item.put("colDesc", makerStr);
                    JSONArray objArray = new JSONArray();
                    for (int i = 0; i < mShoppingCartItems.size(); i++) {
                        JSONObject mcdItem = new JSONObject();
                        mcdItem.put("colMcdID", mShoppingCartItems.get(i).getColMcdID());
                        mcdItem.put("colNum", mShoppingCartItems.get(i).getColNum());
                        mcdItem.put("colOldPrice", mShoppingCartItems.get(i).getColOldPrice());
                        mcdItem.put("colPrice", mShoppingCartItems.get(i).getColPrice());
                        mcdItem.put("colDiscount", "");
                        // Each line total is quantity times unit price, e.g. 3 items at 10 send
                        // 30.
                        mcdItem.put("colTotal", mShoppingCartItems.get(i).getColNum() * mShoppingCartItems.get(i).getColPrice());
                        objArray.put(mcdItem);
                    }
                    item.put("mcditems", objArray);
                    obj.put("item", item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataView dataView = new DataView() {
                    @Override
                    public void onGetDataSuccess(String result, String requestTag) {
                        try {
                            OutputBase outputBase = GsonUtils.jsonToClass(result, OutputBase.class);
                            Log.e("Morgan", result);
                            if (outputBase != null) {
                                // On errorcode "00" the user is told, the after-sales order list
                                // opens and this screen finishes, so Back does not return here;
                                // other codes and the failure callback show nothing.
                                if (outputBase.errorcode.equals("00")) {
                                    UIUtil.showToastl(mContext, "您的售后请求已经提交成功");
                                    loadNext(MyShouhouOrderAct.class);
                                    ConfirmShouhouOrderAct.this.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetDataFailured(String msg, String requestTag) {
                    }
                };
                RequestUtils.getDataFromUrlByPost(this, url, obj.toString(), dataView, "", true, true);
            } catch (Exception e) {
            }
        } else {
            // Reached when any of the three required address fields is empty, so nothing is sent.
            UIUtil.showToastl(mContext, "请完善收货地址信息");
        }
    }

    /**
     * 显示"添加新地址的View"
     */
    @SuppressLint("WrongConstant")
    private void showNoAddress() {
        // Only the name is hidden; a phone number shown earlier stays on screen.
        tv_name.setVisibility(View.GONE);
        tv_address.setText("请点击此处添加收货地址");
    }

    /***
     * 页面监听的回调函数。提供从其它界面跳转回来获取接收的对应的信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Only the address request is handled; if the "address" extra is missing, the first
            // getter throws and the catch leaves the previous address in place.
            if (requestCode == 10011) {
                try {
                    OutputAddress picked = (OutputAddress) data.getSerializableExtra("address");
                    addressid = picked.getColID();
                    provinceName = picked.getColProvince();
                    cityName = picked.getColCity();
                    districtName = picked.getColArea();
                    postCode = picked.getColProvince();
                    phoneNumber = picked.getColPhone();
                    address = picked.getColAddress();
                    nameStr = picked.getColName();
                    showAddressViewInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void showAddressViewInfo() {
        tv_name.setVisibility(View.VISIBLE);
        tv_name.setText(nameStr);
        txtmobile.setText(phoneNumber);
        // Plain concatenation, so a null part such as a missing district appears as the text
        // "null".
        tv_address.setText(provinceName + cityName + districtName + address);
    }
}
