/*
 * Shows one goods item: onCreate renders the OutputMcdItem from the intent at once, then posts a
 * signed ws_sp_mcddetail_get request. On a "00" answer with at least one item it redraws the same
 * views through showData with the first detail item. A failed or empty answer leaves the first
 * rendering in place, and showData is the one place both data sources go through.
 */
package com.store.mdp.screen.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.API;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputHomePage.OutputMcdItem;
import com.store.mdp.screen.model.OutputMcdDtl;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;

import org.json.JSONObject;

/**
 * 商品详情: shows the goods item passed as extra "store" at once, then the server's detail of it
 * (ws_sp_mcddetail_get by mcd_id).
 */
public class GoodsDetialAct extends TitleBarActivity {

    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    @ViewInject(R.id.iv_docpic)
    ImageView iv_docpic;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_oldprice)
    TextView tv_oldprice;
    @ViewInject(R.id.tv_guige)
    TextView tv_guige;
    @ViewInject(R.id.tv_danwei)
    TextView tv_danwei;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;

    /**
     * The item from the intent; initParams later reads its colMcdID, so it must be set before
     * getDetialData runs.
     */
    private OutputMcdItem store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detial_act);
        ViewUtils.inject(this);
        setTitleBarText("商品详情");
        setBarBackBtn(true);
        store = (OutputMcdItem) getIntent().getSerializableExtra("store");
        // Drawing the passed item first means the page has content before the network answers.
        showData(store.colName, store.colPrice, store.colOldPrice, store.colSpec, store.colUnit,
                store.colDesc, store.colSmallPic, store.colDocPic);
        getDetialData();
    }

    private void showData(String name, String price, String oldPrice, String spec, String unit,
                          String desc, String smallPic, String docPic) {
        tv_name.setText(name);
        tv_price.setText("￥" + price);
        tv_oldprice.setText("￥" + oldPrice);
        // Draws the old price struck through.
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_guige.setText("规格：" + spec);
        tv_danwei.setText("单位：" + unit);
        tv_desc.setText(desc);
        // Both pictures use UIUtil.options; the detail answer calls these again with its own URLs.
        ImageLoader.getInstance().displayImage(smallPic, iv_image, UIUtil.options);
        ImageLoader.getInstance().displayImage(docPic, iv_docpic, UIUtil.options);
    }

    private void getDetialData() {
        String url = API.CUSTOM_APP_HOST + API.ws_sp_mcddetail_get;
        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputMcdDtl apiResult = GsonUtils.jsonToClass(result, OutputMcdDtl.class);
                    // A null errorcode would throw here and end in the catch, leaving the page as
                    // first drawn.
                    if (apiResult != null && apiResult.errorcode.equals("00")
                            && apiResult.getItems() != null && apiResult.getItems().size() > 0) {
                        OutputMcdDtl.OutputMcdDtlItem item = apiResult.getItems().get(0);
                        // The detail description comes from the field coDesc, not colDesc as on
                        // the list item.
                        showData(item.colName, item.colPrice, item.colOldPrice, item.colSpec, item.colUnit,
                                item.coDesc, item.colSmallPic, item.colDocPic);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
            }
        };
        // Failures are ignored, so on a network error the intent's data stays on screen.
        RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView, "", false, true);
    }

    private String initParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", API.appkey);
            // The sign is built from the method name and this same timestamp, which is also sent
            // as apptime.
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("method", API.ws_sp_mcddetail_get);
            obj.put("mcd_id", store.colMcdID);
            // The dealer_id is the stored access token.
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            // If any put throws, the JSON built up to that point is still returned and sent.
            obj.put("sign", MD5Util.getMD5Sign(API.ws_sp_mcddetail_get, nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
