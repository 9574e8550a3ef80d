/*
 * Lists the user's saved delivery addresses and returns the tapped one to the calling screen.
 * onCreate reads the integer "type" extra and builds the adapter and item-click handler through
 * init. It also turns the title bar's right text into an add button that opens NewAddressAct.
 * Every onResume, the first included, sends a signed POST through getAddress, so returning from
 * the add screen reloads the list. The success callback refills listDatas, the list the adapter
 * was built with, and switches between the list and the empty image.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.MyAddressAdt;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.model.OutputAddressList;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的地址
 */
public class MyAddressAct extends TitleBarActivity {

    private Context mContext;
    private Handler mHandler;
    private int page = 1;
    private int pageSize = 10;
    public static int start_data = 0;
    private TextView addAddress;


    @ViewInject(R.id.lst_tx_hist)
    ListView lst_tx_hist;

    @ViewInject(R.id.tvNoHistory)
    ImageView tvNoHistory;
    private MyAddressAdt itemAdt;

    private int ifLoadMore = 0;
    private List<OutputAddress> listDatas = new ArrayList<>();
    private long startTime = 0, endTime = 0;
    private boolean singleTaskMark = false;
    int type=1;

    private int tempSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_address);
        ViewUtils.inject(this);
        // The extra must hold a decimal integer; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException here.
        type=Integer.parseInt(getIntent().getStringExtra("type"));
        init();
        // Runs after init, so this title replaces the one init sets.
        setTitleBarText("收货地址");
        setBarBackBtn(true);
        showData();
         addAddress= getBarRightTxt();
        addAddress.setText("新增");
        addAddress.setVisibility(View.VISIBLE);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNext(NewAddressAct.class);
            }
        });

    }


    /**
     * initView has to run before showData, which hands listDatas to the adapter made there.
     */
    public void init() {
        mContext = this;
        mHandler = new Handler();
        initView();
        showData();
        setTitleBarText("选择地址");
        lst_tx_hist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent=new Intent();
                    intent.putExtra("address", listDatas.get(position));
                    // Result code 10011 carries the chosen OutputAddress under "address". If the
                    // row lookup fails, the exception is logged and jumpBack still runs with no
                    // result set.
                    setResult(10011,intent);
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

        // Fetching here rather than in onCreate picks up addresses added on NewAddressAct once
        // that screen closes.
        getAddress();
    }

    private void initView() {
        itemAdt = new MyAddressAdt(this, listDatas);

    }

    /**
     * 获取收获地址
     */
    private void getAddress() {
        String url="https://store.example/webapi/api/ws/ws_sp_address_get";
        DataView dataView=new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try{
                    OutputAddressList apiResult = GsonUtils.jsonToClass(result, OutputAddressList.class);
                    if(apiResult != null)
                    {
                        // Only errorcode "00" changes the list; any other code leaves the screen
                        // as it was. A null errorcode throws into the outer catch, which shows the
                        // empty image.
                        if(apiResult.errorcode.equals("00")){
                        try {
                            // page is never changed in this class, so each reply with rows
                            // replaces the whole list. A null items list throws into the empty
                            // catch, and the visibility check below still runs.
                            if(apiResult.getItems().size()>0){
                                if(page==1) {
                                        listDatas.clear();
                                }
                                listDatas.addAll(apiResult.items);
                                showData();
                            }
                        }catch (Exception e){

                        }
                            if (listDatas != null && listDatas.size() != 0) {
                                lst_tx_hist.setVisibility(View.VISIBLE);
                                tvNoHistory.setVisibility(View.GONE);
                            } else {
                                lst_tx_hist.setVisibility(View.GONE);
                                tvNoHistory.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    lst_tx_hist.setVisibility(View.GONE);
                    tvNoHistory.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "",false, true);

    }

    /**
     * The same nowTime goes into apptime and into the sign, so the two match; dealer_id is the
     * stored access token.
     */
    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey","YOUR_APP_KEY");
            String nowTime=MD5Util.getNormolTime();
            obj.put("apptime",nowTime);
            obj.put("method", "ws_sp_address_get");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext,SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_address_get", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void showData() {
        // The cast holds because listDatas is always the ArrayList created with the field.
        itemAdt.setData((ArrayList<OutputAddress>) listDatas);
        lst_tx_hist.setAdapter(itemAdt);
    }

    private void clearData() {
        try {
            page = 1;
        } catch (Exception e) {
        }
    }


}
