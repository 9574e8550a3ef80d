/*
 * Shows the cities of one province as a pick list and hands the chosen city back to the caller.
 * onCreate reads provinceId from the launching Intent, then init attaches an empty adapter and
 * requests that province's city list. The response is parsed into listDatas, which the ProvinceAdt
 * shares, and the adapter is attached again. A tap in the listener set in onStart returns the
 * tapped city's name and id with result code 2000 and closes the screen.
 */
package com.store.mdp.screen.training;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.model.ProvinceVO;
import com.store.mdp.screen.adt.ProvinceAdt;
import com.store.mdp.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityAct extends TitleBarActivity{
    @ViewInject(R.id.lst_list)
	ListView lst_list;
    private int page=1;
    private int pageSize=10;
    private static int allSize=0;
    private String msg_result = "";
    private ProvinceAdt itemAdt;
    private int ifLoadMore = 0;
    private Handler mHandler;
    private ArrayList<ProvinceVO> listDatas=new ArrayList<ProvinceVO>();
    private int tempSize=0;
    private String provinceId;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_province_layout);
        ViewUtils.inject(this);
        setBarBackBtn(true);
        // provinceId must be read before init, because getDatas builds the request path from it; a
        // missing extra leaves null, which string concatenation writes into the path as the text
        // "null".
        provinceId=  getIntent().getStringExtra("provinceId");
        init();
        setTitleBarText("选择城市");
    }

    public void init(){
        mHandler=new Handler();
        initView();
    	// Attaching the adapter over the still-empty list lets the screen draw before any response
    	// arrives.
    	showData();
        getDatas();
    }
    public void onResume() {
    	super.onResume();
    }

	@Override
	protected void onStart() {
		super.onStart();
		lst_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listDatas directly, which lines up because the adapter was
				// built on this same list.
				ProvinceVO vo = listDatas.get(position);
				Intent returnData = new Intent();
				// These extra keys, CityName and cityId, must match the ones the caller reads in
				// onActivityResult.
				returnData.putExtra("CityName", vo.getName());
				returnData.putExtra("cityId", vo.getId());
				ChooseCityAct.this.setResult(2000, returnData);
				ChooseCityAct.this.finish();
			}
		});
	}

    private void initView(){
    	itemAdt = new ProvinceAdt(mContext,listDatas);
    }
   
    private String initParams(){
    	JSONObject jbody = new JSONObject();
		try {
			jbody.put("page", page);
			jbody.put("pageSize", pageSize);
			jbody.put("storeId","1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jbody.toString();
    }
    
    private void getDatas(){
    	String api = "http://www.mdp-store.example/agentmobilehbl/api/1/address/cityList/"+provinceId;
    	DataView dataView = new DataView() {
			
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
						Log.e("provinceId", provinceId);
						init_data(result);
						Log.e("QueryLog", result);
						init_data(result);
				} catch (Exception e) {
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				endLoading();
			}
		};
		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, true);
    }
    
    
    /**
     * Expects the body to be a bare JSON array of ProvinceVO; a null or empty result leaves the
     * list untouched, and a parse failure is caught and printed.
     */
    private void init_data(String msg_result){
    	try {
        	lst_list.setVisibility(View.VISIBLE);
        	Type type = new TypeToken<List<ProvinceVO>>(){}.getType();
    		List<ProvinceVO> resultLsts=GsonUtils.jsonToList(msg_result, type);
    		if(resultLsts!=null && resultLsts.size()>0){
    			// containsAll compares through ProvinceVO.equals: a batch whose items are all
    			// present already is skipped, otherwise the whole batch is appended.
    			if(!listDatas.containsAll(resultLsts)){
    				listDatas.addAll(resultLsts);
    			}
    			showData();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    private void showData(){
    	itemAdt.setData(listDatas);
    	lst_list.setAdapter(itemAdt);
    	if (page > 1) {
    		 lst_list.setSelection(listDatas.size()-tempSize-2);
		}
    }
}
