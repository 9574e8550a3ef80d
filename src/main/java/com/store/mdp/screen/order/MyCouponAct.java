/*
 * Activity that lists the current dealer's coupons under three tabs, fetches them by a signed JSON
 * POST, and returns the tapped coupon to the caller. onCreate sets up the views and sends the
 * first request; each tab click stores 0, 1 or 2 in couple_used, empties listDatas and fetches
 * again. Each successful response is merged into listDatas, skipping entries already held, and
 * then pushed to the shared adapter, while the empty-state image is toggled to match.
 * Pull-to-refresh renews the crttime value and clears before fetching; load-more fetches again
 * with the same parameters.
 */
package com.store.mdp.screen.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.MyCouponAdt;
import com.store.mdp.screen.model.OutputNextCouple;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.XListView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCouponAct extends TitleBarActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    private Context mContext;
    @ViewInject(R.id.lstCoupon)
    XListView lstCoupon;
    @ViewInject(R.id.imgNoCoupon)
    ImageView imgNoCoupon;

    @ViewInject(R.id.rlyItem1)
    RelativeLayout rlyItem1;
    @ViewInject(R.id.rlyItem2)
    RelativeLayout rlyItem2;
    @ViewInject(R.id.rlyItem3)
    RelativeLayout rlyItem3;

    @ViewInject(R.id.txt1)
    TextView txt1;
    @ViewInject(R.id.txt2)
    TextView txt2;
    @ViewInject(R.id.txt3)
    TextView txt3;

    private TextView txtFinish;

    @ViewInject(R.id.view1)
    View view1;
    @ViewInject(R.id.view2)
    View view2;
    @ViewInject(R.id.view3)
    View view3;

    /**
     * Configured in onCreate to at most two decimals with FLOOR rounding, so for example 3.999
     * would format as "3.99".
     */
    DecimalFormat formater = new DecimalFormat(); //金额格式化

    String bussnessId = "";
    /**
     * One list object shared for the activity's life: the adapter is built over it, tabs and
     * refresh clear it, and every response appends to it.
     */
    private List<OutputNextCouple.OutputCoupleItem> listDatas = new ArrayList<>();
    MyCouponAdt myCouponAdt;
    private Handler mHandler;

    /**
     * Stays 0.00 if the caller passed no "TotalMoney" extra or a non-numeric one, since the parse
     * failure is caught in onCreate.
     */
    double TotalMoney = 0.00;

    /**
     * Tab selector, 0 to 2, sent to the server as the string form of the number; it is also handed
     * to the adapter, but only when the adapter is first created.
     */
    int couple_used = 0;

    /**
     * Taken once when the activity object is built and sent as crttime; only onRefresh renews it,
     * so tab switches and load-more reuse the earlier value.
     */
    String nowTimeStr = MD5Util.getServerFormatTime();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_act);
        ViewUtils.inject(this);
        setTitleBarText("我的优惠券");
        setBarBackBtn(true);
        mContext = this;
        try {
            formater.setMaximumFractionDigits(2); // 设置数值的小数部分允许的最大位数
            formater.setGroupingSize(0);// 设置输出时整数部分的分组数(即千、万、十万等的单位)，默认为3
            formater.setRoundingMode(RoundingMode.FLOOR);
            // A missing extra makes parseDouble throw a NullPointerException; the formatter
            // settings above it have already run, so only TotalMoney is left at its default.
            TotalMoney = Double.parseDouble(getIntent().getStringExtra("TotalMoney"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext = this;
        mHandler = new Handler();
        initView();
        initOnclick();
        // initView must run before getCoupon because the response callback calls showData, which
        // uses myCouponAdt.
        getCoupon();
    }

    private void initOnclick() {
        // Each tab handler clears the old rows before fetching, so the new tab's response fills an
        // empty list instead of being merged with the previous tab's coupons.
        rlyItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couple_used = 0;
                listDatas.clear();

                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                view1.setVisibility(View.VISIBLE);

                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                view2.setVisibility(View.GONE);

                txt3.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                view3.setVisibility(View.GONE);
                // Only this tab re-runs initView, which re-attaches the listener and adapter;
                // since the adapter already exists, it is not rebuilt with the new couple_used.
                initView();
                getCoupon();
            }
        });
        rlyItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couple_used = 1;
                listDatas.clear();
                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                view1.setVisibility(View.GONE);

                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                view2.setVisibility(View.VISIBLE);

                txt3.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                view3.setVisibility(View.GONE);
                getCoupon();
            }
        });
        rlyItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couple_used = 2;
                listDatas.clear();
                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                view1.setVisibility(View.GONE);

                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                view2.setVisibility(View.GONE);

                txt3.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                view3.setVisibility(View.VISIBLE);
                getCoupon();
            }
        });
    }

    /**
     * Sets up the list view and binds the adapter. It can run again from the first tab without
     * creating a second adapter.
     */
    private void initView() {
        lstCoupon.setDivider(null);
        lstCoupon.setPullLoadEnable(true);
        lstCoupon.setXListViewListener(this);

        lstCoupon.goneFooter();

        // The adapter receives couple_used as it stands at this first call, 0 from onCreate; later
        // calls reuse the same instance.
        if (myCouponAdt == null) {
            myCouponAdt = new MyCouponAdt(this, listDatas, couple_used);
        }
        lstCoupon.setAdapter(myCouponAdt);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart, so the listener is set again each time the activity becomes
        // visible, replacing the previous one.
        lstCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row index is taken as position minus one, so position 1 maps to
                // listDatas.get(0); position 0 throws, and that throw is caught.
                try {
                    Intent intent = new Intent();
                    // Any exception here, such as a bad position,
                    // leaves no result set, but jumpBack still runs.
                    intent.putExtra("coupon", listDatas.get(position - 1));
                    setResult(10012, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jumpBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the current parameters and handles the reply asynchronously; rows are appended, never
     * replaced, so callers that want a fresh list clear listDatas first.
     */
    private void getCoupon() {
        String url = "https://shop.example/webapi/api/ws/ws_sp_couple_get";
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputNextCouple apiResult = GsonUtils.jsonToClass(result,
                            OutputNextCouple.class);
                    // Only errorcode "00" is handled as a success; any other code skips the merge
                    // and the visibility update, but the finally block still runs.
                    if (apiResult != null
                            && apiResult.errorcode.equals("00")) {
                        try {
                            Log.e("CouponLog", result);
                            // A null item list throws here and is swallowed by the empty catch,
                            // after which the visibility check below still runs on whatever
                            // listDatas holds.
                            if (apiResult.getItems().size() > 0) {
                                List<OutputNextCouple.OutputCoupleItem> pageItems = apiResult.getItems();
                                for (int i = 0; i < pageItems.size(); i++) {
                                    // contains relies on the item type's equals, so a repeated
                                    // request such as load-more adds only items not already held.
                                    if (!listDatas.contains(pageItems.get(i))) {
                                        listDatas.add(pageItems.get(i));
                                    }
                                }
                                showData();
                            }
                        } catch (Exception e) {
                        }
                        if (listDatas == null || listDatas.size() == 0) {
                            lstCoupon.setVisibility(View.GONE);
                            imgNoCoupon.setVisibility(View.VISIBLE);
                        } else {
                            lstCoupon.setVisibility(View.VISIBLE);
                            imgNoCoupon.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Reached for unparseable JSON or a null errorcode, for example; the list is
                    // hidden and the empty-state image is shown.
                    e.printStackTrace();
                    lstCoupon.setVisibility(View.GONE);
                    imgNoCoupon.setVisibility(View.VISIBLE);
                } finally {
                    // Runs on every success path, including non-"00" codes, so the pull indicators
                    // always stop and the adapter is always refreshed with the current rows.
                    onLoad();
                    showData();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
                // A failed request only stops the indicators; the rows and visibility stay as they
                // were.
                onLoad();
            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "", false, true);

    }

    /**
     * Builds the request body; apptime is freshly read for each call and signed together with the
     * method name. A put that throws is caught, and the rows added up to that point are still
     * sent.
     */
    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("crttime", nowTimeStr);
            obj.put("size", 50);
            obj.put("couple_used", "" + couple_used);
            obj.put("method", "ws_sp_couple_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_couple_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Passes the shared list back to the adapter and sets the adapter on the list again, so the
     * rows are rebuilt from listDatas.
     */
    private void showData() {
        myCouponAdt.setData(listDatas);
        lstCoupon.setAdapter(myCouponAdt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back goes through jumpBack and then finish, while img_right only finishes; both act
            // only when UIUtil.isfastdoubleClick returns false.
            case R.id.rlyBack:
                if (!UIUtil.isfastdoubleClick()) {
                    sendPayOKBrosd();
                    jumpBack();
                    finish();
                }
                break;
            case R.id.img_right:
                if (!UIUtil.isfastdoubleClick()) {
                    sendPayOKBrosd();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    void sendPayOKBrosd() {

    }

    /**
     * Exceptions are swallowed, so a call made before the adapter exists still empties the list.
     */
    private void clearData() {
        try {
            listDatas.clear();
            // The list must hear of the emptied rows before it scrolls or lays out again.
            myCouponAdt.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Ends both the refresh and the load-more animation, because either gesture can lead to the
     * same getCoupon callback.
     */
    private void onLoad() {
        lstCoupon.stopRefresh();
        lstCoupon.stopLoadMore();
        lstCoupon.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // The 200 ms delay runs on the main-thread Handler; crttime is renewed first, then the
        // rows are cleared, so the fetch starts from an empty list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nowTimeStr = MD5Util.getServerFormatTime();
                clearData();
                getCoupon();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Sends the same size, couple_used and crttime again with no offset, so new rows appear
        // only when the server returns items not yet held.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCoupon();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes without setting a result, then still passes the key event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendPayOKBrosd();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
